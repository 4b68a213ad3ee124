/*
 * Walks the cover into one introduction and back: tapping target 1 makes targets 0x0A to 0x0C
 * appear, 0x0B opens IntroductionsState at index 1 showing its title and opening words, an upward
 * drag scrolls axis 1, and target 1 returns to CoverState.
 */
package app.garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the introductions. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	@Test
	public void barOneUncoversTheTabsWhichOpenAnIntroductionThatScrollsAndGoesBack() {
		GardenHost host = GardenHost.start();
		assertFalse(host.targets().contains(0x0B));
		host.tap(1);
		assertTrue(host.targets().containsAll(java.util.List.of(0x0A, 0x0B, 0x0C)));
		host.text();
		host.tap(0x0B);
		assertEquals(GardenMapScreen.AppState.IntroductionsState, host.scene().getState());
		assertEquals(1, host.scene().introIndex);
		String shown = host.text();
		assertTrue(shown.contains(GardenHost.data("en", "CCIAAComoStr")));
		String start = GardenHost.data("en", "intro 1");
		// Math.min keeps substring from throwing when the intro is shorter than 40 characters.
		assertTrue(shown.contains(start.substring(0, Math.min(40, start.length()))));
		Rect text = host.target(501);
		host.drag(text.left + 50, text.top + text.height - 20, 0, -200);
		// The drag of -200 must carry axis 1's origin past -100.
		assertTrue(host.scene().axes[1].origin < -100);
		host.tap(1);
		assertEquals(GardenMapScreen.AppState.CoverState, host.scene().getState());
	}
}
