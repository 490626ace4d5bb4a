/*
 * Decodes the 36-byte path packet header into nine immutable int fields. The constructor reads the
 * little-endian int32 values through C2JavaTypeSwitch.getIntsFromArray and copies them into fixed
 * slots. The getters then expose each field, and toString prints them all on one line.
 */
package com.zalrerix.map.view.map.bean;

/**
 * 路径包的包头：从 offset 起 9 个小端 int32，共 36 字节，依次为
 * mowTaskCnt（割草任务序号）、packIndex（包序号）、packMax（实时包：解压后的字节数；历史包：每包字节数）、
 * dataLen（整条路径的字节数，每点 4 字节）、startPos（本包第一个点在整条路径中的位置）、
 * startX、startY（起点，毫米）、curPhi（机器朝向，毫弧度，Integer.MAX_VALUE 表示没有）、timeStamp（秒）。
 */
public class CurPathHeaderBean {
    public static final int HEADER_LEN = 36;
    private final int mowTaskCnt;
    private final int packIndex;
    private final int packMax;
    private final int dataLen;
    private final int startPos;
    private final int startX;
    private final int startY;
    private final int curPhi;
    private final int timeStamp;

    public CurPathHeaderBean(byte[] data, int offset) {
        // Reads only the bytes actually present, so a short buffer yields fewer values; e.g. with
        // 20 bytes left after offset, 5 ints are read and startX through timeStamp stay 0. offset
        // must not exceed data.length, otherwise the helper returns null and the arraycopy below
        // throws.
        int[] values = C2JavaTypeSwitch.getIntsFromArray(data, offset, Math.min(HEADER_LEN, data.length - offset));
        // A fixed 9-slot array keeps the field assignments below in range however many values were
        // read.
        int[] header = new int[9];
        System.arraycopy(values, 0, header, 0, values.length);
        mowTaskCnt = header[0];
        packIndex = header[1];
        packMax = header[2];
        dataLen = header[3];
        startPos = header[4];
        startX = header[5];
        startY = header[6];
        curPhi = header[7];
        timeStamp = header[8];
    }

    public int getHeaderLen() {
        return HEADER_LEN;
    }

    public int getMowTaskCnt() {
        return mowTaskCnt;
    }

    public int getPackIndex() {
        return packIndex;
    }

    public int getPackMax() {
        return packMax;
    }

    public int getDataLen() {
        return dataLen;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getCurPhi() {
        return curPhi;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "CurPathHeaderBean{mowTaskCnt=" + mowTaskCnt + ", packIndex=" + packIndex + ", packMax=" + packMax
                + ", dataLen=" + dataLen + ", startPos=" + startPos + ", startX=" + startX + ", startY=" + startY
                + ", curPhi=" + curPhi + ", timeStamp=" + timeStamp + "}";
    }
}
