/*
 * Turns robot map data into a bitmap and draws it, with the mowing path and markers, onto the
 * parent's surface. The decoding runs on the executor. setSweepMap unpacks a Base64,
 * LZ4-compressed grid of cell ids, while setLineMapData builds an outline map from pairs of
 * coordinates. Both methods fill the shared mMapBitmap, mTempColor, coordinateDatas,
 * mMapBoundRegion and mSweepMap. drawPath then paints path pixels onto a copy of mTempColor,
 * tested against coordinateDatas and mMapBoundRegion, so a map must be set before any path is
 * rendered. Each stage ends with draw(null), which locks and posts the surface itself.
 */
package com.zalrerix.map.view.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrerix.map.R;
import com.zalrerix.map.util.CoordinateConversionUtil;
import com.zalrerix.map.util.DensityUtil;
import com.zalrerix.map.view.map.bean.C2JavaTypeSwitch;
import com.zalrerix.map.view.map.bean.DeviceModel;
import com.zalrerix.map.view.map.bean.MyPoint;
import com.zalrerix.map.view.map.bean.PathBean;
import com.zalrerix.map.view.map.bean.StatisticBean;
import com.zalrerix.map.view.map.bean.SweepArea;
import com.zalrerix.map.view.map.bean.SweepMap;
import com.zalrerix.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.jpountz.lz4.LZ4Factory;
import net.jpountz.lz4.LZ4SafeDecompressor;

/**
 * Map view that reads the shared map, path and selection state of AutoSweepMapSurfaceView and
 * draws it in this view's own style.
 */
public class CongaSweepMapView extends AutoSweepMapSurfaceView {

	@Override
	protected void initColors() {
		super.initColors();
		// Set after the parent's defaults so that 64 wins; drawTouchArea returns
		// mPaintAreaEditNormalBg to this alpha after drawing opaque vertex handles.
		alpha = 64;
	}

	public CongaSweepMapView(Context context) {
		super(context);
	}

	public CongaSweepMapView(Context context, int mType) {
		super(context, mType);
	}

