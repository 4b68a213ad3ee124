/*
 * Opens the share popup from cover target 0x1E and checks that its message is drawn above the
 * buttons. It then taps each button: 0x28 sends an HTML mail, 0x29 and 0x2A open a share chooser,
 * and 0x2B asks for a review and opens the store link. A tap at 5, 5 closes the popup, and 0x20
 * opens the page link.
 */
package app.garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 11: sharing from the cover. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Test
	public void theSharePopupMailsSharesAsksForAReviewAndClosesOnItsBackground() {
		GardenHost host = GardenHost.start();
		host.tap(0x1E);
		assertTrue(host.targets().containsAll(List.of(0x190, 0x28, 0x29, 0x2A, 0x2B)));
		// The popup's message is the text drawn last: its last line ends above the buttons.
		host.gl.calls.clear();
		host.renderer().onDrawFrame(host.gl.gl);
		int lineHeight = ((TextureAtlas.FontMetrics) GardenHost.read(GardenHost.read(host.renderer(), "glDrawer"), "fontMetrics")).lineHeight;
		float y = 0, messageBottom = 0;
		for (String call : host.gl.calls) {
			String[] args = call.split(" ");
			// glLoadIdentity resets the tracked y, and each glTranslatef adds its second number,
			// so "glTranslatef 10.0 40.0 0.0" moves y down 40.
			y = call.equals("glLoadIdentity") ? 0 : call.startsWith("glTranslatef") ? y + Float.parseFloat(args[2]) : y;
			// args[2] of a recorded glDrawArrays is its first vertex. Draws starting past four
			// vertices per GfxId are counted as text, and the last such draw sets the bottom one
			// lineHeight below its y.
			if (call.startsWith("glDrawArrays") && Integer.parseInt(args[2]) >= 4 * GfxId.kNumGfxIds.ordinal()) {
				messageBottom = y + lineHeight;
			}
		}
		assertTrue(messageBottom + " over " + host.target(0x28).top, messageBottom <= host.target(0x28).top);
		host.tap(0x28);
		Intent mail = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertEquals("Gardens of Lake Como", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Gardens of Lake Como"));
		for (int button : new int[] { 0x29, 0x2A }) {
			host.tap(button);
			Intent chooser = shadowOf(host.activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			assertEquals("Share using...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(GardenRenderer.shareTexts[0], share.getStringExtra(Intent.EXTRA_TEXT));
		}
		host.tap(0x2B);
		assertEquals(GardenRenderer.reviewRequestTexts[0], host.confirm());
		assertEquals(GardenRenderer.playStoreReviewUrl, shadowOf(host.activity).getNextStartedActivity().getDataString());
		// A tap at 5, 5 must close the popup, removing target 0x190.
		host.tapAt(5, 5);
		assertFalse(host.targets().contains(0x190));
		host.tap(0x20);
		assertEquals("http://m.facebook.com/GardensLakeComo",
				shadowOf(host.activity).getNextStartedActivity().getDataString());
	}
}
