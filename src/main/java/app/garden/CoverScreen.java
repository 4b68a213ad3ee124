/*
 * Draws the app's cover each frame and turns taps on it into navigation, language changes and
 * share requests. The cover is a scaled picture with a title, payoff and logo stacked on it. When
 * buttons are shown, overlays follow: flags, a page button, two corner buttons, three sliding
 * bars, three smaller tabs and an optional share popup. drawCover clears and re-registers its
 * touch targets on the shared GardenMapScreen in every frame. handleInput highlights a target on
 * press and acts on release, using the IDs that drawCover registered. initialize must run first:
 * it stores the collaborators, derives spacing from unitScale and calls resetLayout to set panel
 * and scroll positions on the shared state.
 */
package app.garden;

import static app.garden.GardenMapScreen.FlurryEvent.languageChanged;
import static app.garden.GardenMapScreen.FlurryEvent.openedIntroduction;
import static app.garden.GardenMapScreen.ButtonAction.facebookPage;
import static app.garden.GardenMapScreen.ButtonAction.facebookShare;
import static app.garden.GardenMapScreen.ButtonAction.mailShare;
import static app.garden.GardenMapScreen.ButtonAction.reviewShare;
import static app.garden.GardenMapScreen.ButtonAction.twitterShare;
import static app.garden.GfxId.buttonHighlight;
import static app.garden.GfxId.coverBar1;
import static app.garden.GfxId.coverBarCenter1;
import static app.garden.GfxId.coverBarSmall1;
import static app.garden.GfxId.coverBarSmallCenter1;
import static app.garden.GfxId.coverGardensEng;
import static app.garden.GfxId.coverGardensIta;
import static app.garden.GfxId.coverLogo;
import static app.garden.GfxId.coverPayoffEng;
import static app.garden.GfxId.coverPayoffIta;
import static app.garden.GfxId.coverTitleBack;
import static app.garden.GfxId.englishFlag;
import static app.garden.GfxId.fbBlueBut;
import static app.garden.GfxId.iconHighlight;
import static app.garden.GfxId.mailIcon;
import static app.garden.GfxId.popupTopLeft;
import static app.garden.GfxId.scalablePicture0;
import static app.garden.GfxId.shareBut;
import static app.garden.GfxId.whiteBlock;
import static app.garden.StringId.IntroductionsStr;
import static app.garden.StringId.ProvinciaComoStr;
import static app.garden.StringId.ShareMessageStr;
import static app.garden.TextRenderer.TextBufferId.Text1;
import static app.garden.TextureAtlas.Language.English;
import static app.garden.TextureAtlas.Language.Italian;
import static app.garden.TextureAtlas.Language.kNumLanguageTypes;

public class CoverScreen {

    /**
     * Shared screen state that holds panel and scroll positions, touch targets, highlight, prefs
     * and the pending actions this class sets.
     */
    private GardenMapScreen state;
    private TextureAtlas renderer;
    private TextRenderer text;

    /**
     * Indexed by Language ordinal and reported as gardenName when the language changes.
     */
    String[] languageNames = new String[kNumLanguageTypes.ordinal()];
    /**
     * Indexed by tab 0..2, the same index handleInput stores in introIndex.
     */
    String[] placeNames = new String[3];

    // layout
    int initialX;
    /**
     * Copy of unitScale, multiplied into every pixel constant below.
     */
    int scale;
    int gap;
    int margin;

    /**
     * Set by target 0x1E and cleared by the full-screen region 0x190. While true, drawCover drops
     * every other touch target.
     */
    boolean popupVisible;

    /**
     * Recomputed in each drawCover; handleInput ignores releases while it is true.
     */
    boolean isScrolling;
    /**
     * Set by a tap on bar 1; keeps drawCover stepping axis 0 into scrollTarget until it lands on
     * raisedScroll or baseScroll.
     */
    boolean returning;

    int padding;
    int maxPopupWidth, popupHeight;

