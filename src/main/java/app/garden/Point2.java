package app.garden;

/** A sprite's anchor in art pixels, read from the garden data. */
public class Point2 {
	int horizontal;
	int vertical;
}
