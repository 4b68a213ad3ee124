package app.garden;

public class TouchEvent
{
	public class Point2
	{
		int pointX;
		int pointY;
	}

	Point2 current = new Point2(); /* the current location of the cursor */
    Point2 previous = new Point2();
    Point2 origin = new Point2(); /* the location before the latest move */
    Point2 peak = new Point2();
    float lastMoveTime;
    float releaseDelay;
    boolean dragged; /* the pointer has been dragged */
    boolean released; /* end of current drag event */
    boolean down; /* the pointer went down */

	/**
	 * Offset from the location before the latest move.
	 */
	int deltaX() { return current.pointX - origin.pointX; }
	int deltaY() { return current.pointY - origin.pointY; }
}
