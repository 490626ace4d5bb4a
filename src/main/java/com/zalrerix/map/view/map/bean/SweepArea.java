/*
 * Holds one map region: its polygon in map coordinates, its labels and flags, and a screen-space
 * copy of the polygon. vertexsToPointArrayList is the only logic. It walks vertexs in order,
 * converts each vertex through CoordinateConversionUtil with the given map, scale and origin, and
 * stores both the point list and a closed Path built from the same points. The pixel fields stay
 * null until that method or their setters run, and they reflect only the scale and origin of the
 * most recent call. All other members are plain accessors that store values by reference.
 */
package com.zalrerix.map.view.map.bean;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;

import com.zalrerix.map.util.CoordinateConversionUtil;

import java.util.ArrayList;

/**
 * 地图上的一个区域。vertexs 是地图坐标（毫米），pointArrayList 和 path 是它在屏幕上的像素位置，
 * 只在界面里使用，不参与 JSON。
 */
public class SweepArea {
    private int id;
    private String name;
    /**
     * Each inner array is read as [x, y]. Only indices 0 and 1 are used, and an inner array
     * shorter than two throws ArrayIndexOutOfBoundsException during conversion.
     */
    private int[][] vertexs;
    private String active;
    /**
     * Starts as an empty string rather than null, and keeps that value when nothing writes to it.
     */
    private String tag = "";
    private String mode;
    private String appModel;
    private String forbidType;
    private int iconId;
    private String voiceRoom;
    private String floorType;
    private boolean selected;
    /**
     * Both screen fields are rebuilt together by vertexsToPointArrayList and are transient, so
     * serialization does not carry them.
     */
    private transient ArrayList<Point> pointArrayList;
    private transient Path path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int[][] getVertexs() {
        return vertexs;
    }

    public void setVertexs(int[][] vertexs) {
        this.vertexs = vertexs;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getAppModel() {
        return appModel;
    }

    public void setAppModel(String appModel) {
        this.appModel = appModel;
    }

    public String getForbidType() {
        return forbidType;
    }

    public void setForbidType(String forbidType) {
        this.forbidType = forbidType;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<Point> getPointArrayList() {
        return pointArrayList;
    }

    public void setPointArrayList(ArrayList<Point> pointArrayList) {
        this.pointArrayList = pointArrayList;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    /**
     * 把地图坐标 vertexs 换算成屏幕像素点，并生成闭合的 path
     */
    public void vertexsToPointArrayList(SweepMap map, float scale, PointF origin) {
        // Fresh objects are built instead of clearing the old ones, so a list or Path previously
        // returned by a getter is left untouched.
        ArrayList<Point> points = new ArrayList<>();
        Path newPath = new Path();
        // With null vertexs the result is an empty list and an empty Path, not null.
        if (vertexs != null) {
            for (int[] vertex : vertexs) {
                // The pixel result depends on scale and origin, so the stored points go stale
                // whenever either changes, until this method runs again.
                Point p = CoordinateConversionUtil.pointToPixel(new Point(vertex[0], vertex[1]), map, scale, origin);
                // The first vertex starts the contour and every later one adds an edge. For
                // vertices A, B and C the calls are moveTo A, lineTo B, lineTo C.
                if (points.isEmpty()) {
                    newPath.moveTo(p.x, p.y);
                } else {
                    newPath.lineTo(p.x, p.y);
                }
                points.add(p);
            }
            // close adds the edge from the last vertex back to the first, so a triangle needs only
            // its three vertices.
            newPath.close();
        }
        // Both fields are assigned only after the loop finishes, so readers never see a half-built
        // list next to an old path.
        pointArrayList = points;
        path = newPath;
    }
}
