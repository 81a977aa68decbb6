package com.samsung.player.element.prop;

/**
 * Position and size of an element in pixels. Each is 0 by default and is stored without range
 * checks.
 */
public class ElementLayoutParams {
    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;

    public ElementLayoutParams() {
    }

    public ElementLayoutParams(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

}
