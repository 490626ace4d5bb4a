/*
 * Plain holder for one automatically detected region's statistics and display attributes. No
 * method computes anything, so num, sumX and sumY match each other only if whoever fills them
 * keeps them matched. Every field starts at its Java default (0 or null) until its setter runs.
 */
package com.zalrerix.map.view.map.bean;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.LinkedList;

/**
 * 自动分区的统计信息：格子数、坐标和、格子列表，以及区域的名称、标签、图标等。
 * points 和 finalPos（标签在屏幕上的位置）只在界面里使用。
 */
public class StatisticBean {
    /**
     * Cell count; it stays 0 until set, so any average taken from the sums needs a zero check
     * first.
     */
    private int num;
    /**
     * The coordinate sums are int, so they hold at most 2^31−1 before wrapping.
     */
    private int sumX;
    private int sumY;
    private String name;
    private String tag;
    private String active;
    private int iconId;
    private String voiceRoom;
    private String floorType;
    /**
     * Because it is transient, Java serialization and Gson's default settings skip it, so a
     * deserialized copy has null here until setPoints runs.
     */
    private transient LinkedList<Point> points;
    /**
     * Also transient, so a deserialized copy holds null here until setFinalPos runs.
     */
    private transient PointF finalPos;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getSumX() {
        return sumX;
    }

    public void setSumX(int sumX) {
        this.sumX = sumX;
    }

    public int getSumY() {
        return sumY;
    }

    public void setSumY(int sumY) {
        this.sumY = sumY;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getVoiceRoom() {
        return voiceRoom;
    }

    public void setVoiceRoom(String voiceRoom) {
        this.voiceRoom = voiceRoom;
    }

    public String getFloorType() {
        return floorType;
    }

    public void setFloorType(String floorType) {
        this.floorType = floorType;
    }

    public LinkedList<Point> getPoints() {
        return points;
    }

    public void setPoints(LinkedList<Point> points) {
        this.points = points;
    }

    public PointF getFinalPos() {
        return finalPos;
    }

    public void setFinalPos(PointF finalPos) {
        this.finalPos = finalPos;
    }
}
