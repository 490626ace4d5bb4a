/*
 * Parses map JSON into SweepMap and decodes robot path packets into SweepPath objects. Path data
 * is read as 16-bit values in pairs. The MathUtils.getNot1314BitValue results of each pair are
 * added to a running position, which starts at the header's start point or at the origin when
 * there is no header. The running y is negated when a point is stored, and MathUtils.getPathType
 * of the pair gives that point's type. parseCurSweepPath takes Base64 text whose body after the
 * header is LZ4-compressed. parseHisSweepPath takes raw bytes with an uncompressed body, and
 * parseSweepPath takes headerless bytes.
 */
package com.zalrerix.map.util;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.zalrerix.map.view.map.bean.C2JavaTypeSwitch;
import com.zalrerix.map.view.map.bean.CurPathHeaderBean;
import com.zalrerix.map.view.map.bean.PathBean;
import com.zalrerix.map.view.map.bean.SweepMap;
import com.zalrerix.map.view.map.bean.SweepMapDataBean;
import com.zalrerix.map.view.map.bean.SweepPath;
import com.zalrerix.util.LogUtils;
import com.zalrerix.util.MathUtils;
import com.zalrerix.util.StringUtil;

import java.util.ArrayList;

import net.jpountz.lz4.LZ4Factory;
import net.jpountz.lz4.LZ4SafeDecompressor;

