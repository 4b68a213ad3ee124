package app.garden;

import app.garden.GardenMapScreen.AppState;
import app.garden.GardenMapScreen.FlurryEvent;
import app.garden.GardenMapScreen.Transition;
import app.garden.TextRenderer.Alignment;
import app.garden.TextureAtlas.BottomStyle;
import app.garden.TextureAtlas.Color;
import app.garden.TextureAtlas.FontFace;

/**
 * Scrolling list of gardens on axis 7, split into two tabs.
 */
public class GardenListMenu {

	int scale;
	int padding;

	// gap between left or right screen border and the list items
	int sideMargin;

	// height of a list item
	int rowHeight;
	// offsets of the thumbnail, text and arrow inside an item
	int picOffsetX;
	int picOffsetY;
	int textOffsetX;
	int arrowOffsetX;
	// favorite icon offset 
	int iconOffsetX;
	int iconOffsetY;
	
	int listTop; // height occupied by menu on top = tab header height
	
	// size of thumbnail
	int picWidth;
	int picHeight;
	int boxPadX;  // padding between thumbnail and box
	int boxPadY;
	
	int contentHeight;
	int rowCount;
	int tabOffset;
	
	// internal state
	private TextureAtlas graphics;
	private TextRenderer text;
	private GardenMapScreen game;

	// draw the scrolling listMenu view
	void draw() {
		// axis 7 scrolls the list
		game.stepAxis(7);
		game.resetTouchCount();
		// draw the background
		game.drawTiled(GfxId.menuBackGround2);

		// draw the items
		// start from the top
		ScrollState s = game.axes[7];
		Rect item = new Rect(sideMargin,
				this.listTop + (int)s.origin + padding,
				game.screenWidth - 2 * sideMargin, rowHeight);
		// Skips rows scrolled above the top. For example, with rowHeight 60, listTop 80, padding
		// 11 and origin -400, drawing starts at row 309 / 60 = 5, whose top is at -9.
		int index = (int)(s.origin < -(rowHeight + this.listTop + padding) ? -(s.origin + this.listTop + padding) / rowHeight : 0);
		item.top += rowHeight * index;
		while (item.top < game.screenHeight && index < rowCount) {
			// Garden index across tabs: tab 0 covers gardens 0 to 37, tab 1 starts at 38.
			int tabIndex = this.tabOffset + index;

			// item ids start at 10
			boolean isHighlighted = game.getHighlight() == 10 + tabIndex && tabIndex != game.currentGarden;

			// item background
			graphics.drawListItem(item, index, rowCount, isHighlighted);

			// thumbnail
			// draw a box behind... box has padx padding on left and right and pady on bottom/top
			Rect boxRect = new Rect((int) (item.left) + picOffsetX - boxPadX, (int) (item.top) + picOffsetY - boxPadY,
					picWidth + boxPadX * 2, picHeight + boxPadY * 2);
			graphics.drawPanel(boxRect, GfxId.picBoxTopLeft, false, BottomStyle.BottomNormal, 1.0f);
			graphics.drawIcon(GfxId.gardenPic0.ordinal() + tabIndex, item.left + picOffsetX, item.top + picOffsetY);
			// favorites mark
			if (game.favorites[tabIndex] != 0) {
				graphics.drawIcon(GfxId.favIconSmall.ordinal(), item.left + iconOffsetX, item.top + iconOffsetY);
			}

			// garden name
			Rect nameRect = new Rect((int) (item.left) + textOffsetX - scale,
					(int) (item.top) + picOffsetY,
					(int) item.width - textOffsetX, rowHeight / 2);
			text.drawAligned(StringId.PalazzoGallioStr.ordinal() + tabIndex, null,
					nameRect, Alignment.Left, FontFace.Segoe, Color.Black.ordinal(), 1.0f, false);
			// offset of name text from bottom of item box
			nameRect.top += nameRect.height - 3 * scale;
			// garden place
			text.drawAligned(StringId.GravedonaStr.ordinal() + tabIndex, null,
					nameRect, Alignment.Left, FontFace.SegoeItalic, Color.Black.ordinal(), 1.0f, false);
			// forward arrow
			graphics.drawIcon(GfxId.forwardBlack.ordinal(), item.left + item.width - arrowOffsetX, item.top + picOffsetY);
			// Row ids are 10 plus the garden index; handleInput maps them back.
			game.addTouchTarget(10 + tabIndex, item);
			item.top += rowHeight;
			index++;
		}

		// top menu bar
		graphics.drawBox(GfxId.menuHeader1.ordinal(), 0, 0, game.screenWidth, game.menuY, 0.9f);
		Rect topRect = new Rect(0, game.menuY - graphics.getHeight(GfxId.menuHeader.ordinal()),
		game.screenWidth, graphics.getHeight(GfxId.menuHeader.ordinal()));
		// handleInput never acts on id 0, since it skips zero hits.
		game.addTouchTarget(0, topRect);
		game.drawBackButton(0);
		text.drawAligned(StringId.GardensStr.ordinal(),
				null, topRect, Alignment.Center,
				FontFace.Segoe, Color.White.ordinal(), 1.0f, false);
		// draw two tab menus, ids 2 and 3
		for (index = 0; index < 2; ++index) {
			// State 0 (the first tab sprite) for the selected or pressed tab, 1 for the other.
			int tabState = (game.getHighlight() == 2 + index || index == game.menuCursor) ? 0 : 1;
			graphics.drawStretchedWidth(GfxId.tabHeader1.ordinal() + tabState, game.screenWidth * index / 2, game.menuY, game.screenWidth / 2, 0.9f);
			Rect tabRect = new Rect(game.screenWidth * index / 2, game.menuY, game.screenWidth / 2, graphics.getHeight(GfxId.tabHeader1.ordinal()));
			// The selected tab registers id 0, so tapping it again does nothing.
			game.addTouchTarget(index == game.menuCursor ? 0 : 2 + index, tabRect);
			text.drawAligned((index != 0 ? StringId.LeccoStr : StringId.Como1Str).ordinal(), null,
					tabRect, Alignment.Center,
					FontFace.Segoe, Color.White.ordinal(), 1.0f, false);
		}
		// draw scroll bar
		Rect scrollRect = new Rect(0,
				listTop,
				game.screenWidth,
				game.screenHeight - game.menuHeight - listTop);
		game.drawScrollbar(7, contentHeight, scrollRect, GfxId.scrollBarLeftV1);
	}

