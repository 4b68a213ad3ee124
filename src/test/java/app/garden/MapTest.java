/*
 * Checks the map screen opened by cover target 3. Dragging moves pan axes 2 and 3, and a pinch and
 * double taps change the zoom. A garden icon selects and opens its garden. Target 200 hands the
 * online map that garden's coordinates after a question, or a plain lake search when no garden is
 * selected. tappableIcon picks an icon whose centre really hit-tests to it, so the taps land on
 * that icon.
 */
package app.garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.garden.GardenMapScreen.AppState;

/** Job 9: the map. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	@Test
	public void theMapPansZoomsLabelsAGardenAndOpensItOrTheOnlineMap() {
		GardenHost host = GardenHost.start();
		host.tap(3);
		GardenMapScreen scene = host.scene();
		assertEquals(AppState.MapState, scene.getState());
		float x = scene.axes[2].origin;
		float y = scene.axes[3].origin;
		host.drag(160, 300, 60, -80);
		assertNotEquals(x, scene.axes[2].origin, 1);
		assertNotEquals(y, scene.axes[3].origin, 1);
		float fitted = scene.currentZoom;
		host.pinch(160, 250, 200, 300);
		assertTrue(scene.currentZoom > fitted * 1.1f);
		host.doubleTap(160, 250);
		// Two double taps at one point toggle between maxZoom and minZoom, and each check allows a
		// difference of 1.
		assertEquals(scene.maxZoom, scene.currentZoom, 1);
		host.doubleTap(160, 250);
		assertEquals(scene.minZoom, scene.currentZoom, 1);
		int icon = tappableIcon(host);
		// Icon ids run from 10 to 60 and map to garden id - 10, so icon 12 is garden 2.
		int garden = icon - 10;
		String name = GardenMapScreen.gardenNames[garden];
		host.text();
		host.tap(icon);
		assertEquals(garden, scene.currentGarden);
		assertTrue(host.text().contains(name));
		host.tap(100);
		assertEquals(AppState.GardenDetailState, scene.getState());
		assertEquals(garden, scene.currentGarden);
		assertTrue(CoverTest.logged("Opened Garden Detail {Garden=" + name + "}"));
		host.tap(1);
		assertEquals(AppState.MapState, scene.getState());
		host.tap(200);
		assertEquals("Open " + name + " in Maps?", host.confirm());
		String[] row = GardenHost.garden(garden);
		Intent maps = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// Latitude and longitude come from columns 2 and 3 of the garden's row and are printed
		// through Float, so "45.9800" would appear as 45.98.
		assertEquals("http://maps.google.com/maps?q=" + Float.parseFloat(row[2]) + "," + Float.parseFloat(row[3]),
				maps.getDataString());
		host.tap(1);
		assertEquals(AppState.CoverState, scene.getState());
	}

	@Test
	public void withoutAGardenOnlineSearchesTheLake() {
		GardenHost host = GardenHost.start();
		host.tap(3);
		host.tap(200);
		// With no garden selected, no question is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("http://maps.google.com/maps?q=lakecomo",
				shadowOf(host.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aMapsQuestionLeftWithTheBackKeyAnswersNoLaterQuestion() {
		GardenHost host = GardenHost.start();
		host.tap(3);
		host.tap(tappableIcon(host));
		host.tap(200);
		// Back closes the question unanswered, and idling the main looper lets that dismissal run.
		// The later review question's confirmation must still open the store link.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		host.tap(1);
		host.tap(0x1E);
		host.tap(0x2B);
		assertEquals(GardenRenderer.reviewRequestTexts[0], host.confirm());
		assertEquals(GardenRenderer.playStoreReviewUrl, shadowOf(host.activity).getNextStartedActivity().getDataString());
	}

	/** A garden icon in the left half, well below the header, whose centre no other icon covers. */
	static int tappableIcon(GardenHost host) {
		for (int id : host.targets()) {
			Rect r = host.target(id);
			int cx = (int) (r.left + r.width / 2);
			int cy = (int) (r.top + r.height / 2);
			// The loop skips ids outside 10 to 60, icons within 80 of menuY, icons in the right
			// half, and icons whose centre hit-tests to another id.
			if (id >= 10 && id <= 60 && cy > host.scene().menuY + 80 && cx < host.width / 2
					&& host.scene().hitTestIndex(cx, cy) == id) {
				return id;
			}
		}
		throw new AssertionError("no garden icon to tap");
	}
}