    void drawCover() {

        // Each frame registers a fresh set of targets, so rectangles from an older layout cannot
        // be hit.
        state.resetTouchCount();
        renderer.drawBox(whiteBlock.ordinal(), 0, 0, state.screenWidth, state.screenHeight, 1f);

        // Fades from 1 down to 0 as panelX moves from initialX to screenWidth. For example, with
        // screenWidth 480, initialX 170 and panelX 325, opacity is 155/310 = 0.5.
        float opacity = 1;
        if (state.buttonsShown) {
            opacity = (float) (state.screenWidth - state.panelX) / (float) (state.screenWidth - initialX);
        }

        // Native height of the four stacked images. Dividing screenHeight by it gives a scale at
        // which the stack fits the screen's height.
        float totalHeight =
                renderer.getHeight(scalablePicture0.ordinal()) + renderer.getHeight(coverTitleBack.ordinal()) +
                        renderer.getHeight(coverPayoffEng.ordinal()) + renderer.getHeight(coverLogo.ordinal());

        state.lastScale = state.screenHeight / totalHeight;

        // Caps the picture so that screenWidth is at least 1.175 times its width. Example:
        // screenWidth 480, picture width 400, lastScale 1.2 gives 480/480 = 1.0, below 1.175, so
        // lastScale becomes 480/(400*1.175) ≈ 1.02.
        if ((float) state.screenWidth / (renderer.getWidth(scalablePicture0.ordinal()) * state.lastScale) < 1.175f) {
            state.lastScale = state.screenWidth / (renderer.getWidth(scalablePicture0.ordinal()) * 1.175f);
        }

        float m_fImageScale = state.lastScale;
        int nImageWidth, nImageHeight;

        // Only the drawn picture shrinks by 10% in orientation 1; lastScale keeps the unshrunk
        // value.
        if (state.orientation == 1)
            m_fImageScale *= 0.9f;

        nImageWidth = (int) (renderer.getWidth(scalablePicture0.ordinal()) * m_fImageScale);
        nImageHeight = (int) (renderer.getHeight(scalablePicture0.ordinal()) * m_fImageScale);

        int stackTop = state.menuHeight;

        int picX = (state.screenWidth - nImageWidth) / 2;
        // The picture ends menuHeight short of screenHeight, and the title parts below are placed
        // at smaller y values, stacked against it.
        int picY = state.screenHeight - stackTop - nImageHeight;

        renderer.drawScaled(scalablePicture0.ordinal(), picX, picY, nImageWidth, 1);

        float titleScale;
        int titleT1W = renderer.getWidth(coverTitleBack.ordinal());
        // The title back is stretched to exactly the picture's width. The gardens, payoff and logo
        // images reuse this factor so they keep their proportions.
        titleScale = (float) nImageWidth / (float) titleT1W;
        int titleTH = (int) (renderer.getHeight(coverTitleBack.ordinal()) * titleScale);
        renderer.drawBox(coverTitleBack.ordinal(), picX, picY - titleTH, nImageWidth, titleTH, 1);
        {
            int nEngW = (int) (renderer.getWidth(coverGardensEng.ordinal()) * titleScale);
            // Unlike the other sizes, this height is rounded up.
            int nEngH = (int) Math.ceil(renderer.getHeight(coverGardensEng.ordinal()) * titleScale);
            int engX = (state.screenWidth - nEngW) / 2;
            int engY = picY - nEngH;
            renderer.drawScaled(coverGardensEng.ordinal(), engX, engY, nEngW, 1);
            // The Italian image is drawn over the English one at the current opacity. With buttons
            // shown it therefore fades in as the panel slides toward initialX. Without buttons it
            // is fully opaque.
            if (state.prefs.language == Italian.ordinal()) {
                renderer.drawScaled(coverGardensIta.ordinal(), engX, engY, nEngW, opacity);
            }

            int payoffW = (int) (renderer.getWidth(coverPayoffEng.ordinal()) * titleScale);
            int payoffH = (int) (renderer.getHeight(coverPayoffEng.ordinal()) * titleScale);
            int payoffX = (state.screenWidth - payoffW) / 2;
            // The payoff sits fully above the title back, while the gardens image ends at picY
            // inside it.
            int payoffY = picY - (titleTH + payoffH);
            renderer.drawScaled(coverPayoffEng.ordinal(), payoffX, payoffY, payoffW, 1);
            if (state.prefs.language == Italian.ordinal()) {
                renderer.drawScaled(coverPayoffIta.ordinal(), payoffX, payoffY, payoffW, opacity);
            }

            int nLogoW = (int) (renderer.getWidth(coverLogo.ordinal()) * titleScale);
            // The logo is aligned to the payoff's left edge rather than centred.
            int logoX = payoffX;
            int logoY = payoffY - (int) (renderer.getHeight(coverLogo.ordinal()) * titleScale);
            renderer.drawScaled(coverLogo.ordinal(), logoX, logoY, nLogoW, 1);
        }

        // Touch targets were cleared at the top, so without buttonsShown the cover registers none.
        if (!state.buttonsShown) {
            return;
        }

        int width, index, amount;

        {

            // language switcher
            for (index = 0; index < kNumLanguageTypes.ordinal(); index++) {
                width = renderer.getWidth(englishFlag.ordinal());
                // Flags run right to left from the right margin and use their width as height.
                // Example: W 480, width 40, margin 6, gap 5 gives lefts 434 and 389. Flag i uses
                // sprite englishFlag+i and touch ID 0x14+i.
                Rect newCtrRight = new Rect(state.screenWidth - margin - (width * (index + 1)) - gap * index,
                        state.menuHeight + margin, width, renderer.getWidth(englishFlag.ordinal()));

                renderer.drawSprite(englishFlag.ordinal() + index, newCtrRight.left, newCtrRight.top, opacity);
                state.addTouchTarget(0x14 + index, newCtrRight);
                if (state.getHighlight() == 0x14 + index) {
                    renderer.drawIcon(buttonHighlight.ordinal(), newCtrRight.left - ((11 * scale)), newCtrRight.top - ((11 * scale)));
                }
            }

            width = renderer.getWidth(fbBlueBut.ordinal());
            // Square button at the top-left margin, with touch ID 0x20.
            Rect newRight = new Rect(margin, state.menuHeight + margin, width, renderer.getWidth(fbBlueBut.ordinal()));
            renderer.drawSprite(fbBlueBut.ordinal(), newRight.left, newRight.top, opacity);
            state.addTouchTarget(0x20, newRight);
            if (state.getHighlight() == 0x20) {
                renderer.drawIcon(buttonHighlight.ordinal(), newRight.left - ((11 * scale)), newRight.top - ((11 * scale)));
            }

            // Button 0 is the left one (0x1E, share popup) and button 1 the right one (0x1F,
            // credits). Their sprites are consecutive after shareBut.
            for (int button = 0; button < 2; button++) {
                width = renderer.getWidth(shareBut.ordinal());
                int switchH = state.screenHeight - state.menuHeight;
                amount = width + margin;
                // Both buttons sit one margin above the menu area, one at each side margin.
                Rect shareRect = new Rect((button != 1) ? margin : state.screenWidth - amount, switchH - width - margin,
                        width, renderer.getWidth(shareBut.ordinal()));
                renderer.drawSprite(shareBut.ordinal() + button, shareRect.left, shareRect.top, opacity);

                state.addTouchTarget(0x1E + button, shareRect);
                if (state.getHighlight() == 0x1E + button) {
                    renderer.drawIcon(buttonHighlight.ordinal(), shareRect.left - ((8 * scale)), shareRect.top - ((8 * scale)));
                }
            }

            // Cleared on each frame, so a tap is only blocked while one of the branches below is
            // running.
            isScrolling = false;

            // While panelX is beyond initialX the panel is still sliding in, so axis 0 is
            // stepped and drives panelX. isScrolling blocks taps in handleInput.
            if (state.panelX > initialX) {
                state.stepAxis(0);
                state.panelX = (int) state.axes[0].origin;
                state.needsRedraw = true;
                isScrolling = true;
            } else if (returning) {
                state.stepAxis(0);
                // scrollTarget follows axis 0 until it equals one of the two rest positions
                // exactly; only then does returning end.
                state.scrollTarget = state.axes[0].origin;
                if (state.scrollTarget != state.raisedScroll && state.scrollTarget != state.baseScroll) {
                    isScrolling = true;
                } else {
                    returning = false;
                }
                state.needsRedraw = true;
            }

            // draw tabs
            {
                // Small tabs that bar 1 uncovers as it rises.
                int i, squareLength = 150 * scale;
                int nH, nOffset = squareLength - renderer.getWidth(coverBarSmall1.ordinal());
                nH = renderer.getHeight(coverBarSmall1.ordinal());

                // Tab 0 starts 4*scale below the bottom of bar 1 at its raised position, and each
                // later tab is nH + 4*scale lower.
                Rect newRect = new Rect(state.screenWidth - squareLength,
                        (int) state.raisedScroll + renderer.getHeight(coverBar1.ordinal()) + (4 * scale), squareLength, nH);
                for (i = 0; i < 3; i++) {
                    // A tab is drawn and registered only when its top lies below scrollTarget +
                    // barHeight - nH. At scrollTarget == raisedScroll this holds for all three
                    // tabs, since tab 0's top already exceeds raisedScroll + barHeight.
                    if (newRect.top > state.scrollTarget + renderer.getHeight(coverBar1.ordinal()) - nH) {
                        // The highlighted tab uses the sprite right after the normal one.
                        int offset = (state.getHighlight() == 0x0A + i) ? 1 : 0;
                        renderer.drawSprite(coverBarSmall1.ordinal() + offset, newRect.left, newRect.top, 0.9f);
                        renderer.drawStretchedWidth(coverBarSmallCenter1.ordinal() + offset, newRect.left + renderer.getWidth(coverBarSmall1.ordinal()), newRect.top, nOffset, 0.9f);
                        // The shift moves only the text. It is undone before registering, so the
                        // touch target keeps the unshifted rectangle.
                        newRect.left += scale * 4;
                        text.drawAligned(ProvinciaComoStr.ordinal() + i, null, newRect,
                                TextRenderer.Alignment.Center, TextureAtlas.FontFace.Segoe, TextureAtlas.Color.White.ordinal(), 1, false);
                        newRect.left -= scale * 4;

                        state.addTouchTarget(0x0A + i, newRect);
                    }
                    newRect.top += (nH + (4 * scale));
                }

            }

            int squareLength = 155 * scale;
            int nSegs = 3;
            int nBarW = squareLength - renderer.getWidth(coverBar1.ordinal());
            int nBarH = renderer.getHeight(coverBar1.ordinal());
            int nButPad = 9 * scale;
            // The bars start at panelX, so they slide in with the panel. Their width, 155*scale,
            // matches the distance resetLayout leaves between initialX and the screen's right
            // edge.
            Rect newBottom = new Rect(state.panelX, (int) state.scrollTarget, squareLength, nBarH);
            for (index = 0; index < nSegs; index++) {
                // Only bar 0 follows scrollTarget. Bars 1 and 2 stay fixed below baseScroll, so
                // raising bar 0 opens the gap that holds the tabs.
                newBottom.top = index == 0 ? state.scrollTarget : state.baseScroll + (nButPad + nBarH) * index; //bar spacing
                amount = (state.getHighlight() == index + 1) ? 1 : 0;
                // Each bar has two consecutive sprites, normal then highlighted, hence index*2 +
                // amount. Touch IDs run from 1 to 3.
                renderer.drawSprite(coverBar1.ordinal() + index * 2 + amount, newBottom.left, newBottom.top, 0.9f);
                renderer.drawStretchedWidth(coverBarCenter1.ordinal() + index * 2 + amount, newBottom.left + renderer.getWidth(coverBar1.ordinal()), newBottom.top, nBarW, 0.9f);
                text.drawAligned(IntroductionsStr.ordinal() + index, null, newBottom,
                        TextRenderer.Alignment.Center, TextureAtlas.FontFace.Segoe, TextureAtlas.Color.White.ordinal(), 1, false);

                state.addTouchTarget(0x1 + index, newBottom);
            }

            // popup
            if (popupVisible) {
                state.drawFade();

                // Drops every target registered so far, so only the popup's controls are live. The
                // full-screen region 0x190 is added before the icon targets, and releasing on it
                // closes the popup.
                state.resetTouchCount();
                state.addHitRegion(0x190, 0, 0, state.screenWidth, state.screenHeight);

                // Clamps the popup to the screen width.
                int popupWidth = maxPopupWidth > state.screenWidth ? state.screenWidth : maxPopupWidth;

                int left = (state.screenWidth - popupWidth) / 2;
                int top = (state.screenHeight - popupHeight) / 2;
                Rect sp = new Rect(left, top, popupWidth, popupHeight);

                renderer.drawPanel(sp, popupTopLeft, false, TextureAtlas.BottomStyle.BottomNormal, 1);
                sp.left += padding;
                // At scale 4 only, the content starts a further 14*scale down.
                sp.top += padding + ((scale == 4) ? (scale * 14) : 0);
                sp.width -= padding * 2;
                sp.height -= padding * 2;

                // The share text is laid out into buffer Text1 only while its height is 0.
                // handleInput zeroes it when the popup opens, so layout happens once per opening
                // and drawRun replays it afterwards.
                if (text.textBuffers[Text1.ordinal()].height == 0) {
                    text.drawText(ShareMessageStr.ordinal(), sp, TextureAtlas.FontFace.Segoe, TextureAtlas.Color.White.ordinal(),
                            TextRenderer.Alignment.Left, Text1.ordinal());
                }

                text.drawRun((int) sp.top, 0, sp, Text1.ordinal());

                int nSpace = 6 * scale;
                Rect btnPt = new Rect(0, 0, 0, 0);
                // The icon row sits near the bottom of the inner rectangle, less the same scale-4
                // offset.
                btnPt.top = sp.top + sp.height - nSpace - (18 * scale) - ((scale == 4) ? (scale * 14) : 0);

                btnPt.width = renderer.getWidth(mailIcon.ordinal()) + nSpace * 5;
                btnPt.height = 31 * scale;
                // Four cells and three margins are centred in the inner width. Example: cell width
                // 60 and margin 6 give 258, and an inner width of 300 leaves 21 on each side.
                float nBtnTotalW = btnPt.width * 4 + (3 * margin);
                float nLeft = (sp.width - nBtnTotalW) / 2.0f;
                btnPt.left = sp.left + nLeft;

                for (index = 0; index < 4; index++) {
                    // Each icon is centred in its cell. Cells get IDs 0x28..0x2B, matching the
                    // four share cases in handleInput.
                    amount = ((int) btnPt.width - renderer.getWidth(mailIcon.ordinal() + index)) / 2;
                    int iconY = ((int) btnPt.height - renderer.getHeight(mailIcon.ordinal() + index)) / 2;
                    float posX = btnPt.left + amount;
                    float posY = btnPt.top + iconY;
                    renderer.drawIcon(mailIcon.ordinal() + index, posX, posY);
                    state.addTouchTarget(0x28 + index, btnPt);

                    if (state.getHighlight() == 0x28 + index) {
                        renderer.drawIcon(iconHighlight.ordinal(), btnPt.left + (9 * scale), btnPt.top - (1 * scale));
                    }
                    btnPt.left += btnPt.width + margin;
                }
            }
        }

        // Axis 1 belongs to the shared state. Here only its scrollbar fade is advanced.
        ScrollState scrollState = state.axes[1];
        // scrollbarAlpha of axis 1 decays by 0.03 per frame and keeps requesting redraws until it reaches 0
        // or less. A value of 0.3 lasts 10 frames.
        if (scrollState.scrollbarAlpha > 0) {
            scrollState.scrollbarAlpha -= 0.03f;
            state.needsRedraw = true;
        }


    }

