package com.zalrerix.map.view.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalrerix.map.view.map.bean.DeviceModel;
import com.zalrerix.map.view.map.bean.PathBean;
import com.zalrerix.map.view.map.bean.StatisticBean;
import com.zalrerix.map.view.map.bean.SweepArea;
import com.zalrerix.map.view.map.bean.SweepMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 地图的基础 SurfaceView：地图、路径、机器、区域的状态与绘制
 */
public class AutoSweepMapSurfaceView extends SurfaceView {
    protected SurfaceHolder mSurfaceHolder;
    protected ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    protected OnSweepMapSurfaceViewListener mOnSweepMapSurfaceViewListener;
    protected int mType;
    protected int myTag;
    protected int mWidth;
    protected int mHeight;
    protected int alpha = 255;
    protected float bitmapScale = 1f;
    protected float mapRotateDegree;
    protected String colorScheme;
    public DeviceModel mSweepStatus;

    protected SweepMap mSweepMap;
    protected SweepMap mTempSweepMap;
    protected byte[] mSweepMapData;
    protected byte[] mBytes;
    protected int[] mColor;
    protected int[] mTempColor;
    protected int[] coordinateDatas;
    protected Bitmap mMapBitmap;
    protected Bitmap mRobotBitmap;
    protected float mMapScale;
    protected PointF mMapOriginPoint;
    protected PointF centerPoint;
    protected Matrix mMapMatrix = new Matrix();
    protected Rect mRect = new Rect();
    protected Region mMapBoundRegion;
    protected Path closePath;

    protected int mUnknownRegion;
    protected int mUnknownRegionLight;
    protected int mUnknownRegion1;
    protected int mUnknownRegion1Light;
    protected int mBoundColorTouch;
    protected int mBoundColorTouchLight;
    protected int pathColor;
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

    protected PathBean allPathBean = new PathBean();
    protected Path mSweepPath = new Path();
    protected Point mSweepPoint;
    protected Point mTempSweepPoint;
    protected ArrayList<Point> mSweepPointArrayList = new ArrayList<>();
    protected int mHasPathInfo;
    protected boolean canDrawPath = true;
    protected boolean canShowRobot = true;
    protected int curMowTaskCnt;
    protected int breakPointState;

