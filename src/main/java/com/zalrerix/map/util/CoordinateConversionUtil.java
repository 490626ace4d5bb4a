/*
 * Converts points between robot coordinates and screen pixels, and derives polygon centres and a
 * heading angle. The forward path divides by 1000, subtracts the map minimum, divides by the
 * resolution, multiplies by the zoom and adds the pixel translation. pixelToPoint reverses those
 * steps, and getXYMin solves them for the minimum. getGravityCenter falls back to getCenter's
 * plain average.
 */
package com.zalrerix.map.util;

import android.graphics.Point;
import android.graphics.PointF;

import com.zalrerix.map.view.map.bean.SweepMap;

import java.util.ArrayList;

public class CoordinateConversionUtil {

    //坐标转换为像素
    public static Point pointToPixel(Point point, SweepMap map, float zoomScale, PointF pixelTranslate) {
        // Example: x = 5000, x_min = 1.0, resolution 0.05, zoom 2 and translate 10 give (5.0 -
        // 1.0) / 0.05 * 2 = 160, which becomes 170 after translation. The int cast truncates
        // toward zero. If any argument is null, the input point is returned unchanged.
        if (point != null && map != null && pixelTranslate != null) {
            float pixel_x = point.x / 1000f;
            float pixel_y = point.y / 1000f;

            float dx = (pixel_x - map.getX_min()) / map.getResolution() * zoomScale;
            float dy = (pixel_y - map.getY_min()) / map.getResolution() * zoomScale;

            dx = (int) (dx + pixelTranslate.x);
            dy = (int) (dy + pixelTranslate.y);

            return new Point((int) dx, (int) dy);
        } else {
            return point;
        }

    }

    /**
     * Solves pointToPixelF for the map minimum that puts point at pixel mRobotPosition.
     */
    public static PointF getXYMin(Point point, PointF mRobotPosition,
                                  SweepMap mSweepMap, float mZoomScale, PointF mPixelTranslate) {
        // Using the numbers from pointToPixel, pixel 170 for point 5000 gives 5.0 - (170 - 10) / 2
        // * 0.05 = 1.0, which is the original x_min.
        float min_x = point.x / 1000f - (mRobotPosition.x - mPixelTranslate.x) / mZoomScale
                * mSweepMap.getResolution();

        float min_y = point.y / 1000f - (mRobotPosition.y - mPixelTranslate.y) / mZoomScale
                * mSweepMap.getResolution();
        return new PointF(min_x, min_y);
    }

    //坐标转换为像素
    public static PointF pointToPixelF(PointF point, SweepMap map, float mZoomScale, PointF pixelTranslate) {
        // Uses the same formula as pointToPixel but keeps fractional pixels. When map or
        // pixelTranslate is null, the coordinates are copied into a new PointF unchanged.
        if (point != null && map != null && pixelTranslate != null) {
            float pixel_x = point.x / 1000f;
            float pixel_y = point.y / 1000f;

            float dx = (pixel_x - map.getX_min()) / map.getResolution() * mZoomScale;
            float dy = (pixel_y - map.getY_min()) / map.getResolution() * mZoomScale;

            dx = dx + pixelTranslate.x;
            dy = dy + pixelTranslate.y;

            return new PointF(dx, dy);
        } else {
            return new PointF(point.x, point.y);
        }

    }


    //像素转换为坐标
    public static Point pixelToPoint(Point point, SweepMap map, float zoomScale, PointF pixelTranslate) {

        // Rounds the unzoomed offset to whole cells before scaling back. Pixel 170 with translate
        // 10 and zoom 2 gives 80, then 80 * 0.05 + 1.0 = 5.0, which becomes 5000.
        if (point != null && map != null && pixelTranslate != null) {
            float x = Math.round((point.x - pixelTranslate.x) / zoomScale);
            float y = Math.round((point.y - pixelTranslate.y) / zoomScale);

            x = x * map.getResolution() + map.getX_min();
            y = y * map.getResolution() + map.getY_min();

            x = x * 1000f;
            y = y * 1000f;

            return new Point((int) x, (int) y);
        } else {
            return point;
        }
    }


    /**
     * 直接将每个顶点的x值和y值加起来然后除以顶点个数得出质心坐标，此方法适用于简单多边形，及质心在其内部的多边形，如三角形、长方形
     */
    public static Point getCenterPoint(ArrayList<Point> ranges) {
        return getCenter(ranges);
    }

    /**
     * 使用三角形重心法求得，可求得各类多边形的质心  // 1.没有将多边形切分成三角形 x[0] *= -1  y 取正值
     * 2.顺序是以正方向排列的算法  ccw,逆时针，cw 顺时针  面积为负数  遇到负面积的时候，使用cw
     */
    public static Point getGravityCenter(ArrayList<Point> ranges) {
        // Sums halved cross products of consecutive vertices, wrapping from the last vertex to the
        // first. The sign of area cancels in u / area, so either winding gives the same point.
        // Example: (0,0), (6,0), (0,6) give area -18 and u = v = -36, so the centre is (2,2). All
        // divisions are integer divisions.
        int area = 0;
        int v = 0;
        int u = 0;
        for (int i = 0, len = ranges.size(); i < len; i++) {
            Point ptStart = ranges.get(i % len);
            Point ptEnd = ranges.get((i + 1) % len);

            int cZCrossProduct = (ptEnd.x * ptStart.y - ptEnd.y * ptStart.x) / 2;
            area += cZCrossProduct;

            u += (ptStart.x + ptEnd.x) * cZCrossProduct / 3;
            v += cZCrossProduct * (ptStart.y + ptEnd.y) / 3;
        }

        if (area == 0) return getCenter(ranges);
        u /= area;
        v /= area;

        return new Point(u, v);
    }

    /**
     * 第一种方法
     * 直接将各个点的坐标加起来然后除以点的个数得出质心坐标
     */
    public static Point getCenter(ArrayList<Point> points) {
        // Example: (0,0), (4,0) and (4,3) sum to (8,3), and dividing by 3 gives (2,1).
        if (points == null) return new Point(0, 0);

        int sumX = 0;
        int sumY = 0;
        int pointCount = points.size();
        if (pointCount == 0)
            return new Point(0, 0);

        for (Point point : points) {
            sumX += point.x;
            sumY += point.y;
        }

        int centerX = sumX / pointCount;
        int centerY = sumY / pointCount;
        return new Point(centerX, centerY);
    }

    /**
     * @param phi mm-rad  phi : 0 - 2PI *1000  逆时针方向  ld.py 转换为 顺时针
     */

    public static double phiToRadian(float phi) {
        // Example: phi 0 gives PI/2, and phi 1000 gives PI/2 - 1.
        float rotation = -phi / 1000;  //以正东方向为基准
        return Math.PI / 2 + rotation;
    }
}
