package com.hg.pacificfront;

import android.app.Activity;
import android.os.Bundle;

import com.hg.framework.FrameworkWrapper;

/**
 * The game's screen is drawn by its native engine; this Activity hands itself to the framework.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameworkWrapper.setActivity(this);
	}
}
