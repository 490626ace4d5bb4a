/*
 * Holds path points and their integer type lists for serialization, with every list field starting
 * as an empty ArrayList so getters return a non-null list until a setter passes null. Setters swap
 * in the caller's list reference, and getters hand back the same mutable list, so callers that add
 * to a returned list change this bean. hisPackCount and hisPackMax are plain ints starting at 0.
 */
package com.zalrerix.map.view.map.bean;

import android.graphics.Point;

import java.io.Serializable;
import java.util.ArrayList;

public class PathBean implements Serializable {
    private ArrayList<Point> pointArrayList = new ArrayList<>();
    private ArrayList<Integer> pointTypeList = new ArrayList<>();
    /**
     * historyPathList and curPathList are protected, so subclasses and classes in this package can
     * use them directly, bypassing the setters.
     */
    protected ArrayList<Point> historyPathList = new ArrayList<>();
    protected ArrayList<Point> curPathList = new ArrayList<>();
    private ArrayList<Integer> curPointTypeList = new ArrayList<>();
    private int hisPackCount;
    private int hisPackMax;
    public ArrayList<Point> getPointArrayList() {
        return pointArrayList;
    }

    public void setPointArrayList(ArrayList<Point> pointArrayList) {
        this.pointArrayList = pointArrayList;
    }

    public ArrayList<Integer> getPointTypeList() {
        return pointTypeList;
    }

    public void setPointTypeList(ArrayList<Integer> pointTypeList) {
        this.pointTypeList = pointTypeList;
    }

    public ArrayList<Point> getHistoryPathList() {
        return historyPathList;
    }

    public void setHistoryPathList(ArrayList<Point> historyPathList) {
        this.historyPathList = historyPathList;
    }

    public ArrayList<Point> getCurPathList() {
        return curPathList;
    }

    public void setCurPathList(ArrayList<Point> curPathList) {
        this.curPathList = curPathList;
    }

    public ArrayList<Integer> getCurPointTypeList() {
        return curPointTypeList;
    }

    public void setCurPointTypeList(ArrayList<Integer> curPointTypeList) {
        this.curPointTypeList = curPointTypeList;
    }

    public int getHisPackCount() {
        return hisPackCount;
    }

    public void setHisPackCount(int hisPackCount) {
        this.hisPackCount = hisPackCount;
    }

    public int getHisPackMax() {
        return hisPackMax;
    }

    public void setHisPackMax(int hisPackMax) {
        this.hisPackMax = hisPackMax;
    }
}
