/*
 * Models an image handle placed on screen. It decodes a bitmap resource once, remembers a starting
 * and a current position, and caches half the image size. Both positions begin as separate copies
 * of the caller's Point, so later edits to that Point do not move the handle. The only public way
 * to change the current position is moveTo, which changes x alone and leaves y at its starting
 * value.
 */
package zalnebex.com.actor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.Serializable;

public class Scrubber implements Serializable {
	private static final long serialVersionUID = 1L;

	private Point initialPosition;
	private Point currentPosition;
	private final int halfWidth;
	private final int halfHeight;
	private final Bitmap image;
	int id;

	public Scrubber(Context context, Point startingPosition, int imageResourceId, int id) {
		image = BitmapFactory.decodeResource(context.getResources(),imageResourceId);
		initialPosition = new Point(startingPosition.x, startingPosition.y);
		currentPosition = new Point(startingPosition.x, startingPosition.y);
		// Integer division rounds down, so a 41-pixel-wide image gives halfWidth 20.
		halfWidth = image.getWidth() / 2;
		halfHeight = image.getHeight() / 2;
		this.id = id;

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the stored Point itself, so a caller editing it changes the initial position.
	 */
	public Point getInitialPosition() {
		return initialPosition;
	}

	public int getInitialLeft() {
		return initialPosition.x;
	}

	public int getInitialTop() {
		return initialPosition.y;
	}

	/**
	 * Copies the coordinates instead of keeping p, so later edits to p have no effect.
	 */
	public void setInitialPosition(Point p) {
		initialPosition.x = p.x;
		initialPosition.y = p.y;
	}

	public int getTop() {
		return currentPosition.y;
	}

	private void setTop(int value) {
		currentPosition.y = value;
	}

	public int getLeft() {
		return currentPosition.x;
	}

	private void setLeft(int value) {
		currentPosition.x = value;
	}

	public Bitmap getImage() {
		return this.image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHalfImageWidth() {
		return this.halfWidth;
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int getHalfImageHeight() {
		return this.halfHeight;
	}

	public void moveTo(int x) {
		setLeft(x);
	}

}