	void attach(GardenMapScreen game, TextureAtlas graphics, TextRenderer text) {
		this.graphics = graphics;
		this.text = text;
		this.game = game;
		scale = game.unitScale;
		// gap between left or right screen border and scrollable area
		sideMargin = 9 * scale;
		padding = 11 * scale;

		// a single visible item
		rowHeight = graphics.getHeight(GfxId.listTopLeft.ordinal()) - 1 * scale;
		// offset and size of thumbnail
		picOffsetX = 10 * scale;
		picOffsetY = scale * 3;
		textOffsetX = 60 * scale;
		arrowOffsetX = 20 * scale;
		iconOffsetX = 43 * scale;
		iconOffsetY = 0;

		picWidth = graphics.getWidth(GfxId.gardenPic0.ordinal());
		picHeight = graphics.getHeight(GfxId.gardenPic0.ordinal());
		// The box corner size sets the padding, so the frame surrounds the thumbnail.
		boxPadX = graphics.getWidth(GfxId.picBoxTopLeft.ordinal());
		boxPadY = graphics.getHeight(GfxId.picBoxTopLeft.ordinal());
	}

	void updateScroll(boolean immediate) {
		// Must run before draw, which reads rowCount, tabOffset and listTop. For example, 38 rows
		// of 60 with padding 11 and menuHeight 50 give a content height of 2352.
		rowCount = game.menuCursor == 0 ? 38 : 13;
		tabOffset = game.menuCursor * 38;
		contentHeight = rowHeight * rowCount + padding * 2 + game.menuHeight;
		listTop = game.menuY + graphics.getHeight(GfxId.tabHeader1.ordinal());
		game.centerAxis(7, contentHeight, game.screenHeight - listTop, immediate);
	}

	void handleInput(TouchEvent event) {
		int x = event.current.pointX;
		int y = event.current.pointY;
		if (event.down) {
			int hit = game.hitTestIndex(x, y);
			if (hit != 0) {
				game.setHighlight(hit);
				// Only rows below the tab bar start scrolling the list.
				if (hit >= 10 && y > listTop)
				{
					game.setAxisTarget(7, y);
				}
				return;
			}
		}
		if (event.dragged && y > listTop) {
			// The list moves only once pressed or dragged past dragThreshold. After a move the highlight
			// is cleared, so the release opens nothing.
			if (!(game.axes[7].pressed || (Math.abs(y - game.axes[7].dragOffset - game.axes[7].origin) > game.dragThreshold))) {
				return;
			}
			game.animateAxis(7,  y);
		} else {
			if (!event.released) {
				return;
			}
			// drag the axis
			if (game.axes[7].pressed) {
				game.onFling(7, event);
			}
			int hit = game.hitTestIndex(x, y);
			if (hit != 0 && hit == game.getHighlight()) {
				switch (hit) {
				// Back button
				case 1:
					game.onBackPressed();
					break;
	
				// tab switch
				case 2:
				case 3:
					// There are two tabs, so either tab id flips the selection. The scroll range
					// is reset at once.
					game.menuCursor = game.menuCursor == 1 ? 0 : 1;
					updateScroll(true);
					break;

				default:
					if (hit >= 10 && hit <= 61) {
						game.currentGarden = hit - 10;
						contentHeight = 0;
						game.enterState(AppState.GardenDetailState, Transition.SlideIn);
						game.pendingExit = true;
						game.logGarden(FlurryEvent.openedGardenDetail);
					}
				}
			}
		}
		game.setHighlight(0);
	}
}