    /**
     * Puts the panel at rest and both scroll positions at their defaults. Example: scale 2,
     * screenHeight 800, menuHeight 100 gives baseScroll 352 and raisedScroll 152.
     */
    void resetLayout() {
        initialX = state.panelX = state.screenWidth - (scale * 155);

        state.baseScroll = state.screenHeight - state.menuHeight - (scale * 174);
        state.scrollTarget = state.baseScroll;
        state.raisedScroll = state.baseScroll - (100 * scale);
        isScrolling = false;
        returning = false;
    }

    /**
     * The order matters. state must be set before unitScale is read, and scale before resetLayout.
     * The axis-0 bounds are pinned after resetLayout because only then is initialX set, which is
     * where the sliding panel rests.
     */
    void initialize(GardenMapScreen state, TextureAtlas renderer, TextRenderer text) {

        this.renderer = renderer;
        this.text = text;
        this.state = state;

        languageNames[English.ordinal()] = "English";
        languageNames[Italian.ordinal()] = "Italian";

        placeNames[0] = "Provincia di Como";
        placeNames[1] = "CCIAA di Como";
        placeNames[2] = "Grandi Giardini";

        scale = state.unitScale;
        gap = 5 * scale;
        margin = 6 * scale;
        padding = 20 * scale;
        maxPopupWidth = 286 * scale;
        popupHeight = 140 * scale;

        resetLayout();

        state.axes[0].lowerBound = state.axes[0].upperBound = initialX;
    }

