/*
 * Holds the state of a mowing map and draws it: the grid bitmap, the robot, the path, the
 * user-drawn areas and the auto partitions. setSweepMap decodes the Base64 and LZ4 grid into a
 * one-pixel-per-cell bitmap. calcParams fits that bitmap into the view (mMapScale,
 * mMapOriginPoint) and projects area vertices to screen points, and draw paints the map scaled and
 * translated. Touches are first rotated back by mapRotateDegree. They then select or drag areas,
 * whose path and map vertices updateAreaByPoints rebuilds, or, in auto mode, draw a cut line.
 * Partition selection swaps entries of mMapColors, and reCreateMap rebuilds the bitmap from
 * coordinateDatas and mTempColor. In this class draw(null) returns at once, so the many draw(null)
 * calls after state changes only paint if draw is overridden.
 */
package com.zalrerix.map.view.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import com.zalrerix.map.R;
import com.zalrerix.map.util.CoordinateConversionUtil;
import com.zalrerix.map.util.DensityUtil;
import com.zalrerix.map.view.map.bean.DeviceModel;
import com.zalrerix.map.view.map.bean.PathBean;
import com.zalrerix.map.view.map.bean.StatisticBean;
import com.zalrerix.map.view.map.bean.SweepArea;
import com.zalrerix.map.view.map.bean.SweepMap;
import com.zalrerix.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.jpountz.lz4.LZ4Factory;

/**
 * 地图的基础 SurfaceView：地图、路径、机器、区域的状态与绘制
 */
public class AutoSweepMapSurfaceView extends SurfaceView {
    /**
     * Modes in which the robot moves, so its position and path are shown.
     */
    private static final List<String> MOVE_MODES = Arrays.asList("mapping", "globalmowing", "zonemowing", "pointmowing", "resume_point");

    protected SurfaceHolder mSurfaceHolder;
    protected ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    protected OnSweepMapSurfaceViewListener mOnSweepMapSurfaceViewListener;
    /**
     * Only stored by the constructor and setType and returned by getType here.
     */
    protected int mType;
    protected int myTag;
    /**
     * Set by onSizeChanged and zero before the first layout. calcParams then falls back to
     * getWidth and getHeight, but addSweepArea, contains and the touch rotation use these fields
     * directly.
     */
    protected int mWidth;
    protected int mHeight;
    /**
     * Alpha the fill paints go back to after drawing. It also caps the fill alpha of unselected
     * areas at 96.
     */
    protected int alpha = 255;
    protected float bitmapScale = 1f;
    /**
     * Degrees the drawing is turned around the view centre. drawIcon applies it, and onTouchEvent
     * applies the opposite turn to touches.
     */
    protected float mapRotateDegree;
    /**
     * "light" selects the light colours; null or any other value gives the dark ones.
     */
    protected String colorScheme;
    public DeviceModel mSweepStatus;

    /**
     * The current map, or null when its grid did not decode. Coordinate conversions read its size
     * and resolution from here.
     */
    protected SweepMap mSweepMap;
    protected SweepMap mTempSweepMap;
    /**
     * Line-map bytes. While not null, setColorScheme redraws through setLineMapData instead of
     * setSweepMap.
     */
    protected byte[] mSweepMapData;
    protected byte[] mBytes;
    protected int[] mColor;
    /**
     * Base colour per cell for reCreateMap: cells that are not partitions keep these colours.
     */
    protected int[] mTempColor;
    /**
     * Partition id per cell in row order (index y * width + x), width times height of mMapBitmap.
     * reCreateMap, getAutoAreaIdByXY and resetTags read it.
     */
    protected int[] coordinateDatas;
    protected Bitmap mMapBitmap;
    protected Bitmap mRobotBitmap;
    protected Bitmap mChargeBitmap;
    /**
     * Screen pixels per grid cell; clearSweepMap sets it to 0.
     */
    protected float mMapScale;
    /**
     * Screen position of the grid's top-left corner. It is null until calcParams succeeds, and
     * drawing icons, adding areas and touch handling do nothing while it is null.
     */
    protected PointF mMapOriginPoint;
    protected PointF centerPoint;
    protected Matrix mMapMatrix = new Matrix();
    protected Rect mRect = new Rect();
    /**
     * closePath as a region clipped to the grid rectangle, built lazily by setMapBoundRegion.
     */
    protected Region mMapBoundRegion;
    protected Path closePath;

    protected int mUnknownRegion;
    protected int mUnknownRegionLight;
    protected int mUnknownRegion1;
    protected int mUnknownRegion1Light;
    protected int mBoundColorTouch;
    protected int mBoundColorTouchLight;
    protected int pathColor;
    /**
     * Partition colour by id modulo the array length. initColors makes all three arrays 256 long;
     * _ori keeps the base colours and _select the highlighted ones.
     */
    protected int[] mMapColors = new int[0];
    protected int[] mMapColors_ori = new int[0];
    protected int[] mMapColors_select = new int[0];
    protected int tempPiexl;

    protected Paint mCanvasBgPaint = new Paint();
    protected Paint mPaintArea = new Paint();
    protected Paint mPaintAreaEditNormal = new Paint();
    protected Paint mPaintAreaEditNormalBg = new Paint();
    protected Paint mPaintAreaEditForbid = new Paint();
    protected Paint mPaintAreaEditForbidBg = new Paint();
    protected Paint mPaintAreaEditDepth = new Paint();
    protected Paint mPaintAreaEditDepthBg = new Paint();
    protected Paint mPaintBg = new Paint();
    protected Paint mPaintPath = new Paint();
    protected Paint mPaintText = new Paint();

    /**
     * Path points and their parallel point types; drawRobotPos and drawSubRouteByOrder read it.
     */
    protected PathBean allPathBean = new PathBean();
    /**
     * Route in screen pixels. drawSubRouteByOrder rebuilds it only while point types are hidden,
     * and otherwise draws it as it stands.
     */
    protected Path mSweepPath = new Path();
    /**
     * mSweepPoint is a robot position set directly; mTempSweepPoint is the last path point inside
     * the map bounds. Both are in map coordinates (mm, y negated like path points).
     */
    protected Point mSweepPoint;
    protected Point mTempSweepPoint;
    protected ArrayList<Point> mSweepPointArrayList = new ArrayList<>();
    protected int mHasPathInfo;
    protected boolean canDrawPath = true;
    protected boolean canShowRobot = true;
    protected int curMowTaskCnt;
    protected int breakPointState;
    protected Point breakPoint;
    protected int breakPointRadius;
    /**
     * Robot heading in mrad, counter-clockwise from east.
     */
    protected float robotPhi;
    protected int pathHiding;
    protected ArrayList<String> hiddenPathTypes = new ArrayList<>();
    protected int mapFunctionType;
    protected int curPathStartPos;
    protected int hisPathDataLen;
    /**
     * History path packs of the current mow task by pack index, in index order. A null value is a
     * pack that was asked for and has not arrived.
     */
    protected final Map<Integer, PathBean> historyPathMap = new TreeMap<>();

