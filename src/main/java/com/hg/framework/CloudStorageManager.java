/*
 * Static registry that sits between native code and named cloud storage backends. create builds a
 * backend by class name through reflection and stores it under a caller-chosen name. Each control
 * call looks that name up and runs the backend method later on the UI thread through
 * runOnUiThread, doing nothing for an unknown name. The fire methods send results back through
 * NativeMessageHandler to the object set by configure. They tag each message with a
 * CloudStorageCallbacks ordinal and pass values as strings, so configure has to run before any
 * result is sent.
 */
package com.hg.framework;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class CloudStorageManager {
	/**
	 * The ordinal of each constant is the callback id that native code receives, so inserting or
	 * reordering constants changes the ids.
	 */
	private enum CloudStorageCallbacks {
		CALLBACK_ON_LOGIN_SUCCESS,
		CALLBACK_ON_LOGIN_FAILURE,
		CALLBACK_ON_LOGOUT_SUCCESS,
		CALLBACK_ON_SNAPSHOT_UI_CLOSED,
		CALLBACK_ON_LOAD_SNAPSHOTS_SUCCESS,
		CALLBACK_ON_LOAD_SNAPSHOTS_FAILURE,
		CALLBACK_ON_OPEN_SNAPSHOT_SUCCESS,
		CALLBACK_ON_OPEN_SNAPSHOT_FAILURE,
		CALLBACK_ON_OPEN_SNAPSHOT_CONFLICT,
		CALLBACK_ON_SAVE_SNAPSHOT_SUCCESS,
		CALLBACK_ON_SAVE_SNAPSHOT_FAILURE,
		CALLBACK_ON_DELETE_SNAPSHOT_SUCCESS,
		CALLBACK_ON_DELETE_SNAPSHOT_FAILURE,
		CALLBACK_ON_SNAPSHOT_SELECTED,
		CALLBACK_ON_PENDING_SNAPSHOT_RECEIVED,
		CALLBACK_CREATE_NATIVE_SNAPSHOT,
		CALLBACK_CREATE_NATIVE_COVER_IMAGE,
		CALLBACK_CREATE_NATIVE_CONFLICT_DATA_LOCAL,
		CALLBACK_CREATE_NATIVE_CONFLICT_DATA_REMOTE,
	};
	
	/**
	 * Keyed by the name given to create; a second create with the same name replaces the earlier
	 * backend in the map without calling its dispose.
	 */
	private static HashMap<String, CloudStorageBackend> sBackends = new HashMap<String, CloudStorageBackend>();
	/**
	 * Target handle for native callbacks; it stays 0 until configure is called.
	 */
	private static int sCallbackObject = 0;
	
	/**
	 * The class needs a public constructor taking exactly (String, HashMap); any of the caught
	 * reflective exceptions prints a stack trace and yields null.
	 */
	private static CloudStorageBackend createBackend(String name, String classname, HashMap<String, String> params) {
		CloudStorageBackend backend = null;
		try {
			backend = (CloudStorageBackend)Class.forName(classname).getConstructor(String.class, HashMap.class).newInstance(name, params);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return backend;
	}
	
	public static void configure(int callbackObject) {
		sCallbackObject = callbackObject;
	}
	
	/**
	 * Returns false and registers nothing when the backend could not be built, so later calls with
	 * this name are no-ops.
	 */
	public static boolean create(String name, String classname, HashMap<String, String> params) {
		boolean success = false;
		CloudStorageBackend backend = createBackend(name, classname, params);
		
		if (backend != null) {
			sBackends.put(name, backend);
			success = true;
		}

		return success;
	}
	
	
	/**
	 * Returns before the backend runs when called off the UI thread; the outcome arrives later
	 * through fireOnDeleteSnapshotSuccess or fireOnDeleteSnapshotFailure.
	 */
	public static void deleteSnapshot (final String name, final String identifier) {
		final CloudStorageBackend backend = sBackends.get(name);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.deleteSnapshot(identifier);
				}
			} );
		}
	}
	
	public static void dispose(final String name) {
		// The entry is removed at once on the calling thread, so calls with this name become
		// no-ops even before dispose runs on the UI thread.
		final CloudStorageBackend backend = sBackends.remove(name);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.dispose();
				}
			} );
		}
	}
	
	/**
	 * Strings go in a fixed order: snapshot id, data id, description, playtime and changetime in
	 * decimal (3600 becomes "3600"). The raw bytes travel as a separate argument.
	 */
	public static void fireCreateNativeConflictDataLocal(String callbackID, String snapshotIdentifer, String dataIdentifier, String description, long playtime, long changetime, byte[] data) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_CREATE_NATIVE_CONFLICT_DATA_LOCAL.ordinal(), callbackID,
				new String[] {
					snapshotIdentifer,
					dataIdentifier,
					description,
					String.valueOf(playtime),
					String.valueOf(changetime)
				}, data);
	}
	
	/**
	 * Same layout as the local variant; only the callback id differs, which tells native code
	 * which side of the conflict this data is.
	 */
	public static void fireCreateNativeConflictDataRemote(String callbackID, String snapshotIdentifer, String dataIdentifier, String description, long playtime, long changetime, byte[] data) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_CREATE_NATIVE_CONFLICT_DATA_REMOTE.ordinal(), callbackID,
				new String[] {
					snapshotIdentifer,
					dataIdentifier,
					description,
					String.valueOf(playtime),
					String.valueOf(changetime)
				}, data);
	}
	
	/**
	 * The single string is the snapshot id; the image bytes travel as the separate data argument.
	 */
	public static void fireCreateNativeCoverImage(String callbackID, String snapshotIdentifier, byte[] data) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_CREATE_NATIVE_COVER_IMAGE.ordinal(), callbackID, 
				new String[] {
					snapshotIdentifier
				}, data);
	}
	
	/**
	 * Order is id, description, playtime, changetime; native code reads them by position, so the
	 * order must match there.
	 */
	public static void fireCreateNativeSnapshot(String callbackID, String identifier, String description, long playtime, long changetime, byte[] data) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_CREATE_NATIVE_SNAPSHOT.ordinal(), callbackID, 
				new String[] {
					identifier,
					description,
					String.valueOf(playtime),
					String.valueOf(changetime)
				}, data);
	}
	
	public static void fireOnDeleteSnapshotFailure(String callbackID, String identifer) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_DELETE_SNAPSHOT_FAILURE.ordinal(), callbackID, new String[] {identifer} );
	}
	
	public static void fireOnDeleteSnapshotSuccess(String callbackID, String identifer) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_DELETE_SNAPSHOT_SUCCESS.ordinal(), callbackID, new String[] {identifer} );
	}
	
	/**
	 * Passes null instead of an empty array for callbacks that carry no values.
	 */
	public static void fireOnLoadSnapshotsFailure(String callbackID) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_LOAD_SNAPSHOTS_FAILURE.ordinal(), callbackID, null);
	}
	
	/**
	 * The identifier array is passed on as the parameter list itself, one string per snapshot.
	 */
	public static void fireOnLoadSnapshotsSuccess(String callbackID, String[] identifers) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_LOAD_SNAPSHOTS_SUCCESS.ordinal(), callbackID, identifers);
	}
	
	/**
	 * Uses the overload without a parameter array, unlike fireOnLoadSnapshotsFailure, which passes
	 * null explicitly.
	 */
	public static void fireOnLoginFailure(String callbackID) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_LOGIN_FAILURE.ordinal(), callbackID);
	}
	
	public static void fireOnLoginSuccess(String callbackID) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_LOGIN_SUCCESS.ordinal(), callbackID);
	}
	
	public static void fireOnLogoutSuccess(String callbackID) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_LOGOUT_SUCCESS.ordinal(), callbackID);
	}
	
	public static void fireOnOpenSnapshotConflict(String callbackID, String snapshotIdentifier, String conflictIdentifier) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_OPEN_SNAPSHOT_CONFLICT.ordinal(), callbackID, new String[] {
				snapshotIdentifier,
				conflictIdentifier
			});
	}
	
	public static void fireOnOpenSnapshotFailure(String callbackID, String identifer) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_OPEN_SNAPSHOT_FAILURE.ordinal(), callbackID, new String[] {identifer} );
	}
	
	/**
	 * Booleans are sent as "1" or "0", since every parameter must be a string.
	 */
	public static void fireOnOpenSnapshotSuccess(String callbackID, String identifer, boolean created) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_OPEN_SNAPSHOT_SUCCESS.ordinal(), callbackID, new String[] {
				identifer,
				created ? "1" : "0"
			});
	}
	
	public static void fireOnPendingSnapshotReceived(String callbackID, String identifer, boolean hasConflict) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_PENDING_SNAPSHOT_RECEIVED.ordinal(), callbackID, new String[] {
				identifer,
				hasConflict ? "1" : "0"
			});
	}
	
	public static void fireOnSaveSnapshotFailure(String callbackID, String identifer) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_SAVE_SNAPSHOT_FAILURE.ordinal(), callbackID, new String[] {identifer} );
	}
	
	public static void fireOnSaveSnapshotSuccess(String callbackID, String identifer) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_SAVE_SNAPSHOT_SUCCESS.ordinal(), callbackID, new String[] {identifer} );
	}
	
	public static void fireOnSnapshotSelected(String callbackID, String identifer, boolean hasConflict) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_SNAPSHOT_SELECTED.ordinal(), callbackID, new String[] {
			identifer,
			hasConflict ? "1" : "0"
		});
	}
	
	public static void fireOnSnapshotUIClosed(String callbackID) {
		NativeMessageHandler.fireNativeCallback(sCallbackObject, CloudStorageCallbacks.CALLBACK_ON_SNAPSHOT_UI_CLOSED.ordinal(), callbackID, null);
	}
	
	public static void init(final String name) {
		final CloudStorageBackend backend = sBackends.get(name);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.init();
				}
			} );
		}
	}
	
	/**
	 * Unlike the other calls this runs synchronously on the caller's thread; an unknown name gives
	 * false.
	 */
	public static boolean isCloudStorageAvailable(String name) {
		boolean success = false;
		CloudStorageBackend backend = sBackends.get(name);
		if (backend != null) {
			success = backend.isCloudStorageAvailable(); 
		}
		return success;
	}
	
	public static void loadSnapshots(final String name, final boolean forceReload) {
		final CloudStorageBackend backend = sBackends.get(name);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.loadSnapshots(forceReload);
				}
			} );
		}
	}
	
	public static void login(final String name) {
		final CloudStorageBackend backend = sBackends.get(name);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.login();
				}
			} );
		}
	}
	
	public static void logout (final String name) {
		final CloudStorageBackend backend = sBackends.get(name);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.logout();
				}
			} );
		}
	}
	
	public static void openSnapshot (final String name, final String identifier, final boolean createIfNotExists) {
		final CloudStorageBackend backend = sBackends.get(name);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.openSnapshot(identifier, createIfNotExists);
				}
			} );
		}
	}
	
	public static void requestCoverImage (final String name, final String identifier) {
		final CloudStorageBackend backend = sBackends.get(name);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.requestCoverImage(identifier);
				}
			} );
		}
	}
	
	/**
	 * The data array reference is captured by the runnable, so changes to it before the UI thread
	 * runs are seen by the backend.
	 */
	public static void resolveSnapshotConflict (final String name, final String snapshotIdentifier, final String conflictIdentifier, final String description, final long playtime, final byte[] data) {
		final CloudStorageBackend backend = sBackends.get(name);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.resolveSnapshotConflict(snapshotIdentifier, conflictIdentifier, description, playtime, data);
				}
			} );
		}
	}
	
	public static void saveSnapshot (final String name, final String identifier, final String description, final long playtime, final byte[] data) {
		final CloudStorageBackend backend = sBackends.get(name);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.saveSnapshot(identifier, description, playtime, data);
				}
			} );
		}
	}
	
	/**
	 * title, allowAdd and allowDelete are passed through unchanged; selection and closing come
	 * back through fireOnSnapshotSelected and fireOnSnapshotUIClosed.
	 */
	public static void showSnapshots (final String name, final String title, final boolean allowAdd, final boolean allowDelete) {
		final CloudStorageBackend backend = sBackends.get(name);
		if (backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					backend.showSnapshots(title, allowAdd, allowDelete);
				}
			} );
		}
	}
}
