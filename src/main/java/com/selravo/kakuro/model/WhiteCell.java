/*
 * Models a fillable cell at grid position x,y whose entries are kept as digit strings in vals. A
 * list of exactly one entry is treated as the cell's value by intValue, isSameVal and
 * haveSameValue. manage toggles a digit in or out, apply replaces the list with a given one, and
 * copyVals takes a snapshot, which is what Action uses to restore an earlier state. valsAsArray,
 * vals and intValue parse the strings, so vals must hold integer text only, and vals() further
 * needs digits 1 to 9. rect and both flags are transient and are not saved.
 */
package com.selravo.kakuro.model;

import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * Model Class
 */
public class WhiteCell implements Serializable {

    public int x, y;
    public ArrayList<String> vals;
    public transient RectF rect;
    public transient boolean hasRepeated;
    public transient boolean hasConstraint;

    public WhiteCell() {

    }

    public WhiteCell(int x, int y, RectF rect) {
        this.vals = new ArrayList<String>();
        this.x = x;
        this.y = y;
        this.rect = rect;
    }

    /**
     * Builds an identity string, e.g. "3;5" for x=3 and y=5, usable as a map key.
     */
    public String key() {
        return x + ";" + y;
    }

    public void raz() {
        vals.clear();
    }

    public ArrayList<String> copyVals() {
        ArrayList<String> copyVals = new ArrayList<String>();
        if(vals!=null && !vals.isEmpty()) {
            for(String v :  vals) {
                copyVals.add(v);
            }
        }
        return copyVals;
    }

    public void apply(ArrayList<String> v) {
        if(v!=null) {
            raz();
            for(String s : v) {
                vals.add(s);
            }
        }
    }

    /**
     * Toggles a digit: with vals ["2"], manage(2) empties the list and manage(5) makes it
     * ["2","5"].
     */
    public Action manage(int v) {
        Action action = null;
        String str = v+"";
        if(vals.contains(str)) {
            vals.remove(str);
        } else {
            vals.add(str);
        }
        return action;
    }

    public boolean isIn(float x, float y) {
        return rect.contains(x, y);
    }

    public int[] valsAsArray() {
        int[] array = new int[this.vals.size()];

        for(int i =0; i<vals.size(); i++ ) {
            array[i] = Integer.parseInt(vals.get(i));
        }

        return array;
    }

    /**
     * Maps digit d to index d-1, so ["3","9"] sets b[2] and b[8]; a value outside 1 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean[] vals() {
        boolean[] b = new boolean[9];

        for(String val :  vals) {
            b[Integer.parseInt(val)-1] = true;
        }

        return b;
    }

    public String simpleVal() {
        return vals.size()==0 ? "" : ""+vals.get(0);
    }

    public boolean isSameVal(String val) {
        if(val!=null && !"".equals(val) && vals.size()==1) {
            if(val.equals(vals.get(0))) {
                return true;
            }
        }
        return false;
    }

    /**
     * -1 is intValue's marker for an empty or multi-entry cell, so two such cells never count as
     * equal.
     */
    public static boolean haveSameValue(WhiteCell w1, WhiteCell w2) {
        boolean haveSameValue = false;
        if(w1!=null && w2!=null) {
            int v1 = w1.intValue();
            int v2 = w2.intValue();
            if(v1!=-1 && v1 == v2) {
                haveSameValue = true;
            }
        }
        return haveSameValue;
    }

    public int intValue() {
        return vals.size()==1 ? Integer.parseInt(vals.get(0)) : -1;
    }
}
