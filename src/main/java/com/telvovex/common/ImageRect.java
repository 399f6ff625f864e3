/*
 * An immutable pair of width and height, set once in the constructor.
 */
package com.telvovex.common;

public class ImageRect {
	private int width;
	private int height;

	public ImageRect(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