	@Override
	public synchronized void draw(Canvas canvas) {
		// flag records that this method locked the canvas itself, so only a canvas it locked is
		// unlocked and posted here, never one passed in by a caller.
		boolean flag = false;
		try {
			if (canvas == null) {
				flag = true;
				// The canvas is locked only on a valid surface; otherwise it stays null and the
				// frame is skipped below.
				if (mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) {
					canvas = mSurfaceHolder.lockCanvas();
				}
			}
			if (canvas == null) {
				return;
			}
			// 清除画布
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			// The rectangle is resized to the measured view on every frame so the background fill
			// always covers the whole view.
			mRect.right = getMeasuredWidth();
			mRect.bottom = getMeasuredHeight();
			canvas.drawRect(mRect, mCanvasBgPaint);//强制填充背景色
			if (mMapBitmap != null) {// 绘制地图
				// The map is scaled first and then moved, so bitmap pixel (px, py) lands at
				// (px*mMapScale + origin.x, py*mMapScale + origin.y); with scale 2 and origin (10,
				// 20), pixel (5, 5) lands at (20, 30).
				mMapMatrix.reset();
				canvas.save();
				// 旋转地图
				canvas.rotate(mapRotateDegree, mWidth / 2, mHeight / 2);
				mMapMatrix.postScale(mMapScale, mMapScale);
				mMapMatrix.postTranslate(mMapOriginPoint.x, mMapOriginPoint.y);
				// 绘制地图 及其增加的区 //
				canvas.drawBitmap(mMapBitmap, mMapMatrix, mPaintArea);
				drawActiveArea(canvas);
				// The charge pile and robot are drawn after the restore, so they are not rotated;
				// the later rotate is never restored because the canvas is posted right after.
				canvas.restore();
				drawChargePos(canvas);
				if (canDrawPath) {//画路径
					drawRobotPos(canvas);
				}
				canvas.rotate(mapRotateDegree, mWidth / 2, mHeight / 2);
				drawSetArea(canvas);
				if (isAuto) {// 绘制选中的区唯一的编号
					drawAutoAreaTag(canvas);
				}
				if (breakPointState == 1) {
					drawBreakPoint(canvas);
				}
			} else {
				// no map
				if (canDrawPath && allPathBean.getPointArrayList() != null && allPathBean.getPointArrayList().size() > 0 && mSweepMap != null) {
					// With no bitmap, only the route is drawn, and the first route point becomes
					// the charge handle point.
					drawRoute4(canvas);
					MyPoint mp = new MyPoint();
					mp.set(allPathBean.getPointArrayList().get(0).x, allPathBean.getPointArrayList().get(0).y);
					mSweepMap.setChargeHandlePoint(mp);
					// 绘制充电桩
					drawChargePos(canvas);
					if (canDrawPath) {
						drawRobotPos(canvas);
					}
				} else if (myTag == 1) {

					Matrix robotMatrix = new Matrix();
					// The robot icon is shrunk to 0.8 about its own centre and then moved so its
					// centre meets the view centre; a 100x100 icon in a 1080x1920 view is
					// translated by (490, 910).
					robotMatrix.postScale(0.8f, 0.8f, mRobotBitmap.getWidth() / 2, mRobotBitmap.getHeight() / 2);
					int canvasWidth = getMeasuredWidth();
					int canvasHeight = getMeasuredHeight();
					int robotX = canvasWidth / 2;
					int robotY = canvasHeight / 2;
					robotMatrix.postTranslate(robotX - mRobotBitmap.getWidth() / 2, robotY - mRobotBitmap.getHeight() / 2);
					canvas.drawBitmap(mRobotBitmap, robotMatrix, mPaintArea);
				}
			}
			// The canvas is posted both here and in the catch, so a canvas this method locked is
			// released even when drawing throws.
			if (flag) {
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
		} catch (Exception e) {
			if (flag) {
				mSurfaceHolder.unlockCanvasAndPost(canvas);
			}
			e.printStackTrace();
		}
	}


	/**
	 * 采用二次贝塞尔曲线绘制路径
	 */
	@Override
	protected void drawRoute4(Canvas canvas) {
		// mHasPathInfo is forced to 1, so the first branch below is always the one taken, and the
		// path colour is set on each segment.
		mHasPathInfo = 1;
		ArrayList<Point> pointArrayList = allPathBean.getPointArrayList();
		// 画路径
		if (pointArrayList.size() > 0) {
			// A view of type 3 skips building the route altogether.
			if (mType != 3) {
				mSweepPath.reset();
				Point p1 = CoordinateConversionUtil.pointToPixel(pointArrayList.get(0), mSweepMap, mMapScale, mMapOriginPoint);
				mSweepPath.moveTo(p1.x, p1.y);
				for (int i = 1; i < pointArrayList.size(); i++) {
					Point lastPoint = CoordinateConversionUtil.pointToPixel(pointArrayList.get(i - 1), mSweepMap, mMapScale, mMapOriginPoint);
					Point currentPoint = CoordinateConversionUtil.pointToPixel(pointArrayList.get(i), mSweepMap, mMapScale, mMapOriginPoint);
					if (mHasPathInfo == 1) {
						// The control point equals the point where the segment starts, so each
						// quadTo traces a straight segment from the previous point to the current
						// one.
						mSweepPath.quadTo(lastPoint.x, lastPoint.y, currentPoint.x, currentPoint.y);
						mPaintPath.setColor(pathColor);
					} else {
						mSweepPath.quadTo(lastPoint.x, lastPoint.y, currentPoint.x, currentPoint.y);
					}
				}
				// The route, now built in mSweepPath from pixel positions at the current scale and
				// origin, is handed to drawSubRouteByOrder.
				drawSubRouteByOrder(canvas);
			}
		}
	}

	private int[] colors = new int[]{Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.YELLOW, Color.GRAY, Color.BLUE, Color.CYAN, Color.MAGENTA};

	@Override
	public void setSweepMap(final SweepMap sweepMap, final ArrayList<SweepArea> sweepAreas) {
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {

					long s = System.currentTimeMillis();
					LogUtils.e("开始解析地图：" + s);
					LogUtils.e("auto======setSweepMap" + sweepMap);
					// The check runs in stages: the Base64 text must match base64_len, the decoded
					// bytes must match lz4_len, and the decompressed size must equal width*height.
					if (sweepMap == null || sweepMap.getMap() == null || sweepMap.getMap().length() != sweepMap.getBase64_len()) {
						// Current state is cleared unless the current map exists and has an empty
						// map string.
						if (mSweepMap == null || !TextUtils.isEmpty(mSweepMap.getMap())) {
							mSweepMap = null;
							// 暂无地图数据
							mMapOriginPoint = null;
							mSweepPointArrayList.clear();
							clearSweepMap();
						}
						return;
					}
					byte[] base64Array = Base64.decode(sweepMap.getMap(), Base64.DEFAULT);
					if (base64Array.length != sweepMap.getLz4_len()) {
						return;
					}
					LZ4Factory factory = LZ4Factory.fastestInstance();
					LZ4SafeDecompressor decompressor = factory.safeDecompressor();
					// The output buffer is sized to exactly one byte per cell. On a size mismatch,
					// mBytes has already been replaced, but the colours and bitmap keep their
					// previous values.
					mBytes = new byte[sweepMap.getWidth() * sweepMap.getHeight()];
					int decompressedLength = decompressor.decompress(base64Array, 0, base64Array.length, mBytes, 0);
					if (decompressedLength != mBytes.length) {
						LogUtils.e("map length not match");
						return;
					}
					// 解析地图

					autoAreaNums.clear();
					mColor = new int[mBytes.length];
					mStatisticBeans.clear();
					coordinateDatas = new int[sweepMap.getWidth() * sweepMap.getHeight()];
					// The colour for unknown cells depends on the colour scheme and is swapped
					// when the device is in one of the three mowing modes.
					int defaultColor = "light".equals(colorScheme) ? mUnknownRegionLight : mUnknownRegion;
					// 判断是否是执行途中的建图
					if (mSweepStatus != null && mSweepStatus.getMode() != null) {
						if ("globalmowing".equals(mSweepStatus.getMode()) || "zonemowing".equals(mSweepStatus.getMode()) || "pointmowing".equals(mSweepStatus.getMode())) {
							defaultColor = "light".equals(colorScheme) ? mUnknownRegion1Light : mUnknownRegion1;
						}
					}
					final int boundColor = "light".equals(colorScheme) ? mBoundColorTouchLight : mBoundColorTouch;
					List<Point> unknownRegion = new ArrayList<>();
					for (int i = 0; i < sweepMap.getHeight(); i++) {
						for (int j = 0; j < sweepMap.getWidth(); j++) {
							// Cells are stored row by row, with i as y and j as x; with width 4,
							// cell (x=1, y=2) is index 9. Ids 0 and 255 are drawn as boundary, 127
							// as unknown, and every other id as an area.
							int id = mBytes[i * sweepMap.getWidth() + j] & 0xff;
							coordinateDatas[i * sweepMap.getWidth() + j] = id;
							if (id == 0) {
								mColor[i * sweepMap.getWidth() + j] = boundColor;
							} else if (id == 127) { // 未知区域
								mColor[i * sweepMap.getWidth() + j] = defaultColor;
								unknownRegion.add(new Point(j, i));
							} else if (id == 255) {
								mColor[i * sweepMap.getWidth() + j] = boundColor;
							} else { // 分区
								if (!autoAreaNums.contains(id)) {
									autoAreaNums.add(id);
								}
								// Colours and statistics are keyed by id modulo the palette
								// length, not by the raw id. With a 10-entry palette, ids 3 and 13
								// share colour 3 and the same StatisticBean.
								int index = Math.abs(id) % mMapColors.length;

								mColor[i * sweepMap.getWidth() + j] = mMapColors[index];
								// 统计区域信息
								StatisticBean statisticBean = mStatisticBeans.get(index);
								if (statisticBean == null) {
									statisticBean = new StatisticBean();
									statisticBean.setNum(1);
									statisticBean.setSumX(j);
									statisticBean.setSumY(i);
									// 生成一个轮廓
									LinkedList<Point> points = new LinkedList<>();
									points.add(new Point(j, i));
									statisticBean.setPoints(points);
									mStatisticBeans.put(index, statisticBean);
								} else {
									statisticBean.setNum(statisticBean.getNum() + 1);
									statisticBean.setSumX(statisticBean.getSumX() + j);
									statisticBean.setSumY(statisticBean.getSumY() + i);
									// 统计轮廓点信息
									LinkedList<Point> points = statisticBean.getPoints();
									points.add(new Point(j, i));
									statisticBean.setPoints(points);
								}
							}
						}
					}

					// Unpainted colours are kept separately; drawPath starts from a fresh copy on
					// each run, so path colour never piles up across redraws.
					mTempColor = deepCopy(mColor);// 保存色值，在路径时候会填充原始色值
					// 生成地图
					mMapBitmap = Bitmap.createBitmap(mColor, sweepMap.getWidth(), sweepMap.getHeight(), Bitmap.Config.ARGB_8888);
					LogUtils.e("mMapBitmap parse complete");
					// Scale and origin are recomputed only for a first map, a missing origin, zero
					// scale or a change of size; otherwise the user's pan and zoom are kept.
					if (mSweepMap != null) {
						//地图没有缓存、地图缩放sacle为0、或地图的宽高变了，需要重绘地图
						if (mMapOriginPoint == null || mMapScale == 0 || (mSweepMap.getWidth() != sweepMap.getWidth()) || mSweepMap.getHeight() != sweepMap.getHeight()) {//地图的宽高变了
							calcParams(sweepMap);
						}
					} else {
						calcParams(sweepMap);
					}

					if (sweepMap.getArea() != null) {
						// This must come after calcParams, because area vertices are turned into
						// pixels with the scale and origin that were just computed.
						for (SweepArea area : sweepMap.getArea()) {
							area.vertexsToPointArrayList(sweepMap, mMapScale, mMapOriginPoint);
						}
					}
					// sweepMapCreated fires only while mSweepMap is still null, which is before
					// the new map is assigned below.
					if (mSweepMap == null) { // 说明第一次设置地图
						if (mOnSweepMapSurfaceViewListener != null) {
							mOnSweepMapSurfaceViewListener.sweepMapCreated();
						}
					}
					sweepMap.setChargeHandlePoint();
					mSweepMap = sweepMap;
					LogUtils.e("设置地图路径ID：" + mSweepMap.getMowTaskCnt());
					mMapBoundRegion = new Region();
					// The bound region comes from the unknown (127) cells and is clipped to the
					// map size in bitmap pixels; robot placement and path filling test against it.
					closePath = getClosePath(unknownRegion);
					mMapBoundRegion.setPath(closePath, new Region(0, 0, sweepMap.getWidth(), sweepMap.getHeight()));
					LogUtils.e("mMapBoundRegion赋值1");
					if (sweepAreas != null) {
						setSweepArrayList(sweepAreas, false);
					}
					if (mOnSweepMapSurfaceViewListener != null) {
						mOnSweepMapSurfaceViewListener.onSetMapComplete();
					}
					// A change in mowing task counter throws away the stored sweep points.
					if (sweepMap.getMowTaskCnt() != curMowTaskCnt) {
						mSweepPointArrayList.clear();
					}
					long s_end = System.currentTimeMillis();
					LogUtils.e("地图解析完成：" + (s_end - s));
					draw(null);
					LogUtils.e("地图绘制完成：" + (System.currentTimeMillis() - s_end));
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e("map parse error：" + e);
				}
			}
		});

	}

	@Override
	public void setLineMapData(final byte[] mapData) {
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					LogUtils.e("auto======setLineMapData：" + mapData);
					// Null data clears the map and returns; non-null data is kept in mSweepMapData
					// so refreshMap and an empty path can rebuild from it.
					if (mapData == null) {
						mSweepMap = null;
						// 暂无地图数据
						mMapOriginPoint = null;
						LogUtils.e("无地图数据");
						clearSweepMap();
						return;
					}
					mSweepMapData = mapData;
					SweepMap map = new SweepMap();
					ArrayList<Point> points = new ArrayList<>();
					// The bytes are read as x, y int pairs, with y negated. An odd count indexes
					// past the end; the exception is caught below and the map is not rebuilt.
					int[] data = C2JavaTypeSwitch.getIntsFromArray(mapData, 0, mapData.length);
					float x_min = Integer.MAX_VALUE;
					float x_max = Integer.MIN_VALUE;
					float y_min = Integer.MAX_VALUE;
					float y_max = Integer.MIN_VALUE;
					for (int i = 0; data != null && i < data.length; i = i + 2) {
						float x = data[i];
						float y = data[i + 1] * (-1);
						if (x < x_min) {
							x_min = x;
						}
						if (x > x_max) {
							x_max = x;
						}
						if (y < y_min) {
							y_min = y;
						}
						if (y > y_max) {
							y_max = y;
						}
						points.add(new Point((int) x, (int) y));
					}
					float x_length = Math.abs(x_max - x_min);
					float y_length = Math.abs(y_max - y_min);
					// One pixel per 100 input units, plus one; x spanning 0..2500 gives round(25 +
					// 1) = 26 pixels.
					int bitmapWidth = Math.round(x_length / 100 + 1);//以分米为单位
					int bitmapHeight = Math.round(y_length / 100 + 1);
					// Maps over 2000 pixels on either side are rejected before any pixel array is
					// allocated.
					if (bitmapWidth > 2000 || bitmapHeight > 2000) {
						LogUtils.e(bitmapWidth + "，地图宽高超出有效范围，" + bitmapHeight);
						return;
					}
					if (bitmapWidth <= 0 || bitmapHeight <= 0 || bitmapWidth * bitmapHeight <= 0) {
						return;
					}
					centerPoint = new PointF(x_length * bitmapScale, y_length * bitmapScale);
					// The minima are stored divided by 1000, and point.x/100 - x_min*10 below
					// recovers (x - x_min)/100; for x=1500 and x_min=500 that is 10, so with
					// bitmapScale 1 the pixel is 11 after the border offset.
					map.setX_min(x_min / 1000);
					map.setY_min(y_min / 1000);
					map.setResolution(0.10f);
					LogUtils.e("大小：" + bitmapWidth * bitmapHeight);
					int[] pixels = new int[bitmapWidth * bitmapHeight];
					int defaultColor = "light".equals(colorScheme) ? mUnknownRegionLight : mUnknownRegion;
					// 判断是否是执行途中的建图
					if (mSweepStatus != null && mSweepStatus.getMode() != null) {
						// Unlike setSweepMap, this list checks resume_point and not zonemowing,
						// the same modes isMowing tests.
						if ("globalmowing".equals(mSweepStatus.getMode()) || "pointmowing".equals(mSweepStatus.getMode()) || "resume_point".equals(mSweepStatus.getMode())) {
							defaultColor = "light".equals(colorScheme) ? mUnknownRegion1Light : mUnknownRegion1;
						}
					}
					int innerWidth = bitmapWidth;
					int innerHeight = bitmapHeight;
					// One pixel of padding is added on each side, so the outline sits at least one
					// pixel inside the bitmap edge.
					bitmapWidth = innerWidth + 1 + 1;
					bitmapHeight = innerHeight + 1 + 1;
					map.setWidth(bitmapWidth);
					map.setHeight(bitmapHeight);
					int[] newShow_colors = new int[bitmapWidth * bitmapHeight];
					for (int j = 0; j < innerHeight; j++) {
						for (int k = 0; k < innerWidth; k++) {
							// pixels is freshly allocated, so the interior copied here is 0, which
							// in ARGB is fully transparent.
							int color = pixels[j * innerWidth + k];
							newShow_colors[(j + 1) * bitmapWidth + k + 1] = color;
						}
					}
					// Every cell starts as 0; only the outline cells set below get 127.
					coordinateDatas = new int[bitmapWidth * bitmapHeight];
					for (int i = 0; i < points.size(); i++) {
						final Point point = points.get(i);
						point.x = (int) Math.floor((point.x / 100f - map.getX_min() * 10) * bitmapScale + 1);
						point.y = (int) Math.floor((point.y / 100f - map.getY_min() * 10) * bitmapScale + 1);
						int index = point.x + point.y * bitmapWidth;
						// The index is checked only against the upper end of the array;
						// out-of-range points are logged and skipped.
						if (index < newShow_colors.length) {
							newShow_colors[index] = defaultColor;
							// Outline cells are marked 127 so drawPath and drawPathBlock never paint
							// the path colour over the boundary line.
							coordinateDatas[index] = 127;
						} else {
							LogUtils.e(i + "，有问题：" + index);
						}
					}
					mTempColor = deepCopy(newShow_colors);// 保存色值，在路径时候会填充原始色值
					mMapBitmap = Bitmap.createBitmap(newShow_colors, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
					mTempSweepMap = map;
					if (mSweepMap != null) {
						//地图没有缓存、地图缩放sacle为0、或地图的宽高变了，需要重绘地图
						if (mMapOriginPoint == null || mMapScale == 0 || (mSweepMap.getWidth() != map.getWidth()) || mSweepMap.getHeight() != map.getHeight()) {
							calcParams(map);
						}
					} else {
						calcParams(map);
					}
					if (mSweepMap == null) { // 说明第一次设置地图
						if (mOnSweepMapSurfaceViewListener != null) {
							mOnSweepMapSurfaceViewListener.sweepMapCreated();
						}
					}

					mSweepMap = map;
					Region region = new Region();
					// The region is built from the outline points, which are now in bitmap pixels,
					// and clipped to the padded size.
					region.setPath(getClosePath(points), new Region(0, 0, map.getWidth(), map.getHeight()));
					mMapBoundRegion = region;
					LogUtils.e("mMapBoundRegion赋值2");
					// The robot position needs the new region, so it is computed before drawPath.
					// When drawPath produces no bitmap, the plain map is drawn instead.
					calculationRobotPos(); // 计算小车坐标
					if (!drawPath()) {
						draw(null);
					}
					if (mOnSweepMapSurfaceViewListener != null) {
						mOnSweepMapSurfaceViewListener.onSetMapComplete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e("线地图解析错误：" + e);
				}
			}
		});

	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named image.jpg in the external cache directory,
	 * replacing any earlier file.
	 */
	public void saveBitmap(Context context, Bitmap bitmap) {
		File directory = context.getExternalCacheDir();
		File file = new File(directory, "image.jpg");

		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 显示路径
	 */
	protected void drawRoute6() {
		// Runs on the executor. With no usable map it only redraws; otherwise it places the robot
		// and repaints the path, and drawPath's result is ignored.
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				if (mMapBitmap == null || mSweepMap == null || mSweepMap.getWidth() <= 0 || mSweepMap.getHeight() <= 0) {
					LogUtils.e("无地图");
					draw(null);
					return;
				}
				calculationRobotPos();
				drawPath();
			}
		});

	}

	/**
	 * 获取机器小车的坐标
	 */
	private void calculationRobotPos() {
		try {
			// The scan runs backwards from the newest point and keeps the first one that falls
			// inside the bound region. If none does, mTempSweepPoint is left unchanged.
			if (allPathBean != null && allPathBean.getPointArrayList().size() > 0) {
				ArrayList<Point> pointArrayList = allPathBean.getPointArrayList();
				int size = pointArrayList.size();
				PointF ptF = new PointF(0, 0);
				Point p = null;
				if (mMapBoundRegion != null) {
					// 从最后一个路径点往前找第一个落在地图边界内的点
					for (int i = size - 1; i >= 0; i--) {
						p = pointArrayList.get(i);
						// Scale 1 and a zero origin give raw bitmap pixels, the same space
						// mMapBoundRegion was built in.
						Point point = CoordinateConversionUtil.pointToPixel(p, mSweepMap, 1, ptF);//计算小车位置用原始地图比例
						if (mMapBoundRegion.contains(point.x, point.y)) {
							mTempSweepPoint = new Point(p.x, p.y);
							LogUtils.e("查到：" + mTempSweepPoint);
							return;
						}
					}
				} else {
					LogUtils.e("calculationRobotPos.mMapBoundRegion为空");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("计算设备设备位置错误：" + e);
		}
	}

	/**
	 * 描绘路径
	 */
	private boolean drawPath() {
		// Returns true only after it has rebuilt mMapBitmap and drawn it. It returns false when no
		// task is shown, there is no bitmap, nothing was painted, or an exception occurred.
		if (!canShowRobot && !isMove()) {//没有执行任务则不需要显示路径
			return false;
		}
		try {
			int[] newShow_colors = null;
			long currentTime = System.currentTimeMillis();
			LogUtils.e("开始绘制路径：" + currentTime);
			// 画路径：每个点画固定大小的一块，符合两点之间的特定条件则补全线段
			if (mMapBitmap == null) {
				return false;
			}
			mMapBitmap = mMapBitmap.copy(Bitmap.Config.ARGB_8888, true);
			int width = mMapBitmap.getWidth();
			if (showFillPath) {
				if (mMapBoundRegion != null) {
					// Fill mode colours every region pixel with x and y of at least 1, except
					// outline cells marked 127.
					newShow_colors = Arrays.copyOf(mTempColor, mTempColor.length);
					// 将闭合区间内全部填充上路径色值
					int height = mMapBitmap.getHeight();
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							if (x < 1 || y < 1) {
								continue;
							}
							if (mMapBoundRegion.contains(x, y)) {
								pathIndex = x + y * width;
								try {
									cellId = coordinateDatas[pathIndex];
								} catch (Exception e) {
									LogUtils.e("绘制路径报错1：" + e);
									cellId = 0;
								}
								if (cellId != 127) {
									newShow_colors[pathIndex] = pathColor;
								}
							}
						}
					}
				}
			} else {
				PointF ptF = new PointF(0, 0);
				Point p1 = null;
				ArrayList<Point> pointArrayList = allPathBean.getPointArrayList();
				ArrayList<Integer> pointTypeList = allPathBean.getPointTypeList();
				// Only the first point is converted here, so p1 is never read while null; with an
				// empty list the loop below does not run.
				if (pointArrayList.size() > 0) {
					p1 = CoordinateConversionUtil.pointToPixel(pointArrayList.get(0), mSweepMap, 1, ptF);
				}
				// 画路径
				int size = pointArrayList.size();
				int size2 = pointTypeList.size();
				Integer lastType = null;
				LogUtils.e("路径数量：" + size);
				LogUtils.e("类型数量：" + size2);
				if (size > 0) {
					newShow_colors = Arrays.copyOf(mTempColor, mTempColor.length);
					int length = newShow_colors.length;
					for (int i = 0; i < size; i++) {
						// Point types are used only when there is exactly one type per point.
						// Otherwise lastType stays null and every point is drawn as a single
						// block.
						if (size == size2) {
							Integer currentType = pointTypeList.get(i);
							// A point whose type is not a path type draws nothing but still
							// becomes the start of the next gap.
							if (!isPathValid(currentType)) {
								lastType = currentType;
								p1 = CoordinateConversionUtil.pointToPixel(pointArrayList.get(i), mSweepMap, 1, ptF);
								continue;
							}
						}
						Point currentPoint = CoordinateConversionUtil.pointToPixel(pointArrayList.get(i), mSweepMap, 1, ptF);
						// A gap is filled only after a path-type point, when the two points lie
						// nearly on one axis and spacing returns under 10. From (10,20) to
						// (17,21), blocks go at x = 10, 13, 16 on y = 20.
						if (isPathValid(lastType) && ((Math.abs(p1.x - currentPoint.x) < 2 || Math.abs(p1.y - currentPoint.y) < 2)) && spacing(p1, currentPoint) < 10) { // 填充
							int minX = Math.min(p1.x, currentPoint.x);
							int minY = Math.min(p1.y, currentPoint.y);
							int maxX = Math.max(p1.x, currentPoint.x);
							int maxY = Math.max(p1.y, currentPoint.y);
							// A step of 3 with 5-pixel blocks makes neighbouring blocks overlap by
							// two pixels, so the filled stretch has no holes.
							for (int x = minX; x <= maxX; x = x + 3) {
								for (int y = minY; y <= maxY; y = y + 3) {
									drawPathBlock(newShow_colors, x, y, width, length);
								}
							}
						} else {
							drawPathBlock(newShow_colors, currentPoint.x, currentPoint.y, width, length);
						}
						lastType = size == size2 ? pointTypeList.get(i) : null;
						p1 = currentPoint;
					}
				}
			}
			if (newShow_colors != null) {
				// The size comes from mSweepMap, which matches the bitmap built by either parser.
				mMapBitmap = Bitmap.createBitmap(newShow_colors, mSweepMap.getWidth(), mSweepMap.getHeight(), Bitmap.Config.ARGB_8888);

				draw(null);
				LogUtils.e("路径绘制完成：" + (System.currentTimeMillis() - currentTime));
				return true;
			}
			LogUtils.e("路径绘制完成1：" + (System.currentTimeMillis() - currentTime));
		} catch (Exception e) {
			LogUtils.e("绘制路径报错：" + e);
		}
		return false;
	}

	private boolean isPathValid(Integer type) {
		if (type == null) {
			return false;
		}
		// Only types 3, 6, 8, 9 and 12 count as path points; null never does.
		return type == 3 || type == 6 || type == 8 || type == 9 || type == 12;
	}

	/**
	 * Chooses between filling the whole bound region and stamping blocks along the route; set
	 * through setShowFillPath.
	 */
	private boolean showFillPath;

	/**
	 * pathIndex, cellId, px and py are scratch values shared by drawPath and drawPathBlock.
	 */
	private int pathIndex;

	private int cellId;

	private int px;
	private int py;

	/**
	 * Paints a 5x5 block centred on (x, y). Pixels in the one-pixel border, outside the bound
	 * region, or on outline cells are skipped.
	 */
	private synchronized void drawPathBlock(int[] new_pixels, int x, int y, int bitmapWidth, int size) {
		if (new_pixels == null) {
			return;
		}
		for (int j = -2; j < 3; j++) {
			for (int k = -2; k < 3; k++) {
				px = x + j;
				py = y + k;
				if (px >= 1 && py >= 1 && px <= mMapBitmap.getWidth() - 2 && py <= mMapBitmap.getHeight() - 2) {
					if (mMapBoundRegion == null || mMapBoundRegion.contains(px, py)) {//包含在此区域才能填充
						try {
							// Callers pass mMapBitmap's width, so this index and pathIndex below
							// address the same cell.
							int index = px + py * mMapBitmap.getWidth();
							if (index >= 0 && index < coordinateDatas.length) {
								cellId = coordinateDatas[index];//cellId：地图数据
							}
						} catch (Exception e) {
							LogUtils.e("绘制路径报错1：" + e);
							cellId = 0;
						}
						if (cellId == 127) { //未知区域
							continue;//跳出此次循环
						}
						pathIndex = px + py * (bitmapWidth);
						if (pathIndex > 0 && pathIndex < size) {
							new_pixels[pathIndex] = pathColor;
						}
					}
				}
			}
		}
	}

	@Override
	public void drawAutoAreaTag(final Canvas canvas) {
		// Tag positions are computed and tags reset before the loop reads getFinalPos from each
		// bean.
		calcAutoTagPos();

		resetTags();
		Set<Integer> keys = mStatisticBeans.keySet();
		int dp3 = DensityUtil.dip2px(3);
		// Keys are the colour-index keys built in setSweepMap. Selected ids get the checked icon;
		// the rest get an icon by their icon id.
		ArrayList<Integer> ids = getAutoAreaId();
		for (Integer id : keys) {
			StatisticBean statisticBean = mStatisticBeans.get(id);
			if (statisticBean == null) {
				continue;
			}
			PointF finalPos = statisticBean.getFinalPos();
			Bitmap bitmap;
			if (ids != null && ids.contains(id)) {
				bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.room_checked)).getBitmap();
			} else {
				bitmap = getAutoAreaIconById(statisticBean.getIconId());
			}
			Paint.FontMetrics fm = mPaintArea.getFontMetrics();
			float textHeight = fm.descent - fm.ascent;
			float interval = bitmap.getHeight() + dp3;
			// The icon and label are centred as a pair on the final position. With text 40, icon
			// 60 and 3dp of 9, tempY is 54.5: the icon top sits at y-54.5 and the label at y+54.5.
			float tempY = (textHeight + interval) / 2;
			canvas.drawBitmap(bitmap, finalPos.x - bitmap.getWidth() / 2, finalPos.y - tempY, mPaintArea);
			if (TextUtils.isEmpty(statisticBean.getName())) {
				// The label is the name, or the tag when there is no name, or the key number when
				// both are empty.
				drawText(canvas, TextUtils.isEmpty(statisticBean.getTag()) ? id + "" : statisticBean.getTag(), finalPos.x, finalPos.y + tempY, mPaintText);
			} else {
				drawText(canvas, statisticBean.getName(), finalPos.x, finalPos.y + tempY, mPaintText);
			}
		}
	}

	@Override
	protected void drawTouchArea(Canvas canvas) {
		if (mTouchSweepArea == null || mTouchSweepArea.getPointArrayList() == null) {
			return;
		}
		// The fill and outline paints are chosen by the area's active value, and mPaintBg is
		// tinted to match.
		final String active = mTouchSweepArea.getActive();
		if (mTouchSweepArea.getPath() != null) {
			switch (active) {
				case "normal":
					canvas.drawPath(mTouchSweepArea.getPath(), mPaintAreaEditNormalBg);
					canvas.drawPath(mTouchSweepArea.getPath(), mPaintAreaEditNormal);
					mPaintBg.setColor(getResources().getColor(R.color.map_normal));
					break;
				case "forbid":
					mPaintAreaEditForbidBg.setColor(getResources().getColor(R.color.map_forbid));
					mPaintAreaEditForbidBg.setAlpha(64);
					canvas.drawPath(mTouchSweepArea.getPath(), mPaintAreaEditForbidBg);
					mPaintAreaEditForbidBg.setColor(getResources().getColor(R.color.map_forbid));
					mPaintAreaEditForbidBg.setAlpha(64);
					canvas.drawPath(mTouchSweepArea.getPath(), mPaintAreaEditForbid);
					mPaintBg.setColor(getResources().getColor(R.color.map_forbid));
					break;
				case "depth":
					canvas.drawPath(mTouchSweepArea.getPath(), mPaintAreaEditDepthBg);
					canvas.drawPath(mTouchSweepArea.getPath(), mPaintAreaEditDepth);
					mPaintBg.setColor(getResources().getColor(R.color.map_depth));
					break;
			}
		}

		// 画文字
		mPaintText.setTextSize(DensityUtil.sp2px(15));
		Point arr = CoordinateConversionUtil.getCenterPoint(mTouchSweepArea.getPointArrayList());
		if (mTouchSweepArea.getTag() != null && !"".equals(mTouchSweepArea.getTag())) {
			drawText(canvas, mTouchSweepArea.getTag(), arr.x, arr.y, mPaintText);
		}

		// 画定位点
		Point p;
		float radius;
		int size = mTouchSweepArea.getPointArrayList().size();
		// Vertex handles are drawn fully opaque with a 4dp radius, then the paint goes back to
		// alpha.
		mPaintAreaEditNormalBg.setAlpha(255);
		for (int i = 0; i < size; i++) {
			p = mTouchSweepArea.getPointArrayList().get(i);
			radius = DensityUtil.dip2px(4);
			canvas.drawCircle(p.x, p.y, radius, mPaintAreaEditNormalBg);
		}
		mPaintAreaEditNormalBg.setAlpha(alpha);
	}

	@Override
	protected boolean autoArea(float x, float y, boolean isAutoSaveArea) {
		// Only the right and bottom map edges are tested here. Screen points map to bitmap pixels
		// as (x - origin)/scale; with origin (100,200) and scale 2, a touch at (160,300) gives
		// (30,50).
		if (x < mMapBitmap.getWidth() * mMapScale + mMapOriginPoint.x && y < mMapBitmap.getHeight() * mMapScale + mMapOriginPoint.y) {
			int areaId = getAutoAreaIdByXY((int) ((x - mMapOriginPoint.x) / mMapScale), (int) ((y - mMapOriginPoint.y) / mMapScale));
			// -1 means the touch hit no area.
			if (areaId == -1) {
				return false;
			}
			mPointList.clear();
			mOrignalPList.clear();
			// On a split map, every selection is cleared first so at most one area stays selected.
			if (mIsSplitMap) {//格子地图
				Set<Integer> key = autoAreaId.keySet();
				for (Integer integer : key) {
					autoAreaId.put(integer, false);
					sortAutoIds.clear();
				}
				resetColors();
			}
			Boolean isSelected = autoAreaId.get(areaId);
			if (isSelected != null && isSelected) {
				autoAreaId.put(areaId, false);// 取消选中
				sortDeleteAutoIds(areaId);
				mMapColors[areaId] = mMapColors_ori[areaId];
				tempPiexl = 0;
			} else {
				LogUtils.e("as----target-------------i==" + areaId + "---" + mMapColors[areaId]);
				// When saving areas, at most two can be selected; a third tap is consumed without
				// any change.
				if (sortAutoIds.size() < 2 || !isAutoSaveArea) {
					autoAreaId.put(areaId, true);// 选中
					sortAutoIds.add(areaId);
					mMapColors[areaId] = mMapColors_select[areaId];
					tempPiexl = mMapColors_select[areaId];
				} else {
					return true;
				}
			}
			if (mOnSweepMapSurfaceViewListener != null) {
				mOnSweepMapSurfaceViewListener.autoClickSweepArea(areaId, autoAreaId.get(areaId));
				// The touched bean is recorded only when a listener is attached.
				mTouchStatisticBean = mStatisticBeans.get(areaId);
			}
			reCreateMap();
			draw(null);
			return true;
		}

		return false;
	}

	@Override
	public void deleteTouchSweepArea(SweepArea sweepArea) {
	}

	@Override
	public void setSweepPath(ArrayList<Point> pointArrayList) {
		LogUtils.e("设置路径：" + pointArrayList);
		// The point list is replaced, not appended to. A null or empty list also resets the path
		// bean and current point, and nothing is redrawn here.
		mSweepPointArrayList.clear();
		if (pointArrayList != null && pointArrayList.size() > 0) {
			mSweepPointArrayList.addAll(pointArrayList);
			LogUtils.e("draw path0 =====" + mSweepPointArrayList.size());
		} else {
			mSweepPoint = null;
			allPathBean = new PathBean();
		}
	}

	public void setSweepPath(PathBean pathBean) {
		// A null bean is ignored. An empty bean resets the path and rebuilds the line map from
		// stored data; if none is stored, setLineMapData clears the map.
		if (pathBean == null) {
			return;
		}
		ArrayList<Point> ps = pathBean.getPointArrayList();
		LogUtils.e((ps == null ? 0 : ps.size()) + "，设置路径1：");
		allPathBean = pathBean;
		if (ps != null && ps.size() > 0) {
			LogUtils.e("draw path1 =====" + ps.size());
			drawRoute6();
		} else {
			mSweepPoint = null;
			allPathBean = new PathBean();
			setLineMapData(mSweepMapData);
		}
	}

	@Override
	protected boolean touchAreaPointMove(ArrayList<Point> mTouchSweepAreaPointArrayList, float dx, float dy) {
		// Room areas are kept as axis-aligned rectangles: corner 0 shares y with 1 and x with 3,
		// and 2 shares x with 1 and y with 3. Each corner is held at least 25dp from its
		// neighbours.
		if ("room".equals(mTouchSweepArea.getAppModel())) {
			int index = mTouchSweepAreaPointArrayList.indexOf(mTouchSweepAreaPoint);
			int x = (int) (mTouchSweepAreaPoint.x + dx);
			int y = (int) (mTouchSweepAreaPoint.y + dy);
			int dp = DensityUtil.dip2px(25);
			switch (index) {
				case 0: {
					// If 25dp is 75px and corner 1 is at x=300, dragging corner 0 to x=260 clamps
					// it to 225.
					if (mTouchSweepAreaPointArrayList.get(1).x - x < dp) {
						x = mTouchSweepAreaPointArrayList.get(1).x - dp;
					}
					if (mTouchSweepAreaPointArrayList.get(3).y - y < dp) {
						y = mTouchSweepAreaPointArrayList.get(3).y - dp;
					}
					mTouchSweepAreaPointArrayList.get(1).y = y;
					mTouchSweepAreaPointArrayList.get(3).x = x;
				}
				break;
				case 1: {
					if (x - mTouchSweepAreaPointArrayList.get(0).x < dp) {
						x = mTouchSweepAreaPointArrayList.get(0).x + dp;
					}
					if (mTouchSweepAreaPointArrayList.get(2).y - y < dp) {
						y = mTouchSweepAreaPointArrayList.get(2).y - dp;
					}
					mTouchSweepAreaPointArrayList.get(0).y = y;
					mTouchSweepAreaPointArrayList.get(2).x = x;
				}
				break;
				case 2: {
					if (y - mTouchSweepAreaPointArrayList.get(1).y < dp) {
						y = mTouchSweepAreaPointArrayList.get(1).y + dp;
					}
					if (x - mTouchSweepAreaPointArrayList.get(3).x < dp) {
						x = mTouchSweepAreaPointArrayList.get(3).x + dp;
					}
					mTouchSweepAreaPointArrayList.get(1).x = x;
					mTouchSweepAreaPointArrayList.get(3).y = y;
				}
				break;
				case 3: {
					if (mTouchSweepAreaPointArrayList.get(2).x - x < dp) {
						x = mTouchSweepAreaPointArrayList.get(2).x - dp;
					}
					if (y - mTouchSweepAreaPointArrayList.get(0).y < dp) {
						y = mTouchSweepAreaPointArrayList.get(0).y + dp;
					}
					mTouchSweepAreaPointArrayList.get(0).x = x;
					mTouchSweepAreaPointArrayList.get(2).y = y;
				}
				break;
			}
			mTouchSweepAreaPoint.set(x, y);
		} else {
			int x = (int) (mTouchSweepAreaPoint.x + dx);
			int y = (int) (mTouchSweepAreaPoint.y + dy);
			mTouchSweepAreaPoint.set(x, y);
		}
		return false;
	}

	@Override
	public void setSweepStatus(DeviceModel sweepStatus) {
		// The status is read only at the next map parse, where it picks the unknown-cell colour.
		this.mSweepStatus = sweepStatus;
	}

	@Override
	public void setSweepPath(int[][] pathIds) {

	}

	public void refreshMap() {
		// Re-parses the last line map data and redraws; without stored data it does nothing.
		if (mSweepMapData != null) {
			setLineMapData(mSweepMapData);
		}
	}

	/**
	 * 判断设备当前是否处于割草模式
	 */
	public boolean isMowing(DeviceModel deviceModel) {
		boolean mowing = false;
		if (deviceModel == null) {
			return false;
		}
		// Only globalmowing, pointmowing and resume_point count; null is never mowing.
		if ("globalmowing".equals(deviceModel.getMode()) || "pointmowing".equals(deviceModel.getMode()) || "resume_point".equals(deviceModel.getMode())) {
			mowing = true;
		}
		return mowing;
	}

	public void setShowFillPath(boolean showFillPath) {
		this.showFillPath = showFillPath;
		// Changing the mode re-renders the path at once on the executor.
		drawRoute6();
	}
}
