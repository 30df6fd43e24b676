/*
 * Holds a black cell's grid coordinates, its screen bounds and two display strings; only x and y
 * are serialized, so rect and both strings are null after deserialization.
 */
package com.selravo.kakuro.model;

import android.graphics.RectF;

import java.io.Serializable;

/*
 * Model Class
 */
public class BlackCell implements Serializable {

    public int x, y;
    public transient String dynamicValueH;
    public transient String dynamicValueV;
    public transient RectF rect;

    public BlackCell() {
        super();
        this.dynamicValueH =  "";
        this.dynamicValueV =  "";
    }

    /**
     * Leaves dynamicValueH and dynamicValueV null; only the no-argument constructor sets them to
     * empty strings.
     */
    public BlackCell(int x, int y, RectF rect) {
        this.x = x;
        this.y = y;
        this.rect = rect;
    }

    public boolean isIn(float x, float y) {
        return rect.contains(x, y);
    }
}
