/*
 * Fixed at construction; the constructor stores both values as given, without rejecting zero or
 * negative ones.
 */
package com.cybezo.image;

/**
 * A width and height in pixels.
 */
public class ImageSize {
    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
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
