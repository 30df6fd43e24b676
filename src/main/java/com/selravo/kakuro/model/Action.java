/*
 * Pairs a grid position with a list of cell values; cancel copies that list back onto the
 * GridView's white cell at that position, skipping null inputs.
 */
package com.selravo.kakuro.model;

import com.selravo.kakuro.views.GridView;

import java.util.ArrayList;

public class Action {

    private int x, y;
    private ArrayList<String> vals;

    public Action(int x, int y, ArrayList<String> vals) {
        this.x = x;
        this.y = y;
        this.vals = vals;
    }

    public static void cancel(Action action, GridView grid) {
        if(action!=null && grid!=null) {
            WhiteCell wCell = grid.getWhiteCellAt(action.x, action.y);
            if(wCell!=null) {
                wCell.apply(action.vals);
            }
        }
    }

}
