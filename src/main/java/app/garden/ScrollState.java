package app.garden;

/** One scroll axis of GardenMapScreen.axes. */
public class ScrollState {
	float origin; /* position */
	float posX; /* lower bound */
	float posY; /* upper bound */
	float sizeX; /* scrollbar opacity */
	float sizeY; /* velocity */
	float dragOffset; /* pointer position less origin when grabbed */
	boolean pressed;
	boolean visible; /* a previous picture exists */
	boolean dragging; /* a next picture exists */
	boolean rescalePending; /* keep the position when the bounds change */
}
