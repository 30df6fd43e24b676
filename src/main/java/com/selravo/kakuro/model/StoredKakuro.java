/*
 * Bundles a Kakuro with its white and black cell lists, a start time, a move count and a date, so
 * a game can be stored with Java serialization and read back. The constructor keeps the given list
 * references as they are, and every field except lastModified is fixed once built. lastModified is
 * set separately and stays 0 until setLastModified is called.
 */
package com.selravo.kakuro.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/*
 * A class which is a wrapper class of Kakuro. It provides more information
 * about the Kakuro like the moves count, init time or a date.
 */
public class StoredKakuro implements Serializable {

    /**
     * Fixed stream version id; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -1188871968704690860L;

    private Kakuro kakuro;
    private ArrayList<WhiteCell> whiteCells;
    private ArrayList<BlackCell> blackCells;
    private Date date;

    private long lastModified;
    private long initTime;
    private int moves;

    public StoredKakuro(Kakuro kakuro, ArrayList<WhiteCell> whiteCells, ArrayList<BlackCell> blackCells, long initTime,
                        int moves, Date date) {
        this.kakuro = kakuro;
        this.initTime = initTime;
        this.moves = moves;
        this.date = date;
        this.blackCells = blackCells;
        this.whiteCells = whiteCells;
    }

    public Kakuro getKakuro() {
        return kakuro;
    }

    public ArrayList<WhiteCell> getWhiteCells() {
        return whiteCells;
    }

    public ArrayList<BlackCell> getBlackCells() {
        return blackCells;
    }

    public long getInitTime() {
        return initTime;
    }

    public Date getDate() {
        return date;
    }

    public int getMoves() {
        return moves;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * Wraps the stored milliseconds; before any setLastModified call this yields the epoch, since
     * the field is still 0.
     */
    public Date getLastModifiedDate() {
        return new Date(getLastModified());
    }
}