    protected boolean isAuto;
    protected boolean mIsSplitMap;
    protected ArrayList<Integer> autoAreaNums = new ArrayList<>();
    protected HashMap<Integer, StatisticBean> mStatisticBeans = new HashMap<>();
    protected HashMap<Integer, Boolean> autoAreaId = new HashMap<>();
    protected ArrayList<Integer> sortAutoIds = new ArrayList<>();
    protected StatisticBean mTouchStatisticBean;
    protected ArrayList<SweepArea> mSweepArrayList = new ArrayList<>();
    protected ArrayList<SweepArea> mTempSweepArrayList = new ArrayList<>();
    protected SweepArea mTouchSweepArea;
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
        initColors();
    }

    protected void initColors() {
    }

    public void setOnSurfaceCreatedListener(OnSweepMapSurfaceViewListener listener) {
        mOnSweepMapSurfaceViewListener = listener;
    }

    public OnSweepMapSurfaceViewListener getOnSweepMapSurfaceViewListener() {
        return mOnSweepMapSurfaceViewListener;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    public void setSweepMap(SweepMap sweepMap) {
        setSweepMap(sweepMap, null);
    }

    public void setSweepMap(SweepMap sweepMap, ArrayList<SweepArea> sweepAreas) {
    }

    public void setLineSweepMap(SweepMap sweepMap) {
    }

    public void setLineMapData(byte[] mapData) {
    }

    public void getSweepMapBitmap(SweepMap sweepMap, boolean forbid, int mode, int type, int level, String repeatTask, BitmapLisenter listener) {
    }

    public void calcParams(SweepMap sweepMap) {
    }

    public void clearSweepMap() {
    }

    public void setEmptySweepMap() {
    }

    public void resetMapBoundRegion() {
    }

    public void setMapBoundRegion() {
    }

    public void resetTempSweepPoint() {
    }

    protected Path getClosePath(List<Point> points) {
        return new Path();
    }

    protected int[] deepCopy(int[] src) {
        return src == null ? null : src.clone();
    }

    protected float spacing(Point p1, Point p2) {
        return (float) Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }

    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
    }

    protected void drawActiveArea(Canvas canvas) {
    }

    protected void drawChargePos(Canvas canvas) {
    }

    protected void drawRobotPos(Canvas canvas) {
    }

    protected void drawSetArea(Canvas canvas) {
    }

    protected void drawBreakPoint(Canvas canvas) {
    }

    protected void drawRoute4(Canvas canvas) {
    }

    protected void drawSubRouteByOrder(Canvas canvas) {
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

    public boolean isMove() {
        return false;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setType(int type, boolean flag) {
        mType = type;
    }

    public void setCanDrawPath(boolean canDrawPath) {
        this.canDrawPath = canDrawPath;
    }

    public void setCanShowRobot(boolean canShowRobot) {
        this.canShowRobot = canShowRobot;
    }

    public void setPathHiding(int pathHiding) {
    }

    public void setPathSwitch(ArrayList<String> types) {
    }

    public void setMapRotateDegree(float degree) {
        mapRotateDegree = degree;
    }

    public void setColorScheme(String scheme) {
        colorScheme = scheme;
    }

    public void setMapFunctionType(int mapFunctionType) {
    }

    public void setBreakPoint(Point point) {
    }

    public void setBreakPointRatio(int ratio) {
    }

    public void setBreakPointState(int state) {
        breakPointState = state;
    }

    public void setRobotPos(Point point) {
    }

    public float getRobotPhi() {
        return 0;
    }

    public void setRobotPhi(float phi) {
    }

    public int getCurMowTaskCnt() {
        return curMowTaskCnt;
    }

    public void setCurMowTaskCnt(int cnt) {
        curMowTaskCnt = cnt;
    }

    public int getCurPathStartPos() {
        return 0;
    }

    public void setCurPathStartPos(int startPos) {
    }

    public int getHisPathDataLen() {
        return 0;
    }

    public void setHisPathDataLen(int dataLen) {
    }

    public Map<Integer, PathBean> getHistoryPathMap() {
        return new HashMap<>();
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

    public ArrayList<SweepArea> getSweepArrayList() {
        return mSweepArrayList;
    }

    public void setSweepArrayList(ArrayList<SweepArea> sweepAreas) {
    }

    public void setSweepArrayList(ArrayList<SweepArea> sweepAreas, boolean flag) {
    }

    public ArrayList<SweepArea> getTempSweepArrayList() {
        return mTempSweepArrayList;
    }

    public ArrayList<SweepArea> getSweepbidArrayListByType(int type) {
        return null;
    }

    public int addSweepArea(String active) {
        return 0;
    }

    public int addSweepArea(String active, boolean flag) {
        return 0;
    }

    public int addSweepArea(String active, boolean flag, int count) {
        return 0;
    }

    public void deleteSweepArea(SweepArea sweepArea) {
    }

    public void deleteTouchSweepArea(SweepArea sweepArea) {
    }

    public SweepArea getTouchSweepArea() {
        return mTouchSweepArea;
    }

    public void setTouchSweepArea(SweepArea sweepArea) {
        mTouchSweepArea = sweepArea;
    }

    public void addAreaPoint(ArrayList<Point> points, Point point) {
    }

    public void removeAreaPoint(ArrayList<Point> points, Point point) {
    }

    protected boolean touchAreaPointMove(ArrayList<Point> points, float dx, float dy) {
        return false;
    }

    public void setEditForbidArea(boolean editForbidArea) {
    }

    public void setMoveFlag(boolean moveFlag) {
    }

    public void setRename(boolean rename) {
    }

    public void clearPointList(boolean flag) {
    }

    // ---------- 自动分区 ----------

    public boolean isAuto() {
        return isAuto;
    }

    public void setAuto(boolean auto) {
        isAuto = auto;
    }

    public void setSplit(boolean split) {
    }

    public void setAutoAreaInfo(ArrayList<SweepArea> sweepAreas, boolean flag) {
    }

    protected boolean autoArea(float x, float y, boolean isAutoSaveArea) {
        return false;
    }

    public ArrayList<Integer> getAutoAreaId() {
        return null;
    }

    public ArrayList<Integer> getSortAutoIds() {
        return sortAutoIds;
    }

    public ArrayList<Integer> getAutoAreaNums() {
        return autoAreaNums;
    }

    protected void sortDeleteAutoIds(int id) {
    }

    public void setSelectAutoIds(List<Integer> ids) {
    }

    public void setSelectAutoStringIds(ArrayList<String> ids) {
    }

    public void clearSortAutoIds() {
    }

    public void resetColors() {
    }

    public void reCreateMap() {
    }

    public Point getStartPoint() {
        return null;
    }

    public Point getEndPoint() {
        return null;
    }

    protected int getAutoAreaIdByXY(int x, int y) {
        return -1;
    }

    protected void calcAutoTagPos() {
    }

    protected void resetTags() {
    }

    protected Bitmap getAutoAreaIconById(int iconId) {
        return null;
    }

    public StatisticBean getTouchStatisticBean() {
        return mTouchStatisticBean;
    }

    public HashMap<Integer, StatisticBean> getStatisticBeans() {
        return mStatisticBeans;
    }
}
