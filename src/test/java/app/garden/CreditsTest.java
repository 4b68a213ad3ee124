/*
 * Opens the credits from the cover's 0x1F target and checks the text shown there. It also checks
 * that the four link targets each start a view intent, that the text target scrolls, that the mail
 * target sends to the expected recipient, and that target 1 returns to the cover.
 */
package app.garden;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.garden.GardenMapScreen.AppState;

/** Job 10: the credits. */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest {
	@Test
	public void theCreditsLinksOpenTheirPagesTheTextScrollsAndBackReturns() {
		GardenHost host = GardenHost.start();
		host.text();
		host.tap(0x1F);
		assertEquals(AppState.CreditsState, host.scene().getState());
		String shown = host.text();
		assertTrue(shown.contains(GardenHost.data("en", "CreditsStr")));
		assertTrue(shown.contains(GardenHost.data("en", "DisclaimerStr").substring(0, 30)));
		assertEquals("http://www.comolecco.camcom.it", open(host, 20));
		assertEquals("http://www.lakecomo.is", open(host, 21));
		assertEquals("http://www.grandigiardini.it", open(host, 23));
		assertEquals("http://comogardens.studio.example", open(host, 31));
		Rect text = host.target(501);
		// Two upward drags near the text's lower right corner, each nearly the text's height, push
		// the scroll origin of axes[1] well below -100.
		for (int i = 0; i < 2; i++) {
			host.drag(text.width - 10, text.top + text.height - 10, 0, -(text.height - 40));
		}
		assertTrue(host.scene().axes[1].origin < -100);
		host.tap(24);
		Intent mail = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "gardenslakecomo@studio.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		host.tap(1);
		assertEquals(AppState.CoverState, host.scene().getState());
	}

	/**
	 * Taps a link target, takes the next activity the app started, requires it to be a view
	 * intent, and returns the URI it carries.
	 */
	static String open(GardenHost host, int link) {
		host.tap(link);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}
}
