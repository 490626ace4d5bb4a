/*
 * Bridges a native sweep-map view into React Native: it declares the component, maps JS command
 * names to integer ids handled in receiveCommand, and applies JS props that load map data, areas,
 * live paths and history paths from strings, URLs or cache files. Results go back two ways:
 * callBackData sends direct events to a single view by its react tag, while sendEvent broadcasts
 * OnSurfaceCreatedListener device events whose method key tells JS which callback fired. The live
 * path from setCurPath is merged with points already held, using the packet's start position, and
 * is stored on the view together with task count, start position and data length. History packs
 * are requested through onGetHisPath, arrive through the hisPathUrl prop, and setHisPath joins
 * them ahead of the live points before showSweepPath sizes and draws the result. Timestamps kept
 * in this manager limit sync and upload requests to one per ten seconds and drop out-of-order live
 * packets.
 */
package com.zalrerix.aws.cropper.react;

import android.graphics.Point;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.gson.Gson;
import com.zalrerix.aws.cropper.http.HttpCallback;
import com.zalrerix.aws.cropper.http.HttpResponse;
import com.zalrerix.aws.cropper.http.HttpUtil;
import com.zalrerix.aws.cropper.util.ExternalCacheFileReader;
import com.zalrerix.map.util.AliApi;
import com.zalrerix.map.util.JsonParseUtils;
import com.zalrerix.map.view.map.AutoSweepMapSurfaceView;
import com.zalrerix.map.view.map.CongaSweepMapView;
import com.zalrerix.map.view.map.OnSweepMapSurfaceViewListener;
import com.zalrerix.map.view.map.bean.DeviceModel;
import com.zalrerix.map.view.map.bean.PathBean;
import com.zalrerix.map.view.map.bean.StatisticBean;
import com.zalrerix.map.view.map.bean.SweepArea;
import com.zalrerix.map.view.map.bean.SweepMap;
import com.zalrerix.map.view.map.bean.SweepPath;
import com.zalrerix.util.CheckFastClick;
import com.zalrerix.util.LogUtils;
import com.zalrerix.util.consts.AppConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One manager instance serves every map view it creates, so the timestamps and the start/end
 * window below are shared by all of those views rather than kept per view.
 */
public class ReactMapViewManager extends SimpleViewManager<CongaSweepMapView> {

    /**
     * Returned by getName; JS refers to the native component by this name, so changing it breaks
     * the JS side that mounts the view.
     */
    public static final String REACT_CLASS = "RCTMapView";

    /**
     * React app context
     */
    public static ReactApplicationContext mCallerContext;

    /**
     * A single Gson instance, reused to turn area lists and moved areas into the JSON strings
     * placed in event payloads.
     */
    private Gson mGson;

    /**
     * Wall-clock milliseconds of the last synHisPath pass that got past its ten-second limit; zero
     * lets the next call through at once, which is why destroyMapView resets it.
     */
    private long lastSynTime;
    /**
     * Same ten-second limit as lastSynTime, but for checkHisPath; also reset to zero by
     * destroyMapView.
     */
    private long lastCheckTime;

    /**
     * Time of the last onRequestHisPath event sent by requestUploadPath; unlike the other
     * timestamps, destroyMapView leaves it untouched, so the limit carries over into the next
     * session.
     */
    private long lastReqUploadTime;
    /**
     * Timestamp of the newest live path packet accepted by setCurPath; a packet with a smaller
     * timestamp is dropped. destroyMapView and the mode prop reset it to zero so the next packet
     * is always accepted.
     */
    private int lastCurPathTime;
    private int lastHisPathTime;

    /**
     * Index window set by the testArray prop. When both are non-negative and inside the path,
     * showSweepPath draws only points start to end - 1; the default -1 makes it draw the whole
     * path.
     */
    private int start = -1;
    private int end = -1;

