/*
 * Drives CloudStorageManager through the in-memory CloudSaveStandIn backend and checks the
 * callbacks the native side receives, which received() renders as "code id args data;". Before
 * each test, start builds the Activity, registers a backend named "cloud" for callback object 2
 * and drains earlier callbacks. The backend answers while each call runs on the main thread, so
 * results are checked right after the calls without moving any clock.
 */
package com.hg.framework;

import static com.hg.framework.NativeCallbacks.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.pacificfront.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowNativeMessageHandler;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageManagerTest {
	@Before
	public void start() {
		Robolectric.buildActivity(MainActivity.class).setup();
		CloudStorageManager.configure(2);
		assertTrue(CloudStorageManager.create("cloud", "standin.CloudSaveStandIn", new HashMap<String, String>()));
		CloudStorageManager.init("cloud");
		// Clears callbacks left by init or earlier tests, since the recorded list is static and
		// shared.
		received();
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void signIn() {
		assertFalse(CloudStorageManager.isCloudStorageAvailable("cloud"));
		CloudStorageManager.login("cloud");
		// Login answers with code 0 and no arguments, and logout with 2; availability follows the
		// backend's signed-in flag.
		assertEquals("0 cloud;", received());
		assertTrue(CloudStorageManager.isCloudStorageAvailable("cloud"));
		CloudStorageManager.logout("cloud");
		assertEquals("2 cloud;", received());
		assertFalse(CloudStorageManager.isCloudStorageAvailable("cloud"));
	}

	@Test
	public void saveListOpenDelete() {
		CloudStorageManager.login("cloud");
		CloudStorageManager.saveSnapshot("cloud", "slot1", "Mission 3", 3600, bytes("hello"));
		CloudStorageManager.saveSnapshot("cloud", "slot0", "Mission 1", 600, bytes("start"));
		CloudStorageManager.loadSnapshots("cloud", false);
		// Save success is code 9 with the identifier, and load success is 4 with the list.
		// Identifiers arrive sorted (slot0, then slot1) because the backend keeps a TreeMap, not
		// in save order.
		assertEquals("0 cloud;9 cloud slot1;9 cloud slot0;4 cloud slot0,slot1;", received());
		CloudStorageManager.openSnapshot("cloud", "slot1", false);
		CloudStorageManager.openSnapshot("cloud", "slot2", true);
		String opened = received();
		// Opening sends the data first (15: identifier, description, playtime, change time, then
		// data) and then success (6) with 0 for an existing snapshot or 1 for a created one. The
		// change time is a clock reading, hence \d+. Created slot2 has an empty description,
		// playtime 0 and empty data, which leaves a trailing space.
		assertTrue(opened, opened.matches("15 cloud slot1,Mission 3,3600,\\d+ hello;6 cloud slot1,0;15 cloud slot2,,0,\\d+ ;6 cloud slot2,1;"));
		CloudStorageManager.deleteSnapshot("cloud", "slot1");
		CloudStorageManager.loadSnapshots("cloud", true);
		// Code 11 is delete success; the forced reload then lists only slot0 and slot2.
		assertEquals("11 cloud slot1;4 cloud slot0,slot2;", received());
	}

	@Test
	public void failures() {
		CloudStorageManager.loadSnapshots("cloud", false);
		CloudStorageManager.saveSnapshot("cloud", "slot1", "Mission 3", 3600, bytes("hello"));
		CloudStorageManager.openSnapshot("cloud", "slot1", true);
		// Before login each operation fails: load gives 5, save 10 and open 7, even with
		// createIfNotExists true.
		assertEquals("5 cloud;10 cloud slot1;7 cloud slot1;", received());
		CloudStorageManager.login("cloud");
		CloudStorageManager.openSnapshot("cloud", "slot9", false);
		CloudStorageManager.deleteSnapshot("cloud", "slot9");
		CloudStorageManager.login("unknown");
		// Signed in, opening or deleting a missing identifier still fails (7, 12), while login on
		// a name never created produces no callback.
		assertEquals("0 cloud;7 cloud slot9;12 cloud slot9;", received());
		assertFalse(CloudStorageManager.create("missing", "standin.NoSuchService", new HashMap<String, String>()));
	}

	@Test
	public void callbackContract() {
		// Changing the object after create still takes effect; the loop below checks that every
		// recorded callback carries 5.
		CloudStorageManager.configure(5);
		CloudStorageManager.login("cloud");
		CloudStorageManager.showSnapshots("cloud", "Saved games", true, true);
		// Resolving a conflict stores the chosen data and reports it like opening an existing
		// snapshot: 15, then 6 with 0.
		CloudStorageManager.resolveSnapshotConflict("cloud", "slot1", "conflict1", "Mission 4", 4200, bytes("later"));
		CloudStorageManager.fireOnOpenSnapshotConflict("cloud", "slot1", "conflict1");
		CloudStorageManager.fireOnPendingSnapshotReceived("cloud", "slot1", true);
		CloudStorageManager.fireOnSnapshotSelected("cloud", "slot1", false);
		// Fire methods called directly as a backend would call them; booleans arrive as 1 or 0,
		// and the data travels after the arguments.
		CloudStorageManager.fireCreateNativeConflictDataLocal("cloud", "slot1", "local1", "Mission 3", 3600, 1000, bytes("hello"));
		CloudStorageManager.fireCreateNativeConflictDataRemote("cloud", "slot1", "remote1", "Mission 4", 4200, 2000, bytes("later"));
		for (ShadowNativeMessageHandler.Callback callback : ShadowNativeMessageHandler.CALLBACKS) assertEquals(5, callback.callbackObject);
		String received = received();
		assertTrue(received, received.matches("0 cloud;3 cloud;15 cloud slot1,Mission 4,4200,\\d+ later;6 cloud slot1,0;8 cloud slot1,conflict1;"
				+ "14 cloud slot1,1;13 cloud slot1,0;17 cloud slot1,local1,Mission 3,3600,1000 hello;18 cloud slot1,remote1,Mission 4,4200,2000 later;"));
	}

	@Test
	public void disposeRemovesBackendAtOnce() {
		CloudStorageManager.login("cloud");
		// The name is gone after dispose, so the second login is dropped and availability reads
		// false although the backend had signed in.
		CloudStorageManager.dispose("cloud");
		CloudStorageManager.login("cloud");
		assertFalse(CloudStorageManager.isCloudStorageAvailable("cloud"));
		assertEquals("0 cloud;", received());
	}
}
