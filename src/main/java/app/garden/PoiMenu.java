package app.garden;

import app.garden.GardenMapScreen.AppState;
import app.garden.GardenMapScreen.ButtonAction;
import app.garden.GardenMapScreen.FlurryEvent;
import app.garden.GardenMapScreen.Transition;
import app.garden.TextRenderer.Alignment;
import app.garden.TextRenderer.TextBufferId;
import app.garden.TextureAtlas.BottomStyle;
import app.garden.TextureAtlas.Color;
import app.garden.TextureAtlas.FontFace;

/**
 * Detail view of one garden: a paged picture on axis 2, a scrolling text on axis 1, a favorites
 * toggle and a share popup shown after adding a favorite.
 */
public class PoiMenu {
	
	// internal state
	private TextureAtlas graphics;
	private TextRenderer text;
	private GardenMapScreen game;
	private BrochureDataLoader loader;
	// padding and margin
	int scale;
	int marginX;   // horizontal margin and border
	
	// size of spot view
	int spotWidth;
	int spotSpacing;
	int spotY;
	// spacing between share icons and padding of the popup
	int iconGap;
	int popupPadding;

	int contentWidth;
	int popupMaxWidth;
	int popupHeight;
	public boolean popupVisible;
	
	int footerY;
	int contentTop;
	int contentBottom;
	int contentHeight;
	
	void draw() {
		// draw content
		if ((game.infoFromRight && !game.mapReturn && game.transition == Transition.None) || game.infoPhase != 0) {
			// While the info panel slides in from the right, or during an info phase, the saved
			// back buffer is shown instead of laying out the details again.
			graphics.drawFlipped(GfxId.backBuffer.ordinal(), 0, 0, 1.0f);
		} else {
			drawDetails();
		}
		// info tab
		if (!game.infoOpening) {
			game.drawInfoTab();
		}
		if (popupVisible) {
			game.drawFade();
			// Drops the touch targets added by the detail view, so only the close region and the
			// share buttons can be hit while the popup is up.
			game.resetTouchCount();
			// tapping anywhere (id 400) closes the popup
			game.addHitRegion(400, 0, 0, game.screenWidth, game.screenHeight);
			// share message popup
			int width = popupMaxWidth > game.screenWidth ? game.screenWidth : popupMaxWidth;
			int x = (game.screenWidth - width) / 2;
			int y = (game.screenHeight - popupHeight) / 2;
			Rect popup = new Rect(x, y, width, popupHeight);
			graphics.drawPanel(popup, GfxId.popupTopLeft, false, BottomStyle.BottomNormal, 1.0f);
			popup.left += popupPadding;
			popup.top += popupPadding;
			popup.width -= popupPadding * 2;
			popup.height -= popupPadding * 2;
			text.drawAligned(StringId.AddedToFavoritesStr.ordinal(), null, popup, Alignment.CenterTop, FontFace.Segoe, Color.White.ordinal(), 1.0f, false);
			// Raises the middle line by half the padding; the garden name then goes one line
			// height plus 2 units below it.
			popup.top -= popupPadding / 2;
			text.drawAligned(StringId.TellYourFriensStr.ordinal(), null, popup, Alignment.Center, FontFace.Segoe, Color.White.ordinal(), 1.0f, false);
			popup.top += graphics.fontMetrics.lineHeight + 2 * scale;
			text.drawAligned(StringId.PalazzoGallioStr.ordinal() + game.currentGarden, null, popup, Alignment.Center, FontFace.Segoe, Color.White.ordinal(), 1.0f, false);

			// share buttons, ids 50 to 52: mail, Facebook, Twitter
			Rect mailRect = new Rect((int) popup.left + 40 * scale,
					(int) (popup.top + popup.height - 6 * scale - 11 * scale - graphics.fontMetrics.lineHeight),
					graphics.getWidth(GfxId.mailIcon.ordinal()) + 5 * 6 * scale,
					31 * scale);
			for (int i = 0; i < 3; ++i) {
				// The mail, Facebook and Twitter icons are consecutive graphics from mailIcon,
				// each centred in a slot of the same width.
				int xOfs = (int) (mailRect.width - graphics.getWidth(GfxId.mailIcon.ordinal() + i)) / 2;
				int yOfs = (int) (mailRect.height - graphics.getHeight(GfxId.mailIcon.ordinal() + i)) / 2;
				graphics.drawIcon(GfxId.mailIcon.ordinal() + i, mailRect.left + xOfs, mailRect.top + yOfs);
				game.addTouchTarget(50 + i, mailRect);
				if (game.getHighlight() == 50 + i) {
					graphics.drawIcon(GfxId.iconHighlight.ordinal(), mailRect.left + 9 * scale, mailRect.top - 1 * scale);
				}
				mailRect.left += mailRect.width + iconGap;
			}
		}
	}

