/*
 * Checks the start and the lifecycle through GardenHost. The cover's buttons appear only after the
 * start timer, the launch count and the language are kept in Prefs.dat, pause writes the prefs,
 * and resume draws frames until the scene rests. Analytics events reach the FlurryAgent log only
 * once the frames stop. Prefs.dat is read back as native-order ints: the int at byte 0 holds the
 * language and the one at byte 4 the launch count.
 */
package app.garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/** Jobs 1, 2, 13 and 14: the start, the language, pause and resume, analytics. */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {
	@Test
	public void startShowsTheCoverThenSlidesInItsButtonsAndCountsTheLaunch() throws Exception {
		GardenHost host = new GardenHost();
		host.surface();
		assertEquals(GardenMapScreen.AppState.CoverState, host.scene().getState());
		// The buttons slide in from a separate timer thread, so the first frames register no touch
		// targets at all.
		assertTrue("no buttons before the start timer", host.targets().isEmpty());
		host.waitForStartTimer();
		assertTrue(host.targets().containsAll(List.of(1, 2, 3, 0x14, 0x15, 0x1E, 0x1F, 0x20)));
		assertEquals(1, prefs(host).getInt(4));
		assertTrue(host.text().contains(GardenHost.data("en", "GardensBarStr")));
	}

	@Test
	public void aFlagSwitchesTheLanguageKeepsItAndLogsIt() throws Exception {
		GardenHost host = GardenHost.start();
		// Clears the recorded GL calls so that the later text() holds only glyphs drawn after the
		// flag tap.
		host.text();
		host.tap(0x15);
		assertEquals(1, prefs(host).getInt(0));
		assertTrue(host.text().contains(GardenHost.data("it", "GardensBarStr")));
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream()
				.anyMatch(log -> log.msg.equals("Language Changed {Language=Italian}")));
		// A second host reads the Prefs.dat the first one wrote: the language stays 1 and the
		// launch count rises from 1 to 2.
		GardenHost again = GardenHost.start();
		assertEquals(1, again.scene().prefs.language);
		assertEquals(2, prefs(again).getInt(4));
		assertTrue(again.text().contains(GardenHost.data("it", "GardensBarStr")));
	}

	@Test
	public void pauseSavesThePrefsAndResumeRedraws() throws Exception {
		GardenHost host = GardenHost.start();
		// Deleting the file first proves that pause itself writes it again, still with the count
		// of the single launch.
		host.activity.deleteFile("Prefs.dat");
		host.controller.pause();
		assertEquals(1, prefs(host).getInt(4));
		host.controller.resume();
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, host.activity.view.getRenderMode());
		// Resume switches to continuous rendering, and frames() keeps drawing until the renderer
		// drops back to drawing on demand.
		assertTrue(host.frames() > 0);
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, host.activity.view.getRenderMode());
	}

	@Test
	public void analyticsWaitForTheSceneToRest() {
		GardenHost host = GardenHost.start();
		assertTrue(logged("Activated Cover"));
		// The release is dispatched by hand rather than through touch(), so no frames are drawn
		// between it and the two frames below.
		host.touch(MotionEvent.ACTION_DOWN, 200, host.target(2).top + 5);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, host.target(2).top + 5, 0);
		host.activity.dispatchTouchEvent(up);
		host.renderer().onDrawFrame(host.gl.gl);
		host.renderer().onDrawFrame(host.gl.gl);
		// Two frames are not enough for the scene to rest, so the event must not be logged yet; it
		// appears only after frames() reaches rest.
		assertFalse(logged("Activated Garden List"));
		host.frames();
		assertTrue(logged("Activated Garden List"));
	}

	static boolean logged(String event) {
		return ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.equals(event));
	}

	/**
	 * Reads the whole of Prefs.dat into a native-order buffer; if the file is missing,
	 * openFileInput throws and the test fails.
	 */
	static ByteBuffer prefs(GardenHost host) throws Exception {
		try (InputStream in = host.activity.openFileInput("Prefs.dat")) {
			return ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.nativeOrder());
		}
	}
}
