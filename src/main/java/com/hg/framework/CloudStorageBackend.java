/*
 * Defines the operations of a saved-game backend. Only isCloudStorageAvailable returns a value;
 * all other methods are void, so a backend reports each outcome by callback, as CloudSaveStandIn
 * does through CloudStorageManager's fire methods.
 */
package com.hg.framework;

public interface CloudStorageBackend {
	public void init();
	public void dispose();
	public boolean isCloudStorageAvailable();
	public void login();
	public void logout();
	public void loadSnapshots(boolean forceReload);
	public void openSnapshot(String identifier, boolean createIfNotExists);
	public void saveSnapshot(String identifier, String description, long playtime, byte[] data);
	public void deleteSnapshot(String identifier);
	public void showSnapshots(String title, boolean allowAdd, boolean allowDelete);
	public void requestCoverImage(String identifier);
	public void resolveSnapshotConflict(String snapshotIdentifier, String conflictIdentifier, String description, long playtime, byte[] data);
}
