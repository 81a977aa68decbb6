/*
 * Plain holder for four integer clip amounts (left, right, top and end), each starting at zero and
 * stored exactly as given, with no range or sign checks, so a caller can set negative values.
 */
package com.samsung.player.element.prop;

public class ElementClipParams {
    private int clipLeft = 0;
    private int clipRight = 0;
    private int clipTop = 0;
    private int clipEnd = 0;

    public int getClipLeft() {
        return clipLeft;
    }

    public void setClipLeft(int clipLeft) {
        this.clipLeft = clipLeft;
    }

    public int getClipRight() {
        return clipRight;
    }

    public void setClipRight(int clipRight) {
        this.clipRight = clipRight;
    }

    public int getClipTop() {
        return clipTop;
    }

    public void setClipTop(int clipTop) {
        this.clipTop = clipTop;
    }

    public int getClipEnd() {
        return clipEnd;
    }

    public void setClipEnd(int clipEnd) {
        this.clipEnd = clipEnd;
    }

}