    /**
     * The context goes into a static field, so the most recently constructed manager decides which
     * context sendEvent and callBackData use for every view.
     */
    public ReactMapViewManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
        mGson = new Gson();
    }

    /**
     * Gives other classes the static context this manager stored, or null if no manager has been
     * constructed yet.
     */
    public static ReactApplicationContext getCallerContext() {
        return mCallerContext;
    }

    /**
     * {@link SimpleViewManager#receiveCommand(View, String, ReadableArray)}
     * 地图调用原生方法（获取所有绘制的区域）
     */
    public interface JsCommand {
        /**
         * These ids are the values registered in getCommandsMap; the int overload of
         * receiveCommand switches on them, so an id here must match both places.
         */
        int GET_ALL_AREA = 1;
        // 删除单个区域
        int DELETE_AREA = 2;
        // 添加选择区域
        int ADD_AREA = 3;
        // 合并相邻两个自动区域
        int MERGE_AUTO_AREA = 4;
        // 通过新增割线分割自动区域
        int SPLIT_AUTO_AREA = 5;
        // 可开始清扫的不同时清扫区域设为已清扫
        int CLEAR_AUTO_AREA = 6;
        // 被修改的自动区域重置为原来的模式
        int RESET_AUTO_AREA = 7;
        // 保存所有区域名称（自动区域）
        int SAVE_ALL_AREA_INFO = 8;
        // 销毁地图
        int DESTROY_MAP_VIEW = 9;
        // 获取已选择的普通区域
        int GET_SELECTED_AREA = 10;
        // 获取已选择的自动区域
        int GET_SELECTED_AUTO_AREA = 11;
        // 设置自动分区区域名称
        int SET_AUTO_AREA_NAME = 12;

        // 操作自动区域
        int OPERATE_AUTO_AREA = 13;
        // 重制地图
        int RN_RESET_MAP = 14;
        // 设置分区
        int SET_AREAS = 15;
        // 设置已选择自动分区
        int SET_SELECT_AUTO_IDS = 16;

        /**
         * Grow or shrink the polygon of the touched area by one point; receiveCommand refuses to
         * add when the polygon already has 10 or more points and refuses to remove when it has 3
         * or fewer.
         */
        int ADD_AREA_POINT = 17;
        // 删除一个点
        int REMOVE_AREA_POINT = 18;

        /**
         * Both are registered for JS but the handler only logs whether the call arrived on the
         * main thread.
         */
        int GET_MAP = 19;
        int GET_HISTORY_PATH = 20;
    }

    /**
     * 限制的
     */
    public interface Tips {
        /**
         * Error codes sent in data.errorCode of an onTips event: REACH_MAX_POINT when adding to a
         * polygon with 10 or more points, REACH_MIN_POINT when removing from one with 3 or fewer.
         */
        int REACH_MIN_POINT = 2;
        int REACH_MAX_POINT = 1;
    }

    /**
     * Map Command Handler
     *
     * @return 命令事件
     */
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Built fresh on each call; each key is the name JS uses to dispatch a command and each
        // value is the JsCommand id the int receiveCommand overload switches on.
        Map<String, Integer> map = new HashMap<>();
        //获取所有切割的区域
        map.put("getAllArea", JsCommand.GET_ALL_AREA);
        //删除单个区域
        map.put("deleteArea", JsCommand.DELETE_AREA);
        //给选择区域加小图标
        map.put("addArea", JsCommand.ADD_AREA);
        //点击后按钮合并自动区域
        map.put("mergeAutoArea", JsCommand.MERGE_AUTO_AREA);
        //新增自定义分割线分割自动区域
        map.put("splitAutoArea", JsCommand.SPLIT_AUTO_AREA);
        //可开始清扫的不同时清扫区域设为已清扫
        map.put("clearAutoArea", JsCommand.CLEAR_AUTO_AREA);
        //重置被修改的自动区域，使其回到融合之前的状态
        map.put("resetAutoArea", JsCommand.RESET_AUTO_AREA);
        //保存所有左侧的区域名称
        map.put("saveAllAreaInfo", JsCommand.SAVE_ALL_AREA_INFO);
        //销毁地图
        map.put("destroyMapView", JsCommand.DESTROY_MAP_VIEW);

        //获取已选择的普通区域信息
        map.put("getSelectedArea", JsCommand.GET_SELECTED_AREA);
        //获取已选择的自动区域信息
        map.put("getSelectedAutoArea", JsCommand.GET_SELECTED_AUTO_AREA);
        //设置自动分区区域名称
        map.put("setAutoAreaName", JsCommand.SET_AUTO_AREA_NAME);
        //自动区域执行重置，融合等操作
        map.put("operateAutoArea", JsCommand.OPERATE_AUTO_AREA);
        // 重制地图
        map.put("rnResetMap", JsCommand.RN_RESET_MAP);
        // 设置分区
        map.put("setAreas", JsCommand.SET_AREAS);
        // 设置已选择的自动分区
        map.put("setSelectAutoIds", JsCommand.SET_SELECT_AUTO_IDS);
        // Point editing and the two logging-only commands have no description of their own; their
        // handling is in the int receiveCommand overload.
        map.put("addAreaPoint", JsCommand.ADD_AREA_POINT);
        map.put("removeAreaPoint", JsCommand.REMOVE_AREA_POINT);
        map.put("getMap", JsCommand.GET_MAP);
        map.put("getHistoryPath", JsCommand.GET_HISTORY_PATH);
        return map;
    }

    /**
     * 此map将js返回的返回注册到原生
     *
     * @return 注册返回事件
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each entry maps an event name to a map whose registrationName is the same name, which is
        // how React Native routes a direct event sent by callBackData to the JS prop of that name;
        // an event name missing here never reaches JS through callBackData.
        Map<String, Object> map = new HashMap<>();
        Map map1 = new HashMap();
        map1.put("registrationName", "onAreaResult");
        map.put("onAreaResult", map1);
        Map map2 = new HashMap();
        map2.put("registrationName", "onSaveAllAreaInfo");
        map.put("onSaveAllAreaInfo", map2);
        Map map3 = new HashMap();
        map3.put("registrationName", "onAutoAreaOperation");
        map.put("onAutoAreaOperation", map3);
        Map map4 = new HashMap();
        map4.put("registrationName", "onSelectedArea");
        map.put("onSelectedArea", map4);
        Map map5 = new HashMap();
        map5.put("registrationName", "onSelectedAutoArea");
        map.put("onSelectedAutoArea", map5);

        // Sent by getHisPath to ask JS for one history pack by index.
        Map map6 = new HashMap();
        map6.put("registrationName", "onGetHisPath");
        map.put("onGetHisPath", map6);

        Map map7 = new HashMap();
        map7.put("registrationName", "onRefreshUI");
        map.put("onRefreshUI", map7);
        Map map8 = new HashMap();
        map8.put("registrationName", "onTips");
        map.put("onTips", map8);
        Map map9 = new HashMap();
        map9.put("registrationName", "onDestroyMapView");
        map.put("onDestroyMapView", map9);

        // Sent by requestUploadPath, at most once per ten seconds, with an empty payload.
        Map map10 = new HashMap();
        map10.put("registrationName", "onRequestHisPath");
        map.put("onRequestHisPath", map10);

        return map;
    }

    /**
     * The string-id overload does no handling of its own beyond the superclass call and a log
     * line; every command in this class is handled in the int overload.
     */
    @Override
    public void receiveCommand(@NonNull CongaSweepMapView root, String commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        LogUtils.e("receiveCommand：" + commandId);
    }

    /**
     * Dispatcher for all JsCommand ids. Commands that produce data build a WritableMap and send it
     * with callBackData, using the view's id as the target tag. Some cases return instead of
     * breaking; this is equivalent because nothing follows the switch.
     */
    @Override
    public void receiveCommand(final CongaSweepMapView view, int commandType, @Nullable ReadableArray args) {
        super.receiveCommand(view, commandType, args);
        LogUtils.e(commandType + "，receiveCommand1111111：" + args);
        //传递给js的数据
        WritableMap contentMap;
        switch (commandType) {
            //获取所有添加的区域位置
            case JsCommand.GET_ALL_AREA:
                // The whole area list is serialized into one JSON string under areaData rather
                // than as nested React maps.
                contentMap = Arguments.createMap();
                contentMap.putString("areaData", mGson.toJson(view.getSweepArrayList()));
                callBackData(view.getId(), "onAreaResult", contentMap);
                break;
            //删除单个区域
            case JsCommand.DELETE_AREA:
                // Only the area the user last touched can be deleted; clearing the touch
                // afterwards makes a repeated delete command do nothing.
                SweepArea touchSweepArea = view.getTouchSweepArea();
                if (touchSweepArea != null) {
                    view.deleteSweepArea(touchSweepArea);
                    view.setTouchSweepArea(null);
                }
                break;
            //给选择区域加小图标
            case JsCommand.ADD_AREA:
                // CheckFastClick drops a second ADD_AREA that arrives too soon after the previous
                // one, so a double tap adds a single area.
                if (CheckFastClick.isFastClick()) {
                    LogUtils.e("repeat ADD_AREA");
                    return;
                }
                // code stays 0 when args is null or has other than one to three elements, and then
                // no event is sent. The elements are a string, a boolean and an int, passed to the
                // matching addSweepArea overload.
                int code = 0;
                if (args != null) {
                    if (args.size() == 1) {
                        code = view.addSweepArea(args.getString(0));
                    } else if (args.size() == 2) {
                        code = view.addSweepArea(args.getString(0), args.getBoolean(1));
                    } else if (args.size() == 3) {
                        code = view.addSweepArea(args.getString(0), args.getBoolean(1), args.getInt(2));
                    }
                }
                // Only the LIMIT_AREA_TIPS result is reported, and it goes out as a global device
                // event under the limitAreaTips method rather than as a direct event.
                if (code == AutoSweepMapSurfaceView.LIMIT_AREA_TIPS) {
                    contentMap = Arguments.createMap();
                    contentMap.putString("method", "limitAreaTips");
                    contentMap.putInt("tips", AutoSweepMapSurfaceView.LIMIT_AREA_TIPS);
                    sendEvent("OnSurfaceCreatedListener", contentMap);
                }
                break;

            //点击后按钮合并自动区域
            case JsCommand.MERGE_AUTO_AREA:
                // The split, merge, clear and reset cases each return a map with code and either
                // data or msg, sent as onAutoAreaOperation; the builders are the public methods at
                // the end of the class.
                WritableMap mergeTaskBean = mergeAutoArea(view);
                callBackData(view.getId(), "onAutoAreaOperation", mergeTaskBean);
                break;
            //新增自定义分割线分割自动区域

            case JsCommand.SPLIT_AUTO_AREA:
                WritableMap splitTaskBean = splitAutoArea(view);
                callBackData(view.getId(), "onAutoAreaOperation", splitTaskBean);
                break;
            //可开始清扫的不同时清扫区域设为已清扫
            case JsCommand.CLEAR_AUTO_AREA:
                WritableMap clearTask = clearAutoArea(view);
                callBackData(view.getId(), "onAutoAreaOperation", clearTask);
                break;
            //重置被修改的自动区域，使其回到融合之前的状态
            case JsCommand.RESET_AUTO_AREA:
                WritableMap resetTask = resetAutoArea(view);
                callBackData(view.getId(), "onAutoAreaOperation", resetTask);
                break;
            //保存所有左侧的区域名称
            case JsCommand.SAVE_ALL_AREA_INFO:
                WritableMap allMap = saveAllAreaInfo(view);
                callBackData(view.getId(), "onSaveAllAreaInfo", allMap);
                break;

            //销毁地图，初始化变量
            case JsCommand.DESTROY_MAP_VIEW:
                WritableMap dataMap = destroyMapView(view);
                callBackData(view.getId(), "onDestroyMapView", dataMap);
                break;

            //获取已选择的普通区域信息
            case JsCommand.GET_SELECTED_AREA:
                WritableMap selectedArea = getSelectedArea(view);
                callBackData(view.getId(), "onSelectedArea", selectedArea);
                break;

            //获取已选择的自动区域信息
            case JsCommand.GET_SELECTED_AUTO_AREA:
                WritableMap selectedAutoArea = getSelectedAutoArea(view);
                callBackData(view.getId(), "onSelectedAutoArea", selectedAutoArea);
                break;

            //设置自动分区区域名称
            case JsCommand.SET_AUTO_AREA_NAME:
                // Missing trailing args default to icon 0, voice room "" and floor "". Exceptions
                // from wrong arg types are logged and swallowed.
                if (args != null) {
                    try {
                        if (args.size() > 3) {
                            setTouchName(view, args.getString(0), args.getInt(1), args.getString(2), args.getString(3));
                        } else if (args.size() > 2) {
                            setTouchName(view, args.getString(0), args.getInt(1), args.getString(2), "");
                        } else if (args.size() > 1) {
                            setTouchName(view, args.getString(0), args.getInt(1), "", "");
                        } else if (args.size() > 0) {
                            setTouchName(view, args.getString(0), 0, "", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            //自动区域执行重置，融合等操作
            case JsCommand.OPERATE_AUTO_AREA:
                // args[0] picks the operation: 1 split, 2 merge, 4 clear, 5 reset. Any other
                // value, such as 3, sends no event, but colours and sorted ids are still reset and
                // the view redrawn.
                if (args != null && args.size() > 0) {
                    int operateType = args.getInt(0);
                    switch (operateType) {
                        case 1:
                            WritableMap splitTask = splitAutoArea(view);
                            callBackData(view.getId(), "onAutoAreaOperation", splitTask);
                            break;
                        case 2:
                            WritableMap mergeTask = mergeAutoArea(view);
                            callBackData(view.getId(), "onAutoAreaOperation", mergeTask);
                            break;
                        case 4:
                            WritableMap clearTask2 = clearAutoArea(view);
                            callBackData(view.getId(), "onAutoAreaOperation", clearTask2);
                            break;
                        case 5:
                            //重置被修改的自动区域，使其回到融合之前的状态
                            WritableMap resetTask2 = resetAutoArea(view);
                            callBackData(view.getId(), "onAutoAreaOperation", resetTask2);
                            break;
                    }
                    // Runs after every operation type so the selection colours and order of the
                    // picked auto areas never outlive the operation.
                    view.resetColors();
                    view.clearSortAutoIds();
                    view.draw(null);
                }
                break;
            // 重制
            case JsCommand.RN_RESET_MAP:
                // Same reset as after an operation, plus reCreateMap before the redraw.
                view.resetColors();
                view.clearSortAutoIds();
                view.reCreateMap();
                view.draw(null);
                break;
            case JsCommand.SET_AREAS:
                // Expects exactly one argument, an array of area maps. Entries without a forbid
                // key are skipped, and entries without a vertexs array are built but never added
                // to the new list.
                if (args != null && args.size() == 1) {
                    ReadableArray areaArray = args.getArray(0);
                    if (areaArray != null) {
                        int len = areaArray.size();
                        SweepArea sweepArea;
                        ArrayList<SweepArea> newSweepArrayList = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            ReadableMap cropData = areaArray.getMap(i);
                            if (cropData != null && cropData.hasKey("forbid")) {
                                sweepArea = new SweepArea();
                                sweepArea.setAppModel("room");
                                sweepArea.setId(cropData.getInt("id"));

                                // The numeric forbid value becomes the active string: 1 gives
                                // forbid, 2 gives depth, and anything else, for example 0, gives
                                // normal.
                                if (cropData.getInt("forbid") == 1) {
                                    //禁止
                                    sweepArea.setActive("forbid");
                                } else if (cropData.getInt("forbid") == 2) {
                                    //深度
                                    sweepArea.setActive("depth");
                                } else {
                                    // 正常
                                    sweepArea.setActive("normal");
                                }

                                ReadableArray vertexsArray = cropData.getArray("vertexs");
                                if (vertexsArray != null) {
                                    // One [x, y] row per vertex; a null inner array leaves its row
                                    // as [0, 0]. For [[10, 20], [30, 40]] the result is {{10, 20},
                                    // {30, 40}}.
                                    int[][] vertexs = new int[vertexsArray.size()][2];
                                    for (int j = 0; j < vertexsArray.size(); j++) {
                                        ReadableArray temp = vertexsArray.getArray(j);
                                        if (temp != null) {
                                            vertexs[j][0] = temp.getInt(0);
                                            vertexs[j][1] = temp.getInt(1);
                                        }
                                    }
                                    sweepArea.setVertexs(vertexs);
                                    newSweepArrayList.add(sweepArea);
                                }
                            }
                        }
                        // The view's whole list is replaced, so an input in which no entry
                        // qualifies leaves the view with an empty area list.
                        view.setSweepArrayList(newSweepArrayList);
                    }
                }
                break;
            case JsCommand.SET_SELECT_AUTO_IDS:
                // Copies the integer ids in order; a null inner array ends the command without
                // changing the view.
                if (args != null && args.size() > 0) {
                    ReadableArray selectedIds = args.getArray(0);
                    if (selectedIds == null) {
                        return;
                    }
                    List<Integer> list = new ArrayList<>();
                    for (int i = 0; i < selectedIds.size(); i++) {
                        list.add(selectedIds.getInt(i));
                    }
                    view.setSelectAutoIds(list);
                }
                break;

            // Needs a touched area with a non-empty point list. At 10 points or more it reports
            // REACH_MAX_POINT through onTips and leaves the polygon as is; otherwise addAreaPoint
            // gets the list and its second-to-last point.
            case JsCommand.ADD_AREA_POINT:
                touchSweepArea = view.getTouchSweepArea();
                if (touchSweepArea == null) {
                    return;
                }
                ArrayList<Point> pointList = touchSweepArea.getPointArrayList();
                if (pointList != null && pointList.size() != 0) {
                    if (pointList.size() >= 10) {
                        contentMap = Arguments.createMap();
                        contentMap.putString("code", AppConst.RESULT_FAIL);
                        WritableMap dataMap1 = Arguments.createMap();
                        dataMap1.putInt("errorCode", Tips.REACH_MAX_POINT);
                        contentMap.putMap("data", dataMap1);
                        callBackData(view.getId(), "onTips", contentMap);
                        return;
                    }
                    view.addAreaPoint(pointList, pointList.get(pointList.size() - 2));
                }
                break;

            case JsCommand.REMOVE_AREA_POINT:
                touchSweepArea = view.getTouchSweepArea();
                if (touchSweepArea == null) {
                    return;
                }
                pointList = touchSweepArea.getPointArrayList();
                if (pointList != null && pointList.size() != 0) {
                    // At 3 points or fewer the polygon is left unchanged and REACH_MIN_POINT is
                    // reported; otherwise removeAreaPoint gets the list and its second-to-last
                    // point.
                    if (pointList.size() <= 3) {
                        contentMap = Arguments.createMap();
                        contentMap.putString("code", AppConst.RESULT_FAIL);
                        WritableMap dataMap1 = Arguments.createMap();
                        dataMap1.putInt("errorCode", Tips.REACH_MIN_POINT);
                        contentMap.putMap("data", dataMap1);
                        callBackData(view.getId(), "onTips", contentMap);
                        return;
                    }
                    view.removeAreaPoint(pointList, pointList.get(pointList.size() - 2));
                }
                break;
            // Only logs whether the command runs on the main thread; nothing is sent back to JS.
            case JsCommand.GET_MAP:
                LogUtils.e("线程：" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                break;
            case JsCommand.GET_HISTORY_PATH:
                LogUtils.e("线程：" + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                break;
        }
    }
    /**
     * 销毁地图，初始化变量
     */
    private WritableMap destroyMapView(CongaSweepMapView view) {
        // Clears the path timestamps and the sync and check limits so a new session's first
        // packets and requests are not rejected; returns null, so onDestroyMapView carries no
        // payload.
        LogUtils.e("destroyMapView地图销毁");
        lastCurPathTime = 0;
        lastHisPathTime = 0;

        lastSynTime = 0;
        lastCheckTime = 0;
        return null;
    }

    /**
     * Sends a direct event to the view whose react tag is tag, through the static context;
     * eventName must be registered in getExportedCustomDirectEventTypeConstants for the JS prop to
     * receive it.
     */
    private void callBackData(int tag, String eventName, WritableMap dataMap) {
        mCallerContext.getJSModule(RCTEventEmitter.class).receiveEvent(tag, eventName, dataMap);
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * 初始化地图view
     *
     * @param themedReactContext 上下文
     * @return 地图view
     */
    @NonNull
    @Override
    protected CongaSweepMapView createViewInstance(@NonNull ThemedReactContext themedReactContext) {
        // Creates the view and attaches a listener that turns each view callback into an
        // OnSurfaceCreatedListener device event whose method key names the callback. These events
        // go to every JS subscriber, not just to this view's props.
        LogUtils.e("===============createViewInstance========");
        final CongaSweepMapView autoSweepMapSurfaceView = new CongaSweepMapView(themedReactContext);
        autoSweepMapSurfaceView.setOnSurfaceCreatedListener(new OnSweepMapSurfaceViewListener() {
            /**
             * 地图view创建完成
             */
            @Override
            public void surfaceCreated() {
                LogUtils.e("map====surfaceCreated=====" + autoSweepMapSurfaceView.hashCode());
                WritableMap contentMap = Arguments.createMap();
                contentMap.putString("method", "surfaceCreated");
                sendEvent("OnSurfaceCreatedListener", contentMap);
            }

            /**
             * 地图view被销毁
             */
            @Override
            public void onSurfaceDestroy() {
                LogUtils.e("map====onSurfaceDestroy=====" + autoSweepMapSurfaceView.hashCode());
                WritableMap contentMap = Arguments.createMap();
                contentMap.putString("method", "onSurfaceDestroy");
                sendEvent("OnSurfaceCreatedListener", contentMap);
            }

            /**
             * 点击具体区域
             */
            @Override
            public void clickSweepArea(SweepArea touchSweepArea, boolean canMerge) {
                LogUtils.e("map====clickSweepArea=====");

                // Sends the touched area as a map, canMerge under the key isAdd, and the area's
                // tag, then adds the normal and forbid counts and tags and every area through
                // calcNumAndTags.
                WritableMap contentMap = Arguments.createMap();
                contentMap.putString("method", "clickSweepArea");
                contentMap.putBoolean("isAdd", canMerge);
                contentMap.putString("curTag", touchSweepArea.getTag());

                contentMap.putMap("sweepArea", sweepAreaToMap(touchSweepArea));

                calcNumAndTags(contentMap, autoSweepMapSurfaceView);
                sendEvent("OnSurfaceCreatedListener", contentMap);
            }

            /**
             * 创建切割的地图
             */
            @Override
            public void sweepMapCreated() {
                LogUtils.e("map====sweepMapCreated=====");
                WritableMap contentMap = Arguments.createMap();
                contentMap.putString("method", "sweepMapCreated");
                sendEvent("OnSurfaceCreatedListener", contentMap);
            }

            /**
             * 地图基本信息设置完成（可以进行添加区域）
             */
            @Override
            public void onSetMapComplete() {
                LogUtils.e("map====onSetMapComplete=====");
                WritableMap contentMap = Arguments.createMap();
                contentMap.putString("method", "onSetMapComplete");
                sendEvent("OnSurfaceCreatedListener", contentMap);
            }

            /**
             * 选中区域状态改变
             */
            @Override
            public void changeSelectAreaState() {
                LogUtils.e("map====changeSelectAreaState=====");
                WritableMap contentMap = Arguments.createMap();
                contentMap.putString("method", "changeSelectAreaState");
                // Counts only selected areas whose active is normal or depth, so selected forbid
                // areas are left out: selected areas with normal, depth and forbid give
                // selectAreaNum 2 and two tags.
                ArrayList<SweepArea> sweepAreas = autoSweepMapSurfaceView.getSweepArrayList();
                ArrayList<String> selectedAuto = new ArrayList<>();
                int select = 0;
                if (sweepAreas != null) {
                    for (SweepArea sweepArea : sweepAreas) {
                        if (("normal".equals(sweepArea.getActive()) || "depth".equals(sweepArea.getActive())) && sweepArea.isSelected()) {
                            select++;
                            selectedAuto.add(sweepArea.getTag());
                        }
                    }
                }
                contentMap.putInt("selectAreaNum", select);
                WritableArray tagIds = Arguments.createArray();
                if (selectedAuto.size() > 0) {
                    for (String id : selectedAuto) {
                        tagIds.pushString(id);
                    }
                }
                contentMap.putArray("tagIds", tagIds);

                sendEvent("OnSurfaceCreatedListener", contentMap);
            }

            /**
             * 删除某个区域
             */
            @Override
            public void onDeleteSweepArea() {
                LogUtils.e("map====onDeleteSweepArea=====");
                WritableMap contentMap = Arguments.createMap();
                contentMap.putString("method", "onDeleteSweepArea");
                calcNumAndTags(contentMap, autoSweepMapSurfaceView);
                sendEvent("OnSurfaceCreatedListener", contentMap);
            }

            /**
             * 自动分区区域点击事件
             *
             * @param id         区域编号
             * @param canMerge   是否选中
             */
            @Override
            public void autoClickSweepArea(int id, boolean canMerge) {
                LogUtils.e("map====autoClickSweepArea=====");
                // The statistic for the clicked auto id may be missing; then sweepArea, floorType
                // and iconId are left out of the event.
                HashMap<Integer, StatisticBean> statisticBeans = autoSweepMapSurfaceView.getStatisticBeans();
                StatisticBean statisticBean = null;
                if (statisticBeans != null) {
                    statisticBean = statisticBeans.get(id);
                }
                WritableMap contentMap = Arguments.createMap();
                contentMap.putString("method", "autoClickSweepArea");
                contentMap.putInt("autoId", id);
                contentMap.putBoolean("isSelect", canMerge);
                if (statisticBean != null) {
                    contentMap.putMap("sweepArea", statisticBeanToMap(statisticBean, id));
                    contentMap.putString("floorType", statisticBean.getFloorType());
                    contentMap.putInt("iconId", statisticBean.getIconId());
                }
                // selectAutoNum counts every sorted id, while segmentTagIds holds tags only for
                // ids that have a statistic, so the two can differ in size.
                ArrayList<Integer> selectedIds = autoSweepMapSurfaceView.getSortAutoIds();
                WritableArray tagIds = Arguments.createArray();
                if (selectedIds != null) {
                    contentMap.putInt("selectAutoNum", selectedIds.size());
                    if (statisticBeans != null) {
                        for (Integer sId : selectedIds) {
                            StatisticBean bean1 = statisticBeans.get(sId);
                            if (bean1 != null) {
                                tagIds.pushString(bean1.getTag());
                            }
                        }
                    }
                }
                contentMap.putArray("segmentTagIds", tagIds);
                sendEvent("OnSurfaceCreatedListener", contentMap);
            }

            /**
             * 达到最大分区数量
             */
            @Override
            public void maxSplitArea(int tips) {
                // Uses the same limitAreaTips method as the ADD_AREA limit, so JS handles both
                // through one branch.
                WritableMap contentMap = Arguments.createMap();
                contentMap.putString("method", "limitAreaTips");
                contentMap.putInt("tips", tips);
                sendEvent("OnSurfaceCreatedListener", contentMap);
            }

            /**
             * 设点房间位置改变
             *
             * @param sweepArea 房间绘制区域
             */
            @Override
            public void flagAreaMove(SweepArea sweepArea) {
                // The moved area is sent as a Gson JSON string under pointAreaData, with the
                // method name pointArea.
                WritableMap contentMap = Arguments.createMap();
                contentMap.putString("method", "pointArea");
                contentMap.putString("pointAreaData", mGson.toJson(sweepArea));
                sendEvent("OnSurfaceCreatedListener", contentMap);
            }
        });
        return autoSweepMapSurfaceView;
    }

    /**
     * When the statistic's tag is null or empty the id is used as a string instead, so id 7 with
     * an empty tag gives tag "7".
     */
    private WritableMap statisticBeanToMap(StatisticBean statisticBean, int id) {
        WritableMap autoMap = Arguments.createMap();
        autoMap.putString("active", statisticBean.getActive());
        autoMap.putString("name", statisticBean.getName());
        autoMap.putString("tag", TextUtils.isEmpty(statisticBean.getTag()) ? ("" + id) : (statisticBean.getTag()));
        return autoMap;
    }

    /**
     * 计算区域数量和名称信息
     */
    private void calcNumAndTags(WritableMap contentMap, CongaSweepMapView autoSweepMapSurfaceView) {
        // Type 1 lists feed normalNum and normalTagIds and type 0 lists feed forbidNum and
        // forbidTagIds. A null list leaves its two keys out, while an empty list gives a count of
        // 0 and an empty array.
        ArrayList<SweepArea> normalAreas = autoSweepMapSurfaceView.getSweepArrayListByType(1);
        if (normalAreas != null) {
            contentMap.putInt("normalNum", normalAreas.size());
            WritableArray tagIds = Arguments.createArray();
            if (normalAreas.size() > 0) {
                for (SweepArea sweepArea : normalAreas) {
                    tagIds.pushString(sweepArea.getTag());
                }
            }
            contentMap.putArray("normalTagIds", tagIds);
        }


        ArrayList<SweepArea> forbidAreas = autoSweepMapSurfaceView.getSweepArrayListByType(0);
        if (forbidAreas != null) {
            contentMap.putInt("forbidNum", forbidAreas.size());
            WritableArray tagIds = Arguments.createArray();
            if (forbidAreas.size() > 0) {
                for (SweepArea sweepArea : forbidAreas) {
                    tagIds.pushString(sweepArea.getTag());
                }
            }
            contentMap.putArray("forbidTagIds", tagIds);
        }

        //记录所有的区域
        ArrayList<SweepArea> allAreas = autoSweepMapSurfaceView.getSweepArrayList();
        // Every area, whatever its type, is also sent in full under sweepAreas, built by
        // sweepAreaToMap.
        WritableArray sweepAreas = Arguments.createArray();
        if (allAreas != null) {
            for (SweepArea sweepArea : allAreas) {
                sweepAreas.pushMap(sweepAreaToMap(sweepArea));
            }
        }
        contentMap.putArray("sweepAreas", sweepAreas);

    }

    /**
     * Copies the area's fields into a React map. Vertices are flattened so that each coordinate
     * becomes its own one-element array: [[10, 20], [30, 40]] is sent as [[10], [20], [30], [40]],
     * unlike getSelectedArea, which sends pairs.
     */
    private WritableMap sweepAreaToMap(SweepArea touchSweepArea) {
        WritableMap sweepAreaMap = Arguments.createMap();
        sweepAreaMap.putInt("id", touchSweepArea.getId());
        sweepAreaMap.putString("name", touchSweepArea.getName());
        sweepAreaMap.putString("active", touchSweepArea.getActive());
        sweepAreaMap.putString("tag", touchSweepArea.getTag());
        sweepAreaMap.putString("mode", touchSweepArea.getMode());
        sweepAreaMap.putString("appModel", touchSweepArea.getAppModel());
        //empty front back left right
        sweepAreaMap.putString("forbidType", touchSweepArea.getForbidType());
        //坐标数据
        int[][] vertexsArray = touchSweepArea.getVertexs();
        WritableArray vertexs = Arguments.createArray();
        if (vertexsArray != null) {
            for (int[] point : vertexsArray) {
                for (int p : point) {
                    WritableArray pd = Arguments.createArray();
                    pd.pushInt(p);
                    vertexs.pushArray(pd);
                }
            }
        }
        sweepAreaMap.putArray("vertexs", vertexs);
        return sweepAreaMap;
    }

    /**
     * 发送事件到js端
     *
     * @param eventName 事件名称
     * @param params    事件传入参数
     */
    public static void sendEvent(String eventName, WritableMap params) {
        // Broadcasts through the device event emitter; with no stored context the event is dropped
        // silently.
        if (mCallerContext != null) {
            mCallerContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }

    /**
     * A one-element array calls setType(type) and a two-element array also passes the boolean at
     * index 1; other sizes do nothing. handleExpand runs first in both cases, together with its
     * side effects on the view.
     */
    @ReactProp(name = "mapType")
    public void setMapType(CongaSweepMapView view, ReadableArray mapType) {
        LogUtils.e("mapType====" + mapType);
        if (mapType.size() == 1) {
            view.setType(handleExpand(view, mapType));
        } else if (mapType.size() == 2) {
            view.setType(handleExpand(view, mapType), mapType.getBoolean(1));
        }
    }

    /**
     * 适配扩展的地图类型
     */
    private int handleExpand(CongaSweepMapView view, ReadableArray mapType) {
        // Maps extended type codes onto the view's own: -1 becomes 0; 4 becomes 2 with auto on and
        // the area list cleared; 5 becomes 0 with auto on. Types 3 and 5 hide the path. Example: 5
        // hides the path, turns auto on and returns 0.
        view.setAuto(false);
        int type = mapType.getInt(0);
        //点点房间建图，隐藏路径
        if (type == 3 || type == 5) {
            view.setCanDrawPath(false);
        } else {
            view.setCanDrawPath(true);
        }
        if (type == -1) {
            type = 0;
        }
        if (type == 4) {
            view.setAuto(true);
            view.setSweepArrayList(null);
            type = 2;
        }
        if (type == 5) {
            view.setAuto(true);
            type = 0;
        }
        return type;
    }

    /**
     * Accepted so JS may set it, but the value has no effect.
     */
    @ReactProp(name = "clearPath")
    public void setClearPath(CongaSweepMapView view, boolean clearPath) {
    }

    /**
     * Element 0 is a JSON map string and an optional element 1 set to true drops the map's areas.
     * If parsing yields null, or the array has another size, the current map stays.
     */
    @ReactProp(name = "lineMapStr")
    public void setLineMapStr(CongaSweepMapView view, ReadableArray lineMapStr) {
        LogUtils.e((Thread.currentThread() == Looper.getMainLooper().getThread()) + "setLineMapStr==" + lineMapStr);
        SweepMap sweepMap = null;
        if (lineMapStr.size() == 1) {
            String mapStr = lineMapStr.getString(0);
            //直接解析地图数据
            sweepMap = JsonParseUtils.getSweepMapFromJson(mapStr);
        } else if (lineMapStr.size() == 2) {
            String mapStr = lineMapStr.getString(0);
            boolean isClearArea = lineMapStr.getBoolean(1);
            sweepMap = JsonParseUtils.getSweepMapFromJson(mapStr);
            if (isClearArea && sweepMap != null) {
                sweepMap.setArea(null);
            }
        }
        if (sweepMap == null) {
            return;
        }
        view.setLineSweepMap(sweepMap);
    }

    /**
     * An empty URL clears the map at once. Otherwise the file is downloaded; a success carrying
     * bytes sets the line map data, a success without bytes sets it to null, and a failure or
     * non-success code leaves the map unchanged.
     */
    @ReactProp(name = "mapUrl")
    public void setMapUrl(final CongaSweepMapView mapSurfaceView, ReadableArray mapUrls) {
        LogUtils.e((Thread.currentThread() == Looper.getMainLooper().getThread()) + "，setMapUrl==" + mapUrls);
        if (mapUrls.size() > 0) {
            String mapUrl = mapUrls.getString(0);
            //清除地图
            if (TextUtils.isEmpty(mapUrl)) {
                LogUtils.e("清除地图1");
                mapSurfaceView.setSweepMap(null);
                return;
            }
            HttpUtil.getInstance().downloadFile("getMap", mapUrl, 3, new HttpCallback<HttpResponse>() {
                @Override
                public void onSuccess(String identify, HttpResponse response) {
                    if (HttpUtil.SUCCESS.equals(response.getCode())) {
                        if (response.getData() != null && response.getData() instanceof byte[]) {
                            LogUtils.e(((byte[]) response.getData()).length + "，地图数据：" + (new Gson().toJson(response.getData())));
                            mapSurfaceView.setLineMapData((byte[]) response.getData());
                        } else {
                            mapSurfaceView.setLineMapData(null);
                        }
                    }
                }

                @Override
                public void onFailure(String identify, HttpResponse response) {
                }
            });
        }
    }

    /**
     * Splits on commas and casts each decimal to a byte, keeping the low 8 bits: "1,255,256" gives
     * 1, -1, 0. A part that is not a plain integer, such as " 2", makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static byte[] parseStringToArray(String str) {
        String[] strArray = str.split(",");
        byte[] byteArray = new byte[strArray.length];
        for (int i = 0; i < strArray.length; i++) {
            byteArray[i] = (byte) Integer.parseInt(strArray[i]);
        }
        return byteArray;
    }

    /**
     * Each int is cast to a byte, keeping its low 8 bits, so 300 becomes 44 and -1 stays -1.
     */
    public static byte[] intArrayToByteArray(int[] intArray) {
        byte[] byteArray = new byte[intArray.length];
        for (int i = 0; i < intArray.length; i++) {
            byteArray[i] = (byte) intArray[i];
        }
        return byteArray;
    }

    /**
     * Merges one live path packet into the points already held and draws the result. It keeps on
     * the view the task count, start position and data length that the next packet and setHisPath
     * depend on.
     */
    @ReactProp(name = "curPath")
    public void setCurPath(CongaSweepMapView view, String curPath) {
        LogUtils.e((Thread.currentThread() == Looper.getMainLooper().getThread()) + "，setCurPath==" + curPath);
        if (TextUtils.isEmpty(curPath)) {
            return;
        }
        if (curPath == null || "".equals(curPath)) {
            return;
        }
        try {
            //完整路径数据解析
            SweepPath sweepPath = JsonParseUtils.parseCurSweepPath(curPath, 0, true);
            if (sweepPath == null) {
                return;
            }
            PathBean curPathBean = sweepPath.getPathBean();
            LogUtils.e(curPathBean.getPointArrayList().size() + "，收到实时路径点：" + sweepPath.getPointArrayList());

            // A different mow task count means a new session, so the held path is emptied before
            // merging and points from the old run are not joined to the new one.
            if (view.getCurMowTaskCnt() != sweepPath.getMowTaskCnt()) {
                LogUtils.e(view.getCurMowTaskCnt() + "，非同次割草路径，清除掉所有旧路径，" + sweepPath.getMowTaskCnt());
                //清除所有之前的路径，新数据未上传
                view.setAllPathBean(new PathBean());
            }
            // dataLen / 4 is treated as a point count throughout, so dataLen 400 stands for 100
            // points; here a mismatch is only logged.
            if (sweepPath.getDataLen() < view.getHisPathDataLen()) {
                LogUtils.e(view.getHisPathDataLen() / 4 + "，历史路径不匹配，" + sweepPath.getDataLen() / 4);
            }
            // Packets older than the last accepted one are dropped; an equal timestamp is still
            // accepted.
            if (lastCurPathTime > sweepPath.getTimeStamp()) {
                LogUtils.e(lastCurPathTime + "，旧实时路径：" + sweepPath.getTimeStamp());
                return;
            }
            lastCurPathTime = sweepPath.getTimeStamp();

            //合并转换的路径
            PathBean mergedPathBean = new PathBean();
            ArrayList<Point> pathPointList = new ArrayList<>();
            ArrayList<Integer> pathPointTypeList = new ArrayList<>();
            //记录地图旋转角度（原始坐标）
            float robotPhi = view.getRobotPhi();
            if (sweepPath.getRobotPhi() != Integer.MAX_VALUE) {
                robotPhi = sweepPath.getRobotPhi();
            }

            //数据小于滑窗大小
            if (sweepPath.getStartPos() == 0) {
                LogUtils.e("数据小于滑窗大小");
                if (curPathBean.getPointArrayList() != null && curPathBean.getPointArrayList().size() > 0) {
                    pathPointTypeList.addAll(curPathBean.getPointTypeList());
                    pathPointList.addAll(curPathBean.getPointArrayList());
                }
            } else {
                // A non-zero start means the packet is a sliding window over a longer path. With
                // nothing held yet, the packet is taken as it is, but only when both its points
                // and its types are non-empty.
                PathBean allPathBean = view.getAllPathBean();
                if (allPathBean.getPointArrayList().size() == 0) {
                    LogUtils.e("本地还没有，直接赋值");
                    if (curPathBean != null && curPathBean.getPointArrayList() != null &&
                            curPathBean.getPointArrayList().size() > 0 && curPathBean.getPointTypeList() != null && curPathBean.getPointTypeList().size() > 0) {
                        LogUtils.e("本地还没有，直接赋值1");
                        pathPointTypeList.addAll(curPathBean.getPointTypeList());
                        pathPointList.addAll(curPathBean.getPointArrayList());
                    }
                } else {
                    LogUtils.e(sweepPath.getStartPos() + "，本地已有，" + view.getCurPathStartPos());
                    //合并数据
                    pathPointTypeList.addAll(allPathBean.getPointTypeList());
                    pathPointList.addAll(allPathBean.getPointArrayList());

                    // interval is how far the window moved since the last packet, and data_idx is
                    // how many held tail points the packet repeats. Previous start 100, new start
                    // 120 and 50 packet points give interval 20 and data_idx 30.
                    int interval = (sweepPath.getStartPos() - view.getCurPathStartPos());
                    int data_idx = (curPathBean.getPointArrayList().size() - interval);
                    //去掉重复数据
                    if (data_idx > 0 && pathPointTypeList.size() == pathPointList.size()) {
                        if (data_idx < pathPointList.size()) {
                            // Keeps all but the repeated tail: 150 held points with data_idx 30
                            // keep the first 120, and the 50 packet points appended below make
                            // 170.
                            List<Point> tempList = new ArrayList<>(pathPointList.subList(0, pathPointList.size() - data_idx));
                            List<Integer> tempTypeList = new ArrayList<>(pathPointTypeList.subList(0, pathPointTypeList.size() - data_idx));
                            pathPointTypeList.clear();
                            pathPointList.clear();
                            pathPointList.addAll(tempList);
                            pathPointTypeList.addAll(tempTypeList);
                            LogUtils.e("去掉重复数据：" + data_idx);
                        } else {
                            // The overlap covers the whole held path. If the shift is positive,
                            // below packMax / 4 - 1 and below the held size, only that many
                            // leading points are kept; otherwise everything held is kept before
                            // appending.
                            int index = sweepPath.getStartPos() - view.getCurPathStartPos();
                            LogUtils.e("本地已有1：" + index);
                            if (index > 0 && index < sweepPath.getPackMax() / 4 - 1 && index < allPathBean.getPointArrayList().size()) {
                                pathPointTypeList.clear();
                                pathPointList.clear();
                                //取前
                                for (int i = 0; i < index; i++) {
                                    pathPointTypeList.add(allPathBean.getPointTypeList().get(i));
                                    pathPointList.add(allPathBean.getPointArrayList().get(i));
                                }
                            } else {
                                LogUtils.e("本地已有2：" + allPathBean.getPointArrayList().size());
                            }
                        }
                    }
                    pathPointTypeList.addAll(curPathBean.getPointTypeList());
                    pathPointList.addAll(curPathBean.getPointArrayList());

                    // A start position at or beyond the merged size after appending means points
                    // are missing in between, so JS is asked to upload the path again, subject to
                    // the ten-second limit.
                    if (sweepPath.getStartPos() >= pathPointList.size()) {
                        //不连续，重新请求上传
                        LogUtils.e("历史路径不全，重新请求上传");
                        requestUploadPath(view);
                    }
                }

                //判断历史路径是否完整
                if (pathPointList.size() < sweepPath.getDataLen() / 4 - 1) {
                    //请求上传历史路径
                    synHisPath(view);
                } else {
                    // Reached when the merged count is at least dataLen / 4 - 1, for example 999
                    // points for dataLen 4000; fewer points instead trigger synHisPath, which has
                    // its own ten-second limit.
                    LogUtils.e("路径正常1");
                }
            }
            // The merged bean also keeps the packet's raw points as the current lists and carries
            // over the history list already known, so setHisPath can rebuild history plus current
            // when a pack arrives.
            mergedPathBean.setPointTypeList(pathPointTypeList);
            mergedPathBean.setPointArrayList(pathPointList);
            //记录当前路径
            mergedPathBean.setCurPathList(sweepPath.getPathBean().getPointArrayList());
            mergedPathBean.setCurPointTypeList(sweepPath.getPathBean().getPointTypeList());
            mergedPathBean.setHistoryPathList(view.getAllPathBean().getHistoryPathList());

            //设置当前割草的任务表
            view.setCurMowTaskCnt(sweepPath.getMowTaskCnt());
            // These go onto the view before drawing because the next packet's overlap calculation
            // reads curPathStartPos, and setHisPath and showSweepPath read the task count and data
            // length.
            view.setRobotPhi(robotPhi);
            view.setCurPathStartPos(sweepPath.getStartPos());
            view.setHisPathDataLen(sweepPath.getDataLen());
            showSweepPath(view, mergedPathBean);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("当前路径解析错误：" + e);
        }

    }

    /**
     * Sends an empty onRequestHisPath direct event at most once per ten seconds; since the
     * timestamp starts at zero the first request always goes out.
     */
    private void requestUploadPath(CongaSweepMapView view) {
        long cur = System.currentTimeMillis();
        long interval = cur - lastReqUploadTime;
        if (interval < 10 * 1000) {
            LogUtils.e("请求上传路径频繁");
            return;
        }
        lastReqUploadTime = System.currentTimeMillis();
        WritableMap sweepPathMap = Arguments.createMap();
        callBackData(view.getId(), "onRequestHisPath", sweepPathMap);
    }

    /**
     * 获取当前已有的历史路径的所有数量
     *
     * @param view mapsurfaceview
     * @return 数量
     */
    private int getHistoryPathSize(CongaSweepMapView view) {
        // Sums the point counts of all held history packs, skipping entries whose pack or point
        // list is null.
        int size = 0;
        Map<Integer, PathBean> map = view.getHistoryPathMap();
        if (map != null) {
            for (Map.Entry<Integer, PathBean> entry : map.entrySet()) {
                if (entry == null || entry.getValue() == null) {
                    continue;
                }
                if (entry.getValue() != null && entry.getValue().getPointArrayList() != null) {
                    size += entry.getValue().getPointArrayList().size();
                }
            }
        }
        return size;
    }

    /**
     * Concatenates every held pack in the map's iteration order. Both branches build the same
     * lists; startPos only decides whether an upload is requested, which happens when fewer points
     * are held than startPos, for example 80 held against a start of 100.
     */
    private PathBean getLocalHistoryPath(CongaSweepMapView view, int startPos) {
        PathBean pathBean = new PathBean();
        ArrayList<Point> listHistory = new ArrayList<>();
        ArrayList<Integer> listPointType = new ArrayList<>();
        Map<Integer, PathBean> historyPathMap = view.getHistoryPathMap();

        if (historyPathMap != null) {
            List<Integer> listHisPointType = new ArrayList<>();
            List<Point> listHisHistory = new ArrayList<>();
            for (Map.Entry<Integer, PathBean> entry : historyPathMap.entrySet()) {
                if (entry == null || entry.getValue() == null) {
                    continue;
                }
                PathBean packBean = entry.getValue();
                if (packBean != null && packBean.getPointArrayList() != null) {
                    listHisPointType.addAll(packBean.getPointTypeList());
                    listHisHistory.addAll(packBean.getPointArrayList());
                }
            }
            if (listHisHistory.size() > startPos) {
                LogUtils.e("去掉与实时路径中的重复数据");
                listPointType.addAll(listHisPointType);
                listHistory.addAll(listHisHistory);
            } else {
                listHistory.addAll(listHisHistory);
                listPointType.addAll(listHisPointType);
                if (listHisHistory.size() < startPos) {
                    LogUtils.e("需要请求上传历史路径");
                    requestUploadPath(view);
                }
            }
        }
        pathBean.setPointArrayList(listHistory);
        pathBean.setPointTypeList(listPointType);
        return pathBean;
    }

    /**
     * 与心跳包收到的数据量对比，然后同步历史路径
     */
    private void synHisPath(CongaSweepMapView view) {
        // Limited to one pass per ten seconds. With no packs known, pack 0 is requested; otherwise
        // each entry with a null pack is requested again, and so is the last entry in iteration
        // order whatever its state. Three entries with the middle one null request the middle one
        // and the last.
        LogUtils.e("需要同步历史路径：" + lastSynTime);
        long cur = System.currentTimeMillis();
        long interval = cur - lastSynTime;
        if (interval < 10 * 1000) {
            //间隔10秒
            LogUtils.e("同步历史路径频繁");
            return;
        }
        lastSynTime = System.currentTimeMillis();
        Map<Integer, PathBean> hisMap = view.getHistoryPathMap();

        int size = hisMap.size();
        if (size > 0) {
            int index = 0;
            for (Map.Entry<Integer, PathBean> entry : hisMap.entrySet()) {
                if (entry == null || entry.getValue() == null || (size - 1) == index) {
                    getHisPath(entry.getKey(), view);
                    LogUtils.e("同步没请求成功的历史路径：" + index);
                }
                index++;
            }
        } else {
            getHisPath(0, view);
        }
    }

    /**
     * Same ten-second limit as synHisPath, but it requests every entry whose pack is null or has
     * no points, and does nothing when the map is empty; index is used only for logging.
     */
    private void checkHisPath(CongaSweepMapView view) {
        LogUtils.e("checkHisPath");
        long cur = System.currentTimeMillis();
        long interval = cur - lastCheckTime;
        if (interval < 10 * 1000) {
            //间隔10秒
            LogUtils.e("checkHisPath频繁");
            return;
        }
        lastCheckTime = System.currentTimeMillis();
        Map<Integer, PathBean> hisMap = view.getHistoryPathMap();

        int size = hisMap.size();
        if (size > 0) {
            int index = 0;
            // Each entry that has no points is requested again under its own pack index.
            for (Map.Entry<Integer, PathBean> entry : hisMap.entrySet()) {
                if (entry == null || entry.getValue() == null || entry.getValue().getPointArrayList() == null
                        || entry.getValue().getPointArrayList().size() == 0) {
                    getHisPath(entry.getKey(), view);
                    LogUtils.e("同步没请求成功的历史路径1：" + index);

                }
                index++;
            }
        }
    }

    /**
     * Asks JS for history pack pathIndex through onGetHisPath, naming the file after the index, so
     * index 2 gives path_2.json; the pack comes back through the hisPathUrl prop, whose first
     * element is the index.
     */
    private void getHisPath(int pathIndex, CongaSweepMapView view) {
        WritableMap sweepPathMap = Arguments.createMap();
        sweepPathMap.putInt("pathIndex", pathIndex);
        sweepPathMap.putString("fileName", "path_" + pathIndex + ".json");
        callBackData(view.getId(), "onGetHisPath", sweepPathMap);
    }

    /**
     * 显示路径并判断是否有历史路径
     */
    private void showSweepPath(CongaSweepMapView view, PathBean pathBean) {
        // Treats the path as first-time mapping only when the device mode is mapping and the last
        // point type is 1; any other path, or mode, draws on the existing map bounds.
        DeviceModel deviceModel = view.getSweepStatus();
        int isFirstMapping = 0;
        //如果是首次建图
        if (deviceModel != null && deviceModel.getMode() != null && ("mapping").equals(deviceModel.getMode())) {
            if ((pathBean.getPointTypeList() != null && pathBean.getPointTypeList().size() > 0 &&
                    pathBean.getPointTypeList().get(pathBean.getPointTypeList().size() - 1) == 1)) {
                LogUtils.e("首次建图轨迹：" + pathBean.getPointTypeList().size());
                isFirstMapping = 1;
            } else {
                LogUtils.e("重新建图轨迹：" + pathBean.getPointTypeList().size());
            }
        }
        // In first mapping a path shorter than the one already held is taken as stale and nothing
        // is drawn; otherwise the map is emptied so the path alone defines it.
        if (isFirstMapping == 1) {
            if (pathBean.getPointArrayList().size() < view.getAllPathBean().getPointArrayList().size()) {
                LogUtils.e(pathBean.getPointArrayList().size() + "，旧的建图路径：" + view.getAllPathBean().getPointArrayList().size());
                return;
            } else {
                view.setEmptySweepMap();
            }
        }
        if (isFirstMapping == 1 && pathBean.getPointArrayList().size() > 0) {
            view.resetMapBoundRegion();
            view.resetTempSweepPoint();
            // When history plus path points fall short of dataLen / 4, the leading history points
            // are cut off. With 50 history points, 120 path points and dataLen 800, 170 is below
            // 200, so the last 70 points remain.
            if (pathBean.getPointArrayList().size() + pathBean.getHistoryPathList().size() < view.getHisPathDataLen() / 4) {
                LogUtils.e(pathBean.getPointArrayList().size() + "：当前总路径长度比给定的总路径长度小：" + view.getHisPathDataLen());
                if (pathBean.getHistoryPathList() != null && pathBean.getHistoryPathList().size() < pathBean.getPointArrayList().size() &&
                        pathBean.getHistoryPathList().size() < pathBean.getPointTypeList().size()) {
                    LogUtils.e("去掉历史路径");
                    ArrayList<Point> curPathArray = new ArrayList<>(pathBean.getPointArrayList().subList(pathBean.getHistoryPathList().size(), pathBean.getPointArrayList().size()));
                    ArrayList<Integer> curPathType = new ArrayList<>(pathBean.getPointTypeList().subList(pathBean.getHistoryPathList().size(), pathBean.getPointTypeList().size()));
                    pathBean.setPointArrayList(curPathArray);
                    pathBean.setPointTypeList(curPathType);
                }
            }
            // Bounding box of the non-null points; the first non-null point seeds all four bounds,
            // and if every point is null the box stays at zero.
            int minX = 0;
            int minY = 0;
            int maxX = 0;
            int maxY = 0;
            List<Point> pathList = pathBean.getPointArrayList();
            boolean isFirst = false;
            for (Point point : pathList) {
                if (point == null) {
                    continue;
                }
                if (!isFirst) {
                    minY = point.y;
                    maxY = point.y;
                    minX = point.x;
                    maxX = point.x;
                    isFirst = true;
                }
                if (point.x < minX) {
                    minX = point.x;
                }
                if (point.x > maxX) {
                    maxX = point.x;
                }
                if (point.y < minY) {
                    minY = point.y;
                }
                if (point.y > maxY) {
                    maxY = point.y;
                }
            }
            SweepMap sweepMap = view.getSweepMap();
            // Size is span / 100 + 1, rounded, and the origin is the minimum / 1000: x from -250
            // to 1250 gives width round(15 + 1) = 16 and x_min -0.25.
            int width = Math.round(Math.abs(maxX - minX) / 100f + 1);
            int height = Math.round(Math.abs(maxY - minY) / 100f + 1);
            sweepMap.setX_min(minX / 1000f);
            sweepMap.setY_min(minY / 1000f);
            sweepMap.setWidth(width);
            sweepMap.setHeight(height);

            // calcParams then works from the map rebuilt out of the path's own extent.
            view.calcParams(sweepMap);
        } else {
            // For paths that are not first mapping the bounds come from the existing map instead.
            view.setMapBoundRegion();
        }

        // The testArray window applies only when both ends are inside the path; start 10 and end
        // 20 draw points 10 to 19, and start not below end draws an empty path.
        if (this.start >= 0 && this.end >= 0 && this.start < pathBean.getPointArrayList().size() && this.end < pathBean.getPointArrayList().size()) {
            PathBean windowPathBean = new PathBean();
            for (int i = this.start; i < this.end; i++) {
                windowPathBean.getPointArrayList().add(pathBean.getPointArrayList().get(i));
                windowPathBean.getPointTypeList().add(pathBean.getPointTypeList().get(i));
            }
            view.setSweepPath(windowPathBean);
        } else {
            view.setSweepPath(pathBean);
        }
    }

    @ReactProp(name = "phi")
    public void setPhi(CongaSweepMapView view, int phi) {
        // Sets the robot angle and redraws at once; the next live packet that carries an angle
        // replaces this value.
        view.setRobotPhi(phi);
        view.draw(null);
    }

    @ReactProp(name = "hisPathUrl")
    public void setHisPathUrl(final CongaSweepMapView mapSurfaceView, ReadableArray hisPathUrls) {
        LogUtils.e((Thread.currentThread() == Looper.getMainLooper().getThread()) + "，setHisPathUrl==" + hisPathUrls);
        // Expects [packIndex, url]; fewer elements or an empty URL are ignored. An unknown index
        // is first recorded with a null value, which synHisPath and checkHisPath treat as a pack
        // to request again.
        if (hisPathUrls.size() > 1) {
            final int pathIndex = hisPathUrls.getInt(0);
            String hisPathUrl = hisPathUrls.getString(1);
            //没数据
            if (TextUtils.isEmpty(hisPathUrl)) {
                return;
            }
            final Map<Integer, PathBean> hisMap = mapSurfaceView.getHistoryPathMap();
            PathBean hisPathBean = hisMap.get(pathIndex);
            if (hisPathBean == null) {
                hisMap.put(pathIndex, null);
            } else {
                //发送的历史路径是分包数据，如果已获取了，接着发送下一包
                if (pathIndex != mapSurfaceView.getAllPathBean().getHisPackCount() - 1 && hisPathBean.getPointArrayList().size() == mapSurfaceView.getAllPathBean().getHisPackMax() / 4) {
                    LogUtils.e("已获取过，请求下一个：" + pathIndex);
                    if (pathIndex > 1) {
                        getHisPath(pathIndex - 1, mapSurfaceView);
                    }
                    return;
                }
            }
            // A success carrying bytes goes to setHisPath. Otherwise the robot is shown and the
            // chain continues: pack 0 jumps to the highest pack, packs above 1 step down by one,
            // and pack 1 ends with checkHisPath. A failure only shows the robot and redraws.
            HttpUtil.getInstance().downloadFile("getHistoryPath", hisPathUrl, 3, new HttpCallback<HttpResponse>() {
                @Override
                public void onSuccess(String identify, HttpResponse response) {
                    if (HttpUtil.SUCCESS.equals(response.getCode())) {
                        PathBean pathBean = mapSurfaceView.getAllPathBean();
                        if (response.getData() != null && response.getData() instanceof byte[]) {
                            setHisPath(mapSurfaceView, pathBean, hisMap, (byte[]) response.getData());
                        } else {
                            mapSurfaceView.setCanShowRobot(true);
                            mapSurfaceView.draw(null);
                            if (pathIndex == 0) {
                                if (pathBean.getHisPackCount() > 1) {
                                    getHisPath(pathBean.getHisPackCount() - 1, mapSurfaceView);
                                }
                            } else if (pathIndex > 1) {
                                getHisPath(pathIndex - 1, mapSurfaceView);
                            } else {
                                checkHisPath(mapSurfaceView);
                            }
                        }
                    } else {
                        mapSurfaceView.setCanShowRobot(true);
                        mapSurfaceView.draw(null);
                    }
                }

                @Override
                public void onFailure(String identify, HttpResponse response) {
                    mapSurfaceView.setCanShowRobot(true);
                    mapSurfaceView.draw(null);
                }
            });
        }
    }

    @ReactProp(name = "pathUrl")
    public void setPathUrl(final CongaSweepMapView mapSurfaceView, ReadableArray pathUrls) {
        LogUtils.e((Thread.currentThread() == Looper.getMainLooper().getThread()) + "，setPathUrl==" + pathUrls);
        // Downloads one complete path and draws it directly, bypassing the live merge and the
        // history packs; a null or empty array, or an empty URL, does nothing.
        if (pathUrls == null || pathUrls.size() == 0) {
            return;
        }
        String url = pathUrls.getString(0);
        if (TextUtils.isEmpty(url)) {
            LogUtils.e("路径为空：" + url);
            return;
        }
        HttpUtil.getInstance().downloadFile("getHistoryPath", url, 3, new HttpCallback<HttpResponse>() {
            @Override
            public void onSuccess(String identify, HttpResponse response) {
                if (HttpUtil.SUCCESS.equals(response.getCode())) {
                    PathBean pathBean;
                    if (response.getData() != null && response.getData() instanceof byte[]) {
                        // When the bytes parse to null nothing happens, so the robot visibility is
                        // left as it was.
                        SweepPath sweepPath = JsonParseUtils.parseSweepPath((byte[]) response.getData());
                        if (sweepPath != null) {
                            pathBean = sweepPath.getPathBean();
                            mapSurfaceView.setSweepPath(pathBean);
                        }
                    } else {
                        mapSurfaceView.setCanShowRobot(true);
                        mapSurfaceView.draw(null);
                    }
                } else {
                    mapSurfaceView.setCanShowRobot(true);
                    mapSurfaceView.draw(null);
                }
            }

            @Override
            public void onFailure(String identify, HttpResponse response) {
                mapSurfaceView.setCanShowRobot(true);
                mapSurfaceView.draw(null);
            }
        });
    }

    /**
     * Handles one downloaded history pack with three outcomes: a pack from another mow task is
     * discarded, a valid pack is stored and the path rebuilt, and anything else just shows the
     * robot.
     */
    private void setHisPath(CongaSweepMapView mapSurfaceView, PathBean pathBean, Map<Integer, PathBean> hisMap, byte[] data) {
        //完整路径数据解析
        SweepPath sweepPath = JsonParseUtils.parseHisSweepPath(data);
        // A pack from another task is not stored. An older task count triggers synHisPath, and the
        // chain still moves to packIndex - 1 when the index is above 1, so later packs are not
        // stalled.
        if (sweepPath != null && sweepPath.getMowTaskCnt() != mapSurfaceView.getCurMowTaskCnt()) {
            LogUtils.e("非同次割草路径，无效");
            if (sweepPath.getMowTaskCnt() < mapSurfaceView.getCurMowTaskCnt()) {
                LogUtils.e("该历史路径割草次数小于实时路径割草次数，需要同步历史路径");
                synHisPath(mapSurfaceView);
            }
            if (sweepPath.getPackIndex() > 1) {
                LogUtils.e("还有历史路径，请求下一包");
                getHisPath(sweepPath.getPackIndex() - 1, mapSurfaceView);
            }
            mapSurfaceView.setCanShowRobot(true);
            mapSurfaceView.draw(null);
        } else if (sweepPath != null && sweepPath.getPathBean().getPointArrayList() != null
                && sweepPath.getPathBean().getPointArrayList().size() > 0 && sweepPath.getPathBean().getPointTypeList() != null &&
                sweepPath.getPathBean().getPointTypeList().size() == sweepPath.getPathBean().getPointArrayList().size()) {
            // A valid pack has points and an equal number of types; it replaces the null value
            // hisPathUrl recorded under its index.
            hisMap.put(sweepPath.getPackIndex(), sweepPath.getPathBean());
            LogUtils.e(sweepPath.getPackIndex() + "，添加历史路径：");

            PathBean curPathBean;

            //合并转换的路径
            ArrayList<Point> pathPointList = new ArrayList<>();
            ArrayList<Integer> pathPointTypeList = new ArrayList<>();

            // Rebuilds history from all held packs; if that yields nothing usable or mismatched
            // lengths, only this pack's points are used.
            curPathBean = getLocalHistoryPath(mapSurfaceView, mapSurfaceView.getCurPathStartPos());
            if (curPathBean != null && curPathBean.getPointArrayList() != null
                    && curPathBean.getPointArrayList().size() > 0 && curPathBean.getPointTypeList() != null && curPathBean.getPointTypeList().size() == curPathBean.getPointArrayList().size()) {
                pathPointList.addAll(curPathBean.getPointArrayList());
                pathPointTypeList.addAll(curPathBean.getPointTypeList());

                LogUtils.e(pathPointList.size() + "，添加过滤的历史路径：");
                LogUtils.e(pathPointTypeList.size() + "，添加过滤的历史路径类型：");
                // historyPathList records how many leading points are history, which showSweepPath
                // uses to cut them off when the total falls short.
                pathBean.setHistoryPathList(curPathBean.getPointArrayList());
            } else {
                curPathBean = sweepPath.getPathBean();
                pathPointList.addAll(curPathBean.getPointArrayList());
                pathPointTypeList.addAll(curPathBean.getPointTypeList());
                LogUtils.e(pathPointList.size() + "，添加全部的历史路径：");
                LogUtils.e(pathPointTypeList.size() + "，添加过滤的历史路径类型：");
                pathBean.setHistoryPathList(curPathBean.getPointArrayList());
            }

            // The live points kept by setCurPath are appended after the history, so the drawn path
            // is history first, then the latest packet.
            if (pathBean.getCurPathList() != null && pathBean.getCurPathList().size() > 0) {
                LogUtils.e(pathBean.getCurPathList().size() + "，当前实时路径：" + pathBean.getCurPathList());
                LogUtils.e(pathBean.getCurPointTypeList().size() + "，当前实时路径：" + pathBean.getCurPointTypeList());
                pathPointList.addAll(pathBean.getCurPathList());
                pathPointTypeList.addAll(pathBean.getCurPointTypeList());
            } else {
                LogUtils.e("没有实时路径");
            }
            pathBean.setPointArrayList(pathPointList);
            pathBean.setPointTypeList(pathPointTypeList);
            pathBean.setHisPackMax(sweepPath.getPackMax());
            // Pack count is dataLen divided by the pack size, rounded up: dataLen 10000 with
            // packMax 4000 gives 3 packs, indexes 0 to 2.
            int hisPackCount = (int) Math.ceil(mapSurfaceView.getHisPathDataLen() * 1f / sweepPath.getPackMax());
            pathBean.setHisPackCount(hisPackCount);

            // Pack 0 comes first; if more exist, the robot is hidden and the highest pack
            // requested, so the order is 0, N - 1 down to 1, then checkHisPath.
            if (sweepPath.getPackIndex() == 0) {
                if (hisPackCount > 1) {
                    //数据还没拉取完，先隐藏
                    mapSurfaceView.setCanShowRobot(false);
                    getHisPath(hisPackCount - 1, mapSurfaceView);
                } else {
                    //显示
                    mapSurfaceView.setCanShowRobot(true);
                }
                showSweepPath(mapSurfaceView, pathBean);
            } else {
                // Later packs show the robot and redraw before asking for the next lower index;
                // pack 1 ends the chain with checkHisPath.
                mapSurfaceView.setCanShowRobot(true);
                showSweepPath(mapSurfaceView, pathBean);
                if (sweepPath.getPackIndex() > 1) {
                    //请求下一包
                    getHisPath(sweepPath.getPackIndex() - 1, mapSurfaceView);
                } else {
                    checkHisPath(mapSurfaceView);
                }
            }
        } else {
            // A null, empty or mismatched pack is dropped, but the robot is shown and the view
            // redrawn so it is not left hidden.
            mapSurfaceView.setCanShowRobot(true);
            mapSurfaceView.draw(null);
        }
    }

    /**
     * 清除地图
     */
    @ReactProp(name = "clearMap")
    public void setClearMap(CongaSweepMapView view, boolean clearMap) {
        // Only a true value clears the map; false leaves it unchanged.
        if (clearMap) {
            view.clearSweepMap();
        }
    }

    /**
     * 上报过来的路径
     */
    @ReactProp(name = "path")
    public void setPath(CongaSweepMapView view, ReadableArray path) {
        // The value is only logged; paths are drawn through curPath, pathUrl and hisPathUrl
        // instead.
        LogUtils.e((Thread.currentThread() == Looper.getMainLooper().getThread()) + "======setPath===" + path);
    }

    @ReactProp(name = "editAreaType")
    public void setEditAreaType(CongaSweepMapView view, int type) {
        // 0 switches to editing forbidden areas and 1 to normal ones; any other value leaves the
        // mode unchanged.
        if (type == 0) {
            view.setEditForbidArea(true);
        } else if (type == 1) {
            view.setEditForbidArea(false);
        }
    }

    /**
     * 设置地图区域
     */
    @ReactProp(name = "areas")
    public void setAreas(final CongaSweepMapView mapSurfaceView, ReadableArray areas) {
        // Each area takes only the keys present in its map, so missing keys keep SweepArea's
        // defaults. What happens next depends on the view type: 2 drops forbid areas, 3 applies
        // the list after a delay, and any other type discards it.
        LogUtils.e("areas===" + areas);
        //通过地图填入编辑区域
        if (areas != null && areas.size() > 0) {
            SweepArea sweepArea;
            final ArrayList<SweepArea> newSweepArrayList = new ArrayList<>();
            for (int j = 0; j < areas.size(); j++) {
                ReadableMap cropData = areas.getMap(j);
                if (cropData != null) {
                    sweepArea = new SweepArea();
                    //禁止、深度、正常模式
                    if (cropData.hasKey("active")) {
                        sweepArea.setActive(cropData.getString("active"));
                    }
                    if (cropData.hasKey("appModel")) {
                        sweepArea.setAppModel(cropData.getString("appModel"));
                    }
                    if (cropData.hasKey("mode")) {
                        sweepArea.setMode(cropData.getString("mode"));
                    }
                    if (cropData.hasKey("name")) {
                        sweepArea.setName(cropData.getString("name"));
                    }

                    if (cropData.hasKey("tag")) {
                        sweepArea.setTag(cropData.getString("tag"));
                    }
                    //区域id
                    if (cropData.hasKey("id")) {
                        sweepArea.setId(cropData.getInt("id"));
                    }
                    if (cropData.hasKey("forbidType")) {
                        sweepArea.setForbidType(cropData.getString("forbidType"));
                    }


                    if (cropData.hasKey("vertexs")) {
                        //坐标数据
                        ReadableArray vertexsArray = cropData.getArray("vertexs");
                        if (vertexsArray != null) {
                            int[][] vertexs = new int[vertexsArray.size()][2];
                            for (int s = 0; s < vertexsArray.size(); s++) {
                                ReadableArray temp = vertexsArray.getArray(s);
                                if (temp != null) {
                                    vertexs[s][0] = temp.getInt(0);
                                    vertexs[s][1] = temp.getInt(1);
                                }
                            }
                            sweepArea.setVertexs(vertexs);
                        }
                    }
                    newSweepArrayList.add(sweepArea);
                }
            }

            int type = mapSurfaceView.getType();
            if (type == 2) {
                //去掉禁区
                Iterator<SweepArea> iterator = newSweepArrayList.iterator();
                while (iterator.hasNext()) {
                    SweepArea sA = iterator.next();
                    if ("forbid".equals(sA.getActive())) {
                        iterator.remove();
                    }
                }
                mapSurfaceView.setSweepArrayList(newSweepArrayList);
            } else if (type == 3) {
                //延迟绘制
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mapSurfaceView.setSweepArrayList(newSweepArrayList);
                        timer.cancel();
                    }
                }, 500);
            }
        }
    }

    /**
     * 设置自动分区区域
     */
    @ReactProp(name = "autoAreas")
    public void setAutoAreas(final CongaSweepMapView mapSurfaceView, ReadableArray areas) {
        // Parses like setAreas, but also reads iconId, voiceRoom and floorType, does not read
        // forbidType, and passes the list to setAutoAreaInfo whatever the view type.
        LogUtils.e("autoAreas===" + areas);
        //通过地图填入编辑区域
        if (areas != null && areas.size() > 0) {
            SweepArea sweepArea;
            final ArrayList<SweepArea> newSweepArrayList = new ArrayList<>();
            for (int j = 0; j < areas.size(); j++) {
                ReadableMap cropData = areas.getMap(j);
                if (cropData != null) {
                    sweepArea = new SweepArea();
                    //禁止、深度、正常模式
                    if (cropData.hasKey("active")) {
                        sweepArea.setActive(cropData.getString("active"));
                    }
                    if (cropData.hasKey("appModel")) {
                        sweepArea.setAppModel(cropData.getString("appModel"));
                    }
                    if (cropData.hasKey("mode")) {
                        sweepArea.setMode(cropData.getString("mode"));
                    }
                    if (cropData.hasKey("name")) {
                        sweepArea.setName(cropData.getString("name"));
                    }

                    if (cropData.hasKey("tag")) {
                        sweepArea.setTag(cropData.getString("tag"));
                    }
                    //区域id
                    if (cropData.hasKey("id")) {
                        sweepArea.setId(cropData.getInt("id"));
                    }
                    if (cropData.hasKey("iconId")) {
                        sweepArea.setIconId(cropData.getInt("iconId"));
                    }
                    if (cropData.hasKey("voiceRoom")) {
                        sweepArea.setVoiceRoom(cropData.getString("voiceRoom"));
                    }
                    //地面材质
                    if (cropData.hasKey("floorType")) {
                        sweepArea.setFloorType(cropData.getString("floorType"));
                    }

                    if (cropData.hasKey("vertexs")) {
                        //坐标数据
                        ReadableArray vertexsArray = cropData.getArray("vertexs");
                        if (vertexsArray != null) {
                            int[][] vertexs = new int[vertexsArray.size()][2];
                            for (int s = 0; s < vertexsArray.size(); s++) {
                                ReadableArray temp = vertexsArray.getArray(s);
                                if (temp != null) {
                                    vertexs[s][0] = temp.getInt(0);
                                    vertexs[s][1] = temp.getInt(1);
                                }
                            }
                            sweepArea.setVertexs(vertexs);
                        }
                    }
                    newSweepArrayList.add(sweepArea);
                }
            }
            mapSurfaceView.setAutoAreaInfo(newSweepArrayList, true);
        }
    }

    @ReactProp(name = "autoFlag")
    public void setAuto(CongaSweepMapView view, boolean autoFlag) {
        // Sets the flag directly; the mapType and autoEditMode props also change it as a side
        // effect.
        view.setAuto(autoFlag);
    }

    @ReactProp(name = "splitFlag")
    public void setSplit(CongaSweepMapView view, boolean split) {
        // Directly sets the split flag that autoEditMode also changes.
        view.setSplit(split);
    }

    /**
     * 设置是否可移动
     */
    @ReactProp(name = "moveFlag")
    public void setMoveFlag(CongaSweepMapView view, boolean moveFlag) {
        // Directly sets the move flag that autoEditMode also changes.
        view.setMoveFlag(moveFlag);
    }

    /**
     * 设置是否可重命名
     */
    @ReactProp(name = "editNameFlag")
    public void setNameFlag(CongaSweepMapView view, boolean rename) {
        // Directly sets the rename flag that autoEditMode also changes.
        view.setRename(rename);
    }

    /**
     * 设置禁区类型
     */
    @ReactProp(name = "forbidType")
    public void setForbidType(AutoSweepMapSurfaceView view, String forbidType) {
        // Only a touched area whose active is forbid takes the new type and triggers a redraw;
        // other areas ignore the prop.
        SweepArea touchSweepArea = view.getTouchSweepArea();
        if (touchSweepArea != null && "forbid".equals(touchSweepArea.getActive())) {
            touchSweepArea.setForbidType(forbidType);
            view.draw(null);
        }
    }

    /**
     * 重制自动分区地图
     */
    @ReactProp(name = "resetMap")
    public void setResetMap(CongaSweepMapView view, boolean resetMap) {
        LogUtils.e("setResetMap==" + resetMap);
        // Same reset as RN_RESET_MAP except that point lists are cleared instead of the map being
        // recreated; false does nothing.
        if (resetMap) {
            view.resetColors();
            view.clearSortAutoIds();
            view.clearPointList(false);
            view.draw(null);
        }
    }

    /**
     * 设置自动分区
     *
     * @param editMode -1、未知/0、选择模式/1、分区模式/2、融合模式/3、普通模式
     */
    @ReactProp(name = "autoEditMode")
    public void setAutoEditMode(CongaSweepMapView view, int editMode) {
        LogUtils.e("setAutoEditMode==" + editMode);
        // Auto is turned on first for every value, including 3, which returns to type 0; an
        // unknown value such as -1 changes nothing else.
        view.setAuto(true);
        switch (editMode) {
            case 1:
                // Split mode enables splitting and moving but leaves the rename flag as it was.
                view.setSplit(true);
                view.setMoveFlag(true);

                view.setType(3);
                break;
            case 2:
                // Merge mode disables splitting and renaming and keeps moving enabled.
                view.setSplit(false);
                view.setRename(false);
                view.setMoveFlag(true);
                view.setType(3);
                break;
            case 0:
                //选择模式，分区模式都可以命名
                view.setSplit(true);
                view.setRename(true);
                view.setType(3);
                break;
            case 3:
                //地图操作，回到地图状态
                view.resetColors();
                view.clearSortAutoIds();
                view.clearPointList(false);
                view.setType(0);
                view.setSplit(false);
                view.setRename(false);
                view.setMoveFlag(false);
                view.draw(null);
                break;
        }
    }

    /**
     * 设置选中的区域
     */
    @ReactProp(name = "tagIds")
    public void setTagIds(CongaSweepMapView view, ReadableArray tagIds) {
        // Marks an area selected when its tag equals any given tag; forbid areas are always
        // deselected, and other areas not named keep their current state, so this prop never
        // deselects them.
        ArrayList<SweepArea> arrayList = view.getSweepArrayList();
        if (arrayList != null) {
            for (SweepArea sweepArea : arrayList) {
                //如果区域是禁区，则默认为不选择的状态
                if ("forbid".equals(sweepArea.getActive())) {
                    sweepArea.setSelected(false);
                    continue;
                }
                for (int i = 0; i < tagIds.size(); i++) {
                    String id = tagIds.getString(i);
                    if (sweepArea.getTag().equals(id)) {
                        sweepArea.setSelected(true);
                    }
                }
            }
            view.draw(null);
        }
    }

    /**
     * 设置选中的自动分区
     */
    @ReactProp(name = "segmentTagIds")
    public void setSegmentIds(CongaSweepMapView view, ReadableArray ids) {
        // Passes the tags in the given order; the view decides how they map onto auto areas.
        ArrayList<String> segmentIds = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.getString(i);
            segmentIds.add(id);
        }
        view.setSelectAutoStringIds(segmentIds);
    }

    /**
     * 设置触点名称
     */
    @ReactProp(name = "touchName")
    public void setTouchName(CongaSweepMapView view, String tag) {
        // Renaming through this prop always resets icon, voice room and floor to 0, "" and "".
        setTouchName(view, tag, 0, "", "");
    }

    /**
     * In auto mode, finds the id of the touched statistic, renames it and sets icon, voice room
     * and floor, then applies the same to temporary areas with that id. Without a match touchId
     * stays -1, so only areas with id -1 change.
     */
    public void setTouchName(CongaSweepMapView view, String tag, int icon, String voiceRoom, String floor) {
        OnSweepMapSurfaceViewListener surfaceViewListener = view.getOnSweepMapSurfaceViewListener();
        if (view.isAuto()) {
            StatisticBean touchStatisticBean = view.getTouchStatisticBean();
            if (touchStatisticBean != null) {
                HashMap<Integer, StatisticBean> statisticBeans = view.getStatisticBeans();
                Integer touchId = -1;
                if (statisticBeans != null) {
                    for (Integer id : statisticBeans.keySet()) {
                        StatisticBean tempBean = statisticBeans.get(id);
                        if (touchStatisticBean.equals(tempBean)) {
                            //找到对应的UI信息
                            touchId = id;
                            touchStatisticBean.setTag(tag);
                            touchStatisticBean.setName(tag);
                            touchStatisticBean.setIconId(icon);
                            touchStatisticBean.setVoiceRoom(voiceRoom);
                            touchStatisticBean.setFloorType(floor);
                            break;
                        }
                    }
                }
                //更新数据
                ArrayList<SweepArea> tempAreas = view.getTempSweepArrayList();
                if (tempAreas != null) {
                    for (SweepArea sweepArea : tempAreas) {
                        if (sweepArea.getId() == touchId) {
                            sweepArea.setTag(tag);
                            sweepArea.setName(tag);
                            sweepArea.setIconId(icon);
                            sweepArea.setVoiceRoom(voiceRoom);
                            sweepArea.setFloorType(floor);
                        }
                    }
                }
                view.draw(null);
            }
        } else {
            // In manual mode only tag and name change, and icon, voice room and floor are ignored;
            // clickSweepArea is then fired again with canMerge false so JS gets a fresh click
            // event.
            SweepArea touchSweepArea = view.getTouchSweepArea();
            if (touchSweepArea != null) {
                touchSweepArea.setTag(tag);
                touchSweepArea.setName(tag);
                view.draw(null);
                if (surfaceViewListener != null) {
                    surfaceViewListener.clickSweepArea(touchSweepArea, false);
                }
            }
        }
    }

    /**
     * 设置区域清扫次数
     */
    @ReactProp(name = "cleanTimes")
    public void setCleanTimes(CongaSweepMapView view, int cleanTimes) {
        // 1 makes an area normal and any other count makes it depth. In auto mode the temporary
        // areas matching the touched statistic change, and a redraw happens only when that list
        // exists.
        if (view.isAuto()) {
            StatisticBean touchStatisticBean = view.getTouchStatisticBean();
            if (touchStatisticBean != null) {
                HashMap<Integer, StatisticBean> statisticBeans = view.getStatisticBeans();
                Integer touchId = -1;
                if (statisticBeans != null) {
                    for (Integer id : statisticBeans.keySet()) {
                        StatisticBean tempBean = statisticBeans.get(id);
                        if (touchStatisticBean.equals(tempBean)) {
                            //找到对应的UI信息
                            touchId = id;
                            break;
                        }
                    }
                }
                //更新数据
                ArrayList<SweepArea> tempAreas = view.getTempSweepArrayList();
                if (tempAreas != null) {
                    for (SweepArea sweepArea : tempAreas) {
                        if (sweepArea.getId() == touchId) {
                            sweepArea.setActive(cleanTimes == 1 ? "normal" : "depth");
                        }
                    }
                    view.draw(null);
                }
            }
        } else {
            SweepArea touchSweepArea = view.getTouchSweepArea();
            if (touchSweepArea != null) {
                touchSweepArea.setActive(cleanTimes == 1 ? "normal" : "depth");
                view.draw(null);
            }
        }
    }

    /**
     * 设置地图功能类型
     */
    @ReactProp(name = "mapFunctionType")
    public void setMapFunctionType(CongaSweepMapView view, int mapFunctionType) {
        // Value 1 also hides the path; every value is then passed to the view.
        if (mapFunctionType == 1) {
            view.setCanDrawPath(false);
        }
        view.setMapFunctionType(mapFunctionType);
    }

    /**
     * 设置路径隐藏
     * Deprecated 用pathHidingType设置路径显隐
     */
    @ReactProp(name = "pathHiding")
    @Deprecated
    public void setPathHiding(AutoSweepMapSurfaceView view, int pathHiding) {
        // Kept for older JS callers; pathHidingType is set through setPathSwitch instead.
        view.setPathHiding(pathHiding);
    }

    /**
     * 重新设置路径显隐开关
     */
    @ReactProp(name = "pathHidingType")
    public void setPathHidingType(AutoSweepMapSurfaceView view, ReadableArray pathHidingType) {
        // A null array gives a fixed default list; an empty array gives an empty list, not the
        // defaults.
        ArrayList<String> types = new ArrayList<String>();
        if (pathHidingType != null) {
            for (int i = 0; i < pathHidingType.size(); i++) {
                types.add(pathHidingType.getString(i));
            }
        } else {
            //默认值
            types.add("1");
            types.add("3");
            types.add("4");
            types.add("6");
        }
        view.setPathSwitch(types);
    }


    /**
     * 设置路径显示模式
     */
    @ReactProp(name = "mode")
    public void setSweepMode(CongaSweepMapView view, String mode) {
        // Resets the live packet timestamp so the first packet after a mode change is accepted
        // whatever its time. The view is only redrawn when the mowing state is unchanged and
        // refreshed in full when it flips.
        lastCurPathTime = 0;
        DeviceModel model = new DeviceModel();
        model.setMode(mode);

        boolean isEqualSate = view.isMowing(view.mSweepStatus) == view.isMowing(model);
        view.setSweepStatus(model);
        if (view.isMove()) {
            view.setCanShowRobot(true);
        }
        if (isEqualSate) {
            LogUtils.e("状态一样，不需要重新解析");
            //主动刷新
            view.draw(null);
        } else {
            view.refreshMap();
        }
    }

    /**
     * 是否显示路径
     */
    @ReactProp(name = "showPath")
    public void setShowMapPath(AutoSweepMapSurfaceView view, boolean showPath) {
        view.setCanDrawPath(showPath);
    }

    //设置地图旋转角度
    @ReactProp(name = "mapRotateDegree")
    public void setMapRotateDegree(CongaSweepMapView view, float mapRotateDegree) {
        // Sets the rotation and redraws right away so the new angle is visible without waiting for
        // other data.
        Log.i("测试", "收到属性改变：" + mapRotateDegree);
        view.setMapRotateDegree(mapRotateDegree);
        view.draw(null);
    }

    /**
     * 获取所有区域
     */
    @ReactProp(name = "getAllArea")
    public void getAllArea(CongaSweepMapView view, String getAllArea) {
        // The prop's value is ignored; each time JS changes it, the full area list is sent as JSON
        // in an OnSurfaceCreatedListener event.
        Log.i("测试", "getAllArea收到属性改变：" + getAllArea);
        WritableMap contentMap = Arguments.createMap();
        contentMap.putString("method", "getAllArea");
        contentMap.putString("allArea", mGson.toJson(view.getSweepArrayList()));
        sendEvent("OnSurfaceCreatedListener", contentMap);
    }

    /**
     * 设置出现断点的位置坐标
     */
    @ReactProp(name = "breakPoint")
    public void setBreakPoint(CongaSweepMapView view, ReadableMap data) {
        Log.i("测试", "设置断点检测信息：" + data);
        // Needs state, x and y; state can arrive as a boolean (true is 1) or as an int. The y
        // value is negated after rounding, so x 5.5 and y 12.6 give the point (6, -13).
        if (data != null && data.hasKey("state") && data.hasKey("x") && data.hasKey("y")) {
            //state可能是bool或int类型
            int state;
            if (data.getType("state") == ReadableType.Boolean) {
                state = data.getBoolean("state") ? 1 : 0;
            } else {
                state = data.getInt("state");
            }
            view.setBreakPointState(state);
            if (data.hasKey("radius")) {
                view.setBreakPointRadius(data.getInt("radius"));
            }
            view.setBreakPoint(new Point(Math.round((float) data.getDouble("x")), Math.round((float) data.getDouble("y")) * -1));
        }
    }

    /**
     * 设置配色
     */
    @ReactProp(name = "colorScheme")
    public void setColorScheme(CongaSweepMapView view, String scheme) {
        // Passes the scheme name through unchanged; the view interprets it.
        Log.i("测试", "setColorScheme：" + scheme);
        view.setColorScheme(scheme);
    }

    @ReactProp(name = "showFillPath")
    public void setShowFillPath(CongaSweepMapView view, boolean showFillPath) {
        LogUtils.e("setShowFillPath：" + showFillPath);
        // Turns drawing of the filled path on or off in the view.
        view.setShowFillPath(showFillPath);
    }

    /**
     * Accepted so JS may set it, but the value has no effect.
     */
    @ReactProp(name = "mapStr")
    public void setMapStr(CongaSweepMapView view, ReadableArray mapStr) {
    }

    /**
     * Accepted so JS may set it, but the value has no effect.
     */
    @ReactProp(name = "hisMap")
    public void setHisMap(CongaSweepMapView view, String hisMap) {

    }

    @ReactProp(name = "testArray")
    public void testArray(final CongaSweepMapView mapSurfaceView, ReadableArray testArray) {
        // Array layout: [start, end, hisFile, robotX, robotY, mapFile]. With two elements only the
        // draw window is set, and then the held path is redrawn with it.
        LogUtils.e("testArray：" + testArray);
        if (testArray != null && testArray.size() > 1) {

            start = testArray.getInt(0);
            end = testArray.getInt(1);
            // The files are read on new threads, and a history pack read is applied on the UI
            // thread. The showSweepPath call below runs at once with the path already held,
            // before those reads finish.
            if (testArray.size() > 5) {
                String mapFile = testArray.getString(5);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] mapData = ExternalCacheFileReader.readExternalCacheFile(mCallerContext, mapFile);
                        if (mapData != null) {
                            mapSurfaceView.setLineMapData(mapData);
                        }
                    }
                }).start();
            }

            if (testArray.size() > 2) {
                String hisFile = testArray.getString(2);
                if (!TextUtils.isEmpty(hisFile)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            byte[] hisData = ExternalCacheFileReader.readExternalCacheFile(mCallerContext, hisFile);
                            if (hisData != null) {
                                UiThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setHisPath(mapSurfaceView, mapSurfaceView.getAllPathBean(), mapSurfaceView.getHistoryPathMap(), hisData);
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
            if (testArray.size() > 4) {

                // Unlike breakPoint, the robot position is used as given with no sign change on y.
                mapSurfaceView.setRobotPos(new Point(testArray.getInt(3), testArray.getInt(4)));
            }
            showSweepPath(mapSurfaceView, mapSurfaceView.getAllPathBean());
        }
    }


    @ReactProp(name = "mapFileName")
    public void setMapFileName(final CongaSweepMapView mapSurfaceView, String mapFileName) {
        // An empty name does nothing; otherwise the file is read from the external cache directory
        // through the static context.
        LogUtils.e("setMapFileName：" + mapFileName);
        if (TextUtils.isEmpty(mapFileName)) {
            return;
        }
        // The named file in the external cache directory is read on a new thread, and the map is
        // set only when data comes back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] mapData = ExternalCacheFileReader.readExternalCacheFile(mCallerContext, mapFileName);
                if (mapData != null) {
                    mapSurfaceView.setLineMapData(mapData);
                }
            }
        }).start();
    }

    /**
     * 可开始清扫的不同时清扫区域设为已清扫
     */
    public WritableMap clearAutoArea(CongaSweepMapView view) {
        // Fails when there is no map or no auto area numbers; on success only the map's auto area
        // id and the operation name go back, with no per-area data.
        SweepMap sweepMap = view.getSweepMap();
        ArrayList<Integer> autoAreaNums = view.getAutoAreaNums();
        WritableMap dataMap = Arguments.createMap();
        if (sweepMap == null || autoAreaNums == null || autoAreaNums.size() <= 0) {
            dataMap.putString("code", AppConst.RESULT_FAIL);
            dataMap.putString("msg", "not auto area,or no point");
        } else {
            dataMap.putString("code", AppConst.RESULT_OK);
            WritableMap data = Arguments.createMap();
            data.putInt("autoAreaId", sweepMap.getAutoAreaId());
            data.putString("operate", "clear");
            dataMap.putMap("data", data);
        }
        return dataMap;
    }

    /**
     * 被修改的自动区域重置为原来的模式
     */
    public WritableMap resetAutoArea(CongaSweepMapView view) {
        // Needs only a map; the result carries the auto area id and the reset operation for JS to
        // carry out.
        SweepMap sweepMap = view.getSweepMap();
        WritableMap dataMap = Arguments.createMap();
        if (sweepMap == null) {
            dataMap.putString("code", AppConst.RESULT_FAIL);
            dataMap.putString("msg", "not auto area,or no point");
        } else {
            dataMap.putString("code", AppConst.RESULT_OK);
            WritableMap data = Arguments.createMap();
            data.putInt("autoAreaId", sweepMap.getAutoAreaId());
            data.putString("operate", "reset");
            dataMap.putMap("data", data);
        }
        return dataMap;
    }

    /**
     * 通过新增割线分割自动区域
     */
    public WritableMap splitAutoArea(CongaSweepMapView view) {
        // Needs a map, at least one touched auto id and both ends of the cut line. Only the first
        // id is sent, as pixel, with the ends as p1 and p2: {code, data: {autoAreaId, operate:
        // split, extra: {pixel, p1: [x, y], p2: [x, y]}}}.
        SweepMap sweepMap = view.getSweepMap();
        WritableMap dataMap = Arguments.createMap();
        if (sweepMap == null) {
            dataMap.putString("code", AppConst.RESULT_FAIL);
        } else {
            ArrayList<Integer> touchAutoId = view.getAutoAreaId();
            Point startPoint = view.getStartPoint();
            Point endPoint = view.getEndPoint();
            if (touchAutoId == null || startPoint == null || endPoint == null || touchAutoId.size() <= 0) {
                dataMap.putString("code", AppConst.RESULT_FAIL);
            } else {
                dataMap.putString("code", AppConst.RESULT_OK);
                //operate
                WritableMap data = Arguments.createMap();
                data.putInt("autoAreaId", sweepMap.getAutoAreaId());
                data.putString("operate", "split");

                WritableMap extra = Arguments.createMap();
                extra.putInt("pixel", touchAutoId.get(0));

                WritableArray point1 = Arguments.createArray();
                point1.pushInt(startPoint.x);
                point1.pushInt(startPoint.y);
                extra.putArray("p1", point1);

                WritableArray point2 = Arguments.createArray();
                point2.pushInt(endPoint.x);
                point2.pushInt(endPoint.y);
                extra.putArray("p2", point2);
                data.putMap("extra", extra);
                dataMap.putMap("data", data);
            }
        }
        return dataMap;
    }

    /**
     * 点击后按钮合并自动区域
     */
    public WritableMap mergeAutoArea(CongaSweepMapView view) {
        // Needs exactly two touched auto ids, sent as pixel1 and pixel2; one id or three give a
        // fail code with no msg.
        SweepMap sweepMap = view.getSweepMap();
        WritableMap dataMap = Arguments.createMap();
        if (sweepMap == null) {
            dataMap.putString("code", AppConst.RESULT_FAIL);
        } else {
            ArrayList<Integer> touchAutoId = view.getAutoAreaId();
            if (touchAutoId == null || touchAutoId.size() != 2) {
                dataMap.putString("code", AppConst.RESULT_FAIL);
            } else {
                dataMap.putString("code", AppConst.RESULT_OK);
                WritableMap data = Arguments.createMap();
                data.putInt("autoAreaId", sweepMap.getAutoAreaId());
                data.putString("operate", "merge");

                WritableMap extra = Arguments.createMap();
                for (int i = 0; i < touchAutoId.size(); i++) {
                    extra.putInt("pixel" + (i + 1), touchAutoId.get(i));
                }
                data.putMap("extra", extra);
                dataMap.putMap("data", data);
            }
        }
        return dataMap;
    }

    /**
     * 保存所有左侧列表的区域名称（自动分区）
     */
    public WritableMap saveAllAreaInfo(CongaSweepMapView view) {
        // Edits made on the temporary areas are first copied into the statistic with the same id,
        // then AliApi.setArea builds the string returned as areaTactics from the map id, the area
        // list and the updated statistics.
        SweepMap sweepMap = view.getSweepMap();
        WritableMap dataMap = Arguments.createMap();
        if (sweepMap == null) {
            dataMap.putString("code", AppConst.RESULT_FAIL);
            dataMap.putString("msg", "not auto area");
        } else {
            dataMap.putString("code", AppConst.RESULT_OK);
            WritableMap data = Arguments.createMap();
            ArrayList<SweepArea> sweepAreas = view.getSweepArrayList();
            HashMap<Integer, StatisticBean> statisticBeans = view.getStatisticBeans();
            ArrayList<SweepArea> tempAreas = view.getTempSweepArrayList();
            if (tempAreas != null) {
                for (SweepArea sweepArea : tempAreas) {
                    StatisticBean bean1 = statisticBeans.get(sweepArea.getId());
                    if (bean1 != null) {
                        bean1.setTag(sweepArea.getTag());
                        bean1.setName(sweepArea.getName());
                        bean1.setIconId(sweepArea.getIconId());
                        bean1.setVoiceRoom(sweepArea.getVoiceRoom());
                        bean1.setFloorType(sweepArea.getFloorType());
                    }
                }
            }
            String tactics = AliApi.setArea(sweepMap.getMapId(), sweepAreas, statisticBeans);
            data.putString("areaTactics", tactics);
            dataMap.putMap("data", data);
        }
        return dataMap;
    }

    /**
     * 获取已选择的普通区域
     */
    public WritableMap getSelectedArea(CongaSweepMapView view) {
        // Returns every selected area, forbid ones included, with vertices as [x, y] pairs; no
        // selected areas, or a null list, give a fail code with the msg not auto area.
        SweepMap sweepMap = view.getSweepMap();
        WritableMap dataMap = Arguments.createMap();
        if (sweepMap == null) {
            dataMap.putString("code", AppConst.RESULT_FAIL);
            dataMap.putString("msg", "not auto area");
        } else {
            ArrayList<SweepArea> sweepAreas = view.getSweepArrayList();
            if (sweepAreas != null) {
                WritableArray dataList = Arguments.createArray();
                for (SweepArea sweepArea : sweepAreas) {
                    if (sweepArea.isSelected()) {
                        //禁区也算进去了
                        WritableMap data = Arguments.createMap();
                        data.putInt("id", sweepArea.getId());
                        data.putString("name", sweepArea.getName());
                        int[][] vertexsArray = sweepArea.getVertexs();
                        WritableArray vertexs = Arguments.createArray();
                        if (vertexsArray != null) {
                            for (int[] point : vertexsArray) {
                                WritableArray pd = Arguments.createArray();
                                pd.pushInt(point[0]);
                                pd.pushInt(point[1]);
                                vertexs.pushArray(pd);
                            }
                        }
                        data.putArray("vertexs", vertexs);
                        data.putString("active", sweepArea.getActive());
                        data.putString("tag", sweepArea.getTag());
                        data.putString("mode", sweepArea.getMode());
                        data.putString("appModel", sweepArea.getAppModel());
                        dataList.pushMap(data);
                    }
                }
                if (dataList.size() > 0) {
                    dataMap.putString("code", AppConst.RESULT_OK);
                    dataMap.putArray("data", dataList);
                } else {
                    dataMap.putString("code", AppConst.RESULT_FAIL);
                    dataMap.putString("msg", "not auto area");
                }
            } else {
                dataMap.putString("code", AppConst.RESULT_FAIL);
                dataMap.putString("msg", "not auto area");
            }
        }
        return dataMap;
    }

    /**
     * 获取自动分区已选择的区域
     */
    public WritableMap getSelectedAutoArea(CongaSweepMapView view) {
        // One entry per touched auto id that has a statistic. vertexs is always four [0, 0] pairs
        // and mode is fixed to autolayer; when no id has a statistic the result is a fail code.
        SweepMap sweepMap = view.getSweepMap();
        WritableMap dataMap = Arguments.createMap();
        if (sweepMap == null) {
            dataMap.putString("code", AppConst.RESULT_FAIL);
            dataMap.putString("msg", "not auto area");
        } else {
            HashMap<Integer, StatisticBean> statisticBeans = view.getStatisticBeans();
            ArrayList<Integer> touchAutoId = view.getAutoAreaId();
            WritableArray dataList = Arguments.createArray();
            if (statisticBeans != null && touchAutoId != null) {
                for (Integer id : touchAutoId) {
                    StatisticBean statisticBean = statisticBeans.get(id);
                    if (statisticBean != null) {
                        WritableMap data = Arguments.createMap();
                        data.putInt("id", id);
                        data.putString("name", statisticBean.getName());
                        WritableArray vertexs = Arguments.createArray();
                        for (int i = 0; i < 4; i++) {
                            WritableArray pd = Arguments.createArray();
                            pd.pushInt(0);
                            pd.pushInt(0);
                            vertexs.pushArray(pd);
                        }
                        data.putArray("vertexs", vertexs);
                        data.putString("active", statisticBean.getActive());
                        data.putString("tag", statisticBean.getTag());
                        data.putString("mode", "autolayer");
                        data.putInt("iconId", statisticBean.getIconId());
                        data.putString("voiceRoom", statisticBean.getVoiceRoom());
                        data.putString("floorType", statisticBean.getFloorType());
                        dataList.pushMap(data);
                    }
                }
                if (dataList.size() > 0) {
                    dataMap.putString("code", AppConst.RESULT_OK);
                    dataMap.putArray("data", dataList);
                } else {
                    dataMap.putString("code", AppConst.RESULT_FAIL);
                    dataMap.putString("msg", "not auto area");
                }
            } else {
                dataMap.putString("code", AppConst.RESULT_FAIL);
                dataMap.putString("msg", "not auto area");
            }
        }
        return dataMap;
    }
}