    /**
     * True sends taps to partition selection and drags to the cut line; false sends them to area
     * selection and editing.
     */
    protected boolean isAuto;
    protected boolean mIsSplitMap;
    /**
     * Partition ids present on the map. setSelectAutoIds skips other ids, and reCreateMap does
     * nothing while this list is empty.
     */
    protected ArrayList<Integer> autoAreaNums = new ArrayList<>();
    /**
     * Statistics per partition id: cell count, coordinate sums and cell list, used to place
     * labels.
     */
    protected HashMap<Integer, StatisticBean> mStatisticBeans = new HashMap<>();
    /**
     * Id to selected flag. sortAutoIds keeps the order of selection, and getAutoAreaId combines
     * the two.
     */
    protected HashMap<Integer, Boolean> autoAreaId = new HashMap<>();
    protected ArrayList<Integer> sortAutoIds = new ArrayList<>();
    protected StatisticBean mTouchStatisticBean;
    protected ArrayList<SweepArea> mSweepArrayList = new ArrayList<>();
    protected ArrayList<SweepArea> mTempSweepArrayList = new ArrayList<>();
    /**
     * The area being edited: it is drawn last with its delete mark, and its vertices or its whole
     * shape can be dragged.
     */
    protected SweepArea mTouchSweepArea;
    /**
     * The grabbed vertex. It is the same Point object as in the area's list, so offsetting it
     * moves the vertex itself.
     */
    protected Point mTouchSweepAreaPoint;
    protected ArrayList<Point> mPointList = new ArrayList<>();
    protected ArrayList<Point> mOrignalPList = new ArrayList<>();

    public AutoSweepMapSurfaceView(Context context) {
        this(context, 0);
    }