	void drawDetails() {
		int index;

		// axis 2 pages through the pictures
		game.stepAxis(2);
		// discard all touches added in previous frames
		game.resetTouchCount();

		// background
		graphics.drawBox(GfxId.whiteBlock.ordinal(), 0, 0, game.screenWidth, game.screenHeight, 1.0f);

		graphics.drawBox(GfxId.menuHeader1.ordinal(), 0, 0, game.screenWidth, game.menuY, 0.9f);
		game.drawBackButton(0);

		// favorites icon
		graphics.drawSprite(GfxId.favIconBack.ordinal(),
				contentWidth, game.menuY - graphics.getHeight(GfxId.menuHeader.ordinal()) + scale,
				0.75f);
		// Same origin as the favIconBack sprite, at x = contentWidth, which leaves two icon widths
		// to the right edge.
		Rect favRect = new Rect(contentWidth,
				game.menuY - graphics.getHeight(GfxId.menuHeader.ordinal()) + scale,
				graphics.getWidth(GfxId.favIconBack.ordinal()),
				graphics.getHeight(GfxId.favIconBack.ordinal()));
		// favorites holds 0 or 1, so this picks favIconOff or the sprite after it.
		graphics.drawSprite(GfxId.favIconOff.ordinal() + game.favorites[game.currentGarden],
				favRect.left + favRect.width / 2.0f, favRect.top + favRect.height / 2.0f + scale, 1.0f);
		game.addTouchTarget(3, favRect);
		if (game.getHighlight() == 3) {
			graphics.drawIcon(GfxId.buttonHighlight.ordinal(), favRect.left - 7 * scale, favRect.top - 8 * scale);
		}

		// header text
		int headerPad = (game.screenWidth + text.measureString(StringId.PalazzoGallioStr.ordinal() + game.currentGarden, FontFace.Segoe)) / 2;
		headerPad = headerPad < contentWidth ? 0 : graphics.getWidth(GfxId.favIconBack.ordinal());
		Rect header = new Rect(0, game.menuY - graphics.getHeight(GfxId.menuHeader.ordinal()), game.screenWidth - headerPad, graphics.getHeight(GfxId.menuHeader.ordinal()));
		text.drawAligned(StringId.PalazzoGallioStr.ordinal() + game.currentGarden, null, header, Alignment.Center, FontFace.Segoe, Color.White.ordinal(), 1.0f, false);

		// draw the current picture
		game.drawPicture(game.axes[2].origin, 0, game.currentZoom, true);

		// spot indicator for images
		int offset = game.screenWidth - (spotWidth * loader.pages[game.currentGarden].pictureCount + spotSpacing * (loader.pages[game.currentGarden].pictureCount - 1));
		offset /= 2;
		for (index = 0; index < loader.pages[game.currentGarden].pictureCount; ++index) {
			graphics.drawIcon(index == game.pictureIndex ? GfxId.spot2.ordinal() : GfxId.spot1.ordinal(), offset, spotY);
			offset += spotWidth + spotSpacing;
		}

		// We reserve space for header and footer
		Rect text = new Rect(marginX,
				footerY,
				game.screenWidth - marginX * 2,
				game.screenHeight - game.menuHeight - footerY);

		// A height of 0 means the text is not laid out yet. It is laid out once and cleared again
		// on leaving to the map. Garden 0 uses text 1 + 2 * 3 = 7.
		if (this.text.textBuffers[TextBufferId.Text1.ordinal()].height == 0) {
			// initialize scrolling text
			this.text.drawAltText(1 + 2 * (game.currentGarden + 3),
					text, FontFace.Segoe,
					Color.Black.ordinal(), Alignment.Justify, TextBufferId.Text1.ordinal());
			// divide the text into scrolling pages
			this.text.drawScrolling(0, TextBufferId.Text1.ordinal(), game.screenHeight);
			// set up the scroll range of the text (axis 1)
			game.centerAxis(1, this.text.textBuffers[TextBufferId.Text1.ordinal()].height, (int) text.height, false);
		}

		// Clips the text pages to the text area; the clip must be turned off before anything else
		// is drawn.
		game.setScissor((int) text.top, (int) text.height);
		game.stepAxis(1);
		for (index = 0; index < this.text.textBuffers[TextBufferId.Text1.ordinal()].pageCount; ++index) {
			// Page i sits i screen heights below the text top, shifted by the scroll origin of
			// axis 1.
			graphics.drawFlipped(GfxId.scrollBuffer0.ordinal() + index,
					0, text.top + game.axes[1].origin + index * game.screenHeight,
					1.0f);
		}
		game.disableScissor();

		graphics.drawStretchedWidth(GfxId.whiteBlendSmall.ordinal(), text.left, text.top, text.width, 1.0f);

		// Widened to the full screen only after drawing, so the scrollbar and the touch area span
		// the width.
		text.left = 0;
		text.width =  game.screenWidth;

		// text scrollbar
		game.drawScrollbar(1, this.text.textBuffers[TextBufferId.Text1.ordinal()].height, text, GfxId.scrollBarLeftV2);
		// touching the text area (id 501) scrolls the text
		game.addTouchTarget(501, text);

	}

