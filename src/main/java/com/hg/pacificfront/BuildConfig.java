package com.hg.pacificfront;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
