/*
 * Holds a device map's metadata and grid parameters, the regions drawn on it, and a charging point
 * derived on demand. Several fields, including mapId, map and the two lengths, have no setter, so
 * only reflection-based filling such as JSON parsing can set them. chargeHandlePos has no accessor
 * at all and is read only by the no-argument setChargeHandlePoint. Call that method after the
 * object is filled, otherwise getChargeHandlePoint returns null.
 */
package com.zalrerix.map.view.map.bean;

import java.util.ArrayList;

/**
 * 设备地图：map 是 width*height 个格子（每格一字节）经 LZ4 压缩再 Base64 编码的文本，
 * base64_len 是该文本的长度，lz4_len 是解码后压缩数据的长度。坐标单位为米，x_min/y_min 是
 * 格子 (0,0) 的坐标，resolution 是一格的边长。chargeHandlePos 是充电桩坐标（毫米）。
 */
public class SweepMap {
    private int mapId;
    private int autoAreaId;
    private int mowTaskCnt;
    private String map;
    private int base64_len;
    private int lz4_len;
    private int width;
    private int height;
    private float resolution;
    private float x_min;
    private float y_min;
    /**
     * Read as [x, y]; only indices 0 and 1 are used.
     */
    private int[] chargeHandlePos;
    /**
     * Each SweepArea needs vertexsToPointArrayList called with this map before its pixel fields
     * are usable.
     */
    private ArrayList<SweepArea> area;
    /**
     * Transient and null until one of the two setters assigns it.
     */
    private transient MyPoint chargeHandlePoint;

    public int getMapId() {
        return mapId;
    }

    public int getAutoAreaId() {
        return autoAreaId;
    }

    public int getMowTaskCnt() {
        return mowTaskCnt;
    }

    public String getMap() {
        return map;
    }

    public int getBase64_len() {
        return base64_len;
    }

    public int getLz4_len() {
        return lz4_len;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getResolution() {
        return resolution;
    }

    public void setResolution(float resolution) {
        this.resolution = resolution;
    }

    public float getX_min() {
        return x_min;
    }

    public void setX_min(float x_min) {
        this.x_min = x_min;
    }

    public float getY_min() {
        return y_min;
    }

    public void setY_min(float y_min) {
        this.y_min = y_min;
    }

    public ArrayList<SweepArea> getArea() {
        return area;
    }

    public void setArea(ArrayList<SweepArea> area) {
        this.area = area;
    }

    public MyPoint getChargeHandlePoint() {
        return chargeHandlePoint;
    }

    public void setChargeHandlePoint(MyPoint chargeHandlePoint) {
        this.chargeHandlePoint = chargeHandlePoint;
    }

    /**
     * 由 chargeHandlePos 生成充电桩点；没有该字段时保持原值
     */
    public void setChargeHandlePoint() {
        // At least two entries are required. For [1200, -300] the point becomes (1200, -300). A
        // missing or one-element array leaves the previous value, which may still be null.
        if (chargeHandlePos != null && chargeHandlePos.length >= 2) {
            // A new MyPoint is made on each call, so a point handed out earlier is not changed.
            MyPoint point = new MyPoint();
            point.set(chargeHandlePos[0], chargeHandlePos[1]);
            chargeHandlePoint = point;
        }
    }
}
