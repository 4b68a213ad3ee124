/*
 * Drives the app through GardenHost taps and back-key presses and checks, after each one, which
 * state the scene reports. Back should unwind every screen to the one below it, and it finishes
 * the activity only from the cover.
 */
package app.garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.garden.GardenMapScreen.AppState;

/** Job 12: the back key. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class BackTest {
	@Test
	public void backReturnsToTheScreenBelowAndLeavesFromTheCover() {
		GardenHost host = GardenHost.start();
		// Each of these cover targets opens a screen that a single back press leaves, landing on
		// the cover again.
		for (int bar : new int[] { 2, 3, 0x1F }) {
			host.tap(bar);
			assertNotEquals(AppState.CoverState, state(host));
			host.back();
			assertEquals(AppState.CoverState, state(host));
		}
		// Targets 1 then 0x0C reach the introductions, yet one back press goes straight to the
		// cover.
		host.tap(1);
		host.tap(0x0C);
		assertEquals(AppState.IntroductionsState, state(host));
		host.back();
		assertEquals(AppState.CoverState, state(host));
		host.tap(2);
		host.tap(10 + GardenTest.CARLOTTA);
		host.tap(1501);
		assertEquals(AppState.ZoomPictureState, state(host));
		host.back();
		assertEquals(AppState.GardenDetailState, state(host));
		host.tap(6);
		assertEquals(0, host.scene().infoOffset);
		// While the info panel is open (offset 0), back only closes it and the garden page stays.
		host.back();
		assertEquals(AppState.GardenDetailState, state(host));
		assertNotEquals(0, host.scene().infoOffset);
		host.tap(6);
		// From the open panel, target 40 opens the map; back returns to the garden with the panel
		// still open, so the next back only closes it.
		host.tap(40);
		assertEquals(AppState.MapState, state(host));
		host.back();
		assertEquals(AppState.GardenDetailState, state(host));
		assertEquals(0, host.scene().infoOffset);
		host.back();
		assertEquals(AppState.GardenDetailState, state(host));
		host.back();
		assertEquals(AppState.GardensListState, state(host));
		host.back();
		assertEquals(AppState.CoverState, state(host));
		// Back on the cover is the only press that finishes the activity.
		assertFalse(host.activity.isFinishing());
		host.back();
		assertTrue(host.activity.isFinishing());
	}

	static AppState state(GardenHost host) {
		return host.scene().getState();
	}
}