	void layoutSizes() {
		// Example: with orientation not 1, width 320 and scale 1, contentHeight = 0.664 * (320 -
		// 24) = 196. The spots go 3 units below the picture, and the text goes 9 units below the
		// spots.
		contentWidth = game.screenWidth - graphics.getWidth(GfxId.favIconBack.ordinal()) * 2;
		// calculate drawing areas
		int space = graphics.getHeight(GfxId.menuHeader.ordinal()) + game.menuHeight + 5 * scale;
		contentTop = space;
		// orientation 1 uses two thirds of the screen height, otherwise scaled from the width minus margins
		contentHeight = game.orientation == 1 ?  2 * game.screenHeight / 3 - space : (int) (0.664f * (game.screenWidth - 6 * marginX));
		contentBottom = contentHeight + space;

		spotY = contentHeight + space + scale * 3;
		footerY = spotY + 9 * scale;
	}

	void attach(GardenMapScreen game, TextureAtlas graphics, TextRenderer text, BrochureDataLoader loader) {
		this.graphics = graphics;
		this.text = text;
		this.game = game;
		this.loader = loader;
		// scale and marginX must be set before layoutSizes, which reads both.
		scale = game.unitScale;
		marginX = 4 * scale;
		// spot view
		spotWidth = graphics.getWidth(GfxId.spot1.ordinal());
		spotSpacing = 3 * scale;
		// popup panel
		popupPadding = 20 * scale;
		popupMaxWidth = 286 * scale;
		popupHeight = 140 * scale;

		// draw area
		layoutSizes();
	}

	// need to tell game the content size for scrolling in detail view

	void syncScroll() {
		game.contentHeight = contentHeight;
		game.topInset = contentTop;
	}