public class JsonParseUtils extends BaseJsonParseUtils {
    /**
     * 解析设备地图信息json
     */
    public static SweepMap getSweepMapFromDataJson(String json) {
        // Expects an envelope whose data field holds the map. Null or empty text, a null parse
        // result or a Gson error all return null.
        if (!TextUtils.isEmpty(json)) {
            try {
                SweepMapDataBean sweepMapDataBean = mGson.fromJson(json, SweepMapDataBean.class);
                if (sweepMapDataBean != null) {
                    return sweepMapDataBean.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static SweepMap getSweepMapFromJson(String json) {
        try {
            // Unlike getSweepMapFromDataJson, this reads the SweepMap fields from the top level of
            // the JSON.
            return mGson.fromJson(json, SweepMap.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取机器人路径
     */
    public static SweepPath getPathListArray(String string, long timestamp) {

        // Both wrappers delegate to parseCurSweepPath. They differ only in the isHis flag and in
        // the type, 1 or 2, set on a non-null result.
        SweepPath sweepPath = parseCurSweepPath(string, timestamp, false);
        if (sweepPath != null) {
            sweepPath.setType(1);
        }
        return sweepPath;
    }

    public static SweepPath getHisPathListArray(String string, long timestamp) {
        SweepPath sweepPath = parseCurSweepPath(string, timestamp, true);
        if (sweepPath != null) {
            sweepPath.setType(2);
        }
        return sweepPath;
    }

    /**
     * This method and the other two path parsers are static synchronized, so they all lock on the
     * class and only one packet is decoded at a time across threads.
     */
    public static synchronized SweepPath parseCurSweepPath(String mPathInfo, long timestamp, boolean isHis) {
        SweepPath sweepPath = null;

        //将接收到的实时数据进行Base64解码
        byte[] pathInfoBytes = Base64.decode(mPathInfo, Base64.DEFAULT);
        LogUtils.e("pathInfo===" + mPathInfo);

        // An empty decode returns null. Any other input yields a SweepPath, but points are filled
        // in only when the header's packMax lies in 1..524288.
        if (pathInfoBytes.length > 0) {

            sweepPath = new SweepPath();

            //解析实时数据包含的信息值到类（CurPathHeaderBean）的成员变量里
            CurPathHeaderBean mCurPathInfo;
            if (isHis) mCurPathInfo = new CurPathHeaderBean(pathInfoBytes, 0);

            else mCurPathInfo = new CurPathHeaderBean(pathInfoBytes, 0);
            LogUtils.e(mCurPathInfo.getDataLen() / 4 + "，curPathInfo===" + mCurPathInfo.toString());
            //解压后的数据长度
            int curPackMax = mCurPathInfo.getPackMax();

            LZ4SafeDecompressor decompressor = LZ4Factory.fastestInstance().safeDecompressor();

            byte[] bytes;
            // packMax sets the size of the output buffer. The LZ4 safe decompressor reads from
            // just past the header to the end of the packet. It throws LZ4Exception on a malformed
            // block or one too large for the buffer.
            if (curPackMax > 0 && curPackMax <= 512 * 1024) {
                bytes = new byte[curPackMax];
                //解压数据头之后的数据，解压结果存入bytes
                decompressor.decompress(pathInfoBytes, mCurPathInfo.getHeaderLen(), pathInfoBytes.length -
                        mCurPathInfo.getHeaderLen(), bytes, 0);
                StringUtil.saveByteData(DensityUtil.getContext(), "map_point3.txt", bytes);

                short[] shorts = C2JavaTypeSwitch.getShortsFromArray(bytes, 0, bytes.length);
                StringUtil.saveByteData1(DensityUtil.getContext(), "map_point4.txt", shorts);

                PathBean pathBean = new PathBean();
                ArrayList<Integer> pathTypeList = new ArrayList<>();
                ArrayList<Point> pointArrayList = new ArrayList<>();

                // The running position starts at the header's start point and accumulates across
                // the whole packet.
                int x = mCurPathInfo.getStartX();
                int y = mCurPathInfo.getStartY();

                if (shorts != null) {
                    short[] deltas = stripPathFlags(shorts); //去除标识位后的增量值
                    LogUtils.e((deltas.length / 2) + "，增量数据：" + new Gson().toJson(deltas));

                    short[] pathFlags = getPathFlags(shorts, pathTypeList, 2);
                    LogUtils.e((pathFlags.length / 2) + "，实时数据类型：" + new Gson().toJson(pathFlags));

                    // The loop starts at index 2, so the first pair never becomes a point.
                    // Example: with start (100, 50), if the next pair yields 3 and -2, the running
                    // position becomes (103, 48) and the stored point is (103, -48).
                    for (int i = 2; i < shorts.length; i += 2) {
                        x = Math.round(MathUtils.getNot1314BitValue(shorts[i]) + x); //在原有点基础上增加距离
                        y = Math.round(MathUtils.getNot1314BitValue(shorts[i + 1]) + y); //在原有点基础上增加距离

                        Point point = new Point(x, y * -1);
                        pointArrayList.add(point);
                        //路径类型
                        pathTypeList.add(MathUtils.getPathType(shorts[i], shorts[i + 1]));
                    }
                    LogUtils.e((pathTypeList.size()) + "，实时点数据类型：" + new Gson().toJson(pathTypeList));
                }

                StringUtil.savePointData(DensityUtil.getContext(), "map_point6.txt", pointArrayList);

                // The same point list object is set on both sweepPath and pathBean.
                sweepPath.setPointArrayList(pointArrayList);

                pathBean.setPointTypeList(pathTypeList);
                pathBean.setPointArrayList(pointArrayList);
                sweepPath.setPathBean(pathBean);
            }

            // Header fields are copied even when the body was skipped. A negative timestamp is
            // stored as 0.
            sweepPath.setMowTaskCnt(mCurPathInfo.getMowTaskCnt());
            sweepPath.setPackIndex(mCurPathInfo.getPackIndex());
            sweepPath.setPackMax(mCurPathInfo.getPackMax());
            sweepPath.setDataLen(mCurPathInfo.getDataLen());
            sweepPath.setStartPos(mCurPathInfo.getStartPos());
            sweepPath.setStartX(mCurPathInfo.getStartX());
            sweepPath.setStartY(mCurPathInfo.getStartY());
            sweepPath.setRobotPhi(mCurPathInfo.getCurPhi());
            sweepPath.setTimeStamp(mCurPathInfo.getTimeStamp() > 0 ? mCurPathInfo.getTimeStamp() : 0);
        }
        return sweepPath;
    }

    /**
     * Reads the header at offset 0 of raw, uncompressed bytes and converts everything after it to
     * shorts. Unlike parseCurSweepPath, pairing starts at index 0, so every pair becomes a point.
     */
    public static synchronized SweepPath parseHisSweepPath(byte[] pathDataByteArray) {

        SweepPath sweepPath = new SweepPath();

        LogUtils.e("历史路径原始数据：" + new Gson().toJson(pathDataByteArray));
        //解析实时数据包含的信息值到类（CurPathHeaderBean）的成员变量里
        CurPathHeaderBean mCurPathInfo = new CurPathHeaderBean(pathDataByteArray, 0);
        LogUtils.e(mCurPathInfo.getDataLen() / 4 + "，hisPathInfo===" + mCurPathInfo.toString());

        //接收到的数据长度需要减去数据头的长度
        short[] shorts = C2JavaTypeSwitch.getShortsFromArray(pathDataByteArray, mCurPathInfo.getHeaderLen(),
                pathDataByteArray.length - mCurPathInfo.getHeaderLen());

        ArrayList<Point> pointArrayList = new ArrayList<>();
        ArrayList<Integer> pointTypeList = new ArrayList<>();
        PathBean pathBean = new PathBean();

        int x = mCurPathInfo.getStartX();
        int y = mCurPathInfo.getStartY();

        if (shorts != null) {

            short[] deltas = stripPathFlags(shorts); //去除标识位后的增量值
            LogUtils.e((deltas.length / 2) + "，历史增量数据：" + new Gson().toJson(deltas));

            short[] pathFlags = getPathFlags(shorts, pointTypeList, 0);
            LogUtils.e((pathFlags.length / 2) + "，历史数据类型：" + new Gson().toJson(pathFlags));

            for (int i = 0; i < shorts.length; i += 2) {
                x = Math.round(MathUtils.getNot1314BitValue(shorts[i]) + x); //在原有点基础上增加距离
                y = Math.round(MathUtils.getNot1314BitValue(shorts[i + 1]) + y); //在原有点基础上增加距离

                Point point = new Point(x, y * -1);
                pointArrayList.add(point);
                //路径类型
                pointTypeList.add(MathUtils.getPathType(shorts[i], shorts[i + 1]));
            }
            LogUtils.e((pointTypeList.size() / 2) + "，历史点数据类型：" + new Gson().toJson(pointTypeList));
        }

        StringUtil.savePointData(DensityUtil.getContext(), "map_point6.txt", pointArrayList);

        sweepPath.setPointArrayList(pointArrayList);
        pathBean.setPointTypeList(pointTypeList);
        pathBean.setPointArrayList(pointArrayList);
        sweepPath.setPathBean(pathBean);

        sweepPath.setMowTaskCnt(mCurPathInfo.getMowTaskCnt());
        sweepPath.setPackIndex(mCurPathInfo.getPackIndex());
        sweepPath.setPackMax(mCurPathInfo.getPackMax());
        sweepPath.setDataLen(mCurPathInfo.getDataLen());
        sweepPath.setStartPos(mCurPathInfo.getStartPos());
        sweepPath.setStartX(mCurPathInfo.getStartX());
        sweepPath.setStartY(mCurPathInfo.getStartY());
        sweepPath.setRobotPhi(mCurPathInfo.getCurPhi());
        sweepPath.setTimeStamp(mCurPathInfo.getTimeStamp() > 0 ? mCurPathInfo.getTimeStamp() : 0);

        return sweepPath;
    }

    public static synchronized SweepPath parseSweepPath(byte[] pathDataByteArray) {

        SweepPath sweepPath = new SweepPath();

        LogUtils.e("路径原始数据：" + new Gson().toJson(pathDataByteArray));

        //short[]解析路径数据，并包装成路径数据类（PathBean）
        int length = pathDataByteArray.length;
        // The whole array is path data with no header. The position therefore starts at (0, 0),
        // and no header fields are set on the result.
        short[] shorts = C2JavaTypeSwitch.getShortsFromArray(pathDataByteArray, 0, length);

        ArrayList<Point> pointArrayList = new ArrayList<>();
        ArrayList<Integer> pointTypeList = new ArrayList<>();
        PathBean pathBean = new PathBean();

        if (shorts != null) {

            short[] deltas = stripPathFlags(shorts); //去除标识位后的增量值
            LogUtils.e((deltas.length / 2) + "，历史增量数据：" + new Gson().toJson(deltas));

            short[] pathFlags = getPathFlags(shorts, pointTypeList, 0);
            LogUtils.e((pathFlags.length / 2) + "，历史数据类型：" + new Gson().toJson(pathFlags));
            int x = 0;
            int y = 0;
            for (int i = 0; i < shorts.length; i += 2) {
                x = Math.round(MathUtils.getNot1314BitValue(shorts[i]) + x); //在原有点基础上增加距离
                y = Math.round(MathUtils.getNot1314BitValue(shorts[i + 1]) + y); //在原有点基础上增加距离

                Point point = new Point(x, y * -1);
                pointArrayList.add(point);
                //路径类型
                pointTypeList.add(MathUtils.getPathType(shorts[i], shorts[i + 1]));
            }
            LogUtils.e((pointTypeList.size() / 2) + "，历史点数据类型：" + new Gson().toJson(pointTypeList));
        }

        StringUtil.savePointData(DensityUtil.getContext(), "map_point6.txt", pointArrayList);

        sweepPath.setPointArrayList(pointArrayList);
        pathBean.setPointTypeList(pointTypeList);
        pathBean.setPointArrayList(pointArrayList);
        sweepPath.setPathBean(pathBean);

        return sweepPath;
    }

    /**
     * 去除每个值的路径标识位
     */
    private static short[] stripPathFlags(short[] array) {
        // Applies getNot1314BitValue to each element on its own and returns a new array of the
        // same length.
        short[] pointArray1 = new short[array.length];
        for (int i = 0; i < array.length; i++) {
            pointArray1[i] = (short) MathUtils.getNot1314BitValue(array[i]);
        }
        return pointArray1;
    }

    /**
     * 从下标start开始取每个值的路径标识位
     */
    private static short[] getPathFlags(short[] array, ArrayList<Integer> pathTypeList, int start) {
        // Entries before start stay 0. Entries from start on hold only the flag bits.
        short[] pathTypeArray = new short[array.length];
        // Steps two at a time, so the x and y values of each point are processed together.
        for (int i = start; i < array.length; i += 2) {
            pathTypeArray[i] = (short) MathUtils.get1314BitValue(array[i]);
            pathTypeArray[i + 1] = (short) MathUtils.get1314BitValue(array[i + 1]);
        }
        return pathTypeArray;
    }

    public static byte[] intArrayToByteArray(int[] a) {
        // Narrowing keeps only the low 8 bits: 300 becomes 44 and 200 becomes -56.
        byte[] t = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            t[i] = (byte) a[i];
        }
        return t;
    }

    public static short[] intArrayToShortArray(int[] a) {
        // Narrowing keeps only the low 16 bits: 70000 becomes 4464 and 40000 becomes -25536.
        short[] t = new short[a.length];
        for (int i = 0; i < a.length; i++) {
            t[i] = (short) a[i];
        }
        return t;
    }

}
