/*
 * Mutable holder for one decoded path packet: a list of Points plus integer header fields. Nothing
 * here parses or checks values. packIndex, packMax, dataLen and the start and pose fields are
 * stored exactly as set. pointArrayList and pathBean start as fresh objects, so their getters
 * return non-null until a setter passes null. Setters store the given list or bean by reference,
 * so later changes made by the caller show through here.
 */
package com.zalrerix.map.view.map.bean;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * 解析后的路径包：点、点类型和包头信息。type 1 为实时路径，2 为历史路径。
 */
public class SweepPath {
    private int type;
    /**
     * Starts as an empty list, so code can add points without a null check.
     */
    private ArrayList<Point> pointArrayList = new ArrayList<>();
    private PathBean pathBean = new PathBean();
    private int mowTaskCnt;
    /**
     * No check relates packIndex to packMax; any ordering or completeness rule is left to the code
     * that fills them.
     */
    private int packIndex;
    private int packMax;
    private int dataLen;
    private int startPos;
    private int startX;
    private int startY;
    private int robotPhi;
    private int timeStamp;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Point> getPointArrayList() {
        return pointArrayList;
    }

    public void setPointArrayList(ArrayList<Point> pointArrayList) {
        this.pointArrayList = pointArrayList;
    }

    public PathBean getPathBean() {
        return pathBean;
    }

    public void setPathBean(PathBean pathBean) {
        this.pathBean = pathBean;
    }

    public int getMowTaskCnt() {
        return mowTaskCnt;
    }

    public void setMowTaskCnt(int mowTaskCnt) {
        this.mowTaskCnt = mowTaskCnt;
    }

    public int getPackIndex() {
        return packIndex;
    }

    public void setPackIndex(int packIndex) {
        this.packIndex = packIndex;
    }

    public int getPackMax() {
        return packMax;
    }

    public void setPackMax(int packMax) {
        this.packMax = packMax;
    }

    public int getDataLen() {
        return dataLen;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getRobotPhi() {
        return robotPhi;
    }

    public void setRobotPhi(int robotPhi) {
        this.robotPhi = robotPhi;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }
}
