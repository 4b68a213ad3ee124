package app.garden;

import app.garden.GardenMapScreen.AppState;
import app.garden.GardenMapScreen.ButtonAction;
import app.garden.GardenMapScreen.FlurryEvent;
import app.garden.GardenMapScreen.Transition;

/**
 * The map under the header, panned on axes 2 and 3 and zoomed by the scene, with one icon per
 * garden (ids 10 to 60), the selected garden's label with its arrow (100), back (1) and the online
 * map (200).
 */
public class MapScrollController {
	private GardenMapScreen state;
	private TextureAtlas painter;
	int mapTop;
	int mapHeight;

	void init(GardenMapScreen screen, TextureAtlas p) {
		state = screen;
		painter = p;
		updateSize();
	}

	void updateSize() {
		mapTop = state.menuY;
		mapHeight = state.screenHeight - state.menuY;
	}

	void saveScrollRange() {
		state.contentHeight = mapHeight;
		state.topInset = mapTop;
	}

	void drawMap() {
		state.stepAxis(2);
		state.stepAxis(3);
		state.resetTouchCount();
		state.drawTiled(GfxId.menuBackGround);
		state.drawMapIcons(state.axes[2].origin, state.axes[3].origin, state.currentZoom, state.pictureHeight, true);
		// The header covers the icons under it.
		state.addTouchTarget(0, new Rect(0, 0, state.screenWidth, mapTop));
		state.drawMenu(true);
		Rect clip = new Rect(0, mapTop, state.screenWidth, mapHeight);
		state.drawScrollbar(2, (int) state.currentZoom, clip, GfxId.scrollBarLeftH2);
		state.drawScrollbar(3, (int) state.pictureHeight, clip, GfxId.scrollBarLeftV2);
	}

	void handleInput(TouchEvent event) {
		int x = event.current.pointX;
		int y = event.current.pointY;
		ScrollState horizontal = state.axes[2];
		ScrollState vertical = state.axes[3];
		if (event.down) {
			state.setHighlight(state.hitTestIndex(x, y));
			if (y > mapTop) {
				state.setAxisTarget(2, x);
				state.setAxisTarget(3, y);
			}
			return;
		}
		if (event.dragged) {
			// The map moves once held or dragged past dragThreshold, and the drag is then no tap.
			if (horizontal.pressed || vertical.pressed
					|| Math.abs(x - horizontal.dragOffset - horizontal.origin) > state.dragThreshold
					|| Math.abs(y - vertical.dragOffset - vertical.origin) > state.dragThreshold) {
				state.animateAxis(2, x);
				state.animateAxis(3, y);
				state.setHighlight(0);
			}
			return;
		}
		if (!event.released) {
			return;
		}
		if (horizontal.pressed) {
			state.onFling(2, event);
		}
		if (vertical.pressed) {
			state.onFling(3, event);
		}
		int hit = state.hitTestIndex(x, y);
		if (hit != 0 && hit == state.getHighlight()) {
			if (hit == 1) {
				state.onBackPressed();
			} else if (hit == 100) {
				state.enterState(AppState.GardenDetailState, Transition.SlideIn);
				state.pendingExit = true;
				state.logGarden(FlurryEvent.openedGardenDetail);
			} else if (hit == 200) {
				state.pendingAction = ButtonAction.onlineMapPOI;
			} else if (hit >= 10 && hit <= 60) {
				state.currentGarden = hit - 10;
			}
		}
		state.setHighlight(0);
	}
}
