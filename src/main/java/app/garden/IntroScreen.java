/*
 * Draws and drives an introduction page. On the first frame after Text1's height is reset, it lays
 * the text out into offscreen pages; from then on, each frame scrolls those pages under a scissor,
 * adds a scrollbar, and paints the header with its back button and title on top. A press and a
 * release on the same target pick the text area (501) or back (1).
 */
package app.garden;

import app.garden.TextRenderer.Alignment;
import app.garden.TextRenderer.TextBufferId;
import app.garden.TextureAtlas.Color;
import app.garden.TextureAtlas.FontFace;

/**
 * One of the three introductions (scene.introIndex): its title in the header and its text, laid out
 * once in Text1 and scrolled on axis 1.
 */
public class IntroScreen {
	private GardenMapScreen state;
	private TextureAtlas painter;
	private TextRenderer textRenderer;
	int padding;

	void init(GardenMapScreen screen, TextureAtlas p, TextRenderer tr) {
		state = screen;
		painter = p;
		textRenderer = tr;
		// Ten art units of margin above and below the text, both counted into the scroll height.
		padding = screen.unitScale * 10;
	}

	void drawScreen() {
		state.resetTouchCount();
		painter.drawBox(GfxId.whiteBlock.ordinal(), 0, 0, state.screenWidth, state.screenHeight, 1);
		Rect area = new Rect(0, state.menuY, state.screenWidth, state.screenHeight - state.menuHeight - state.menuY);
		TextRenderer.TextBuffer text = textRenderer.textBuffers[TextBufferId.Text1.ordinal()];
		// A height of 0 asks for a new layout, as on entering from the cover.
		if (text.height == 0) {
			textRenderer.drawAltText(2 * state.introIndex + 1, area, FontFace.Segoe, Color.Black.ordinal(),
					Alignment.Justify, TextBufferId.Text1.ordinal());
			textRenderer.drawScrolling(0, TextBufferId.Text1.ordinal(), state.screenHeight);
			state.centerAxis(1, text.height + padding * 2, (int) area.height, true);
		}
		state.setScissor((int) area.top, (int) area.height);
		state.stepAxis(1);
		// Each page is one screen height tall, so page i starts i screen heights below the first,
		// shifted by the scroll origin.
		for (int i = 0; i < text.pageCount; i++) {
			painter.drawFlipped(GfxId.scrollBuffer0.ordinal() + i, 0,
					area.top + padding + state.axes[1].origin + i * state.screenHeight, 1);
		}
		state.disableScissor();
		state.drawScrollbar(1, text.height + padding * 2, area, GfxId.scrollBarLeftV2);
		state.addTouchTarget(501, area);
		// Drawn after the text so the header covers text scrolled up under it, at 0.9 alpha.
		painter.drawBox(GfxId.menuHeader1.ordinal(), 0, 0, state.screenWidth, state.menuY, 0.9f);
		Rect header = new Rect(0, state.menuY - painter.getHeight(GfxId.menuHeader.ordinal()), state.screenWidth,
				painter.getHeight(GfxId.menuHeader.ordinal()));
		state.addTouchTarget(0, header);
		state.drawBackButton(0);
		textRenderer.drawAligned(StringId.ProvinciaComoStr.ordinal() + state.introIndex, null, header,
				Alignment.Center, FontFace.Segoe, Color.White.ordinal(), 1, false);
	}

	void handleInput(TouchEvent event) {
		int x = event.current.pointX;
		int y = event.current.pointY;
		if (event.down) {
			int hit = state.hitTestIndex(x, y);
			if (hit != 0) {
				state.setHighlight(hit);
				if (hit == 501) {
					// Grabbing the text sets the axis target that the drag test below measures
					// from.
					state.setAxisTarget(1, y);
				}
				return;
			}
		}
		if (event.dragged && y > state.menuY) {
			// The text moves once held or dragged past dragThreshold, and the drag is then no tap.
			ScrollState axis = state.axes[1];
			if (axis.pressed || Math.abs(y - axis.dragOffset - axis.origin) > state.dragThreshold) {
				state.animateAxis(1, y);
				state.setHighlight(0);
			}
			return;
		}
		if (event.released) {
			if (state.axes[1].pressed) {
				state.onFling(1, event);
			}
			int hit = state.hitTestIndex(x, y);
			// Back fires only when the release lands on target 1 while it is still highlighted; a
			// drag clears the highlight, so a release after a drag does nothing.
			if (hit == 1 && hit == state.getHighlight()) {
				state.onBackPressed();
			}
			state.setHighlight(0);
		}
	}
}
