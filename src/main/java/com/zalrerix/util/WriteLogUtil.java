/*
 * Appends timestamped, type-labelled text lines to a ".txt" file in a "/LOG" folder under the
 * app's external cache directory, but only when AppConst.LOG_DEBUG is true. getInstance lazily
 * builds one shared instance, whose constructor creates the folder. The first writeLog call picks
 * the file, and every later message from that instance goes into it. Callers run the checks, while
 * the actual appends run on a single background thread in submission order. writeLogForObject
 * turns an object into JSON with Gson and then hands it to writeLog.
 */
package com.zalrerix.util;

import com.google.gson.Gson;
import com.zalrerix.util.app.BaseApplication;
import com.zalrerix.util.consts.AppConst;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 写日志的工具类
 */
public class WriteLogUtil {
    /**
     * This value is read only in the constructor, so changing it after the instance exists does
     * not move the log folder.
     */
    public static String appFilePath = "/LOG";
    private File dir;
    private ExecutorService executor;
    /**
     * This is set on the first write and then reused, so one instance writes to one file for its
     * whole life.
     */
    private File file;
    private static WriteLogUtil writeLogUtil;
    /**
     * This is copied once when the instance is built, so flipping AppConst afterwards has no
     * effect on it.
     */
    private boolean isDebug = AppConst.LOG_DEBUG;
    /**
     * 生成指令
     */
    public static final int CREAT_TYPE = 1;
    /**
     * 发送指令
     */
    public static final int SEND_TYPE = 2;
    /**
     * 读取指令
     */
    public static final int READ_TYPE = 3;
    /**
     * 解密指令
     */
    public static final int SHOW_TYPE = 4;
    /**
     * 地图数据
     */
    public static final int MAP_DATA = 5;
    /**
     * 地图长度
     */
    public static final int MAP_LENGTH = 6;
    /**
     * 机器位置
     */
    public static final int ROBOT_LOCATION = 7;
    /**
     * 地图平移信息
     */
    public static final int MAP_TRANSLATION = 8;
    /**
     * UDP数据包
     */
    public static final int UDP_DATA = 9;
    /**
     * 影子数据
     */
    public static final int AWS_SHADOW = 10;
    /**
     * Https回应数据包
     */
    public static final int HTTP_RECEIVE = 11;
    /**
     * https的参数
     */
    public static final int HTTP_PARAMS = 12;

    /**
     * 通用日志
     */
    public static final int COMMON = 13;

    /**
     * 原生日志
     */
    public static final int NATIVE = 20;

    private WriteLogUtil() {
        // With a single worker, queued appends run one at a time in the order submitted, so lines
        // never interleave.
        executor = Executors.newFixedThreadPool(1);
        dir = new File(BaseApplication.getApplication()
                .getExternalCacheDir() + appFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static WriteLogUtil getInstance() {
        if (writeLogUtil == null) {
            synchronized (WriteLogUtil.class) {
                if (writeLogUtil == null) {
                    writeLogUtil = new WriteLogUtil();
                }
            }
        }
        return writeLogUtil;
    }

    /**
     * The object goes through Gson.toJson, so a null object is logged as the text "null".
     */
    public void writeLogForObject(Object object, final int type) {
        if (!isDebug) {
            return;
        }
        String jsonString = new Gson().toJson(object);
        writeLog(jsonString, type);
    }

    public void writeLog(final String message, final int type) {
        if (!isDebug) {
            return;
        }
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            return;
        }
        // The file is created lazily on the caller's thread, the first time a message arrives.
        if (file == null) {
            file = makeFile();
        }
        if (file == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(TimestampTool.getCurrentTimeString3());
                stringBuilder.append(getLogTypeString(type));
                stringBuilder.append(message);
                stringBuilder.append("\n");
                // Mode "rwd" pushes each content write to storage. Seeking to the current length
                // turns the write into an append. The bytes use the platform default charset.
                try (RandomAccessFile raf = new RandomAccessFile(file, "rwd");) {
                    raf.seek(file.length());
                    raf.write(stringBuilder.toString().getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private File makeFile() {
        File file = null;
        try {
            // The name is the current time string plus ".txt". If that file already exists, it is
            // reused instead of recreated.
            file = new File(dir + "/"
                    + TimestampTool.getCurrentTimeString2() + ".txt");
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * An unknown type gets an empty label, so the message follows the timestamp directly. The
     * COMMON and NATIVE labels have no parentheses.
     */
    private String getLogTypeString(int type) {
        switch (type) {
            case CREAT_TYPE:
                return "(生成指令): ";
            case SEND_TYPE:
                return "(发送指令): ";
            case READ_TYPE:
                return "(接收指令): ";
            case SHOW_TYPE:
                return "(解密指令): ";
            case MAP_DATA:
                return "(地图数据): ";
            case MAP_LENGTH:
                return "(地图数据长度): ";
            case ROBOT_LOCATION:
                return "(扫地机的位置): ";
            case MAP_TRANSLATION:
                return "(地图平移信息): ";
            case UDP_DATA:
                return "(UDP数据包): ";
            case AWS_SHADOW:
                return "(影子数据): ";
            case HTTP_RECEIVE:
                return "(ali Https包): ";
            case HTTP_PARAMS:
                return "(ali Https 参数): ";
            case COMMON:
                return "通用日志: ";
            case NATIVE:
                return "原生日志:";
        }
        return "";
    }
}
