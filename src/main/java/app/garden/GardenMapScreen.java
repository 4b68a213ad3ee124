/*
 * Runs one OpenGL brochure screen for a set of gardens: a cover, lists, a garden detail page with
 * a sliding info tab, a picture viewer with zoom, and a map with a marker for each garden. The
 * current screen is the top of a small state stack. Changes go through enterState or changeState,
 * then beginTransition, and drawTransition animates them frame by frame until endTransition. Eight
 * ScrollState axes share one spring-and-friction model: drags feed animateAxis, releases feed
 * onDrag or onFling, and stepAxis advances them once per frame. Every frame rebuilds a list of
 * touch targets that hitTestIndex checks, and analytics events wait in pendingLog until flushLog
 * sends them. setupGl must run before init, because init derives its touch and motion constants
 * from unitScale.
 */
package app.garden;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class GardenMapScreen {
	/**
	 * Indexed by garden number, the same order used for gardenData.pages and for the label string
	 * ids that start at PalazzoGallioStr. logGarden sends these names as the analytics parameter
	 * value. Its 51 entries match the favorites array and the marker loop in drawMapIcons.
	 */
	static String[] gardenNames = { "Palazzo Gallio",
			"Villa Mylius Vigoni", "Villa Bagatti Valsecchi",
			"Villa Fogazzaro", "Villa La Collina",
			"Grand Hotel Villa Serbelloni", "Giardini di Villa Serbelloni",
			"Villa Melzi d'Eril", "Villa Carlotta", "Grand Hotel Tremezzo",
			"Parco Teresio Olivelli", "Villa del Balbianello", "Villa Leoni",
			"Villa Rachele-Beccaria", "Casa Prandoni", "Villa Passalacqua",
			"Villa Il Pizzo", "Il Giardino della Valle", "Villa d'Este",
			"Villa Erba", "Villa del Grumello", "Villa Olmo",
			"Villa Parravicini Revel", "Villa Gallia", "Villa Saporiti",
			"Villa Imbonati", "Parco di Villa Guardia", "Villa Peduzzi",
			"Casa Santa Chiara", "Villa San Benedetto Menni",
			"Villa Parravicino Sossnovsky", "Villa Le Due Torrette",
			"Villa Castello Durini", "Villa Carcano", "Palazzo Perego",
			"Parco di Fino Mornasco", "Fondazione Minoprio",
			"Parco comunale di Veniano", "Castello di Vezio",
			"Villa Cipressi", "Villa Monastero", "Orto botanico di Valmadrera",
			"Villa Gomes", "Villa Bertarelli", "Villa Cabella",
			"Villa De Ponti", "Villa Sommi Picenardi", "Villa Greppi",
			"Giardino di Eva", "Villa Confalonieri", "Villa Facchi" };
	float scrollStart;
	/**
	 * Info tab animation phase: 0 is idle, 1 is sliding open toward offset 0, and 2 is sliding
	 * closed toward screenWidth - infoWidth. drawInfoTab sets it back to 0 once axis 0 reaches the
	 * target.
	 */
	int infoPhase;
	float baseScroll;
	/**
	 * Selects which end of fromX/fromY/fromZ drawPicture records when drawPicture is false:
	 * beginTransition sets it to 0 (start) and prepareZoomPicture sets it to 1 (end).
	 */
	int activePointer;
	float renderScale;
	int mipLevel;
	int layoutClass;
	int listOffset;
	/**
	 * Pixel multiplier of 1 to 4 that setupGl picks from the screen's pixel count; almost every
	 * size and speed in this class is scaled by it.
	 */
	int unitScale;
	int dragThreshold;
	int zoomBase;
	int touchPointCount;
	Transition transition;
	int dragIndex;
	/**
	 * Left edge of the info tab handle, copied from axis 0 while the tab animates. 0 means fully
	 * open and screenWidth - infoWidth means closed with only the handle showing.
	 */
	int infoOffset;
	int infoWidth;
	int touchRadius;
	int picOffsetX;
	int picOffsetY;
	/**
	 * Doubles as the progress value (0 to 1) of fade and zoom transitions; fadeStep is how much
	 * drawZoom adds to it each frame.
	 */
	float fadeAlpha;
	float fadeStep;
	/**
	 * Alpha of the black layer left of the info tab, kept between 0 and 0.5 by drawInfoTab.
	 */
	float infoAnimT;
	float zoomAlpha;
	float dimAlpha;
	int orientation;
	/**
	 * When false, drawPicture draws nothing and only records where the picture would be, so a zoom
	 * transition can start or end there.
	 */
	boolean drawPicture;
	boolean pendingExit;
	boolean needsRedraw;
	boolean infoFromRight;
	boolean hasCalls;
	boolean infoOpening;
	boolean scrollDirty;
	private TextureAtlas renderer;
	boolean doubleTapPending;
	private TextRenderer textRenderer;
	boolean zoomPending;
	private BrochureDataLoader gardenData;
	boolean autoZoomPending;
	boolean zoomPictureFlag;
	boolean zoomPictureStarted;
	private float friction;
	boolean buttonsShown;
	private float maxTouchDistance;
	boolean headerChanged;
	private float zoomDamping;
	boolean mapReturn;
	private float springDamping;
	boolean titleReset;
	private int pendingImage;
	private int pendingSlot;
	private int pendingIndex;
	String gardenName;
	String flurryKey;
	/**
	 * True while axis 2 is carrying the picture over to a neighbour picture; drags and
	 * setAxisTarget are ignored until slideGarden clears it.
	 */
	boolean flinging;
	float contentHeight;
	boolean atLeftEdge;
	float topInset;
	boolean atRightEdge;
	int menuY;
	int menuHeight;
	int screenWidth;
	int screenHeight;
	int screenMode;
	/**
	 * Width in pixels at which the centre picture or map is drawn; its height is this times
	 * aspect.
	 */
	float currentZoom;
	float pictureHeight;
	AppState previousState;
	float aspect;
	int hoverTarget;
	float minZoom;
	int savedGarden;
	float maxZoom;
	int currentGarden;
	/**
	 * Extra offset stepAxis adds to axis 2 during a slide: the picture width (or screenWidth if
	 * larger) toward the next picture, or -screenWidth toward the previous one.
	 */
	float slideOffset;
	int pictureIndex;
	int gardenId;
	float scrollTarget;
	int panelX;
	float lastScale;
	float raisedScroll;
	int introIndex;
	int menuCursor;
	/**
	 * Touch targets for the current frame, with room for 512. resetTouchCount empties it and
	 * addTouchTarget or addHitRegion appends to it.
	 */
	private TouchQueue touchQueue = new TouchQueue();
	/**
	 * Index 0 is the current state and index 1 the one beneath it. pushState shifts entries down
	 * and drops the eighth.
	 */
	private AppState[] stateStack = new AppState[8];
	/**
	 * Scroll axes by id. Even ids are horizontal and odd ids vertical, as onDrag and drawScrollbar
	 * assume. Axis 0 drives the info tab and slide transitions, 2 and 3 pan the picture or map,
	 * and 5 scrolls the info text.
	 */
	ScrollState[] axes = new ScrollState[8];
	/**
	 * Carousel of the previous (0), centre (1) and next (2) picture of the current garden.
	 */
	PictureSlot[] pictureSlots = new PictureSlot[3];
	/**
	 * Persisted as 16 bytes in Prefs.dat by savePrefs and loadPrefs.
	 */
	PlacementRecord prefs = new PlacementRecord();
	/**
	 * One int per garden, stored as 204 bytes in Favs.dat.
	 */
	int[] favorites = new int[51];
	ButtonAction pendingAction = ButtonAction.noAction;
	FlurryEvent pendingLog = FlurryEvent.noLog;
	/**
	 * Index 0 holds the start and index 1 the end of a zoom transition, for x, y and picture
	 * width; interpolate blends between them.
	 */
	float[] fromX = new float[2];
	float[] fromY = new float[2];
	float[] fromZ = new float[2];
	/**
	 * Both label tables are sized by the sentinel enum constant, so each real constant has a slot.
	 * Slots that init leaves unset stay null.
	 */
	String[] stateLabels = new String[AppState.kNumAppStates.ordinal()];
	String[] logLabels = new String[FlurryEvent.kNumFlurryEvents.ordinal()];
	private GL10 gl;
	private Context context;

	/**
	 * Draws the info tab for the current garden and advances its slide. It draws the handle, a
	 * dimmed text panel with the garden text laid out into scroll pages, and up to four contact
	 * icons below the text. Touch targets are registered only while the tab is not moving.
	 */
	void drawInfoTab() {
		if (infoPhase != 0) {
			needsRedraw = true;
			stepAxis(0);
			infoOffset = (int) axes[0].origin;
			switch (infoPhase) {
			case 1:
				// While opening, the dim behind the tab rises by .03 per frame and stops at .5.
				// Starting from .07 that takes about 15 frames.
				if (infoAnimT < 0.5f) {
					infoAnimT += 0.03f;
					if (infoAnimT > 0.5f) {
						infoAnimT = 0.5f;
					}
				}
				if (infoOffset == 0) {
					infoPhase = 0;
				}
				break;
			case 2:
				if (infoAnimT > 0) {
					infoAnimT -= 0.03f;
					if (infoAnimT < 0) {
						infoAnimT = 0;
					}
				}
				if (infoOffset == screenWidth - infoWidth) {
					infoPhase = 0;
				}
				break;
			}
		}
		// x is the right edge of the handle; the text panel covers everything from x to the right
		// edge of the screen.
		float x = infoOffset + infoWidth;
		if (infoAnimT != 0) {
			// While the left side is dimmed, targets registered earlier this frame are dropped, so
			// only the tab's own targets can be hit.
			resetTouchCount();
			renderer.drawBox(GfxId.blackBlock.ordinal(), 0, 0, x, screenHeight,
					infoAnimT);
		}
		int left = (int) x;
		Rect screenBounds = new Rect(left, menuHeight, screenWidth
				- infoWidth, screenHeight - menuHeight * 2);
		// Maps infoAnimT 0..0.5 onto 0..0.15, so the panel alpha runs from .7 when closed to .85
		// when fully open.
		float fade = infoAnimT * .15f / .5f;
		// When the tab is closed, x equals screenWidth and no panel or panel target (1503) exists.
		if (screenWidth - x != 0) {
			renderer.drawBox(GfxId.blackBlock.ordinal(), x, 0, screenWidth
					- infoOffset, screenHeight, fade + .7f);
			addTouchTarget(1503, screenBounds);
		}
		renderer.drawSprite(GfxId.infoCoverHandle.ordinal(), infoOffset,
				menuHeight + unitScale, .72f);
		Rect coverBounds = new Rect(infoOffset, menuHeight + unitScale,
				infoWidth, renderer.getHeight(GfxId.infoCoverHandle.ordinal()));
		// t is 0 when fully open (x = infoWidth) and 1 when closed (x = screenWidth). The letter
		// sprite uses alpha t and the close button uses 1 - t, so they cross-fade over the same
		// spot.
		float t = (x - infoWidth) / (screenWidth - infoWidth);
		renderer.drawSprite(
				GfxId.infoLetter.ordinal(),
				coverBounds.left + (coverBounds.width / 2) + unitScale * 3,
				coverBounds.top + (coverBounds.height) / 2, t);
		renderer.drawSprite(
				GfxId.closeButton.ordinal(),
				coverBounds.left + (coverBounds.width / 2) + unitScale * 3,
				coverBounds.top + (coverBounds.height) / 2, 1 - t);
		if (infoPhase == 0) {
			addTouchTarget(6, coverBounds);
			if (getHighlight() == 6) {
				renderer.drawIcon(GfxId.buttonHighlight.ordinal(),
						coverBounds.left - unitScale * 6, coverBounds.top
								- unitScale * 8);
			}
		}
		// A fully closed tab shows only its handle, so text and icons are skipped.
		if (x == screenWidth) {
			return;
		}
		int textLimit = 10 * 2 * unitScale;
		int textHeight = textRenderer.textBuffers[TextRenderer.TextBufferId.Text2.ordinal()].height;
		// A height of 0 means the text was never laid out or was invalidated elsewhere. Layout
		// then happens once, and the scroll range for axis 5 is rebuilt from the new height. For
		// garden 0 the text id is 6.
		if (textHeight == 0) {
			Rect textBounds = new Rect(0, 0, screenWidth - infoWidth, screenHeight);
			textRenderer.drawAltText((currentGarden + 3) * 2, textBounds,
					TextureAtlas.FontFace.Segoe, TextureAtlas.Color.White.ordinal(),
					TextRenderer.Alignment.Left, TextRenderer.TextBufferId.Text2.ordinal());
			textRenderer.drawScrolling(0, TextRenderer.TextBufferId.Text2.ordinal(),
					screenHeight);
			textHeight = textRenderer.textBuffers[TextRenderer.TextBufferId.Text2.ordinal()].height;
			// Total scrollable height: 62 units of heading space, the text, the icon row
			// (textLimit), and the menu inset.
			listOffset = unitScale * 31 * 2 + textHeight + textLimit + menuHeight;
			centerAxis(5, listOffset, screenHeight, titleReset);
			// titleReset only asks centerAxis to jump back to the top once, on the first layout
			// after toggleInfo sets it.
			titleReset = false;
		}
		stepAxis(5);
		int listStart = (int) (axes[5].origin) + unitScale * 10 + menuHeight;
		// The height is extended by menuHeight only while the pages and icons are drawn, and
		// restored before the scrollbar uses the bounds.
		screenBounds.height += menuHeight;
		for (int i = 0; i < textRenderer.textBuffers[TextRenderer.TextBufferId.Text2
				.ordinal()].pageCount; i++) {
			// The laid-out text is split into pages one screenHeight tall, drawn stacked one below
			// the other.
			renderer.drawFlipped(
					GfxId.scrollBuffer0.ordinal() + i, left,
					screenBounds.top - menuHeight + listStart
							+ screenHeight * i, 1);
		}
		int listEnd = listStart + textHeight;
		// The icon row starts right under the text and is skipped while it is still below the
		// screen.
		if (listEnd < screenHeight) {
			int itemWidth = renderer.getWidth(GfxId.mailIcon.ordinal()) + unitScale * 14 * 3;
			// Shrinks the icon cells so four fit between the handle and the right edge. For
			// example, screenWidth 800, infoWidth 60 and unitScale 2 give cells of (800 - 60 - 10)
			// / 4 = 182.
			if ((unitScale * 5 + infoWidth + itemWidth * 4) > screenWidth) {
				itemWidth = ((screenWidth - infoWidth - unitScale * 5) / 4);
			}
			Rect slot = new Rect(left + unitScale * 5, listEnd, itemWidth,
					unitScale * 31 + textLimit);
			for (int i = 0; i < 4; i++) {
				int dx = (int) (slot.width - renderer.getWidth(GfxId.mapIcon
						.ordinal() + i)) / 2;
				int dy = (int) (slot.height - renderer
						.getHeight(GfxId.mapIcon.ordinal() + i) - textLimit) / 2;
				BrochureDataLoader.PageData page = gardenData.pages[currentGarden];
				// Icon 0 shows unless the detail page was reached from the map. Icon 1 needs
				// hasCalls and a phone entry, icon 2 a website, and icon 3 an email, each present
				// when its first element is non-zero. Only drawn icons advance slot.left, so the
				// visible ones pack to the left.
				if (i == 0 && getPreviousState() != AppState.MapState
						|| (i == 1) && hasCalls && page.phone[0] != 0
						|| (i == 2) && page.website[0] != 0 || (i == 3)
						&& page.email[0] != 0) {
					renderer.drawIcon(GfxId.mapIcon.ordinal() + i, slot.left
							+ dx, slot.top + dy);
					textRenderer.drawAligned(StringId.MapIconStr.ordinal() + i,
							null, slot, TextRenderer.Alignment.CenterBottom,
							TextureAtlas.FontFace.SegoeSmall,
							TextureAtlas.Color.White.ordinal(), 1, false);
					if (infoPhase == 0) {
						// Icons get target ids 40 to 43 by position, not by how many are visible.
						addTouchTarget(40 + i, slot);
						if (getHighlight() == 40 + i) {
							renderer.drawIcon(GfxId.iconHighlight.ordinal(),
									slot.left + unitScale * 13, slot.top
											- unitScale * 1);
						}
					}
					slot.left += slot.width;
				}
			}
		}
		screenBounds.height -= menuHeight;
		drawScrollbar(5, listOffset, screenBounds, GfxId.scrollBarLeftV2);
	}

	void disableScissor() {
		gl.glDisable(GL10.GL_SCISSOR_TEST);
	}

	/**
	 * Back button inside the header bar, shifted right by numberOffset. It registers target id 1,
	 * the same id drawCloseButton uses.
	 */
	public void drawBackButton(int numberOffset) {
		Rect bounds = new Rect(numberOffset + unitScale * 5, menuY
				- renderer.getHeight(GfxId.menuHeader.ordinal()) + unitScale
				* 2, renderer.getWidth(GfxId.backButton1.ordinal()), renderer
				.getHeight(GfxId.backButton1.ordinal()));
		renderer.drawIcon(GfxId.backWhite.ordinal(), bounds.left + unitScale
				* 10, bounds.top + unitScale * 7);
		int highlight = getHighlight();
		if (highlight == 1) {
			renderer.drawIcon(GfxId.iconHighlight.ordinal(), bounds.left,
					bounds.top - unitScale * 1);
		}
		addTouchTarget(1, bounds);
	}

	/**
	 * Takes the zoom range from the new centre picture and shows it at its fitted width. A picture
	 * taller than wide (aspect > 1) may grow to 720 units wide and a wider one to 1024, so
	 * unitScale 2 gives 1440 or 2048 pixels.
	 */
	void updatePictureSlots() {
		PictureSlot center = pictureSlots[1];
		aspect = center.scale;
		currentZoom = center.width;
		minZoom = center.width;
		maxZoom = (aspect > 1 ? 720 : 1024) * unitScale;
		pictureHeight = aspect * center.width;
		applyZoom(center.width, axes[2].origin, axes[3].origin);
	}

	/**
	 * Writes 51 ints in native byte order (51 x 4 = 204 bytes). Mode 0 is the private file mode,
	 * and a failed write is only printed.
	 */
	void saveFavorites() {
		byte[] buffer = new byte[204];
		ByteBuffer b = ByteBuffer.wrap(buffer);
		b.order(ByteOrder.nativeOrder());
		for (int i = 0; i < 51; i++) {
			b.putInt(favorites[i]);
		}
		try (FileOutputStream file = context.openFileOutput("Favs.dat",
					0)) {
			file.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layout is language, launchCount, two shorts, level: 4 + 4 + 2 + 2 + 4 = 16 bytes. loadPrefs
	 * reads the same order.
	 */
	void savePrefs() {
		byte[] buffer = new byte[16];
		ByteBuffer b = ByteBuffer.wrap(buffer);
		b.order(ByteOrder.nativeOrder());
		b.putInt(prefs.language);
		b.putInt(prefs.launchCount);
		b.putShort(prefs.primaryFlag);
		b.putShort(prefs.secondaryFlag);
		b.putInt(prefs.level);
		try (FileOutputStream file = context.openFileOutput("Prefs.dat",
					0)) {
			file.write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear blend from index 0 to index 1, returned through one-element arrays. For example,
	 * fromZ 480 to 1440 at t = .5 gives 960.
	 */
	void interpolate(float[] x, float[] y, float[] zoom, float t) {
		x[0] = fromX[0] + (fromX[1] - fromX[0]) * t;
		y[0] = fromY[0] + (fromY[1] - fromY[0]) * t;
		zoom[0] = fromZ[0] + (fromZ[1] - fromZ[0]) * t;
	}

	/**
	 * Raises the full-screen dim by .03 per frame up to .65; from 0 that takes about 22 frames.
	 */
	void drawFade() {
		if (fadeAlpha < .65f) {
			fadeAlpha += .03f;
			if (fadeAlpha > .65f) {
				fadeAlpha = .65f;
			}
			needsRedraw = true;
		}
		renderer.drawBox(GfxId.blackBlock.ordinal(), 0, 0, screenWidth,
				screenHeight, fadeAlpha);
	}

	/**
	 * Close button at the top left plus the centred caption of the current picture. a scales both
	 * alphas. Transitions pass updateHighlight false, which skips the touch target and highlight.
	 */
	public void drawCloseButton(float a, boolean updateHighlight) {
		Rect bounds = new Rect(unitScale * 8, menuHeight
				+ (unitScale * 4), renderer
				.getWidth(GfxId.closeButton.ordinal()), renderer
				.getHeight(GfxId.closeButton.ordinal()));
		renderer.drawSprite(GfxId.closeButton.ordinal(), bounds.left
				+ bounds.height / 2, bounds.top + bounds.height / 2, a);
		if (updateHighlight) {
			addTouchTarget(1, bounds);
			int highlight = getHighlight();
			if (highlight == 1) {
				renderer.drawIcon(GfxId.iconHighlight.ordinal(), bounds.left
						- unitScale * 4, bounds.top - unitScale * 4);
			}
		}
		// A caption is a string id, and 0 means the picture has no caption.
		// zoomAlpha only decays once it is below 1.
		BrochureDataLoader.PageData page = gardenData.pages[currentGarden];
		int title = page.captions[pictureIndex];
		if (title == 0) {
			return;
		}
		if (zoomAlpha > 0) {
			// The caption is centred horizontally, one line height plus four units above the
			// bottom menu inset.
			int x = (screenWidth - textRenderer.measureString(title, TextureAtlas.FontFace.Segoe)) / 2;
			int y = (screenHeight - menuHeight - (renderer.fontMetrics.lineHeight + unitScale * 4));
			textRenderer.drawStringIndex(title, x, y, TextureAtlas.FontFace.Segoe,
					TextureAtlas.Color.White.ordinal(),
					zoomAlpha * a, updateHighlight);
			if (zoomAlpha < 1) {
				zoomAlpha -= .03f;
				needsRedraw = true;
			}
		}
	}

	/**
	 * Any failure, such as a missing file on first launch, falls back to English (or Italian when
	 * the device locale's language is "it"), primaryFlag 1 and level 3, and writes those defaults
	 * at once. Bytes the read does not fill stay zero.
	 */
	void loadPrefs() {
		try {
			FileInputStream file = context.openFileInput("Prefs.dat");
			byte[] buffer = new byte[16];
			file.read(buffer);
			file.close();
			ByteBuffer b = ByteBuffer.wrap(buffer);
			b.order(ByteOrder.nativeOrder());
			prefs.language = b.getInt();
			prefs.launchCount = b.getInt();
			prefs.primaryFlag = b.getShort();
			prefs.secondaryFlag = b.getShort();
			prefs.level = b.getInt();
		} catch (Exception e) {
			prefs.language = TextureAtlas.Language.English.ordinal();
			if (Locale.getDefault().getLanguage().equals("it")) {
				prefs.language = TextureAtlas.Language.Italian.ordinal();
			}
			prefs.primaryFlag = 1;
			prefs.level = 3;
			savePrefs();
		}
	}

	static enum ButtonAction {
		noAction, mailShare, facebookShare, twitterShare, reviewShare, 
		facebookPage, blogPage, cciaaPage, provinciaComoPage, provinciaLeccoPage, grandigiardiniPage,
		contactEmail, onlineMapPOI, callPOI, webSafariPOI, mail2POI, shareContentMail, shareContentFacebook, shareContentTwitter
	}

	/**
	 * Returns false when the current state has no back handling, leaving the key to the system.
	 * Every handled case starts a SlideOut or zoom fade back to the state beneath and sets
	 * pendingExit.
	 */
	public boolean onBackPressed() {
		Transition t;
		switch (getState()) {
		case MapState:
			// Leaving a map opened from a detail page restores the garden that was shown before
			// the map.
			if (previousState == AppState.GardenDetailState) {
				currentGarden = savedGarden;
				mapReturn = true;
			}
			t = Transition.SlideOut;
			changeState(t);
			pendingExit = true;
			break;
		case GardenDetailState:
			// While the info tab is moving the key is consumed but nothing happens; an open tab
			// (offset 0) is closed instead of leaving the page.
			if (infoPhase != 0) {
				break;
			}
			if (infoOffset == 0) {
				toggleInfo();
				break;
			}
			if (getPreviousState() == AppState.MapState) {
				autoZoomPending = true;
			}
			t = Transition.SlideOut;
			changeState(t);
			pendingExit = true;
			break;
		case IntroductionsState:
		case GardensListState:
		case CreditsState:
			t = Transition.SlideOut;
			changeState(t);
			pendingExit = true;
			break;
		case ZoomPictureState:
			t = Transition.FadeFromZoomPicture;
			changeState(t);
			pendingExit = true;
			break;
		default:
			return false;
		}
		needsRedraw = true;
		return true;
	}

	/**
	 * Preallocates every axis, picture slot and touch entry, so the per-frame code only reuses
	 * objects; the counts match the array sizes.
	 */
	public GardenMapScreen(GL10 gl, Context c) {
		this.gl = gl;
		this.context = c;
		for (int i = 0; i < 8; i++) {
			axes[i] = new ScrollState();
		}
		for (int i = 0; i < 3; i++) {
			pictureSlots[i] = new PictureSlot();
		}
		for (int i = 0; i < 512; i++) {
			touchQueue.entries[i] = new TouchTarget();
		}
	}

	/**
	 * Header bar with the map title, the back button at the left, and an online button 70 units
	 * wide at the right with target id 200.
	 */
	public void drawMenu(boolean updateHighlight) {
		renderer.drawBox(GfxId.menuHeader2.ordinal(), 0, 0, screenWidth,
				menuY, 0.9f);
		Rect bounds = new Rect(0,
				menuY - renderer.getHeight(GfxId.menuHeader.ordinal()),
				screenWidth, renderer.getHeight(GfxId.menuHeader.ordinal()));
		textRenderer.drawAligned(StringId.MapStr.ordinal(), null,
				bounds, TextRenderer.Alignment.Center, TextureAtlas.FontFace.Segoe,
				TextureAtlas.Color.White.ordinal(), 1, false);
		drawBackButton(0);
		bounds = new Rect(screenWidth
				- unitScale * 70, menuY
				- renderer.getHeight(GfxId.menuHeader.ordinal()), unitScale * 70,
				renderer.getHeight(GfxId.menuHeader.ordinal()));
		textRenderer.drawAligned(StringId.OnlineStr.ordinal(), null,
				bounds, TextRenderer.Alignment.Center, TextureAtlas.FontFace.Segoe,
				TextureAtlas.Color.White.ordinal(), 1, false);
		if (updateHighlight) {
			addTouchTarget(200, bounds);
			if (getHighlight() == 200) {
				renderer.drawIcon(GfxId.iconHighlight.ordinal(), bounds.left
						+ unitScale * 25, bounds.top + unitScale * 2);
			}
		}
	}

	/**
	 * Records the current picture position as the end point (index 1) of the zoom transition,
	 * centring a picture narrower than the screen the same way drawPicture does.
	 */
	void prepareZoomPicture() {
		activePointer = 1;
		fromX[1] = axes[2].origin;
		if (currentZoom < screenWidth) {
			fromX[1] += (screenWidth - currentZoom) / 2;
		}
		fromY[1] = axes[3].origin;
		fromZ[1] = currentZoom;
	}

	/**
	 * Spring and friction step for one axis, run once per frame. Nothing moves while the finger is
	 * down.
	 */
	void stepAxis(int id) {
		ScrollState axis = axes[id];
		if (axis.pressed) {
			return;
		}
		float top = axis.lowerBound;
		float bottom = axis.upperBound;
		// During a slide, axis 2 is shifted by slideOffset and its left bound dropped to 0, so the
		// spring below pulls the picture across to the neighbour page.
		boolean isSlide = flinging;
		float origin;
		if (isSlide && id == 2) {
			origin = axis.origin + slideOffset;
			top = 0;
		} else {
			origin = axis.origin + axis.velocity;
		}
		if (origin > bottom) {
			axis.velocity *= zoomDamping;
			// Past the far bound the spring pulls back an eighth of the overshoot, but at least
			// unitScale per frame. For example, an overshoot of 40 at unitScale 2 moves back 5.
			// Once a pull would cross the bound, the axis lands on it and a slide in progress
			// completes forward.
			float pull = (origin - bottom) * springDamping;
			float pulled = origin - (pull < unitScale ? unitScale : pull);
			if (pulled < bottom) {
				if (isSlide && id == 2) {
					slideGarden(true);
				}
			} else {
				bottom = pulled;
			}
			needsRedraw = true;
			origin = bottom;
		} else if (origin < top) {
			axis.velocity *= zoomDamping;
			// Mirror case below the near bound: pull is negative, and the axis moves up by the
			// larger of |pull| and unitScale. When it reaches the bound, a slide completes
			// backward.
			float pull = (origin - top) * springDamping;
			origin -= pull > -unitScale ? -unitScale : pull;
			if (origin > top) {
				if (isSlide && id == 2) {
					slideGarden(false);
				}
				origin = top;
			}
			needsRedraw = true;
		}
		axis.origin = origin;
		// the slide may have ended inside slideGarden, so the current state is checked
		if (flinging && id == 2) {
			axis.origin = origin - slideOffset;
		}
		// Each frame takes friction off the speed, against the sign of the velocity, and anything
		// under .7 or past zero stops. For example, unitScale 4 gives 1.5 per frame, so a velocity
		// of 30 dies in about 20 frames.
		if (axis.velocity != 0) {
			// sign is +1 or -1; velocity is known to be non-zero here.
			float sign = Math.abs(axis.velocity) / axis.velocity;
			axis.velocity -= friction * sign;
			if (Math.abs(axis.velocity) < .7f || axis.velocity * sign < 0) {
				axis.velocity = 0;
			}
			needsRedraw = true;
		}
	}

	/**
	 * Moves the carousel one picture forward or back by rotating the three slots. The slot that
	 * falls off the far end is reused for the new neighbour, whose bitmap load is only queued
	 * through startSlide. Its texture slot is picIndex minus scalablePicture0's ordinal, as
	 * loadGardenPictures assigned them. At the first or last picture nothing moves, but flinging
	 * is still cleared.
	 */
	void slideGarden(boolean forward) {
		BrochureDataLoader.PageData page = gardenData.pages[currentGarden];
		int last = page.pictureCount - 1;
		ScrollState axis = axes[2];
		boolean slid = false;
		PictureSlot temp;
		if (forward && pictureIndex < last) {
			pictureIndex++;
			temp = new PictureSlot();
			temp.copyFrom(pictureSlots[0]);
			pictureSlots[0].copyFrom(pictureSlots[1]);
			pictureSlots[1].copyFrom(pictureSlots[2]);
			pictureSlots[2].copyFrom(temp);
			int id = temp.picIndex
					- GfxId.scalablePicture0.ordinal();
			axis.hasPrevious = true;
			axis.hasNext = true;
			// Axis 2 flags which neighbours exist. They are cleared at the first and last picture.
			if (pictureIndex < last) {
				startSlide(page.pictureIds[pictureIndex + 1], id, 2, false);
			} else {
				axis.hasNext = false;
			}
			updatePictureSlots();
			slid = true;
		} else if (!forward && pictureIndex > 0) {
			pictureIndex--;
			temp = new PictureSlot();
			temp.copyFrom(pictureSlots[2]);
			pictureSlots[2].copyFrom(pictureSlots[1]);
			pictureSlots[1].copyFrom(pictureSlots[0]);
			pictureSlots[0].copyFrom(temp);
			int id = temp.picIndex
					- GfxId.scalablePicture0.ordinal();
			axis.hasPrevious = true;
			axis.hasNext = true;
			if (pictureIndex > 0) {
				startSlide(page.pictureIds[pictureIndex - 1], id, 0, false);
			} else {
				axis.hasPrevious = false;
			}
			updatePictureSlots();
			slid = true;
		}
		// In the zoomed picture view the caption is shown again for the new picture.
		if (slid && getState() == AppState.ZoomPictureState) {
			zoomAlpha = 1.0f;
			zoomPictureFlag = true;
		}
		flinging = false;
	}

	/**
	 * Finishes any transition and turns its deferred flags into work for the next frames. A queued
	 * double-tap load becomes an ordinary pending load, and a return from the map invalidates both
	 * text buffers so they are laid out again.
	 */
	void endTransition() {
		transition = Transition.None;
		drawPicture = true;
		if (doubleTapPending) {
			scrollDirty = true;
		}
		if (zoomPictureStarted) {
			zoomPictureStarted = false;
			zoomPictureFlag = true;
		}
		if (zoomPending) {
			zoomPending = false;
		}
		if (mapReturn) {
			mapReturn = false;
			headerChanged = true;
			textRenderer.textBuffers[TextRenderer.TextBufferId.Text1.ordinal()].height = 0;
			textRenderer.textBuffers[TextRenderer.TextBufferId.Text2.ordinal()].height = 0;
		}
	}

	/**
	 * Reloads the map tiles, clears the picture neighbours and fits the map to the screen. When
	 * autoZoomPending is set it then zooms in on the current garden's marker.
	 */
	void refreshLayout() {
		renderer.loadAllMaps();
		axes[2].hasNext = false;
		axes[2].hasPrevious = false;
		resetZoom();
		if (autoZoomPending) {
			recenterPicture();
		}
	}

	/**
	 * Returns to the state beneath the current one. Each pop returns the new top, so the loop
	 * stops once that state is on top; from a stack of Detail, Map, Cover it pops once and leaves
	 * Map on top. previousState is set first because beginTransition reads it as the state being
	 * left.
	 */
	void changeState(Transition t) {
		previousState = getState();
		AppState prev = getPreviousState();
		while (popState() != prev)
			;
		beginTransition(prev, t);
		if (previousState != AppState.IntroductionsState) {
			scrollTarget = baseScroll;
		}
	}

	/**
	 * Screens at least 2246 pixels tall get an extra top and bottom inset of 24 units (96 pixels
	 * at unitScale 4). Unless the tab was opened from the right, the info tab goes to its closed
	 * position.
	 */
	void updateMenuLayout() {
		menuHeight = screenHeight >= 2246 ? unitScale * 24 : 0;
		menuY = renderer.getHeight(GfxId.menuHeader.ordinal())
				+ menuHeight;
		if (!infoFromRight) {
			infoOffset = screenWidth - infoWidth;
		}
	}

	/**
	 * Zooms to maximum and centres on the current garden's marker. Marker coordinates are in a 963
	 * x 1024 space, so mapX 481.5 at zoom 3000 puts the origin at -1500 + screenWidth / 2, clamped
	 * into the axis bounds.
	 */
	void recenterPicture() {
		autoZoomPending = false;
		currentZoom = maxZoom;
		pictureHeight = aspect * currentZoom;
		applyZoom(maxZoom, axes[2].origin, axes[3].origin);
		BrochureDataLoader.PageData page = gardenData.pages[currentGarden];
		ScrollState a = axes[2];
		a.origin = clamp(-(page.mapX * currentZoom) / 963.0f
				+ screenWidth / 2, a.lowerBound, a.upperBound);
		a = axes[3];
		a.origin = clamp(-(page.mapY * pictureHeight) / 1024.0f
				+ contentHeight / 2.0f, a.lowerBound, a.upperBound);
	}

	/**
	 * Only queues the load; loadPendingPicture does it and clears both flags. A zoom request sets
	 * doubleTapPending, which endTransition turns into scrollDirty.
	 */
	void startSlide(int imageIndex, int slot, int index, boolean zoom) {
		if (zoom) {
			doubleTapPending = true;
		} else {
			scrollDirty = true;
		}
		pendingImage = imageIndex;
		pendingSlot = slot;
		pendingIndex = index;
	}

	/**
	 * Double-tap zoom. Fit-to-width pictures and pictures up to halfway between screenWidth and
	 * maxZoom zoom to maxZoom; anything else, or a picture narrower than the screen, returns to
	 * screen width. For example, screenWidth 800 and maxZoom 3000 put the split at 1900. applyZoom
	 * sets the final view at once, and drawZoom only animates from the saved start to the saved
	 * end.
	 */
	void startAutoZoom(int x, int y) {
		float target = clamp(screenWidth, minZoom, maxZoom);
		if (currentZoom >= screenWidth
				&& currentZoom <= (int) (maxZoom - screenWidth) / 2
						+ screenWidth) {
			target = maxZoom;
		}
		fromX[0] = axes[2].origin;
		if (currentZoom < screenWidth) {
			fromX[0] += (screenWidth - currentZoom) / 2;
		}
		fromY[0] = axes[3].origin;
		fromZ[0] = currentZoom;
		applyZoom(target, x, y);
		fromX[1] = axes[2].origin;
		fromY[1] = axes[3].origin;
		fromZ[1] = currentZoom;
		fadeAlpha = .07f;
		// Steps are sized so a jump across the whole zoom range takes 25 frames (.04 per frame),
		// and a jump half as wide takes about half as many.
		fadeStep = (maxZoom - screenWidth) * .04f
				/ Math.abs(fromZ[1] - fromZ[0]);
		transition = Transition.AutoZoom;
		needsRedraw = true;
	}

	static enum AppState {
		CoverState, IntroductionsState, GardensListState, GardenDetailState, CreditsState, ZoomPictureState, MapState, kNumAppStates
	}

	void setHighlight(int tag) {
		touchQueue.highlight = tag;
	}

	/**
	 * Drag handler. The first call after a release records where the finger grabbed the axis, and
	 * later calls keep that point under the finger. Past a bound without a neighbour picture, only
	 * a third of the overshoot is shown, so dragging 30 pixels too far moves 10.
	 */
	void animateAxis(int id, int p) {
		if (flinging) {
			return;
		}
		ScrollState axis = axes[id];
		if (!axis.pressed) {
			axis.dragOffset = p - axis.origin;
			axis.pressed = true;
		}
		axis.origin = p - axis.dragOffset;
		float minPosition = axis.lowerBound;
		float maxPosition = axis.upperBound;
		if (axis.origin > maxPosition && !axis.hasPrevious) {
			float pull = axis.origin - maxPosition;
			axis.origin = axis.origin - pull * 2 / 3;
		} else {
			if (axis.origin < minPosition && !axis.hasNext) {
				float pull = axis.origin - minPosition;
				axis.origin = axis.origin - pull * 2 / 3;
			}
		}
		axis.scrollbarAlpha = 1;
	}

	/**
	 * Orthographic projection with the origin at the top left and y pointing down, in pixels.
	 * dimAlpha is .6 in orientation 1 and 1 otherwise.
	 */
	void setViewport(int width, int height, int orientation) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, width, height, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		screenWidth = width;
		screenHeight = height;
		this.orientation = orientation;
		dimAlpha = orientation == 1 ? .6f : 1;
	}

	static enum FlurryEvent {
		noLog, stateChange, doubleTapZoom, pinchZoom, languageChanged, openedIntroduction, openedGardenDetail, addedGarden2Favs, calledGarden, openedGardenWebsite, openedInfoTab, mailSent, kNumFlurryEvents,
	}

	/**
	 * Later targets win, because hitTestIndex scans from the end; the rectangle is copied into a
	 * preallocated entry.
	 */
	void addTouchTarget(int id, Rect rect) {
		TouchTarget target = touchQueue.entries[touchQueue.count];
		target.id = id;
		target.bounds.copyFrom(rect);
		touchQueue.count++;
	}

	/**
	 * GL scissor rectangles are measured from the bottom, so y is flipped. For example,
	 * screenHeight 800, y 100 and height 200 give a bottom of 500.
	 */
	void setScissor(int y, int height) {
		gl.glScissor(0, screenHeight - (y + height), screenWidth, height);
		gl.glEnable(GL10.GL_SCISSOR_TEST);
	}

	public class TouchQueue {
		int highlight;

		int count;

		TouchTarget[] entries = new TouchTarget[512];
	}

	/**
	 * One frame of a zoom transition: advances fadeAlpha by fadeStep, draws the map or the picture
	 * at the interpolated place for t, and ends the transition once fadeAlpha reaches 1. Touch
	 * targets are not registered while it runs.
	 */
	void drawZoom(float a, float t) {
		if ((fadeAlpha += fadeStep) > 1) {
			fadeAlpha = 1;
		}
		float[] ax = new float[1], ay = new float[1], az = new float[1];
		interpolate(ax, ay, az, t);
		if (getState() == AppState.MapState) {
			drawTiled(GfxId.menuBackGround);
			drawMapIcons(ax[0], ay[0], az[0], az[0] * aspect, false);
			drawMenu(false);
		} else {
			renderer.drawFlipped(GfxId.backBuffer.ordinal(), 0, 0, 1);
			renderer.drawBox(GfxId.blackBlock.ordinal(), 0, 0, screenWidth,
					screenHeight, a);
			renderer.drawScaled(
					pictureSlots[1].picIndex, ax[0], ay[0], az[0], 1);
			drawCloseButton(
					transition == Transition.AutoZoom ? 1 : t, false);
		}
		if (fadeAlpha >= 1) {
			endTransition();
		}
	}

	/**
	 * The release velocity is kept only for a pressed axis with releaseDelay below .1. It is capped
	 * at maxTouchDistance with its sign kept. For example, unitScale 2 caps it at 40, so a delta
	 * of -70 becomes -40.
	 */
	void onDrag(int id, TouchEvent pointer) {
		ScrollState axis = axes[id];
		if (axis.pressed && pointer.releaseDelay < .1f) {
			float delta = id % 2 == 0 ? pointer.deltaX()
					: pointer.deltaY();
			axis.velocity = Math.abs(delta) > maxTouchDistance ? maxTouchDistance
					* (Math.abs(delta) / delta)
					: delta;
		}
		axis.pressed = false;
	}

	/**
	 * Repeats the tile in full-height columns across the screen; a width of 800 with a 256-pixel
	 * tile draws ceil(3.125) = 4 columns.
	 */
	public void drawTiled(GfxId gfx) {
		float w = renderer.getWidth(gfx.ordinal());
		int x = 0;
		for (int i = 0; i < Math.ceil(screenWidth / w); i++) {
			renderer.drawStretchedHeight(gfx.ordinal(), x, 0, screenHeight,
					1);
			x += w;
		}
	}

	void resetTouchCount() {
		touchQueue.count = 0;
	}

	/**
	 * Touch-down on an axis: keeps the grab offset and stops any motion. On axis 2 it also records
	 * whether the picture sits exactly at one of its bounds, which onFling needs before it will
	 * switch pictures.
	 */
	void setAxisTarget(int id, int origin) {
		if (flinging) {
			return;
		}
		ScrollState axis = axes[id];
		float position = axis.origin;
		axis.dragOffset = origin - position;
		axis.velocity = 0;
		if (id == 2) {
			atRightEdge = false;
			atLeftEdge = false;
			float top = axis.lowerBound;
			float bottom = axis.upperBound;
			if (position == top) {
				atLeftEdge = true;
			}
			if (position == bottom) {
				atRightEdge = true;
			}
		}
	}

	/**
	 * Release after a flick. A quick release (releaseDelay below .1) faster than half of
	 * maxTouchDistance starts a slide to a neighbour, but only from the matching edge; otherwise
	 * snapAxis decides from the position. At unitScale 2 the speed threshold is 20. The capped
	 * velocity is stored either way.
	 */
	void onFling(int id, TouchEvent pointer) {
		ScrollState axis = axes[id];
		float delta = id % 2 == 0 ? pointer.deltaX()
				: pointer.deltaY();
		if (!axis.pressed || pointer.releaseDelay >= .1f) {
			snapAxis(axis);
		} else {
			if (Math.abs(delta) > maxTouchDistance / 2) {
				if (delta < 0 && atLeftEdge && axis.hasNext) {
					slideOffset = currentZoom < screenWidth ? screenWidth
							: currentZoom;
					flinging = true;
				} else {
					if (delta > 0 && atRightEdge && axis.hasPrevious) {
						slideOffset = -screenWidth;
						flinging = true;
					}
				}
			} else {
				snapAxis(axis);
			}
			axis.velocity = Math.abs(delta) > maxTouchDistance ? maxTouchDistance
					* (Math.abs(delta) / delta)
					: delta;
		}
		axis.pressed = false;
	}

	/**
	 * Sets up a transition into state: stops every axis, restarts the fade, and queues a
	 * state-change analytics event. Callers must set previousState first, since it is read as the
	 * state being left. Moving between the detail page and the zoomed picture hides the picture so
	 * its positions can be recorded.
	 */
	void beginTransition(AppState state, Transition trans) {
		flinging = false;
		for (int i = 0; i < 8; i++) {
			axes[i].velocity = 0;
		}
		AppState prev = previousState;
		fadeAlpha = .07f;
		fadeStep = .04f;
		zoomAlpha = 0;
		activePointer = 0;
		transition = trans;
		pendingLog = FlurryEvent.stateChange;
		drawPicture = true;
		if (prev == AppState.GardenDetailState
				&& state == AppState.ZoomPictureState
				|| prev == AppState.ZoomPictureState
				&& state == AppState.GardenDetailState) {
			drawPicture = false;
		}
		// Arriving from the cover, the list or the map resets the text scroll and forces both text
		// buffers to be laid out again, unless the state being left is the zoomed picture.
		if (mapReturn || prev == AppState.CoverState
				|| prev == AppState.GardensListState
				|| getPreviousState() == AppState.MapState) {
			if (prev != AppState.ZoomPictureState) {
				axes[1].origin = 0;
				textRenderer.textBuffers[TextRenderer.TextBufferId.Text1.ordinal()].height = 0;
				textRenderer.textBuffers[TextRenderer.TextBufferId.Text2.ordinal()].height = 0;
			}
		}
		ScrollState axis = axes[0];
		// SlideIn moves axis 0 from screenWidth down to 0, and SlideOut from 0 up to screenWidth
		// with the fade starting at .7; stepAxis's spring drives both.
		if (trans == Transition.SlideIn) {
			axis.lowerBound = axis.upperBound = 0;
			axis.origin = screenWidth;
		} else if (trans == Transition.SlideOut) {
			axis.origin = 0;
			axis.lowerBound = axis.upperBound = screenWidth;
			fadeAlpha = .7f;
		}
		if (state == AppState.GardenDetailState
				&& prev != AppState.ZoomPictureState) {
			zoomPending = true;
		}
		if (state == AppState.ZoomPictureState) {
			zoomAlpha = 1.0f;
			zoomPictureStarted = true;
		}
	}

	/**
	 * Stores the analytics parameter for flushLog; currentGarden must be a valid index here, not
	 * -1.
	 */
	void logGarden(FlurryEvent type) {
		gardenName = gardenNames[currentGarden];
		flurryKey = "Garden";
		pendingLog = type;
	}

	/**
	 * Same as addTouchTarget but from raw coordinates, again with room for 512 entries per frame.
	 */
	void addHitRegion(int id, int x, int y, int w, int h) {
		TouchQueue q = touchQueue;
		TouchTarget t = q.entries[q.count];
		t.id = id;
		t.bounds.left = x;
		t.bounds.top = y;
		t.bounds.width = w;
		t.bounds.height = h;
		q.count++;
	}

	/**
	 * Pinch step. It zooms around the finger point, then resets both drag offsets to that point,
	 * so the following animateAxis calls keep the picture under the fingers and mark both axes as
	 * pressed.
	 */
	void zoomTo(float zoom, int x, int y) {
		zoom = clamp(zoom, minZoom, maxZoom);
		applyZoom(zoom, x, y);
		axes[2].dragOffset = x - axes[2].origin;
		axes[3].dragOffset = y - axes[3].origin;
		animateAxis(2, x);
		animateAxis(3, y);
	}

	void applyZoom(float newZoom, float cx, float cy) {
		// s is the relative change in width, and moving the origin by (cx - origin) * s keeps the
		// point under cx fixed. For example, zoom 1000 to 1500 gives s = .5, and with cx 400 and
		// origin -200 the origin becomes -500.
		float s = newZoom / currentZoom - 1.0f;
		newZoom = clamp(newZoom, minZoom, maxZoom);
		currentZoom = newZoom;
		ScrollState a = axes[2];
		float px = a.origin;
		float dx = (cx - px) * s;
		// A picture narrower than the screen is pinned at 0, and drawPicture centres it instead.
		if (newZoom > screenWidth) {
			a.lowerBound = screenWidth - newZoom;
			a.upperBound = 0;
			a.origin = clamp(px - dx, a.lowerBound, 0);
		} else {
			a.origin = a.lowerBound = a.upperBound = 0;
		}
		pictureHeight = currentZoom * aspect;
		a = axes[3];
		float py = a.origin;
		float dy = (cy - (topInset + py)) * s;
		float diff = contentHeight - pictureHeight;
		// Taller than the view, the picture scrolls between diff and 0; otherwise it is fixed and
		// centred vertically at diff / 2. cy is measured from topInset.
		if (pictureHeight > contentHeight) {
			a.lowerBound = diff;
			a.upperBound = 0;
			a.origin = clamp(py - dy, diff, 0);
		} else {
			a.origin = a.lowerBound = a.upperBound = diff / 2;
		}
	}

	/**
	 * Without a readable file, every favourite keeps its default value of 0 and the exception is
	 * ignored.
	 */
	void loadFavorites() {
		try {
			FileInputStream file = context.openFileInput("Favs.dat");
			byte[] buffer = new byte[204];
			file.read(buffer);
			ByteBuffer b = ByteBuffer.wrap(buffer);
			b.order(ByteOrder.nativeOrder());
			file.close();
			for (int i = 0; i < 51; i++) {
				favorites[i] = b.getInt();
			}
		} catch (Exception e) {
		}
	}

	void pushState(AppState state) {
		for (int i = 7; i > 0; i--) {
			stateStack[i] = stateStack[i - 1];
		}
		stateStack[0] = state;
	}

	/**
	 * Shifts every entry up one place and returns the new top. The bottom entry stays in place, so
	 * it is duplicated.
	 */
	AppState popState() {
		for (int i = 0; i < 7; i++) {
			stateStack[i] = stateStack[i + 1];
		}
		return stateStack[0];
	}

	/**
	 * Loads the bitmap into the texture slot, then derives the slot's height-to-width ratio from
	 * the texture at the slot's existing picIndex, and finally its fitted width.
	 */
	void setPictureSlot(int imageId, int textureSlot, int index) {
		renderer.loadBitmap(imageId, textureSlot);
		PictureSlot ps = pictureSlots[index];
		ps.imageId = imageId;
		ps.textureSlot = textureSlot;
		ps.scale = (float) renderer.getHeight(ps.picIndex)
				/ renderer.getWidth(ps.picIndex);
		computeSlotWidth(index);
	}

	/**
	 * Draws the map as a 2 x 2 grid of tiles, each half of w wide, with the four tiles sharing
	 * textures scalablePicture0 to +3. Every garden marker on screen is drawn, and with
	 * updateHighlight registered as target 10 + garden (10 to 60). A label bubble goes above the
	 * selected garden.
	 */
	public void drawMapIcons(float x, float y, float w, float h, boolean updateHighlight) {
		y += topInset;
		float[] tx = new float[4];
		float[] ty = new float[4];
		float[] tz = new float[4];
		float half = w / 2;
		tx[0] = tx[2] = x;
		tx[1] = tx[3] = x + half;
		ty[0] = ty[1] = y;
		ty[2] = ty[3] = h / 2 + y;
		tz[0] = tz[1] = tz[2] = tz[3] = half;
		for (int i = 0; i < 4; i++) {
			renderer.drawScaled(GfxId.scalablePicture0.ordinal()
					+ i, tx[i], ty[i], tz[i], 1);
		}
		GfxId map = GfxId.mapIconColored;
		int iconWidth = renderer.getWidth(map.ordinal());
		int iconHeight = renderer.getHeight(map.ordinal());
		// map coordinates are given for a 963 x 1024 image
		float zoomX = maxZoom / 963.0f * w / maxZoom;
		float zoomY = maxZoom / 1024.0f * h / maxZoom;
		for (int g = 0; g < 51; g++) {
			BrochureDataLoader.PageData page = gardenData.pages[g];
			float tx2 = x + page.mapX * zoomX - iconWidth / 2.0f;
			float ty2 = page.mapY * zoomY + y - iconHeight + unitScale * 5;
			// |a| + |a + size - W| stays within W + size exactly when the span a..a+size overlaps
			// 0..W, edges included. For example, W 800 and icon 40 accept tx2 from -40 to 800.
			if (Math.abs(tx2) + Math.abs(iconWidth + tx2 - screenWidth) <= screenWidth + iconWidth
					&& Math.abs(ty2) + Math.abs(iconHeight + ty2 - screenHeight) <= screenHeight + iconHeight) {
				if (updateHighlight) {
					addTouchTarget(10 + g, new Rect((int) tx2,
							(int) ty2, iconWidth, iconHeight));
				}
				renderer.drawSprite(GfxId.mapIconColored.ordinal(), tx2, ty2, .8f);
			}
		}
		if (currentGarden < 0) {
			return;
		}
		BrochureDataLoader.PageData page = gardenData.pages[currentGarden];
		int width = textRenderer.measureString(StringId.PalazzoGallioStr
				.ordinal()
				+ currentGarden, TextureAtlas.FontFace.Segoe)
				+ renderer.fontMetrics.padding * 2;
		int hoverX = (int) (x + page.mapX * zoomX - width / 2);
		int hoverY = (int) (y + page.mapY * zoomY
				- renderer.getHeight(GfxId.mapIcon.ordinal())
				- unitScale * 26);
		int iconAreaWidth = 0;
		// The forward arrow (target 100) only appears when the map was opened from the cover, or
		// on the detail page reached from the map.
		if (getPreviousState() == AppState.CoverState
				|| getState() == AppState.GardenDetailState
				&& getPreviousState() == AppState.MapState) {
			iconAreaWidth = renderer
					.getWidth(GfxId.forwardWhite.ordinal()) + unitScale * 10;
		}
		int boxWidth = width + iconAreaWidth;
		Rect bounds = new Rect(hoverX, hoverY, boxWidth,
				renderer.getHeight(GfxId.roundBorder.ordinal()));
		renderer.drawBox(GfxId.blackBlock.ordinal(), hoverX, hoverY, boxWidth,
				bounds.height, .6f);
		int borderWidth = renderer.getWidth(GfxId.roundBorder.ordinal());
		renderer.drawSprite(GfxId.roundBorder.ordinal(), hoverX
				- borderWidth, hoverY, .6f);
		renderer.drawMirrored(GfxId.roundBorder.ordinal(), boxWidth
				+ hoverX, hoverY, .6f, true);
		int arrowWidth = renderer.getWidth(GfxId.arrowBorder.ordinal());
		renderer.drawSprite(GfxId.arrowBorder.ordinal(),
				x + page.mapX * zoomX - arrowWidth / 2,
				hoverY + bounds.height, .6f);
		textRenderer.drawAligned(StringId.PalazzoGallioStr.ordinal()
				+ currentGarden, null, bounds, TextRenderer.Alignment.Center,
				TextureAtlas.FontFace.Segoe, TextureAtlas.Color.White
				.ordinal(), 1, false);
		if (iconAreaWidth != 0) {
			int margin = unitScale * 14;
			int labelEnd = hoverX + width;
			int iconX = labelEnd + margin;
			renderer.drawIcon(GfxId.forwardWhite.ordinal(), iconX,
					unitScale * 3 + hoverY);
			if (getHighlight() == 100) {
				renderer.drawIcon(GfxId.iconHighlight.ordinal(), labelEnd
						+ unitScale * 2, hoverY - unitScale * 4);
			}
			if (updateHighlight) {
				addTouchTarget(100, new Rect(iconX, hoverY, renderer
						.getWidth(GfxId.forwardWhite.ordinal()) + margin * 2,
						(int) bounds.height));
			}
		}
	}

	/**
	 * Slow release on the picture axis: dragged more than a third of the screen past the lower
	 * bound moves to the next picture, and more than a third past 0 to the previous one.
	 * screenWidth 900 gives a 300-pixel threshold.
	 */
	void snapAxis(ScrollState axis) {
		if (axis.origin - axis.lowerBound < -screenWidth / 3
				&& axis.hasNext) {
			slideOffset = currentZoom < screenWidth ? screenWidth
					: currentZoom;
			flinging = true;
		} else {
			if (axis.origin > screenWidth / 3 && axis.hasPrevious) {
				slideOffset = -screenWidth;
				flinging = true;
			}
		}
	}

	/**
	 * Draws the centre picture at (x, y) with width zoom, plus whichever neighbour has been
	 * dragged into view. A picture narrower than the screen is centred in a screen-wide page.
	 * slideStarted adds frame panels around the pictures and leaves out the close button.
	 */
	public void drawPicture(float x, float y, float zoom, boolean slideStarted) {
		int left = (int) x;
		y += this.topInset;
		float width;
		if (zoom < screenWidth) {
			left = (int) (left + (screenWidth - zoom) / 2);
			width = screenWidth;
		} else {
			width = zoom;
		}
		if (!drawPicture) {
			fromX[activePointer] = left;
			fromY[activePointer] = y;
			fromZ[activePointer] = zoom;
			return;
		}
		if (slideStarted) {
			Rect bounds = new Rect(left - picOffsetX, (int) (y - picOffsetY),
					(int) (zoom + picOffsetX * 2),
					(int) (aspect * zoom + picOffsetY * 2));
			renderer.drawPanel(bounds, GfxId.picBoxTopLeft, false,
					TextureAtlas.BottomStyle.BottomNormal, 1);
		}
		renderer.drawScaled(pictureSlots[1].picIndex, left,
				y, zoom, 1);
		if (!flinging) {
			addTouchTarget(1501, new Rect(0, (int) (topInset),
					screenWidth, (int) (contentHeight)));
		}
		int pointerIndex = 0;
		float effectiveOffset = 0;
		// Dragged right past 0, the previous picture shows in the page to the left; if the right
		// edge has moved inside the screen, the next picture shows in the page starting at that
		// edge. Each neighbour is centred in its own page at its fitted width.
		if (x > 0) {
			if (axes[2].hasPrevious) {
				effectiveOffset = x - screenWidth;
				pointerIndex = -1;
			}
		} else {
			float right = x + width;
			if (right < screenWidth && axes[2].hasNext) {
				effectiveOffset = right;
				pointerIndex = 1;
			}
		}
		PictureSlot slot = pictureSlots[1 + pointerIndex];
		if (pointerIndex != 0) {
			float w = slot.width;
			float h = slot.scale * w;
			float sx = effectiveOffset + (screenWidth - w) / 2;
			float sy = (contentHeight - h) / 2 + topInset;
			if (slideStarted) {
				Rect bounds = new Rect((int) (sx - picOffsetX),
						(int) (sy - picOffsetY), (int) (picOffsetX * 2 + w),
						(int) (h + picOffsetY * 2));
				renderer.drawPanel(bounds, GfxId.picBoxTopLeft, false,
						TextureAtlas.BottomStyle.BottomNormal, 1);
			}
			renderer.drawScaled(slot.picIndex, sx, sy, w, 1);
		}
		if (!slideStarted) {
			drawCloseButton(1, true);
		}
	}

	/**
	 * Overscroll enlarges contentSize by twice the overshoot, so the thumb shrinks while the axis
	 * is stretched. Once the axis is still, alpha drops by .03 per frame, about 33 frames from 1.
	 * An axis that cannot scroll (lowerBound 0 or more) just fades without drawing.
	 */
	void drawScrollbar(int id, int contentSize, Rect bounds,
			GfxId scrollBar) {
		ScrollState axis = axes[id];
		float constrainedOrigin = clamp(axis.origin, axis.lowerBound,
				axis.upperBound);
		float origin = axis.origin;
		if (constrainedOrigin != origin) {
			contentSize = (int) (contentSize + Math.abs(origin - constrainedOrigin) * 2);
		}
		float alpha = axis.scrollbarAlpha;
		if (alpha > 0) {
			if (id % 2 == 0 && axis.lowerBound < 0) {
				renderer.drawSliderHorizontal(bounds.left, bounds.top
						+ bounds.height - unitScale * 7, bounds.width,
						-constrainedOrigin, -axis.lowerBound, contentSize,
						scrollBar, alpha);
				if (axis.pressed || axis.velocity != 0) {
					return;
				}
				axis.scrollbarAlpha -= .03f;
			} else if (axis.lowerBound < 0) {
				renderer.drawSliderVertical(bounds.top, bounds.left
						+ bounds.width - unitScale * 7, bounds.height,
						-constrainedOrigin, -axis.lowerBound, contentSize,
						scrollBar, alpha);
				if (axis.pressed || axis.velocity != 0) {
					return;
				}
				axis.scrollbarAlpha -= .03f;
			} else {
				axis.scrollbarAlpha = alpha - .03f;
			}
			needsRedraw = true;
		}
	}

	/**
	 * Pushes state first, so the entry beneath it, read as previousState, is the state being left.
	 * The map remembers the garden shown before it for onBackPressed.
	 */
	void enterState(AppState state, Transition trans) {
		pushState(state);
		previousState = getPreviousState();
		if (state == AppState.GardenDetailState) {
			dragIndex = 0;
			infoFromRight = false;
		} else {
			if (state == AppState.MapState) {
				savedGarden = currentGarden;
			}
		}
		beginTransition(state, trans);
	}

	/**
	 * Wires in the renderer, text renderer and garden data, fills the analytics labels, and loads
	 * the stored prefs and favourites. The noLog and stateChange slots of logLabels stay null;
	 * flushLog uses stateLabels for state changes. currentGarden starts at -1, meaning no garden
	 * is selected.
	 */
	void init(TextureAtlas r, TextRenderer tr, BrochureDataLoader gd) {
		renderer = r;
		textRenderer = tr;
		gardenData = gd;
		stateLabels[AppState.CoverState.ordinal()] = "Activated Cover";
		stateLabels[AppState.IntroductionsState.ordinal()] = "Activated Introductions";
		stateLabels[AppState.GardensListState.ordinal()] = "Activated Garden List";
		stateLabels[AppState.GardenDetailState.ordinal()] = "Activated Garden Detail";
		stateLabels[AppState.CreditsState.ordinal()] = "Activated Credits";
		stateLabels[AppState.ZoomPictureState.ordinal()] = "Activated Zoom Picture";
		stateLabels[AppState.MapState.ordinal()] = "Activated Map";
		logLabels[FlurryEvent.doubleTapZoom.ordinal()] = "Zoomed with Double Tap";
		logLabels[FlurryEvent.pinchZoom.ordinal()] = "Zoomed with Pinch";
		logLabels[FlurryEvent.languageChanged.ordinal()] = "Language Changed";
		logLabels[FlurryEvent.openedIntroduction.ordinal()] = "Opened Introduction";
		logLabels[FlurryEvent.openedGardenDetail.ordinal()] = "Opened Garden Detail";
		logLabels[FlurryEvent.addedGarden2Favs.ordinal()] = "Added Garden to Favorites";
		logLabels[FlurryEvent.calledGarden.ordinal()] = "Called Garden";
		logLabels[FlurryEvent.openedGardenWebsite.ordinal()] = "Opened Garden Website";
		logLabels[FlurryEvent.openedInfoTab.ordinal()] = "Opened Info Tab";
		logLabels[FlurryEvent.mailSent.ordinal()] = "Email sent to garden";
		// The values below scale with the unitScale in effect at this point, which setupGl sets.
		// For example, unitScale 4 gives friction 1.5 and maxTouchDistance 80.
		loadPrefs();
		loadFavorites();
		touchRadius = 4 * unitScale;
		friction = unitScale * 12 / 32.0f;
		zoomDamping = .8f;
		springDamping = .125f;
		dragThreshold = 4 * unitScale;
		// zoomBase is (d² / 2)² for d = dragThreshold; unitScale 4 gives d = 16 and 128 x 128 =
		// 16384.
		zoomBase = dragThreshold * dragThreshold / 2 * (dragThreshold * dragThreshold / 2);
		maxTouchDistance = unitScale * 20;
		infoWidth = renderer.getWidth(GfxId.infoCoverHandle.ordinal());
		picOffsetX = renderer.getWidth(GfxId.picBoxTopLeft.ordinal());
		picOffsetY = renderer.getHeight(GfxId.picBoxTopLeft.ordinal());
		updateMenuLayout();
		currentGarden = -1;
	}

	/** Whether a touch square centred on (x, y) overlaps the rectangle. */
	boolean isTouchInside(int x, int y, Rect rect) {
		float left = rect.left;
		int right = (int) (rect.width + left);
		int bottom = (int) (rect.top + rect.height);
		int size = touchRadius;
		int touchX = x - size / 2;
		int touchY = y - size / 2;
		return !(Math.abs(touchX - left) + Math.abs(touchX + size - right) > right - rect.left + size)
				&& !(Math.abs(touchY - rect.top) + Math.abs(touchY + size - bottom) > bottom - rect.top + size);
	}

	/**
	 * Sends at most one pending event and then clears it. Garden events carry the key and name set
	 * by logGarden, and noLog sends nothing.
	 */
	void flushLog() {
		switch (pendingLog) {
		case stateChange:
			FlurryAgent.logEvent(stateLabels[getState().ordinal()]);
			break;
		case doubleTapZoom:
		case pinchZoom:
			FlurryAgent.logEvent(logLabels[pendingLog.ordinal()]);
			break;
		case languageChanged:
		case openedIntroduction:
		case openedGardenDetail:
		case addedGarden2Favs:
		case calledGarden:
		case openedGardenWebsite:
		case openedInfoTab:
		case mailSent: {
			Map<String, String> params = new HashMap<>();
			params.put(flurryKey, gardenName);
			FlurryAgent.logEvent(logLabels[pendingLog.ordinal()], params);
			break;
		}
		default:
			break;
		}
		pendingLog = FlurryEvent.noLog;
	}

	/**
	 * Content taller than the view scrolls from viewSize - contentSize up to 0, for example -700
	 * to 0 for 1500 in 800. Shorter content is pinned and centred, so 600 in 800 sits at 100. With
	 * rescalePending the origin is kept unless the range is zero, where it moves to the fixed
	 * position. reset jumps to the top and stops motion.
	 */
	void centerAxis(int id, int contentSize, int viewSize, boolean reset) {
		ScrollState axis = axes[id];
		if (contentSize > viewSize) {
			axis.lowerBound = viewSize - contentSize;
			axis.upperBound = 0;
		} else {
			axis.lowerBound = axis.upperBound = (viewSize - contentSize) / 2;
		}
		if (axis.rescalePending) {
			axis.rescalePending = false;
			float max = axis.upperBound;
			float range = max - axis.lowerBound;
			axis.origin = range != 0 ? range * axis.origin / range : max;
		} else if (reset) {
			axis.origin = axis.upperBound;
			axis.velocity = 0;
		}
	}

	void loadPendingPicture() {
		doubleTapPending = false;
		scrollDirty = false;
		setPictureSlot(pendingImage, pendingSlot, pendingIndex);
	}

	/**
	 * Stops every axis and hides its scrollbar. An open tab starts closing at once; otherwise it
	 * only sets flags, and startInfoAnimation with a non-zero offset performs the opening.
	 */
	void toggleInfo() {
		for (int i = 0; i < 8; i++) {
			ScrollState axis = axes[i];
			axis.velocity = 0;
			axis.scrollbarAlpha = 0;
		}
		if (infoOffset == 0) {
			startInfoAnimation();
		} else {
			pendingExit = true;
			titleReset = true;
			infoOpening = true;
			infoPhase = 0;
			infoFromRight = false;
		}
		setHighlight(0);
		previousState = getState();
	}

	/**
	 * Closing runs axis 0 from 0 to screenWidth - infoWidth with the dim fading from .5. Opening
	 * runs it from screenWidth to 0 with the dim starting at .07, logs the event, and invalidates
	 * the info text so drawInfoTab lays it out again.
	 */
	void startInfoAnimation() {
		infoOpening = false;
		ScrollState axis = axes[0];
		if (infoOffset == 0) {
			infoPhase = 2;
			infoFromRight = false;
			infoAnimT = 0.5f;
			axis.lowerBound = axis.upperBound = screenWidth - infoWidth;
			axis.origin = 0;
			textRenderer.textBuffers[TextRenderer.TextBufferId.Text1.ordinal()].height = 0;
		} else {
			logGarden(FlurryEvent.openedInfoTab);
			infoPhase = 1;
			infoFromRight = true;
			infoAnimT = 0.07f;
			axis.upperBound = 0;
			axis.lowerBound = 0;
			axis.origin = screenWidth;
			textRenderer.textBuffers[TextRenderer.TextBufferId.Text2.ordinal()].height = 0;
		}
	}

	/**
	 * The lower limit is checked first, so a value below min returns min even if min is greater
	 * than max.
	 */
	float clamp(float value, float min, float max) {
		if (value < min) {
			value = min;
		} else if (value > max) {
			value = max;
		}
		return value;
	}

	/**
	 * Fits the map: minimum width is the larger of contentHeight and screenWidth, maximum is 1536
	 * units (3072 pixels at unitScale 2). Aspect comes from the first map tile.
	 */
	void resetZoom() {
		GfxId picture = GfxId.scalablePicture0;
		float ratio = aspect = (float) renderer.getHeight(picture.ordinal())
				/ renderer.getWidth(picture.ordinal());
		float zoom = contentHeight;
		if (!(zoom > screenWidth)) {
			zoom = screenWidth;
		}
		minZoom = zoom;
		maxZoom = unitScale * 1536.0f;
		currentZoom = zoom;
		pictureHeight = ratio * zoom;
		applyZoom(zoom, axes[2].origin, axes[3].origin);
	}

	void loadGardenPictures(BrochureDataLoader.PageData page, boolean doubleTap) {
		GfxId picture = GfxId.scalablePicture0;
		// Picture slots use texture ids scalablePicture0 + 1 to + 3, the same ids drawMapIcons
		// uses for map tiles 1 to 3.
		pictureSlots[0].picIndex = picture.ordinal() + 1;
		pictureSlots[1].picIndex = picture.ordinal() + 2;
		pictureSlots[2].picIndex = picture.ordinal() + 3;
		pictureIndex = 0;
		// The first picture is loaded now into texture slot 2 as the centre, while the second is
		// only queued for slot 3 as the next picture.
		setPictureSlot(page.pictureIds[0], 2, 1);
		ScrollState axis = axes[2];
		axis.hasNext = false;
		axis.hasPrevious = false;
		if (page.pictureCount > 1) {
			startSlide(page.pictureIds[1], 3, 2, doubleTap);
			axis.hasNext = true;
		}
		updatePictureSlots();
	}

	/**
	 * Advances the active transition by one frame and always asks for another redraw. Fade blends
	 * the new frame over the old at .04 per frame, about 24 frames from .07. The slides move one
	 * buffer over the other with a shadow strip at the moving edge. The zoom cases hand their
	 * progress to drawZoom, with FadeFromZoomPicture running t from 1 down to 0.
	 */
	void drawTransition() {
		float dim = 0.7f;
		float t;
		switch (transition) {
		case None:
			endTransition();
			break;
		case SlideIn: {
			stepAxis(0);
			ScrollState axis = axes[0];
			renderer.drawFlipped(GfxId.backBuffer.ordinal(), 0, 0, 1);
			if ((fadeAlpha += .03f) > .7f) {
				fadeAlpha = .7f;
			}
			renderer.drawBox(GfxId.blackBlock.ordinal(), 0, 0, axis.origin,
					screenHeight, fadeAlpha);
			renderer.drawStretchedHeight(GfxId.picBoxCenterLeft.ordinal(),
					axis.origin - renderer.getWidth(GfxId.picBoxTopLeft.ordinal()),
					0, screenHeight, 1);
			renderer.drawFlipped(GfxId.frontBuffer.ordinal(), axis.origin, 0, 1);
			if (axis.origin <= 0) {
				endTransition();
			}
			break;
		}
		case SlideOut: {
			stepAxis(0);
			ScrollState axis = axes[0];
			renderer.drawFlipped(GfxId.frontBuffer.ordinal(), 0, 0, 1);
			if ((fadeAlpha -= .03f) < 0) {
				fadeAlpha = 0;
			}
			renderer.drawBox(GfxId.blackBlock.ordinal(), 0, 0, axis.origin,
					screenHeight, fadeAlpha);
			renderer.drawStretchedHeight(GfxId.picBoxCenterLeft.ordinal(),
					axis.origin - renderer.getWidth(GfxId.picBoxTopLeft.ordinal()),
					0, screenHeight, 1);
			renderer.drawFlipped(GfxId.backBuffer.ordinal(), axis.origin, 0, 1);
			if (axis.origin >= screenWidth) {
				endTransition();
			}
			break;
		}
		case Fade:
			renderer.drawFlipped(GfxId.backBuffer.ordinal(), 0, 0, 1);
			if ((fadeAlpha += .04f) > 1) {
				fadeAlpha = 1;
			}
			renderer.drawFlipped(GfxId.frontBuffer.ordinal(), 0, 0, fadeAlpha);
			if (fadeAlpha >= 1) {
				endTransition();
			}
			break;
		case Fade2ZoomPicture:
			t = fadeAlpha;
			dim = 0.7f * t;
			drawZoom(dim, t);
			break;
		case FadeFromZoomPicture: {
			float progress = fadeAlpha;
			drawZoom(0.7f - progress * 0.7f, 1 - progress);
			break;
		}
		case AutoZoom:
			t = fadeAlpha;
			drawZoom(dim, t);
			break;
		default:
			break;
		}
		needsRedraw = true;
	}

	int getHighlight() {
		return touchQueue.highlight;
	}

	/**
	 * Scans newest first, so the last target drawn on top wins. 0 means no hit, so no target uses
	 * id 0.
	 */
	int hitTestIndex(int x, int y) {
		for (int i = touchQueue.count - 1; i >= 0; i--) {
			if (isTouchInside(x, y, touchQueue.entries[i].bounds)) {
				return touchQueue.entries[i].id;
			}
		}
		return 0;
	}

	AppState getState() {
		return stateStack[0];
	}

	AppState getPreviousState() {
		return stateStack[1];
	}

	/**
	 * Sets 2D GL state with premultiplied-alpha blending, then picks scale factors from the pixel
	 * count. For example, 1280 x 720 (921600) gives unitScale 3, and 1024 x 768 (786432) gives
	 * unitScale 2 with layoutClass raised to 2 for its 1.33 ratio. Below 409921 pixels unitScale
	 * stays 1.
	 */
	void setupGl(int width, int height, int mode, int orientation) {
		gl.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_FOG);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		screenMode = mode;
		renderScale = 1.0f;
		layoutClass = 0;
		unitScale = 1;
		int pixels = width * height;
		if (pixels >= 2742336 || pixels > 1218000) {
			mipLevel = 2;
			layoutClass = 3;
			unitScale = 4;
		} else if (pixels > 786432) {
			mipLevel = 3;
			layoutClass = 1;
			unitScale = 3;
		} else if (pixels > 409920) {
			mipLevel = 1;
			layoutClass = 1;
			unitScale = 2;
		}
		float ratio = (float) width / height;
		if (layoutClass > 0 && ratio >= 1.3f && ratio <= 1.4f) {
			layoutClass = 2;
		}
		setViewport(width, height, orientation);
	}

	/**
	 * Fits the picture inside screenWidth x contentHeight. For example, width 800, ratio 1.5 and
	 * contentHeight 900 give 900 / 1.5 = 600.
	 */
	void computeSlotWidth(int index) {
		PictureSlot ps = pictureSlots[index];
		int vw = screenWidth;
		float scale = ps.scale;
		ps.width = vw * scale > contentHeight ? contentHeight / scale : vw;
	}

	/**
	 * picIndex is the texture id drawn for the slot, scale its height-to-width ratio, and width
	 * its fitted width; copyFrom lets slideGarden rotate slots without swapping objects.
	 */
	public class PictureSlot {
		int picIndex;
		float width;
		float scale;
		int imageId;
		int textureSlot;

		public void copyFrom(PictureSlot other) {
			picIndex = other.picIndex;
			width = other.width;
			scale = other.scale;
			imageId = other.imageId;
			textureSlot = other.textureSlot;
		}
	}

	public class TouchTarget {
		int id;
		Rect bounds = new Rect(0, 0, 0, 0);
	}

	/**
	 * None ends at once; the others are drawn frame by frame by drawTransition until
	 * endTransition.
	 */
	static enum Transition {
		None, Fade, Fade2ZoomPicture, FadeFromZoomPicture, AutoZoom, SlideIn, SlideOut
	}
}
