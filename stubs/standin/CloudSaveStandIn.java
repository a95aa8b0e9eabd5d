// Stand-in for the online saved-games service and its sign-in: saved games are kept in memory while
// the app runs. It has no picker screen and keeps no cover images.
package standin;

import com.hg.framework.CloudStorageBackend;
import com.hg.framework.CloudStorageManager;

import java.util.HashMap;
import java.util.TreeMap;

public class CloudSaveStandIn implements CloudStorageBackend {
	private static class SavedGame {
		String description;
		long playtime, changetime;
		byte[] data;
	}

	private final String mName;
	private final TreeMap<String, SavedGame> mSavedGames = new TreeMap<String, SavedGame>();
	private boolean mSignedIn = false;

	public CloudSaveStandIn(String name, HashMap<String, String> parameters) {
		mName = name;
	}

	public void init() {
	}

	public void dispose() {
	}

	public boolean isCloudStorageAvailable() {
		return mSignedIn;
	}

	/**
	 * Sign-in here always succeeds at once, with no account, network or sign-in screen, whereas a
	 * real online sign-in can fail or be cancelled.
	 */
	public void login() {
		mSignedIn = true;
		CloudStorageManager.fireOnLoginSuccess(mName);
	}

	public void logout() {
		mSignedIn = false;
		CloudStorageManager.fireOnLogoutSuccess(mName);
	}

	/**
	 * forceReload is ignored because the list always comes from memory, whereas the online service
	 * can fetch it again from its server.
	 */
	public void loadSnapshots(boolean forceReload) {
		if (mSignedIn) {
			CloudStorageManager.fireOnLoadSnapshotsSuccess(mName, mSavedGames.keySet().toArray(new String[0]));
		} else {
			CloudStorageManager.fireOnLoadSnapshotsFailure(mName);
		}
	}

	public void openSnapshot(String identifier, boolean createIfNotExists) {
		SavedGame game = mSignedIn ? mSavedGames.get(identifier) : null;
		boolean created = mSignedIn && game == null && createIfNotExists;
		if (created) game = store(identifier, "", 0, new byte[0]);
		if (game == null) {
			CloudStorageManager.fireOnOpenSnapshotFailure(mName, identifier);
		} else {
			sendOpened(identifier, game, created);
		}
	}

	public void saveSnapshot(String identifier, String description, long playtime, byte[] data) {
		if (mSignedIn) {
			store(identifier, description, playtime, data);
			CloudStorageManager.fireOnSaveSnapshotSuccess(mName, identifier);
		} else {
			CloudStorageManager.fireOnSaveSnapshotFailure(mName, identifier);
		}
	}

	public void deleteSnapshot(String identifier) {
		if (mSignedIn && mSavedGames.remove(identifier) != null) {
			CloudStorageManager.fireOnDeleteSnapshotSuccess(mName, identifier);
		} else {
			CloudStorageManager.fireOnDeleteSnapshotFailure(mName, identifier);
		}
	}

	public void showSnapshots(String title, boolean allowAdd, boolean allowDelete) {
		CloudStorageManager.fireOnSnapshotUIClosed(mName);
	}

	public void requestCoverImage(String identifier) {
		CloudStorageManager.fireCreateNativeCoverImage(mName, identifier, new byte[0]);
	}

	public void resolveSnapshotConflict(String snapshotIdentifier, String conflictIdentifier, String description, long playtime, byte[] data) {
		sendOpened(snapshotIdentifier, store(snapshotIdentifier, description, playtime, data), false);
	}

	private SavedGame store(String identifier, String description, long playtime, byte[] data) {
		SavedGame game = new SavedGame();
		game.description = description;
		game.playtime = playtime;
		game.changetime = System.currentTimeMillis();
		game.data = data;
		mSavedGames.put(identifier, game);
		return game;
	}

	private void sendOpened(String identifier, SavedGame game, boolean created) {
		CloudStorageManager.fireCreateNativeSnapshot(mName, identifier, game.description, game.playtime, game.changetime, game.data);
		CloudStorageManager.fireOnOpenSnapshotSuccess(mName, identifier, created);
	}
}
