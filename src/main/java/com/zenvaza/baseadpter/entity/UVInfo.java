/*
 * Serializable holder for one UV reading from the band. Every member is a plain getter or setter
 * with no checks, so any int is stored as given.
 */
package com.zenvaza.baseadpter.entity;

import java.io.Serializable;

/**
 * One UV reading: the level, the four raw sensor bytes (A and B, high and low) and its time in
 * seconds.
 */
public class UVInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized readings readable for as long as the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private int time;
    private int level;
    private int ah;
    private int al;
    private int bh;
    private int bl;
    /**
     * Read through isIsisUpload and written through setIsisUpload; false until set.
     */
    private boolean isisUpload;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getAh() {
        return ah;
    }

    public void setAh(int ah) {
        this.ah = ah;
    }

    public int getAl() {
        return al;
    }

    public void setAl(int al) {
        this.al = al;
    }

    public int getBh() {
        return bh;
    }

    public void setBh(int bh) {
        this.bh = bh;
    }

    public int getBl() {
        return bl;
    }

    public void setBl(int bl) {
        this.bl = bl;
    }

    public boolean isIsisUpload() {
        return isisUpload;
    }

    public void setIsisUpload(boolean isisUpload) {
        this.isisUpload = isisUpload;
    }
}
