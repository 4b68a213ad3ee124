package app.garden;

/** One scroll axis of GardenMapScreen.axes. */
public class ScrollState {
	float origin; /* position */
	float lowerBound;
	float upperBound;
	float scrollbarAlpha;
	float velocity;
	float dragOffset; /* pointer position less origin when grabbed */
	boolean pressed;
	boolean hasPrevious; /* a previous picture exists */
	boolean hasNext; /* a next picture exists */
	boolean rescalePending; /* keep the position when the bounds change */
}
