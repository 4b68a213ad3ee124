/*
 * Draws a scrollable credits page and routes its touches. bind must run first to set the
 * collaborators and the unit-based spacing; drawDisclaimer then lays the disclaimer text into text
 * buffer Text1 and computes contentHeight, both of which drawPage reads. drawPage stacks labels,
 * logos, link strings and the disclaimer downward from a scroll-offset baseline and registers a
 * numbered touch target for each link, then paints the header and footer over the content. onTouch
 * hit-tests those targets, scrolls on vertical drags and, on a release over the same target that
 * was pressed, stores a pending action on the screen.
 */
package app.garden;

public class BrochureView {
    void drawPage() {
        // drawPage adds its targets on every call, so the count is reset before any are added.
        state.resetTouchCount();
        painter.drawBox((int)GfxId.whiteBlock.ordinal(), 0.0f, 0.0f, (float)state.screenWidth, (float)state.screenHeight, 1.0f);
        // Target 501 covers the scroll area below the header; onTouch treats a press on it as the
        // start of a scroll.
        Rect rseg = new Rect(0, state.menuY, state.screenWidth, state.screenHeight - state.menuY - bottomInset);
        state.addTouchTarget(501, rseg);
        state.stepAxis(1);
        // The content baseline starts at the header's bottom edge shifted by axis 1's origin, so
        // scrolling moves every item below it together.
        int baseY = state.menuY + (int)state.axes[1].origin;
        textRenderer.drawStringIndex(StringId.AninitiativebyStr.ordinal(), (float)textX, (float)baseY,
            TextureAtlas.FontFace.SegoeItalic, TextureAtlas.Color.Black.ordinal(), 1.0f, false);
        baseY += painter.fontMetrics.descent;
        painter.drawIcon((int)GfxId.CCIAALogo.ordinal(), 0.0f, baseY);
        baseY += painter.getHeight((int)GfxId.CCIAALogo.ordinal());
        int w1 = painter.getWidth((int)GfxId.ProvComoLogo.ordinal()) + painter.getWidth((int)GfxId.ProvLeccoLogo.ordinal());
        int w2 = painter.getWidth((int)GfxId.ProvComoLogo.ordinal());
        int w3 = painter.getWidth((int)GfxId.ProvLeccoLogo.ordinal());
        // Shrink both logos proportionally when they don't fit side by side
        if (w1 > state.screenWidth) {
            // For example, logos 300 and 300 wide on a 480-pixel screen give ratio 0.8 and draw at
            // 240 each, with the second starting at x = 240.
            float ratio = (float)state.screenWidth / (float)w1;
            w2 = (int)((float)w2 * ratio);
            w3 = (int)((float)w3 * ratio);
        }
        painter.drawScaled((int)GfxId.ProvComoLogo.ordinal(), 0.0f, (float)baseY, (float)w2, 1.0f);
        painter.drawScaled((int)GfxId.ProvLeccoLogo.ordinal(), (float)w2, (float)baseY, (float)w3, 1.0f);
        baseY += painter.getHeight((int)GfxId.ProvComoLogo.ordinal());
        textRenderer.drawStringIndex(StringId.CCIAAComoURLStr.ordinal(), (float)textX, (float)baseY,
            TextureAtlas.FontFace.Segoe, TextureAtlas.Color.Black.ordinal(), 1.0f, false);
        // Each link rect is as wide as its string and one descent plus 4 units tall; its number is
        // matched in onTouch's release switch.
        Rect link = new Rect(textX, baseY, textRenderer.measureString(StringId.CCIAAComoURLStr.ordinal(), TextureAtlas.FontFace.Segoe),
            painter.fontMetrics.descent + 4 * unit);
        state.addTouchTarget(20, link);
        drawBorder(link);
        if (state.getHighlight() == 20) drawBlackRect(link);
        baseY += painter.fontMetrics.descent + 4 * unit;
        textRenderer.drawStringIndex(StringId.ProvinciaComoURLStr.ordinal(), (float)textX, (float)baseY,
            TextureAtlas.FontFace.Segoe, TextureAtlas.Color.Black.ordinal(), 1.0f, false);
        Rect link2 = new Rect(textX, baseY, textRenderer.measureString(StringId.ProvinciaComoURLStr.ordinal(), TextureAtlas.FontFace.Segoe),
            painter.fontMetrics.descent + 4 * unit);
        state.addTouchTarget(21, link2);
        drawBorder(link2);
        if (state.getHighlight() == 21) drawBlackRect(link2);
        baseY += painter.fontMetrics.descent * 2;
        textRenderer.drawStringIndex(StringId.OriginaltextbyStr.ordinal(), (float)textX, (float)baseY,
            TextureAtlas.FontFace.SegoeItalic, TextureAtlas.Color.Black.ordinal(), 1.0f, false);
        baseY += painter.fontMetrics.descent + 4 * unit;
        painter.drawIcon((int)GfxId.GrandiGiardiniLogo.ordinal(), 0.0f, (float)baseY);
        baseY += painter.getHeight((int)GfxId.GrandiGiardiniLogo.ordinal());
        textRenderer.drawStringIndex(StringId.GrandiGiardiniURLStr.ordinal(), (float)textX, (float)baseY,
            TextureAtlas.FontFace.Segoe, TextureAtlas.Color.Black.ordinal(), 1.0f, false);
        Rect link3 = new Rect(textX, baseY, textRenderer.measureString(StringId.GrandiGiardiniURLStr.ordinal(), TextureAtlas.FontFace.Segoe),
            painter.fontMetrics.descent + 4 * unit);
        state.addTouchTarget(23, link3);
        drawBorder(link3);
        if (state.getHighlight() == 23) drawBlackRect(link3);
        baseY += painter.fontMetrics.descent * 2;
        Rect para = new Rect(margin, baseY, state.screenWidth - margin * 2, state.screenHeight - baseY);
        // The disclaimer laid out by drawDisclaimer is drawn from Text1 here, and that buffer's
        // height advances the baseline past it.
        textRenderer.drawRun((int)para.top, 0, para, TextRenderer.TextBufferId.Text1.ordinal());
        baseY += textRenderer.textBuffers[TextRenderer.TextBufferId.Text1.ordinal()].height + painter.fontMetrics.descent;
        textRenderer.drawStringIndex(StringId.ContactEmailStr.ordinal(), (float)textX, (float)baseY,
            TextureAtlas.FontFace.Segoe, TextureAtlas.Color.Black.ordinal(), 1.0f, false);
        Rect link4 = new Rect(textX, baseY, textRenderer.measureString(StringId.ContactEmailStr.ordinal(), TextureAtlas.FontFace.Segoe),
            painter.fontMetrics.descent + 4 * unit);
        state.addTouchTarget(24, link4);
        drawBorder(link4);
        if (state.getHighlight() == 24) drawBlackRect(link4);
        // The header is painted after the content so scrolled items slide under it; its target
        // uses index 0, which onTouch treats as no hit.
        painter.drawBox((int)GfxId.menuHeader.ordinal(), 0.0f, 0.0f, (float)state.screenWidth, (float)state.menuY, 0.9f);
        Rect hdr = new Rect(0, 0, state.screenWidth, state.menuY);
        state.addTouchTarget(0, hdr);
        state.drawBackButton(0);
        // The title is centred in a band as tall as the header graphic, aligned to the header's
        // bottom edge.
        hdr.top = state.menuY - painter.getHeight((int)GfxId.menuHeader.ordinal());
        hdr.height = painter.getHeight((int)GfxId.menuHeader.ordinal());
        textRenderer.drawAligned(StringId.CreditsStr.ordinal(), null, hdr, TextRenderer.Alignment.Center,
            TextureAtlas.FontFace.Segoe, TextureAtlas.Color.White.ordinal(), 1.0f, false);
        // The paragraph rect is reused as the footer area
        para.left = gap;
        para.height = bottomInset;
        // The footer sits bottomInset above the bottom menu strip of height menuHeight.
        para.top = (float)(state.screenHeight - state.menuHeight - bottomInset);
        para.width = (float)(state.screenWidth - gap * 3);
        painter.drawStretchedWidth((int)GfxId.whiteBlend.ordinal(), 0.0f, para.top - painter.getHeight((int)GfxId.whiteBlend.ordinal()),
            (float)state.screenWidth, 1.0f);
        state.drawScrollbar(1, contentHeight, rseg, GfxId.scrollBarLeftV2);
        // This white block hides content behind the footer and the menu strip below it.
        painter.drawBox((int)GfxId.whiteBlock.ordinal(), 0.0f, para.top, (float)state.screenWidth, para.height + state.menuHeight, 1.0f);
        para.top += state.menuHeight / 2;
        textRenderer.drawAligned(StringId.VersionStr.ordinal(), null, para, TextRenderer.Alignment.Left,
            TextureAtlas.FontFace.Segoe, TextureAtlas.Color.Black.ordinal(), 1.0f, false);
        // The designer credit is drawn only when its width is under half the screen, e.g. under
        // 240 pixels on a 480-wide screen.
        if (textRenderer.measureString(StringId.DesignedByStr.ordinal(), TextureAtlas.FontFace.Segoe) < state.screenWidth / 2)
            textRenderer.drawAligned(StringId.DesignedByStr.ordinal(), null, para, TextRenderer.Alignment.Right,
                TextureAtlas.FontFace.Segoe, TextureAtlas.Color.Black.ordinal(), 1.0f, false);
        // The whole footer rect, not just its text, is target 31.
        state.addTouchTarget(31, para);
        if (state.getHighlight() == 31) drawBlackRect(para);
    }