    public AutoSweepMapSurfaceView(Context context, int type) {
        super(context);
        mType = type;
        mSurfaceHolder = getHolder();
        // The robot and charger icons are decoded once per view and reused on every frame.
        mRobotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_robot);
        mChargeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_charge);
        initColors();
        // The listener learns when the surface appears and goes away. Creation and size changes
        // also ask for a redraw.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mOnSweepMapSurfaceViewListener != null) {
                    mOnSweepMapSurfaceViewListener.surfaceCreated();
                }
                draw(null);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                draw(null);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mOnSweepMapSurfaceViewListener != null) {
                    mOnSweepMapSurfaceViewListener.onSurfaceDestroy();
                }
            }
        });
    }

    /**
     * Colours of the dark scheme and of the "light" one, 256 partition colours, one for each id a
     * map byte can hold (ori keeps them, select is the highlighted variant), and the paints.
     */
    protected void initColors() {
        mUnknownRegion = 0xFFCFD8DC;
        mUnknownRegionLight = 0xFF607D8B;
        mUnknownRegion1 = 0xFFFFD54F;
        mUnknownRegion1Light = 0xFFF57F17;
        mBoundColorTouch = 0xFFFFFFFF;
        mBoundColorTouchLight = 0xFF37474F;
        pathColor = 0xFF43A047;
        mMapColors = new int[256];
        mMapColors_select = new int[256];
        for (int i = 0; i < mMapColors.length; i++) {
            // Stepping hue by 137.5 degrees spreads neighbouring ids apart: id 1 gets 137.5, id 2
            // gets 275, id 3 gets 52.5 (412.5 minus 360).
            float hue = i * 137.5f % 360;
            mMapColors[i] = Color.HSVToColor(new float[]{hue, 0.35f, 0.85f});
            // Same hue as the normal colour but more saturated and darker, so a selected partition
            // stands out against its own colour.
            mMapColors_select[i] = Color.HSVToColor(new float[]{hue, 0.8f, 0.6f});
        }
        // A separate copy, so selection can overwrite entries of mMapColors and resetColors or
        // setSelectAutoIds can copy the base colours back.
        mMapColors_ori = mMapColors.clone();
        mCanvasBgPaint.setColor(0xFF1E2A22);
        mPaintArea.setFilterBitmap(false);
        // All outlines and the route share a 2 dp stroke.
        int dp2 = DensityUtil.dip2px(2);
        setPaints(mPaintAreaEditNormal, mPaintAreaEditNormalBg, getResources().getColor(R.color.map_normal), dp2);
        setPaints(mPaintAreaEditForbid, mPaintAreaEditForbidBg, getResources().getColor(R.color.map_forbid), dp2);
        setPaints(mPaintAreaEditDepth, mPaintAreaEditDepthBg, getResources().getColor(R.color.map_depth), dp2);
        // mPaintBg becomes the filled partner of the route paint, in the route colour.
        setPaints(mPaintPath, mPaintBg, pathColor, dp2);
        mPaintPath.setStrokeJoin(Paint.Join.ROUND);
        mPaintText.setAntiAlias(true);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setTextSize(DensityUtil.sp2px(12));
    }

    /**
     * The line paint strokes and the fill paint fills, both in the same colour. drawArea later
     * changes the fill's alpha for each area.
     */
    private static void setPaints(Paint line, Paint fill, int color, float width) {
        line.setAntiAlias(true);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(width);
        line.setColor(color);
        fill.setAntiAlias(true);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(color);
    }

    public void setOnSurfaceCreatedListener(OnSweepMapSurfaceViewListener listener) {
        mOnSweepMapSurfaceViewListener = listener;
    }

    public OnSweepMapSurfaceViewListener getOnSweepMapSurfaceViewListener() {
        return mOnSweepMapSurfaceViewListener;
    }

    /**
     * A new size fits the map into it again.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // Without a decoded map there is nothing to fit; calcParams makes the same checks itself
        // as well.
        if (mSweepMap != null && mSweepMap.getWidth() > 0) {
            calcParams(mSweepMap);
        }
    }

    /**
     * The plain view draws the background, the map and its areas on the canvas it is given; the
     * map view subclass draws the rest and on the surface.
     */
    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), mCanvasBgPaint);
        if (mMapBitmap != null && mMapOriginPoint != null) {
            // The matrix is rebuilt every frame, scale first and then translate. With scale 2 and
            // origin (40, 100), cell (10, 5) lands at (60, 110).
            mMapMatrix.setScale(mMapScale, mMapScale);
            mMapMatrix.postTranslate(mMapOriginPoint.x, mMapOriginPoint.y);
            canvas.drawBitmap(mMapBitmap, mMapMatrix, mPaintArea);
            drawActiveArea(canvas);
        }
    }

    public void setSweepMap(SweepMap sweepMap) {
        setSweepMap(sweepMap, null);
    }

    public void setSweepMap(SweepMap sweepMap, ArrayList<SweepArea> sweepAreas) {
        // A grid that fails to decode also clears mSweepMap. calcParams(null) then returns early,
        // leaving the old scale and origin in place.
        mMapBitmap = createMapBitmap(sweepMap);
        mSweepMap = mMapBitmap == null ? null : sweepMap;
        calcParams(mSweepMap);
        draw(null);
    }

    /**
     * A map in SweepMap form (lineMapStr) replaces the line map, so a later refresh does not bring
     * the line map back. The map's own areas are drawn with it.
     */
    public void setLineSweepMap(SweepMap sweepMap) {
        // Clearing the line data makes a later setColorScheme rebuild from this SweepMap.
        mSweepMapData = null;
        setSweepMap(sweepMap, null);
    }

    public void setLineMapData(byte[] mapData) {
    }

    /**
     * The grid of a SweepMap: its Base64 text must have base64_len characters, decode to lz4_len
     * bytes and decompress to exactly width*height cells; otherwise null.
     */
    private static byte[] decodeMap(SweepMap sweepMap) {
        try {
            // The text length is checked before decoding, so a truncated string is rejected
            // without decoding it.
            if (sweepMap == null || sweepMap.getMap() == null || sweepMap.getMap().length() != sweepMap.getBase64_len()) {
                return null;
            }
            byte[] lz4 = Base64.decode(sweepMap.getMap(), Base64.DEFAULT);
            // Width times height is computed in int. A negative product throws
            // NegativeArraySizeException, which is caught and gives null. A 200 by 150 map needs
            // exactly 30000 bytes.
            byte[] grid = new byte[sweepMap.getWidth() * sweepMap.getHeight()];
            if (lz4.length != sweepMap.getLz4_len() || grid.length == 0
                    || LZ4Factory.fastestInstance().safeDecompressor().decompress(lz4, 0, lz4.length, grid, 0) != grid.length) {
                return null;
            }
            return grid;
        } catch (Exception e) {
            LogUtils.e("map decode error：" + e);
            return null;
        }
    }

    /**
     * One pixel a cell: 0 and 255 boundary, 127 unknown, any other value the colour of its
     * partition id; null when the map cannot be decoded.
     */
    protected Bitmap createMapBitmap(SweepMap sweepMap) {
        byte[] grid = decodeMap(sweepMap);
        if (grid == null) {
            return null;
        }
        boolean light = "light".equals(colorScheme);
        int[] colors = new int[grid.length];
        for (int i = 0; i < grid.length; i++) {
            // The mask reads the signed byte as 0..255: byte -1 becomes 255 and -128 becomes 128.
            int id = grid[i] & 0xff;
            colors[i] = id == 0 || id == 255 ? (light ? mBoundColorTouchLight : mBoundColorTouch)
                    : id == 127 ? (light ? mUnknownRegionLight : mUnknownRegion) : mMapColors[id % mMapColors.length];
        }
        // The colours are read row by row, so cell i lands at (i % width, i / width).
        return Bitmap.createBitmap(colors, sweepMap.getWidth(), sweepMap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Off screen: the map with its areas (forbidden ones only when forbid is true), the longer
     * side 240 px, on the background colour; null to the listener when the map cannot be decoded.
     */
    public void getSweepMapBitmap(SweepMap sweepMap, boolean forbid, int mode, int type, int level, String repeatTask, BitmapLisenter listener) {
        Bitmap map = createMapBitmap(sweepMap);
        if (map == null) {
            listener.onResultBitmap(null);
            return;
        }
        // The longer side becomes 240 px: a 600 by 300 map gets scale 0.4 and a 240 by 120 bitmap.
        float scale = 240f / Math.max(map.getWidth(), map.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.round(map.getWidth() * scale), Math.round(map.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background follows the current colour scheme through mCanvasBgPaint.
        canvas.drawColor(mCanvasBgPaint.getColor());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        canvas.drawBitmap(map, matrix, mPaintArea);
        if (sweepMap.getArea() != null) {
            for (SweepArea area : sweepMap.getArea()) {
                if (forbid || !"forbid".equals(area.getActive())) {
                    // Area vertices are projected with the thumbnail scale and a zero origin
                    // before drawing.
                    area.vertexsToPointArrayList(sweepMap, scale, new PointF());
                    drawArea(canvas, area);
                }
            }
        }
        listener.onResultBitmap(bitmap);
    }

    /**
     * Fits the map grid into the view with a 5% margin each side, centred, and places the areas.
     */
    public void calcParams(SweepMap sweepMap) {
        // Prefers the size from onSizeChanged. Before the first layout both sources can be 0, and
        // then nothing is fitted.
        int width = mWidth > 0 ? mWidth : getWidth();
        int height = mHeight > 0 ? mHeight : getHeight();
        if (sweepMap == null || sweepMap.getWidth() <= 0 || sweepMap.getHeight() <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // A 400 by 300 map in a 1080 by 1920 view gives min(2.7, 6.4) × 0.9 = 2.43. The origin is
        // ((1080 - 972) / 2, (1920 - 729) / 2) = (54, 595.5).
        mMapScale = Math.min(width / (float) sweepMap.getWidth(), height / (float) sweepMap.getHeight()) * 0.9f;
        mMapOriginPoint = new PointF((width - sweepMap.getWidth() * mMapScale) / 2, (height - sweepMap.getHeight() * mMapScale) / 2);
        // The areas' screen points follow the new fit, also for areas set before the map came.
        ArrayList<SweepArea> areas = new ArrayList<>(mSweepArrayList);
        // Areas on the view and areas carried by the map are both reprojected.
        if (sweepMap.getArea() != null) {
            areas.addAll(sweepMap.getArea());
        }
        for (SweepArea area : areas) {
            area.vertexsToPointArrayList(sweepMap, mMapScale, mMapOriginPoint);
        }
    }

    /**
     * Removes the map (the path stays); the next map starts afresh and sends sweepMapCreated.
     */
    public void clearSweepMap() {
        mSweepMap = null;
        mSweepMapData = null;
        mMapBitmap = null;
        mMapBoundRegion = null;
        closePath = null;
        // With no origin, drawIcon, drawBreakPoint, addSweepArea and onTouchEvent do nothing until
        // a new map is fitted.
        mMapOriginPoint = null;
        mMapScale = 0;
        draw(null);
    }

    /**
     * A map with no grid yet, for first mapping: the path alone is drawn, fitted to its extent.
     */
    public void setEmptySweepMap() {
        // Only the bitmap and outline are dropped; mMapScale and mMapOriginPoint keep their last
        // values.
        mMapBitmap = null;
        mMapBoundRegion = null;
        closePath = null;
        SweepMap sweepMap = new SweepMap();
        sweepMap.setResolution(0.1f);
        mSweepMap = sweepMap;
    }

    public void resetMapBoundRegion() {
        mMapBoundRegion = null;
    }

    /**
     * Builds the bound region again from the map's outline when it was reset.
     */
    public void setMapBoundRegion() {
        if (mMapBoundRegion == null && closePath != null && mSweepMap != null) {
            Region region = new Region();
            // The clip is the grid's cell rectangle, so only the parts of closePath inside
            // 0..width by 0..height end up in the region.
            region.setPath(closePath, new Region(0, 0, mSweepMap.getWidth(), mSweepMap.getHeight()));
            mMapBoundRegion = region;
        }
    }

    public void resetTempSweepPoint() {
        mTempSweepPoint = null;
    }

    /**
     * The closed outline through the points: in their own order when they run as a line (each
     * within 2 cells of the one before), else in angle order round their centre. It is kept in
     * closePath.
     */
    protected Path getClosePath(List<Point> points) {
        Path path = new Path();
        List<Point> list = new ArrayList<>(points);
        float cx = 0;
        float cy = 0;
        boolean line = true;
        for (int i = 0; i < list.size(); i++) {
            Point p = list.get(i);
            // Accumulates the mean position of the points as the centre.
            cx += p.x / (float) list.size();
            cy += p.y / (float) list.size();
            // Stays true only while every step between neighbours is at most 2 in both x and y.
            // (0,0),(1,2),(3,3) is a line; (0,0),(5,0) is not.
            line &= i == 0 || (Math.abs(p.x - list.get(i - 1).x) <= 2 && Math.abs(p.y - list.get(i - 1).y) <= 2);
        }
        if (!line) {
            final float x = cx;
            final float y = cy;
            // Sorting by angle around the centre avoids crossing edges.
            // (0,0),(10,10),(10,0),(0,10) around (5,5) become (0,0),(10,0),(10,10),(0,10). An
            // empty list gives an empty path.
            list.sort(Comparator.comparingDouble(p -> Math.atan2(p.y - y, p.x - x)));
        }
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                path.moveTo(list.get(i).x, list.get(i).y);
            } else {
                path.lineTo(list.get(i).x, list.get(i).y);
            }
        }
        path.close();
        closePath = path;
        return path;
    }

    protected int[] deepCopy(int[] src) {
        return src == null ? null : src.clone();
    }

    protected float spacing(Point p1, Point p2) {
        return (float) Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }

    /**
     * Text centred on (x, y).
     */
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // by half the glyph height. With ascent -28 and descent 7 the baseline sits at y + 10.5.
        canvas.drawText(text, x - paint.measureText(text) / 2, y - (fm.ascent + fm.descent) / 2, paint);
    }

    /**
     * The areas that came with the map.
     */
    protected void drawActiveArea(Canvas canvas) {
        if (mSweepMap != null && mSweepMap.getArea() != null) {
            for (SweepArea area : mSweepMap.getArea()) {
                drawArea(canvas, area);
            }
        }
    }

    /**
     * One area, filled and outlined in the colour of its kind (normal, forbid, depth), stronger
     * when selected, with its tag (or name) in the middle.
     */
    private void drawArea(Canvas canvas, SweepArea area) {
        if (area == null || area.getPath() == null) {
            return;
        }
        Paint line = "forbid".equals(area.getActive()) ? mPaintAreaEditForbid : "depth".equals(area.getActive()) ? mPaintAreaEditDepth : mPaintAreaEditNormal;
        // The fill paint is picked to match the kind of outline.
        Paint fill = line == mPaintAreaEditForbid ? mPaintAreaEditForbidBg : line == mPaintAreaEditDepth ? mPaintAreaEditDepthBg : mPaintAreaEditNormalBg;
        // The colour is copied back from the outline every time, because drawSetArea and
        // drawBreakPoint change the forbid fill's colour and alpha.
        fill.setColor(line.getColor());
        // Selected areas fill at 160; others fill at the view alpha, but no higher than 96.
        fill.setAlpha(area.isSelected() ? 160 : Math.min(alpha, 96));
        canvas.drawPath(area.getPath(), fill);
        canvas.drawPath(area.getPath(), line);
        // Resetting alpha makes the next user of this paint start from the view alpha.
        fill.setAlpha(alpha);
        String text = TextUtils.isEmpty(area.getTag()) ? area.getName() : area.getTag();
        if (!TextUtils.isEmpty(text) && area.getPointArrayList() != null) {
            // The label sits at CoordinateConversionUtil.getCenterPoint of the area's screen
            // points.
            Point center = CoordinateConversionUtil.getCenterPoint(area.getPointArrayList());
            drawText(canvas, text, center.x, center.y, mPaintText);
        }
    }

    protected void drawChargePos(Canvas canvas) {
        if (mSweepMap != null) {
            // The charger icon is not turned by itself; only the map rotation in drawIcon applies
            // to it.
            drawIcon(canvas, mChargeBitmap, mSweepMap.getChargeHandlePoint(), 0);
        }
    }

    /**
     * The robot icon (pointing up) at its position, turned by its heading; hidden while
     * canShowRobot is false. The position is the robot's last point inside the map, else the one
     * set with setRobotPos, else the last path point.
     */
    protected void drawRobotPos(Canvas canvas) {
        Point point = mTempSweepPoint != null ? mTempSweepPoint : mSweepPoint;
        ArrayList<Point> points = allPathBean == null ? null : allPathBean.getPointArrayList();
        if (point == null && points != null && points.size() > 0) {
            point = points.get(points.size() - 1);
        }
        if (canShowRobot) {
            // The heading goes through CoordinateConversionUtil.phiToRadian and then to degrees
            // for the icon matrix.
            drawIcon(canvas, mRobotBitmap, point, (float) Math.toDegrees(CoordinateConversionUtil.phiToRadian(robotPhi)));
        }
    }

    /**
     * An icon centred on a map point, turned by degrees and then with the map's rotation.
     */
    private void drawIcon(Canvas canvas, Bitmap icon, Point point, float degrees) {
        if (icon == null || point == null || mSweepMap == null || mMapOriginPoint == null) {
            return;
        }
        Point pixel = CoordinateConversionUtil.pointToPixel(point, mSweepMap, mMapScale, mMapOriginPoint);
        Matrix matrix = new Matrix();
        // Order matters: centre the icon on the origin, turn it around its own centre, move it to
        // the cell, then turn everything around the view centre. Any other order turns the icon
        // around the wrong pivot.
        matrix.setTranslate(-icon.getWidth() / 2f, -icon.getHeight() / 2f);
        matrix.postRotate(degrees);
        matrix.postTranslate(pixel.x, pixel.y);
        matrix.postRotate(mapRotateDegree, mWidth / 2f, mHeight / 2f);
        canvas.drawBitmap(icon, matrix, mPaintArea);
    }

    /**
     * The areas set on the view, then the touched one on top with its delete mark.
     */
    protected void drawSetArea(Canvas canvas) {
        if (mSweepArrayList != null) {
            for (SweepArea area : new ArrayList<>(mSweepArrayList)) {
                // The touched area is skipped here and drawn after the loop so it sits on top.
                if (area != mTouchSweepArea) {
                    drawArea(canvas, area);
                }
            }
        }
        drawTouchArea(canvas);
        SweepArea touchSweepArea = mTouchSweepArea;
        if (touchSweepArea != null && touchSweepArea.getPointArrayList() != null && !touchSweepArea.getPointArrayList().isEmpty()) {
            PointF mark = deleteMarkCenter(touchSweepArea);
            // The forbid fill paint is borrowed for the mark: its colour is set from the outline
            // and its alpha restored afterwards.
            mPaintAreaEditForbidBg.setColor(mPaintAreaEditForbid.getColor());
            canvas.drawCircle(mark.x, mark.y, DensityUtil.dip2px(10), mPaintAreaEditForbidBg);
            drawText(canvas, "×", mark.x, mark.y, mPaintText);
            mPaintAreaEditForbidBg.setAlpha(alpha);
        }
    }

    /**
     * A circle at the break point: radius in mm, or 8 dp when none was given.
     */
    protected void drawBreakPoint(Canvas canvas) {
        if (breakPoint == null || mSweepMap == null || mMapOriginPoint == null) {
            return;
        }
        Point pixel = CoordinateConversionUtil.pointToPixel(breakPoint, mSweepMap, mMapScale, mMapOriginPoint);
        // 500 at resolution 0.05 and scale 2.43 gives 500 / 1000 / 0.05 = 10 cells, times 2.43 =
        // 24.3 px.
        float radius = breakPointRadius > 0 ? breakPointRadius / 1000f / mSweepMap.getResolution() * mMapScale : DensityUtil.dip2px(8);
        mPaintAreaEditForbidBg.setColor(mPaintAreaEditForbid.getColor());
        // The disc is drawn translucent, then the outline opaque over it.
        mPaintAreaEditForbidBg.setAlpha(96);
        canvas.drawCircle(pixel.x, pixel.y, radius, mPaintAreaEditForbidBg);
        canvas.drawCircle(pixel.x, pixel.y, radius, mPaintAreaEditForbid);
    }

    protected void drawRoute4(Canvas canvas) {
    }

    /**
     * Draws the route built in mSweepPath. With point types hidden, the route is built again in
     * point order and broken at every hidden point; pathHiding 1 hides it all.
     */
    protected void drawSubRouteByOrder(Canvas canvas) {
        if (pathHiding == 1) {
            return;
        }
        // The rebuild needs exactly one type per point. Otherwise mSweepPath is drawn as already
        // built.
        if (!hiddenPathTypes.isEmpty() && allPathBean.getPointTypeList().size() == allPathBean.getPointArrayList().size()) {
            mSweepPath.reset();
            // Starting broken makes the first shown point a moveTo. With types 0,0,3,0 and "3"
            // hidden, points 0 and 1 are joined, and point 3 starts a new subpath on its own.
            boolean broken = true;
            for (int i = 0; i < allPathBean.getPointArrayList().size(); i++) {
                // Types are compared as text, so hiddenPathTypes must hold String.valueOf of the
                // stored type.
                if (hiddenPathTypes.contains(String.valueOf(allPathBean.getPointTypeList().get(i)))) {
                    broken = true;
                    continue;
                }
                Point p = CoordinateConversionUtil.pointToPixel(allPathBean.getPointArrayList().get(i), mSweepMap, mMapScale, mMapOriginPoint);
                if (broken) {
                    mSweepPath.moveTo(p.x, p.y);
                } else {
                    mSweepPath.lineTo(p.x, p.y);
                }
                broken = false;
            }
        }
        canvas.drawPath(mSweepPath, mPaintPath);
    }

    protected void drawTouchArea(Canvas canvas) {
    }

    public void drawAutoAreaTag(Canvas canvas) {
    }

    public void setSweepStatus(DeviceModel sweepStatus) {
        mSweepStatus = sweepStatus;
    }

    public DeviceModel getSweepStatus() {
        return mSweepStatus;
    }

    public SweepMap getSweepMap() {
        return mSweepMap;
    }

    /**
     * Whether the robot is in a mode in which it moves (mapping or mowing).
     */
    public boolean isMove() {
        return mSweepStatus != null && MOVE_MODES.contains(mSweepStatus.getMode());
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
        draw(null);
    }

    public void setType(int type, boolean flag) {
        setType(type);
    }

    public void setCanDrawPath(boolean canDrawPath) {
        this.canDrawPath = canDrawPath;
        draw(null);
    }

    public void setCanShowRobot(boolean canShowRobot) {
        this.canShowRobot = canShowRobot;
    }

    /**
     * 1 hides the route, 0 shows it.
     */
    public void setPathHiding(int pathHiding) {
        this.pathHiding = pathHiding;
        draw(null);
    }

    /**
     * The point types (as text, "0".."15") whose points the route leaves out.
     */
    public void setPathSwitch(ArrayList<String> types) {
        // The caller's list is kept, not copied, so changing it later changes what is hidden.
        hiddenPathTypes = types == null ? new ArrayList<>() : types;
        draw(null);
    }

    public void setMapRotateDegree(float degree) {
        mapRotateDegree = degree;
    }

    /**
     * "light" or the dark default: the background at once, the map colours by parsing the
     * current map again.
     */
    public void setColorScheme(String scheme) {
        // Setting the same scheme again returns here, so the map is not rebuilt.
        if (TextUtils.equals(scheme, colorScheme)) {
            return;
        }
        colorScheme = scheme;
        mCanvasBgPaint.setColor("light".equals(scheme) ? 0xFFF1F3EE : 0xFF1E2A22);
        mPaintText.setColor("light".equals(scheme) ? 0xFF212121 : Color.WHITE);
        if (mSweepMapData != null) {
            setLineMapData(mSweepMapData);
        } else if (mSweepMap != null && mSweepMap.getMap() != null) {
            // createMapBitmap picks boundary and unknown colours by scheme, so the grid is decoded
            // again.
            setSweepMap(mSweepMap);
        } else {
            draw(null);
        }
    }

    public void setMapFunctionType(int mapFunctionType) {
        this.mapFunctionType = mapFunctionType;
        draw(null);
    }

    /**
     * The break point in map coordinates (mm, y negated); drawn while its state is 1.
     */
    public void setBreakPoint(Point point) {
        breakPoint = point;
        draw(null);
    }

    public void setBreakPointRadius(int radius) {
        breakPointRadius = radius;
    }

    public void setBreakPointState(int state) {
        breakPointState = state;
    }

    public void setRobotPos(Point point) {
        // Both fields are set, so drawRobotPos shows this point until resetTempSweepPoint, after
        // which mSweepPoint still holds it.
        mSweepPoint = point;
        mTempSweepPoint = point;
        draw(null);
    }

    public float getRobotPhi() {
        return robotPhi;
    }

    public void setRobotPhi(float phi) {
        robotPhi = phi;
    }

    public int getCurMowTaskCnt() {
        return curMowTaskCnt;
    }

    /**
     * History packs belong to one mow task, so a new task count drops them.
     */
    public void setCurMowTaskCnt(int cnt) {
        if (cnt != curMowTaskCnt) {
            historyPathMap.clear();
        }
        curMowTaskCnt = cnt;
    }

    public int getCurPathStartPos() {
        return curPathStartPos;
    }

    public void setCurPathStartPos(int startPos) {
        curPathStartPos = startPos;
    }

    public int getHisPathDataLen() {
        return hisPathDataLen;
    }

    public void setHisPathDataLen(int dataLen) {
        hisPathDataLen = dataLen;
    }

    public Map<Integer, PathBean> getHistoryPathMap() {
        // The live map is returned, so callers fill and clear the view's own packs through it.
        return historyPathMap;
    }

    public PathBean getAllPathBean() {
        return allPathBean;
    }

    public void setAllPathBean(PathBean pathBean) {
        allPathBean = pathBean;
    }

    public void setSweepPath(ArrayList<Point> pointArrayList) {
    }

    public void setSweepPath(int[][] pathIds) {
    }

    // ---------- 区域 ----------

    /**
     * addSweepArea 的返回值：这一类区域已到上限（调用方转成 limitAreaTips）
     */
    public static final int LIMIT_AREA_TIPS = 8;
    /**
     * 每一类区域的默认上限：禁区一类，普通与深度区域一类（同 getSweepArrayListByType）
     */
    public static final int MAX_AREA_COUNT = 8;

    protected boolean mEditForbidArea;
    protected boolean mMoveFlag;
    protected boolean mRename;
    /**
     * The touch-down point, after the rotation is undone; it is used for the slop test and as the
     * start of the cut line.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Last position already applied to a drag; it advances by whole pixels only.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Becomes true once the finger passes touch slop. A gesture that never does counts as a tap on
     * ACTION_UP.
     */
    private boolean mMoved;
    /**
     * True drags the whole touched area rather than one vertex.
     */
    private boolean mDragArea;

    public ArrayList<SweepArea> getSweepArrayList() {
        return mSweepArrayList;
    }

    public void setSweepArrayList(ArrayList<SweepArea> sweepAreas) {
        setSweepArrayList(sweepAreas, true);
    }

    /**
     * 替换全部区域，按当前地图换算出屏幕点；flag 为 true 时立即重绘
     */
    public void setSweepArrayList(ArrayList<SweepArea> sweepAreas, boolean flag) {
        // The list is kept by reference; null becomes a new empty list.
        mSweepArrayList = sweepAreas == null ? new ArrayList<>() : sweepAreas;
        // The touched area is dropped because it may not be in the new list.
        mTouchSweepArea = null;
        for (SweepArea sweepArea : mSweepArrayList) {
            sweepArea.vertexsToPointArrayList(mSweepMap, mMapScale, mMapOriginPoint);
        }
        if (flag) {
            draw(null);
        }
    }

    public ArrayList<SweepArea> getTempSweepArrayList() {
        return mTempSweepArrayList;
    }

    /**
     * @param type 1：普通与深度区域，0：禁区
     */
    public ArrayList<SweepArea> getSweepArrayListByType(int type) {
        ArrayList<SweepArea> list = new ArrayList<>();
        for (SweepArea sweepArea : mSweepArrayList) {
            // Any type other than 0 gives the non-forbid areas, so type 2 behaves like 1.
            if ("forbid".equals(sweepArea.getActive()) == (type == 0)) {
                list.add(sweepArea);
            }
        }
        return list;
    }

    public int addSweepArea(String active) {
        return addSweepArea(active, false);
    }

    public int addSweepArea(String active, boolean flag) {
        return addSweepArea(active, flag, MAX_AREA_COUNT);
    }

    /**
     * 在视图中间加一个矩形房间区域并设为触点区域
     *
     * @param flag  新区域是否为选中状态
     * @param count 这一类区域最多几个
     * @return 已到上限时 LIMIT_AREA_TIPS，否则 0
     */
    public int addSweepArea(String active, boolean flag, int count) {
        // With no map fitted, nothing is added and 0 is returned, the same value as a successful
        // add.
        if (mSweepMap == null || mMapOriginPoint == null) {
            return 0;
        }
        boolean forbid = "forbid".equals(active);
        // same counts only areas of the new area's class, while id is the largest over all areas.
        // With ids 1 and 4 the new area gets id 5 and tag "5".
        int same = 0;
        int id = 0;
        for (SweepArea sweepArea : mSweepArrayList) {
            if ("forbid".equals(sweepArea.getActive()) == forbid) {
                same++;
            }
            id = Math.max(id, sweepArea.getId());
        }
        // With count 8 and eight forbid areas, another forbid area is refused while a normal one
        // can still be added.
        if (same >= count) {
            return LIMIT_AREA_TIPS;
        }
        SweepArea sweepArea = new SweepArea();
        sweepArea.setId(id + 1);
        sweepArea.setTag(String.valueOf(id + 1));
        sweepArea.setActive(active);
        sweepArea.setAppModel("room");
        sweepArea.setSelected(flag);
        // 顺序为左上、右上、右下、左下（touchAreaPointMove 按此顺序保持矩形）
        int cx = mWidth / 2;
        int cy = mHeight / 2;
        // The square's side is a quarter of the shorter view side: in a 1080 by 1920 view r is
        // 135, giving a 270 px square centred at (540, 960).
        int r = Math.min(mWidth, mHeight) / 8;
        ArrayList<Point> points = new ArrayList<>();
        points.add(new Point(cx - r, cy - r));
        points.add(new Point(cx + r, cy - r));
        points.add(new Point(cx + r, cy + r));
        points.add(new Point(cx - r, cy + r));
        sweepArea.setPointArrayList(points);
        // The screen points give the path and the map vertices before the area joins the list.
        updateAreaByPoints(sweepArea);
        mSweepArrayList.add(sweepArea);
        mTouchSweepArea = sweepArea;
        if (mOnSweepMapSurfaceViewListener != null) {
            // true marks this as a newly added area for the listener.
            mOnSweepMapSurfaceViewListener.clickSweepArea(sweepArea, true);
            if (flag) {
                mOnSweepMapSurfaceViewListener.changeSelectAreaState();
            }
        }
        draw(null);
        return 0;
    }

    public void deleteSweepArea(SweepArea sweepArea) {
        // Removal uses equals; an area not in the list causes no callback and no redraw.
        if (!mSweepArrayList.remove(sweepArea)) {
            return;
        }
        if (mTouchSweepArea == sweepArea) {
            mTouchSweepArea = null;
        }
        if (mOnSweepMapSurfaceViewListener != null) {
            mOnSweepMapSurfaceViewListener.onDeleteSweepArea();
            // The selection listener hears only if a selected area was removed.
            if (sweepArea.isSelected()) {
                mOnSweepMapSurfaceViewListener.changeSelectAreaState();
            }
        }
        draw(null);
    }

    /**
     * 点删除标记删掉触点区域之后调用，子类可在此做额外处理
     */
    public void deleteTouchSweepArea(SweepArea sweepArea) {
    }

    public SweepArea getTouchSweepArea() {
        return mTouchSweepArea;
    }

    public void setTouchSweepArea(SweepArea sweepArea) {
        mTouchSweepArea = sweepArea;
    }

    /**
     * 在 point 与它的下一个点之间插入中点
     */
    public void addAreaPoint(ArrayList<Point> points, Point point) {
        // indexOf matches by equal coordinates, so the first point with those coordinates wins.
        // For the square (0,0),(10,0),(10,10),(0,10) and point (10,0), (10,5) is inserted at index
        // 2. Midpoints round toward zero. A point not in the list gives index -1 and inserts at
        // index 0.
        int index = points.indexOf(point);
        Point next = points.get((index + 1) % points.size());
        points.add(index + 1, new Point((point.x + next.x) / 2, (point.y + next.y) / 2));
        updateTouchArea();
    }

    public void removeAreaPoint(ArrayList<Point> points, Point point) {
        // Removes the first point with equal coordinates.
        points.remove(point);
        updateTouchArea();
    }

    private void updateTouchArea() {
        // Only the touched area is rebuilt; with none touched the call just redraws.
        if (mTouchSweepArea != null) {
            updateAreaByPoints(mTouchSweepArea);
        }
        draw(null);
    }

    /**
     * 由屏幕点重建 path，并换算回地图坐标 vertexs
     */
    protected void updateAreaByPoints(SweepArea sweepArea) {
        ArrayList<Point> points = sweepArea.getPointArrayList();
        Path path = new Path();
        // One row of map coordinates per screen point, in the same order as the path.
        int[][] vertexs = new int[points.size()][2];
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
            // The conversion uses the current scale and origin, so the map vertices follow the
            // screen points wherever they are now.
            Point v = CoordinateConversionUtil.pixelToPoint(p, mSweepMap, mMapScale, mMapOriginPoint);
            vertexs[i][0] = v.x;
            vertexs[i][1] = v.y;
        }
        path.close();
        sweepArea.setPath(path);
        sweepArea.setVertexs(vertexs);
    }

    /**
     * 把拖动中的顶点 mTouchSweepAreaPoint 移动 dx、dy
     */
    protected boolean touchAreaPointMove(ArrayList<Point> points, float dx, float dy) {
        // Casts truncate toward zero. The Point is the one in the area's list, so the area changes
        // directly.
        mTouchSweepAreaPoint.offset((int) dx, (int) dy);
        return false;
    }

    /**
     * true：只能点选、编辑禁区；false：只能点选、编辑普通与深度区域
     */
    public void setEditForbidArea(boolean editForbidArea) {
        mEditForbidArea = editForbidArea;
        mTouchSweepArea = null;
        draw(null);
    }

    /**
     * 区域可拖动、改大小；自动分区时分割模式可画割线，融合模式最多选两个
     */
    public void setMoveFlag(boolean moveFlag) {
        mMoveFlag = moveFlag;
    }

    public void setRename(boolean rename) {
        mRename = rename;
    }

    /**
     * 清掉割线；flag 为 true 时立即重绘
     */
    public void clearPointList(boolean flag) {
        mPointList.clear();
        mOrignalPList.clear();
        // mPointList is now empty, so the rebuilt bitmap carries no cut line.
        reCreateMap();
        if (flag) {
            draw(null);
        }
    }

    /**
     * 点按：自动分区时选分区，否则选区域；拖动：移动触点区域或它的一个顶点，分割模式下画割线
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before a map is fitted, touches get the default handling.
        if (mMapBitmap == null || mSweepMap == null || mMapOriginPoint == null) {
            return super.onTouchEvent(event);
        }
        // 画布绕中心转了 mapRotateDegree，触点反转回去
        float[] xy = {event.getX(), event.getY()};
        Matrix matrix = new Matrix();
        matrix.setRotate(-mapRotateDegree, mWidth / 2f, mHeight / 2f);
        // With 90 degrees in a 1000 by 1000 view, a touch at (500, 100) maps back to (100, 500).
        matrix.mapPoints(xy);
        float x = xy[0];
        float y = xy[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down point and the drag point start together; later only the drag point
                // moves.
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = false;
                mTouchSweepAreaPoint = null;
                mDragArea = false;
                if (!isAuto && mMoveFlag && mTouchSweepArea != null && mTouchSweepArea.getPointArrayList() != null) {
                    // A vertex within 20 dp takes precedence. The whole area drags only when no
                    // vertex is that close and the touch is inside it.
                    mTouchSweepAreaPoint = nearestPoint(mTouchSweepArea.getPointArrayList(), x, y);
                    mDragArea = mTouchSweepAreaPoint == null && contains(mTouchSweepArea, x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Until the finger passes touch slop the gesture stays a tap. After that mMoved
                // stays true until the next ACTION_DOWN.
                if (!mMoved && Math.hypot(x - mDownX, y - mDownY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    break;
                }
                mMoved = true;
                if (isAuto) {
                    if (mIsSplitMap && mMoveFlag) {
                        setCutLine(x, y);
                    }
                } else if (mTouchSweepAreaPoint != null || mDragArea) {
                    // Whole-pixel steps, with mLast advanced by exactly the step, so fractions
                    // carry over. From 100, x = 103.7 gives dx 3 and last 103; the next x = 104.2
                    // gives dx 1.
                    int dx = (int) (x - mLastX);
                    int dy = (int) (y - mLastY);
                    mLastX += dx;
                    mLastY += dy;
                    ArrayList<Point> points = mTouchSweepArea.getPointArrayList();
                    if (mTouchSweepAreaPoint != null) {
                        touchAreaPointMove(points, dx, dy);
                    } else {
                        for (Point p : points) {
                            p.offset(dx, dy);
                        }
                    }
                    // The path and map vertices are rebuilt on every move, not only at the end.
                    updateAreaByPoints(mTouchSweepArea);
                    draw(null);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    if (isAuto) {
                        autoArea(x, y, mMoveFlag);
                    } else {
                        clickArea(x, y);
                    }
                } else if (!isAuto && (mTouchSweepAreaPoint != null || mDragArea) && mOnSweepMapSurfaceViewListener != null) {
                    mOnSweepMapSurfaceViewListener.flagAreaMove(mTouchSweepArea);
                }
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 点中删除标记则删除触点区域；否则切换点中区域的选中状态，选中的成为触点区域
     */
    private void clickArea(float x, float y) {
        // The mark lies outside the area, so it is tested before hit testing the areas.
        if (mTouchSweepArea != null && mTouchSweepArea.getPointArrayList() != null && isOnDeleteMark(mTouchSweepArea, x, y)) {
            SweepArea touchSweepArea = mTouchSweepArea;
            deleteSweepArea(touchSweepArea);
            // The area is removed and the listener told before the hook runs.
            deleteTouchSweepArea(touchSweepArea);
            return;
        }
        SweepArea hit = null;
        for (SweepArea sweepArea : mSweepArrayList) {
            // Only areas of the class being edited count, and where they overlap the last one in
            // the list wins.
            if ("forbid".equals(sweepArea.getActive()) == mEditForbidArea && contains(sweepArea, x, y)) {
                hit = sweepArea;
            }
        }
        if (hit != null) {
            hit.setSelected(!hit.isSelected());
            if (mOnSweepMapSurfaceViewListener != null) {
                mOnSweepMapSurfaceViewListener.clickSweepArea(hit, false);
                mOnSweepMapSurfaceViewListener.changeSelectAreaState();
            }
        }
        // Deselecting the hit area, or tapping empty space, clears the touched area.
        mTouchSweepArea = hit != null && hit.isSelected() ? hit : null;
        draw(null);
    }

    /**
     * 删除标记：区域外接矩形右上角外侧、半径 10dp 的圆
     */
    protected PointF deleteMarkCenter(SweepArea sweepArea) {
        int r = DensityUtil.dip2px(10);
        // The largest x and smallest y give the top-right corner. (100,200),(300,200),(300,400)
        // with r = 28 puts the mark at (328, 172).
        int right = Integer.MIN_VALUE;
        int top = Integer.MAX_VALUE;
        for (Point p : sweepArea.getPointArrayList()) {
            right = Math.max(right, p.x);
            top = Math.min(top, p.y);
        }
        return new PointF(right + r, top - r);
    }

    private boolean isOnDeleteMark(SweepArea sweepArea, float x, float y) {
        PointF center = deleteMarkCenter(sweepArea);
        return Math.hypot(x - center.x, y - center.y) <= DensityUtil.dip2px(10);
    }

    private boolean contains(SweepArea sweepArea, float x, float y) {
        if (sweepArea.getPath() == null) {
            return false;
        }
        Region region = new Region();
        // The region is clipped to the view, so points outside the view never hit; it is built
        // anew on each call.
        region.setPath(sweepArea.getPath(), new Region(0, 0, mWidth, mHeight));
        return region.contains((int) x, (int) y);
    }

    /**
     * 离 (x, y) 最近且在 20dp 内的顶点
     */
    private Point nearestPoint(ArrayList<Point> points, float x, float y) {
        Point nearest = null;
        double min = DensityUtil.dip2px(20);
        for (Point p : points) {
            double d = Math.hypot(p.x - x, p.y - y);
            // Ties go to the later point, and only points within 20 dp qualify.
            if (d <= min) {
                min = d;
                nearest = p;
            }
        }
        return nearest;
    }

    // ---------- 自动分区 ----------

    private static final int[] AUTO_AREA_ICONS = {R.drawable.room_icon_0,
            R.drawable.room_icon_1, R.drawable.room_icon_2};
    private static final int CUT_LINE_COLOR = 0xFFFF1744;
    /**
     * Decoded icons cached by resource id for the life of the view.
     */
    private final HashMap<Integer, Bitmap> mAutoAreaIcons = new HashMap<>();

    public boolean isAuto() {
        return isAuto;
    }

    public void setAuto(boolean auto) {
        isAuto = auto;
    }

    /**
     * true：一次只选一个分区（分割、选择模式）
     */
    public void setSplit(boolean split) {
        mIsSplitMap = split;
    }

    /**
     * 自动分区的名称、图标等：存为临时区域，并写进同 id 的统计信息
     */
    public void setAutoAreaInfo(ArrayList<SweepArea> sweepAreas, boolean flag) {
        mTempSweepArrayList = sweepAreas == null ? new ArrayList<>() : sweepAreas;
        for (SweepArea sweepArea : mTempSweepArrayList) {
            // Only partitions that already have statistics receive the info; the others are just
            // kept in the list.
            StatisticBean bean = mStatisticBeans.get(sweepArea.getId());
            if (bean != null) {
                bean.setTag(sweepArea.getTag());
                bean.setName(sweepArea.getName());
                bean.setActive(sweepArea.getActive());
                bean.setIconId(sweepArea.getIconId());
                bean.setVoiceRoom(sweepArea.getVoiceRoom());
                bean.setFloorType(sweepArea.getFloorType());
            }
        }
        if (flag) {
            draw(null);
        }
    }

    protected boolean autoArea(float x, float y, boolean isAutoSaveArea) {
        return false;
    }

    /**
     * 已选分区的 id，按选择顺序
     */
    public ArrayList<Integer> getAutoAreaId() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Integer id : sortAutoIds) {
            // Ids missing from the map read as null, which counts as not selected.
            if (Boolean.TRUE.equals(autoAreaId.get(id))) {
                ids.add(id);
            }
        }
        return ids;
    }

    public ArrayList<Integer> getSortAutoIds() {
        return sortAutoIds;
    }

    public ArrayList<Integer> getAutoAreaNums() {
        return autoAreaNums;
    }

    protected void sortDeleteAutoIds(int id) {
        // Integer.valueOf makes this remove(Object). remove(3) on an int would drop the fourth
        // element instead of id 3.
        sortAutoIds.remove(Integer.valueOf(id));
    }

    /**
     * 只选中给出的分区（不在地图上的 id 略过）
     */
    public void setSelectAutoIds(List<Integer> ids) {
        // Base colours come back first, so partitions selected before lose their highlight.
        System.arraycopy(mMapColors_ori, 0, mMapColors, 0, mMapColors.length);
        clearSortAutoIds();
        for (Integer id : ids) {
            // Duplicates and ids not on the map are skipped.
            if (autoAreaNums.contains(id) && !sortAutoIds.contains(id)) {
                autoAreaId.put(id, true);
                sortAutoIds.add(id);
                mMapColors[id % mMapColors.length] = mMapColors_select[id % mMapColors.length];
            }
        }
        reCreateMap();
        draw(null);
    }

    /**
     * 按分区的 tag 选中（tag 为空的分区按 id 的文字）
     */
    public void setSelectAutoStringIds(ArrayList<String> ids) {
        ArrayList<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, StatisticBean> entry : mStatisticBeans.entrySet()) {
            String tag = entry.getValue().getTag();
            // With tags 3 as "Kitchen" and 4 as "", the ids ["Kitchen", "4"] select 3 and 4.
            // HashMap order decides the order of selection.
            if (ids.contains(TextUtils.isEmpty(tag) ? String.valueOf(entry.getKey()) : tag)) {
                list.add(entry.getKey());
            }
        }
        setSelectAutoIds(list);
    }

    public void clearSortAutoIds() {
        sortAutoIds.clear();
        autoAreaId.clear();
    }

    /**
     * 分区颜色回到原色并重建地图
     */
    public void resetColors() {
        // Only the colours go back; the selection lists stay as they are.
        System.arraycopy(mMapColors_ori, 0, mMapColors, 0, mMapColors.length);
        reCreateMap();
    }

    /**
     * 按 coordinateDatas 与当前分区颜色重建地图，其它格子用原始颜色，再画上割线
     */
    public void reCreateMap() {
        Bitmap bitmap = mMapBitmap;
        // Without base colours, partition ids or any partition, the bitmap stays as it is.
        if (bitmap == null || coordinateDatas == null || mTempColor == null || autoAreaNums.isEmpty() || mMapColors.length == 0) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Both arrays must match the bitmap's cell count, or nothing changes.
        if (coordinateDatas.length != w * h || mTempColor.length != w * h) {
            return;
        }
        int[] colors = mTempColor.clone();
        for (int i = 0; i < colors.length; i++) {
            int id = coordinateDatas[i];
            // Boundary cells (0, 255) and unknown cells (127) keep their base colours.
            if (id != 0 && id != 127 && id != 255) {
                colors[i] = mMapColors[id % mMapColors.length];
            }
        }
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        newBitmap.setPixels(colors, 0, w, 0, 0, w, h);
        // Screen points go back to cells as (pixel - origin) / scale. With origin (54, 595.5) and
        // scale 2.43, (297, 838.5) becomes cell (100, 100). A new Paint has stroke width 0, which
        // draws a one-pixel line.
        if (mPointList.size() > 1 && mMapScale > 0) {
            Paint paint = new Paint();
            paint.setColor(CUT_LINE_COLOR);
            Point start = mPointList.get(0);
            Point end = mPointList.get(mPointList.size() - 1);
            new Canvas(newBitmap).drawLine((start.x - mMapOriginPoint.x) / mMapScale, (start.y - mMapOriginPoint.y) / mMapScale,
                    (end.x - mMapOriginPoint.x) / mMapScale, (end.y - mMapOriginPoint.y) / mMapScale, paint);
        }
        // Each rebuild starts from mTempColor, not from this bitmap, so earlier cut lines do not
        // pile up.
        mMapBitmap = newBitmap;
    }

    /**
     * 割线：从按下点到 (x, y)，屏幕点存 mPointList，地图坐标存 mOrignalPList
     */
    private void setCutLine(float x, float y) {
        mPointList.clear();
        // Always two points, the down point and the current one, so each move replaces the line.
        mPointList.add(new Point((int) mDownX, (int) mDownY));
        mPointList.add(new Point((int) x, (int) y));
        mOrignalPList.clear();
        for (Point p : mPointList) {
            mOrignalPList.add(CoordinateConversionUtil.pixelToPoint(p, mSweepMap, mMapScale, mMapOriginPoint));
        }
        reCreateMap();
        draw(null);
    }

    /**
     * 割线起点（地图坐标，毫米）
     */
    public Point getStartPoint() {
        // Null until a drag has made both ends.
        return mOrignalPList.size() > 1 ? mOrignalPList.get(0) : null;
    }

    public Point getEndPoint() {
        return mOrignalPList.size() > 1 ? mOrignalPList.get(mOrignalPList.size() - 1) : null;
    }

    /**
     * 地图格子 (x, y) 的分区 id；边界、未知区域或地图外为 -1
     */
    protected int getAutoAreaIdByXY(int x, int y) {
        if (mMapBitmap == null || coordinateDatas == null || x < 0 || y < 0 || x >= mMapBitmap.getWidth() || y >= mMapBitmap.getHeight()) {
            return -1;
        }
        // Row-major: with width 400, cell (10, 2) is index 810.
        int id = coordinateDatas[y * mMapBitmap.getWidth() + x];
        return id == 0 || id == 127 || id == 255 ? -1 : id;
    }

    /**
     * 每个分区的标签位置：格子的重心换到屏幕
     */
    protected void calcAutoTagPos() {
        for (StatisticBean bean : mStatisticBeans.values()) {
            if (bean.getNum() > 0) {
                // The centroid is the mean cell: an x sum of 300 over 3 cells gives 100. toScreen
                // then adds half a cell.
                bean.setFinalPos(toScreen(bean.getSumX() / (float) bean.getNum(), bean.getSumY() / (float) bean.getNum()));
            }
        }
    }

    /**
     * 重心不落在本分区（如 L 形）时，标签挪到本分区离重心最近的格子
     */
    protected void resetTags() {
        if (mMapBitmap == null || coordinateDatas == null) {
            return;
        }
        int w = mMapBitmap.getWidth();
        for (StatisticBean bean : mStatisticBeans.values()) {
            if (bean.getNum() <= 0 || bean.getPoints() == null || bean.getPoints().isEmpty()) {
                continue;
            }
            float cx = bean.getSumX() / (float) bean.getNum();
            float cy = bean.getSumY() / (float) bean.getNum();
            Point first = bean.getPoints().getFirst();
            // The rounded centroid's cell is compared with the id of the partition's first cell.
            // If they match, the centroid label stays.
            int index = Math.round(cy) * w + Math.round(cx);
            // The range check covers a centroid that rounds outside the grid.
            if (index >= 0 && index < coordinateDatas.length && coordinateDatas[index] == coordinateDatas[first.y * w + first.x]) {
                continue;
            }
            Point nearest = first;
            for (Point p : bean.getPoints()) {
                // Strict comparison keeps the earliest of equally near cells.
                if (Math.hypot(p.x - cx, p.y - cy) < Math.hypot(nearest.x - cx, nearest.y - cy)) {
                    nearest = p;
                }
            }
            bean.setFinalPos(toScreen(nearest.x, nearest.y));
        }
    }

    private PointF toScreen(float cellX, float cellY) {
        // Adding 0.5 aims at the cell centre: cell 0 with origin 54 and scale 2.43 lands at
        // 55.215.
        return new PointF(mMapOriginPoint.x + (cellX + 0.5f) * mMapScale, mMapOriginPoint.y + (cellY + 0.5f) * mMapScale);
    }

    /**
     * 分区图标（占位图）；没有的 id 用 0 号
     */
    protected Bitmap getAutoAreaIconById(int iconId) {
        // Ids out of range fall back to the first icon: 7 and -1 both give index 0.
        int res = AUTO_AREA_ICONS[iconId >= 0 && iconId < AUTO_AREA_ICONS.length ? iconId : 0];
        Bitmap bitmap = mAutoAreaIcons.get(res);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), res);
            mAutoAreaIcons.put(res, bitmap);
        }
        return bitmap;
    }

    public StatisticBean getTouchStatisticBean() {
        return mTouchStatisticBean;
    }

    public HashMap<Integer, StatisticBean> getStatisticBeans() {
        return mStatisticBeans;
    }
}