	void handleInput(TouchEvent event) {
		int x = event.current.pointX;
		int y = event.current.pointY;
		if (event.down) {
			int hit = game.hitTestIndex(x, y);
			if (hit != 0) {
				game.setHighlight(hit);
				// A press picks the axis it will drag: the info panel (5), the text (1), or the
				// picture pager (2) for the zoom button or the picture band when no popup is
				// shown.
				if (hit == 1503 && x > game.infoWidth) {
					game.setAxisTarget(5, y);
				} else if (hit == 501) {
					game.setAxisTarget(1, y);
				} else if (hit == 1501 || (!popupVisible && y > contentTop && y < contentBottom )) {
					game.setAxisTarget(2, x);
				}
				return;
			}
		}
		if (event.dragged) {
			int highlight = game.getHighlight();
			ScrollState pageAxis = game.axes[2];
			if (game.infoFromRight) {
				ScrollState infoAxis = game.axes[5];
				// The info axis moves only once pressed or dragged past dragThreshold, so a small
				// movement still counts as a tap.
				if (!(infoAxis.pressed || (x > game.infoWidth && Math.abs(y - infoAxis.dragOffset - infoAxis.origin) > game.dragThreshold))) {
					return;
				}
				// pressed on info or dragged to right
				game.animateAxis(5, y);
			} else {
				// V Scroll for details movement
				if (highlight == 501) {
					game.animateAxis(1, y);
					return;
				}
				// && binds tighter than ||, so an unpressed axis needs the popup hidden, a touch
				// inside the picture band and a move past dragThreshold.
				if (!(pageAxis.pressed || (!popupVisible && y > contentTop && y < contentBottom)  && (Math.abs(x - pageAxis.dragOffset - pageAxis.origin) > game.dragThreshold))) {
					return;
				}
				// pressed on map
				game.animateAxis(2, x);
			}
		} else if (event.released) {
			// drag the axis
			if (game.axes[1].pressed) {
				// end dragging
				game.onDrag(1, event);
			}
			if (game.axes[2].pressed) {
				// The picture pager flings to a page; the text and info axes just end the drag.
				game.onFling(2, event);
			}
			if (game.axes[5].pressed) {
				game.onDrag(5, event);
			}
			int hit = game.hitTestIndex(x, y);
			// An action fires only when the release lands on the target that was pressed. A drag
			// that reaches the end clears the highlight, which cancels the tap.
			if (hit != 0 && hit == game.getHighlight()) {
				switch (hit)
				{
				// Back button
				case 1:
					game.onBackPressed();
					break;
					
				// info
				case 6:
					game.toggleInfo();
					break;
					
				// Add to fav
				case 3:
					// Toggles between 0 and 1; the popup appears only when the garden becomes a
					// favorite.
					game.favorites[game.currentGarden] = game.favorites[game.currentGarden] == 1 ? 0 : 1;
					game.saveFavorites();
					if (game.favorites[game.currentGarden] == 1) {
						popupVisible = true;
						game.fadeAlpha = 0.07f;
						game.logGarden(FlurryEvent.addedGarden2Favs);
					}
					break;

					// to map
				case 40:
					game.autoZoomPending = true;
					game.enterState(AppState.MapState, Transition.SlideIn);
					game.pendingExit = true;
					// clear text
					text.textBuffers[TextBufferId.Text1.ordinal()].height = 0;
					text.textBuffers[TextBufferId.Text2.ordinal()].height = 0;
					break;

				// share by mail
				case 50:
					game.pendingAction = ButtonAction.shareContentMail;
					break;

				// share on Facebook
				case 51:
					game.pendingAction = ButtonAction.shareContentFacebook;
					break;

				// share on Twitter
				case 52:
					game.pendingAction = ButtonAction.shareContentTwitter;
					break;

				// close popup
				case 400:
					popupVisible = false;
					break;
					
				// call
				case 41:
					game.pendingAction = ButtonAction.callPOI;
					break;
					
				// website
				case 42:
					game.pendingAction = ButtonAction.webSafariPOI;
					break;

				// e-mail
				case 43:
					game.pendingAction = ButtonAction.mail2POI;
					break;
					
				// zoom button over map area
				case 1501:
					// transition to zoom view of detail picture
					game.enterState(AppState.ZoomPictureState, Transition.Fade2ZoomPicture);
					game.pendingExit = true;
					break;
				}

				game.setHighlight(0);
				return;
			}
		} else {
			// Other events leave the highlight in place.
			return;
		}
		game.setHighlight(0);
	}

}