    /**
     * Translucent (0.4) highlight over a link rect, widened by two leadings like the underline in
     * drawBorder.
     */
    void drawBlackRect(Rect r) {
        painter.drawBox((int)GfxId.blackBlock.ordinal(), r.left, r.top,
            r.width + 2f * painter.fontMetrics.leading, r.height, 0.4f);
    }

    /**
     * Must run before any draw or touch call. With unitScale 2, text starts at x = 20, margin is
     * 12 and gap is 8; bottomInset is one descent plus the gap.
     */
    void bind(GardenMapScreen screen, TextureAtlas p, TextRenderer tr) {
        painter = p;
        textRenderer = tr;
        state = screen;
        unit = screen.unitScale;
        textX = unit * 10;
        margin = unit * 6;
        gap = unit * 4;
        bottomInset = painter.fontMetrics.descent + gap;
    }

    void drawDisclaimer() {
        Rect r = new Rect(margin, 0, state.screenWidth - margin * 2, state.screenHeight);
        textRenderer.drawText(StringId.DisclaimerStr.ordinal(), r, TextureAtlas.FontFace.SegoeItalic,
            TextureAtlas.Color.Black.ordinal(), TextRenderer.Alignment.Justify, TextRenderer.TextBufferId.Text1.ordinal());
        int textH = textRenderer.textBuffers[TextRenderer.TextBufferId.Text1.ordinal()].height;
        // The scroll extent adds nine descents, the three logo heights, four units and one ascent
        // to the laid-out text height; drawPage hands this same value to the scrollbar.
        contentHeight = (painter.fontMetrics.descent * 9
                         + painter.getHeight((int)GfxId.CCIAALogo.ordinal())
                         + painter.getHeight((int)GfxId.ProvComoLogo.ordinal())
                         + painter.getHeight((int)GfxId.GrandiGiardiniLogo.ordinal())
                         + 4 * unit
                         + painter.fontMetrics.ascent) + textH;
        // Axis 1 is set up for that extent inside the viewport between header and footer: the
        // screen height less menuY, the menu strip and bottomInset.
        state.centerAxis(1, contentHeight, (state.screenHeight - state.menuHeight - state.menuY - bottomInset), true);
    }

