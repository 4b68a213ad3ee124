/*
 * Routes touches for a zoomable picture view and draws that view over a dimmed copy of the back
 * buffer, with GardenMapScreen holding shared state and TextureAtlas drawing. attach must run
 * first, because every other method reads the model. A press on element 1501 sets the targets of
 * axes 2 and 3. Drags past the threshold animate those axes. A release flings each pressed axis
 * and clears the highlight.
 */
package app.garden;

public class InputHandler
{
private GardenMapScreen  model;             /* Page layout measurements */
private TextureAtlas renderer;
int scrollTarget;       /* target scroll position */
int scrollOffset;       /* position of the scroll within the bounds of the page */
int scrollLimit;

void saveScroll()
{
	// Writes the limit and offset back into the model's content height and top inset.
	model.contentHeight = scrollLimit;
	model.topInset = scrollOffset;
}
void resetScroll()
{
    scrollOffset = 0;
    // The target and the limit both start at the screen height.
    scrollTarget = scrollLimit = model.screenHeight;
}
void attach(GardenMapScreen model, TextureAtlas renderer)
{
    this.model = model;
    this.renderer = renderer;
    resetScroll();
}
void drawZoomPicture()
{
	// Axes 2 and 3 are stepped before drawing, so the picture and scrollbars use this frame's
	// origins.
	model.stepAxis(2);
	model.stepAxis(3);
	model.resetTouchCount();
	renderer.drawFlipped(GfxId.backBuffer.ordinal(), 0.0f, 0.0f, 1.0f);
	renderer.drawBox(GfxId.blackBlock.ordinal(), 0.0f, 0.0f, model.screenWidth, model.screenHeight, 0.7f);
	model.drawPicture(
	model.axes[2].origin,
	model.axes[3].origin,
	model.currentZoom,false);
	Rect clip=new Rect(0, 0,model.screenWidth, model.screenHeight - model.menuHeight);
	model.drawScrollbar(2, (int) model.currentZoom, clip, GfxId.scrollBarLeftH2);
	model.drawScrollbar(3, (int)model.pictureHeight,clip, GfxId.scrollBarLeftV2);
}
void handleTouch(TouchEvent event)
{
	int x = event.current.pointX;
	int y = event.current.pointY;
	ScrollState hScroll, vScroll;
	if (event.down)
	{
		int buttonId = model.hitTestIndex(x, y);
		if (buttonId != 0)
		{
			model.setHighlight(buttonId);
			if (buttonId == 1501)
			{
				model.setAxisTarget(2, x);
				model.setAxisTarget(3, y);
			}
			return;
		}
	}
	if (event.dragged && model.getHighlight() == 1501)
	{
		hScroll = model.axes[2];
		vScroll = model.axes[3];
		// Move the picture once an axis is held or the pointer
		// leaves the area around the drag start.
		if (hScroll.pressed || vScroll.pressed ||
			Math.abs(x-hScroll.dragOffset-hScroll.origin) > model.dragThreshold ||
			Math.abs(y-vScroll.dragOffset-vScroll.origin) > model.dragThreshold)
		{
			model.animateAxis(2, x);
			model.animateAxis(3, y);
		}
	}
	else if (event.released)
	{
		if (model.axes[2].pressed)
			model.onFling(2, event);
		if (model.axes[3].pressed)
			model.onFling(3, event);
		// Perform hit testing to see if should execute the command.
		int buttonId = model.hitTestIndex(x, y);
		// The command runs only when the release hits the same element as the press, and element 1
		// goes back.
		if (buttonId != 0 && buttonId == model.getHighlight())
		{
			if (buttonId == 1) model.onBackPressed();
		}
		model.setHighlight(0);
	}
}
}
