/*
 * An on-screen key with its value, a selection flag and bounds for touch hit-testing; the value
 * ERASER (10) marks the eraser key rather than a digit.
 */
package com.selravo.kakuro.model;

import android.graphics.RectF;

/*
 * Model Class
 */
public class Key {

    public static final int ERASER = 10;

    public boolean selected;
    public int val;
    public RectF rect;

    public Key(int val, RectF rect) {
        this.val = val;
        this.rect = rect;
    }

    public boolean isIn(float x, float y) {
        return rect.contains(x, y);
    }

    public boolean isEraser() {
        return val == ERASER;
    }
}