    /**
     * Draws a 1-unit-high underline one descent below the rect's top, extended by two leadings.
     */
    void drawBorder(Rect r) {
        painter.drawBox((int)GfxId.blackBlock.ordinal(), r.left, r.top + painter.fontMetrics.descent,
            r.width + 2f * painter.fontMetrics.leading, 1 * unit, 1.0f);
    }

    void onTouch(TouchEvent event) {
        TouchEvent.Point2 point = event.current;
        int x = point.pointX;
        int y = point.pointY;
        if (event.down) {
            int idx = state.hitTestIndex(x, y);
            // Index 0 counts as no hit, so such a press falls through to the drag and release
            // checks.
            if (idx != 0) {
                state.setHighlight(idx);
                // A press on any other target sets the axis target only below the header, while a
                // press on scroll area 501 always does.
                if (idx != 501) {
                    if (y > state.menuY) state.setAxisTarget(1, y);
                    return;
                }
                state.setAxisTarget(1, y);
                return;
            }
        }
        if (event.dragged && y > state.menuY) {
            // Only start scrolling once the drag moved far enough
            if (!state.axes[1].pressed && !(Math.abs(y - state.axes[1].dragOffset - state.axes[1].origin) > state.dragThreshold)) return;
            // Reached when axis 1 is already pressed or the finger has moved more than
            // dragThreshold from origin plus dragOffset; clearing the highlight keeps the release
            // from triggering the target the drag started on.
            state.animateAxis(1, y);
            state.setHighlight(0);
            return;
        }
        if (event.released) {
            // A release that ends a drag hands the gesture to onFling before the target handling.
            if (state.axes[1].pressed) state.onFling(1, event);
            int idx2 = state.hitTestIndex(x, y);
            // An action fires only when the release lands on the same nonzero target that the
            // press highlighted; it is stored in pendingAction rather than performed here.
            if (idx2 != 0 && idx2 == state.getHighlight()) switch (idx2) {
                case 1:  state.onBackPressed(); break;
                case 20: state.pendingAction = GardenMapScreen.ButtonAction.cciaaPage; break;
                case 21: state.pendingAction = GardenMapScreen.ButtonAction.provinciaComoPage; break;
                case 22: state.pendingAction = GardenMapScreen.ButtonAction.provinciaLeccoPage; break;
                case 23: state.pendingAction = GardenMapScreen.ButtonAction.grandigiardiniPage; break;
                case 24: state.pendingAction = GardenMapScreen.ButtonAction.contactEmail; break;
                case 31: state.pendingAction = GardenMapScreen.ButtonAction.blogPage; break;
            }
            // The highlight is cleared on every release, matched or not.
            state.setHighlight(0);
        }
    }
    private TextureAtlas painter;
    private TextRenderer textRenderer;
    private GardenMapScreen state;
    int unit;
    int textX;
    int margin;
    int gap;
    int bottomInset;
    /**
     * Set by drawDisclaimer and read by drawPage for the scrollbar.
     */
    int contentHeight;
}
