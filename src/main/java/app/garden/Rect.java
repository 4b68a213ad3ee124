/*
 * A float rectangle given by its top-left corner, width and height; copyFrom overwrites all four
 * fields.
 */
package app.garden;

public class Rect {
	float left, top, width, height;

	Rect(float left, float top, float width, float height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	void copyFrom(Rect other) {
		left = other.left;
		top = other.top;
		width = other.width;
		height = other.height;
	}
}
