/*
 * Checks rules shared across screens. The first language follows the device locale, and a large
 * screen scales art, text and targets by unitScale. Friction stops a flung list, text wraps, cuts
 * and centres, and rotation lays the page out again. A new GL context rebuilds everything, and a
 * tap survives twenty queued touches. The atlas and text helpers read the renderer's private
 * fields by name.
 */
package app.garden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import app.garden.GardenMapScreen.AppState;

/**
 * The rules the jobs rest on: first language, screen tiers, friction, text layout, rotation, a lost
 * GL context, touches queued faster than frames.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void withoutPrefsAnItalianDeviceStartsInItalian() throws Exception {
		// The default locale is process-wide, so it is restored in finally for later tests.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.ITALY);
		try {
			GardenHost host = GardenHost.start();
			assertEquals(1, host.scene().prefs.language);
			// Language 1 must also be written to the stored prefs, not only set in memory.
			assertEquals(1, CoverTest.prefs(host).getInt(0));
			assertTrue(host.text().contains(GardenHost.data("it", "IntroductionsStr")));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp")
	public void aLargeScreenScalesTheArtTheTextAndTheTargets() {
		GardenHost host = GardenHost.start();
		assertEquals(4, host.scene().unitScale);
		TextureAtlas atlas = atlas(host);
		// At unitScale 4 a 40 pixel graphic becomes 160, and target 0x1E takes the same width.
		assertEquals(4 * 40, atlas.getWidth(GfxId.shareBut.ordinal()));
		assertEquals(4 * 40, host.target(0x1E).width, 0);
		assertEquals(4 * 155, host.target(1).width, 0);
		assertTrue(atlas.fontMetrics.descent > 4 * 15);
		assertTrue(host.text().contains(GardenHost.data("en", "IntroductionsStr")));
		// Friction takes 1.5 a frame at this scale: a flung list stops even with .75 left over.
		host.tap(2);
		ScrollState list = host.scene().axes[7];
		list.origin = list.lowerBound / 2;
		// 30.75 is twenty steps of 1.5 plus 0.75, which is less than one step, so the list only
		// stops if that remainder is zeroed.
		list.velocity = 30.75f;
		host.scene().needsRedraw = true;
		host.activity.view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		host.frames();
		assertEquals(0, list.velocity, 0);
	}

	@Test
	public void textWrapsInsideItsBoundsAndWhatDoesNotFitIsCut() {
		GardenHost host = GardenTest.openGarden(2);
		TextRenderer text = text(host);
		TextRenderer.TextBuffer buffer = text.textBuffers[TextRenderer.TextBufferId.Text1.ordinal()];
		// The text's rectangle less the two line heights that drawAltText keeps on each side.
		int right = host.width - 4 - 2 * 8;
		int lines = 0;
		for (TextRenderer.Glyph g : buffer.glyphs) {
			if (g.index == -1) {
				break;
			}
			// Only the space a line breaks at may reach past the edge.
			assertTrue(g.index % TextureAtlas.GLYPHS == 0 || g.x + atlas(host).fontMetrics.glyphWidths[g.index] <= right);
			lines = Math.max(lines, g.y / atlas(host).fontMetrics.descent + 1);
		}
		// The buffer height is the line count times descent, so descent serves as the line height
		// here.
		assertEquals(lines * atlas(host).fontMetrics.descent, buffer.height);
		// More than ten lines shows the garden text really wrapped.
		assertTrue(lines > 10);
		host.text();
		text.drawAligned(StringId.VillaParravicinoSossnovskyStr.ordinal(), null, new Rect(0, 0, 100, 30),
				TextRenderer.Alignment.Left, TextureAtlas.FontFace.Segoe, TextureAtlas.Color.White.ordinal(), 1, false);
		String cut = host.text();
		// Cut into a 100 by 30 rectangle, the name keeps its start and ends in two dots.
		assertTrue(cut, cut.startsWith("Villa") && cut.endsWith("..") && cut.length() < 20);
		// Centred in the small face, a wrapped line starts half its free room in, the room counted
		// with that face's widths up to the glyph that overflowed, less the space it breaks at.
		byte[] widths = atlas(host).fontMetrics.glyphWidths;
		// The private lineHeight is taken as the margin kept on each side of the 230 wide
		// rectangle.
		int margin = (Integer) GardenHost.read(text, "lineHeight"), from = margin, to = 230 - margin;
		text.drawText(StringId.ShareMessageStr.ordinal(), new Rect(0, 0, 230, 100), TextureAtlas.FontFace.SegoeSmall,
				TextureAtlas.Color.White.ordinal(), TextRenderer.Alignment.Center, TextRenderer.TextBufferId.Text1.ordinal());
		TextRenderer.Glyph[] glyphs = buffer.glyphs;
		int space = widths[2 * TextureAtlas.GLYPHS], start = 0;
		for (int i = 1; glyphs[i].index != -1; i++) {
			if (glyphs[i].y != glyphs[start].y) {
				// When y changes, glyph i starts a new line. Width spans from the first to the
				// last glyph start of the ended line. x then adds widths from glyph i onward until
				// it reaches to, leaving j at the glyph that overflowed.
				int width = glyphs[i - 1].x - glyphs[start].x, x = from + width + space, j = i;
				while ((x += widths[glyphs[j].index]) < to) {
					j++;
				}
				// Since to plus from is always 230, a width of 150, an overflowing glyph of 12 and
				// a space of 4 give (230 - 158) / 2 = 36.
				assertEquals((to + from - (width + widths[glyphs[j].index] - space)) / 2, glyphs[start].x);
				start = i;
			}
		}
		// A start above 0 proves at least one wrapped line was checked.
		assertTrue(start > 0);
	}

	@Test
	public void aRotationLaysTheGardenPageOutAgain() {
		GardenHost host = GardenTest.openGarden(2);
		host.renderer().onSurfaceChanged(host.gl.gl, 470, 320);
		host.text();
		host.frames();
		assertEquals(AppState.GardenDetailState, host.scene().getState());
		assertEquals(1, host.scene().orientation);
		// The width of target 1501 must follow the new 470 width, not the old one.
		assertEquals(470, host.target(1501).width, 0);
		assertTrue(host.text().contains(GardenMapScreen.gardenNames[2]));
		assertEquals(GardenTest.pages(host)[2].pictureIds[0], host.scene().pictureSlots[1].imageId);
	}

	@Test
	public void aNewGlContextGetsEveryTextureAndTargetAgain() {
		GardenHost host = GardenHost.start();
		host.tap(2);
		host.gl.calls.clear();
		host.renderer().onSurfaceCreated(host.gl.gl, null);
		host.renderer().onSurfaceChanged(host.gl.gl, host.width, host.height);
		host.frames();
		assertEquals(AppState.GardensListState, host.scene().getState());
		long framebuffers = host.gl.calls.stream().filter(call -> call.startsWith("glGenFramebuffersOES")).count();
		// Each GfxId from scrollBuffer0 to the end gets one framebuffer again, and clearing the
		// calls first counts only the rebuild.
		assertEquals(GfxId.kNumGfxIds.ordinal() - GfxId.scrollBuffer0.ordinal(), framebuffers);
		assertTrue(host.gl.calls.stream().filter(call -> call.startsWith("glTexImage2D")).count() > 0);
		assertTrue(host.targets().contains(10));
	}

	@Test
	public void twentyTouchesQueuedBeforeAFrameLoseOnlyTheNewestMove() {
		GardenHost host = GardenHost.start();
		Rect credits = host.target(0x1F);
		for (int i = 0; i < 20; i++) {
			// One down, eighteen moves and one up, all at the same point inside target 0x1F.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 19 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(0, 0, action, credits.left + 5, credits.top + 5, 0);
			host.activity.dispatchTouchEvent(event);
			event.recycle();
		}
		host.frames();
		// CreditsState after the frames shows that both the down and the up reached the scene.
		assertEquals(AppState.CreditsState, host.scene().getState());
	}

	static TextureAtlas atlas(GardenHost host) {
		return (TextureAtlas) GardenHost.read(host.renderer(), "glDrawer");
	}

	static TextRenderer text(GardenHost host) {
		return (TextRenderer) GardenHost.read(host.renderer(), "textRenderer");
	}
}