    /**
     * Press highlights the hit target. Release acts only if it lands on that same target and
     * nothing is sliding, so moving off the target before release cancels the tap.
     */
    void handleInput(TouchEvent pointer) {

        int hitType = 0;
        TouchEvent.Point2 ctr = pointer.current;

        int x = ctr.pointX;
        int y = ctr.pointY;

        if (pointer.down) {
            hitType = state.hitTestIndex(x, y);
            if (hitType != 0) {
                // Returning here means a press never reaches the release branch within the same
                // event.
                state.setHighlight(hitType);
                return;
            }
        }

        if (pointer.released) {

            hitType = state.hitTestIndex(x, y);

            if (!isScrolling && hitType != 0 && hitType == state.getHighlight()) {
                switch (hitType) {
                    case 0x1: {
                        // Aims axis 0 at the other rest position by setting both bounds to the
                        // target and origin to the start. drawCover then steps it while returning
                        // is true.
                        returning = true;
                        ScrollState scroll = state.axes[0];
                        // Toggles the first bar: from rest it heads to raisedScroll, otherwise back
                        // to baseScroll.
                        if (state.scrollTarget == state.baseScroll) {
                            scroll.lowerBound = scroll.upperBound = state.raisedScroll;
                            scroll.origin = state.baseScroll;
                        } else {
                            scroll.upperBound = scroll.lowerBound = state.baseScroll;
                            scroll.origin = state.raisedScroll;
                        }
                    }
                    break;

                    case 0x2: {
                        state.enterState(GardenMapScreen.AppState.GardensListState, GardenMapScreen.Transition.SlideIn);
                        state.pendingExit = true;
                        break;
                    }

                    case 0x3: {
                        // When the map opens, axis 2 starts at -100*scale and axis 3 at 0.
                        state.axes[2].origin = -100 * scale;
                        state.axes[3].origin = 0;
                        state.enterState(GardenMapScreen.AppState.MapState, GardenMapScreen.Transition.SlideIn);
                        state.pendingExit = true;
                        break;
                    }

                    case 0x0A:
                    case 0x0B:
                    case 0x0C: {
                        // IDs 0x0A..0x0C map to introIndex 0..2, and the same index picks the
                        // placeNames entry that is reported with key "Introduction".
                        state.introIndex = hitType - 0x0A;
                        state.enterState(GardenMapScreen.AppState.IntroductionsState, GardenMapScreen.Transition.SlideIn);
                        state.pendingExit = true;
                        state.gardenName = placeNames[state.introIndex];
                        state.flurryKey = "Introduction";
                        state.pendingLog = openedIntroduction;
                    }
                    break;

                    // 0x14 falls through to 0x15, so flag 0 sets language 0 and flag 1 sets
                    // language 1.
                    case 0x14: {
                    }
                    case 0x15: {
                        state.prefs.language = hitType - 0x14;
                        // Strings are reloaded and prefs saved before the name is logged.
                        // gardenName carries the language name for the log event.
                        text.load(state.prefs.language);
                        state.savePrefs();
                        state.gardenName = languageNames[state.prefs.language];
                        state.flurryKey = "Language";
                        state.pendingLog = languageChanged;
                    }
                    break;

                    case 0x1E: {
                        popupVisible = true;
                        // Starts the backdrop fade. Zeroing the buffer height forces the share
                        // text to be laid out again on the next frame.
                        state.fadeAlpha = 0.07f;
                        text.textBuffers[Text1.ordinal()].height = 0;
                    }
                    break;

                    case 0x1F: {
                        state.enterState(GardenMapScreen.AppState.CreditsState, GardenMapScreen.Transition.SlideIn);
                        state.pendingExit = true;
                        break;
                    }

                    case 0x20:
                        // These cases only record a pending action; the shared state carries it
                        // out.
                        state.pendingAction = facebookPage;
                        break;

                    case 0x28:
                        state.pendingAction = mailShare;
                        break;

                    case 0x29:
                        state.pendingAction = facebookShare;
                        break;
                    case 0x2A:
                        state.pendingAction = twitterShare;
                        break;
                    case 0x2B:
                        state.pendingAction = reviewShare;
                        break;

                    case 0x190:
                        popupVisible = false;
                        break;
                }
            }
            // Cleared on every release, whether or not a target fired.
            state.setHighlight(0);
        }
    }
}
