/*
 * Walks through the gardens list, a garden's page, favourites, the info panel and the zoomed
 * picture using GardenHost taps, drags, pinches and dialog confirmations. Each step is checked
 * against scene fields, touch targets, started intents, drawn glyphs and the files the app writes.
 * Expected values come from data/gardens.tsv and data/en.txt, and page data are read from the
 * renderer's gardenData field by reflection. Favourites are read from Favs.dat as native-order
 * ints, one per garden, so garden g's flag sits at byte 4*g.
 */
package app.garden;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import app.garden.GardenMapScreen.AppState;

/** Jobs 4 to 8: the gardens list, a garden's page, favourites, the info panel, the zoomed picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GardenTest {
	/**
	 * Garden index used by most tests: its list row is target 10 + 8 = 18, and its favourite flag
	 * is the int at byte 32 of Favs.dat.
	 */
	static final int CARLOTTA = 8;

	/** From the cover's bar 2, the row of the garden (from the Como tab, or the Lecco one). */
	static GardenHost openGarden(int garden) {
		GardenHost host = GardenHost.start();
		host.tap(2);
		// Gardens from index 38 on are listed under the second tab, target 3, which must be picked
		// before their row can be tapped.
		if (garden >= 38) {
			host.tap(3);
		}
		host.tap(10 + garden);
		return host;
	}

	@Test
	public void theListHasTwoTabsScrollsAndOpensAGarden() {
		GardenHost host = GardenHost.start();
		host.tap(2);
		assertEquals(AppState.GardensListState, host.scene().getState());
		// Row targets are registered before target 0, so the sublist up to target 0's position
		// holds only the visible rows.
		List<Integer> rows = host.targets().subList(0, host.targets().indexOf(0));
		assertEquals(10, (int) rows.get(0));
		// The first tab holds only ids 10 to 47, that is, gardens 0 to 37.
		assertTrue(rows.stream().allMatch(id -> id >= 10 && id < 10 + 38));
		// A 400 px upward drag scrolls the list, moving the origin of axes[7] below -200 while
		// staying on the list.
		host.drag(240, 700, 0, -400);
		assertTrue(host.scene().axes[7].origin < -200);
		assertEquals(AppState.GardensListState, host.scene().getState());
		host.tap(3);
		rows = host.targets().subList(0, host.targets().indexOf(0));
		assertEquals(48, (int) rows.get(0));
		host.drag(240, 700, 0, -400);
		rows = host.targets().subList(0, host.targets().indexOf(0));
		// After scrolling the second tab, its last row is 60, garden 50, and tapping it opens that
		// garden's page.
		assertEquals(60, (int) rows.get(rows.size() - 1));
		assertTrue(rows.stream().allMatch(id -> id >= 48 && id <= 60));
		// Clears the recorded calls so the following text() sees only the glyphs of the opened
		// page.
		host.text();
		host.tap(60);
		assertEquals(AppState.GardenDetailState, host.scene().getState());
		assertEquals(50, host.scene().currentGarden);
		assertTrue(host.text().contains("Villa Facchi"));
		assertTrue(CoverTest.logged("Opened Garden Detail {Garden=Villa Facchi}"));
	}

	@Test
	public void aGardenShowsItsNamePicturesAndSpotsSlidesThemAndScrollsItsText() {
		GardenHost host = GardenHost.start();
		host.tap(2);
		host.text();
		host.tap(10 + CARLOTTA);
		String shown = host.text();
		BrochureDataLoader.PageData page = pages(host)[CARLOTTA];
		// The first picture sits in slot 1, and the next one waits in slot 2, ready to slide in.
		assertEquals(4, page.pictureCount);
		assertEquals(page.pictureIds[0], host.scene().pictureSlots[1].imageId);
		assertEquals(page.pictureIds[1], host.scene().pictureSlots[2].imageId);
		// One more frame is drawn onto calls cleared by text(), so the counts below cover a single
		// frame: three spot1 images and one spot2.
		host.renderer().onDrawFrame(host.gl.gl);
		assertEquals(3, host.draws(GfxId.spot1));
		assertEquals(1, host.draws(GfxId.spot2));
		assertTrue(shown.contains("Villa Carlotta"));
		assertTrue(shown.contains(GardenHost.data("en", "garden 8 text").substring(0, 30)));
		Rect picture = host.target(1501);
		// A 300 px leftward drag from the picture's right side advances to the second picture,
		// which moves into slot 1; the 300 px rightward drag below goes back to the first.
		host.drag(picture.left + picture.width - 40, picture.top + 100, -300, 0);
		assertEquals(1, host.scene().pictureIndex);
		assertEquals(page.pictureIds[1], host.scene().pictureSlots[1].imageId);
		assertEquals(AppState.GardenDetailState, host.scene().getState());
		host.drag(picture.left + 40, picture.top + 100, 300, 0);
		assertEquals(0, host.scene().pictureIndex);
		Rect text = host.target(501);
		// Dragging the text target upward scrolls axes[1] below -100.
		host.drag(240, text.top + text.height - 20, 0, -300);
		assertTrue(host.scene().axes[1].origin < -100);
	}

	@Test
	public void theStarKeepsTheGardenInFavouritesAndItsPopupShares() throws Exception {
		GardenHost host = openGarden(CARLOTTA);
		// On a garden page target 3 is the star: one tap writes 1 into the garden's Favs.dat slot
		// and opens a popup with targets 400 and 50 to 52.
		host.tap(3);
		assertEquals(1, favourites(host).getInt(4 * CARLOTTA));
		assertTrue(CoverTest.logged("Added Garden to Favorites {Garden=Villa Carlotta}"));
		assertTrue(host.targets().containsAll(List.of(400, 50, 51, 52)));
		host.tap(50);
		Intent mail = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Villa Carlotta", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Targets 51 and 52 each start a chooser that wraps a share intent whose text quotes the
		// garden's name.
		for (int button : new int[] { 51, 52 }) {
			host.tap(button);
			Intent chooser = shadowOf(host.activity).getNextStartedActivity();
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"Villa Carlotta\""));
		}
		// A tap in the top-left corner, outside the popup, closes it.
		host.tapAt(10, 10);
		assertFalse(host.targets().contains(400));
		// A new host reads the saved favourites: the list draws one small favourite icon, and
		// another star tap clears the flag to 0 without opening the popup.
		GardenHost again = GardenHost.start();
		again.tap(2);
		again.gl.calls.clear();
		again.renderer().onDrawFrame(again.gl.gl);
		assertEquals(1, again.draws(GfxId.favIconSmall));
		again.tap(10 + CARLOTTA);
		again.tap(3);
		assertEquals(0, favourites(again).getInt(4 * CARLOTTA));
		assertFalse(again.targets().contains(400));
	}

	@Test
	public void theInfoPanelCallsOpensTheWebsiteMailsAndShowsTheMap() {
		// Telephony is declared present so that the panel may offer the call target 41.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		GardenHost host = openGarden(CARLOTTA);
		String[] garden = GardenHost.garden(CARLOTTA);
		host.text();
		host.tap(6);
		// Target 6 slides the info panel fully in, to offset 0; the second tap below moves it back
		// to screenWidth - infoWidth.
		assertEquals(0, host.scene().infoOffset);
		assertTrue(host.text().contains(GardenHost.data("en", "garden 8 info").substring(0, 40)));
		assertTrue(host.targets().containsAll(List.of(40, 41, 42, 43)));
		host.tap(41);
		// The call asks first, and confirm() presses OK; the dialled number drops spaces and turns
		// a leading + into 00, so "+12 345" becomes "0012345".
		assertEquals("Call " + garden[4] + "?", host.confirm());
		Intent dial = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + garden[4].replace(" ", "").replace("+", "00"), dial.getDataString());
		host.tap(42);
		assertEquals("Open " + garden[5] + " in the browser?", host.confirm());
		assertEquals("http://" + garden[5], shadowOf(host.activity).getNextStartedActivity().getDataString());
		host.tap(43);
		Intent mail = shadowOf(host.activity).getNextStartedActivity();
		assertArrayEquals(new String[] { garden[6] }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Visiting Villa Carlotta", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		host.tap(6);
		assertEquals(host.scene().screenWidth - host.scene().infoWidth, host.scene().infoOffset);
		host.tap(6);
		// From the panel, target 40 opens the map centred on the garden: the icon's centre lies
		// within one icon width of the screen's middle.
		host.tap(40);
		assertEquals(AppState.MapState, host.scene().getState());
		Rect icon = host.target(10 + CARLOTTA);
		assertEquals(host.width / 2, icon.left + icon.width / 2, icon.width);
	}

	@Test
	public void aGardenWithoutPhoneOffersNoCall() {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// Garden 0 gets no call target 41 even with telephony present, while the website target 42
		// remains.
		GardenHost host = openGarden(0);
		host.tap(6);
		assertFalse(host.targets().contains(41));
		assertTrue(host.targets().contains(42));
	}

	@Test
	public void thePictureZoomsByPinchAndDoubleTapSlidesAndShowsItsCaption() {
		GardenHost host = openGarden(0);
		host.text();
		// Tapping the picture target opens the zoom screen, which draws the picture's caption.
		host.tap(1501);
		assertEquals(AppState.ZoomPictureState, host.scene().getState());
		assertTrue(host.text().contains(GardenHost.data("en", "LakeViewCaptionStr")));
		float fitted = host.scene().currentZoom;
		// Spreading two fingers from 200 to 300 px apart must raise the zoom by more than 10
		// percent.
		host.pinch(240, 400, 200, 300);
		float pinched = host.scene().currentZoom;
		assertTrue(pinched > fitted * 1.1f);
		assertTrue(CoverTest.logged("Zoomed with Pinch"));
		// The first double tap zooms to maxZoom, and the second returns to the fitted zoom, which
		// equals the screen width within 1.
		host.doubleTap(240, 400);
		assertEquals(host.scene().maxZoom, host.scene().currentZoom, 1);
		host.doubleTap(240, 400);
		assertEquals(host.width, host.scene().currentZoom, 1);
		assertTrue(CoverTest.logged("Zoomed with Double Tap"));
		// At the fitted zoom, a leftward drag slides to the next picture, and target 1 returns to
		// the page still at that index.
		host.drag(400, 400, -300, 0);
		assertEquals(1, host.scene().pictureIndex);
		host.tap(1);
		assertEquals(AppState.GardenDetailState, host.scene().getState());
		assertEquals(1, host.scene().pictureIndex);
	}

	/**
	 * Reaches the renderer's private gardenData field by reflection to get the loaded pages.
	 */
	static BrochureDataLoader.PageData[] pages(GardenHost host) {
		return ((BrochureDataLoader) GardenHost.read(host.renderer(), "gardenData")).pages;
	}

	/**
	 * Reads the whole of Favs.dat into a native-order buffer; if the file is missing, the test
	 * fails.
	 */
	static ByteBuffer favourites(GardenHost host) throws Exception {
		try (InputStream in = host.activity.openFileInput("Favs.dat")) {
			return ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.nativeOrder());
		}
	}
}
