/*
 * Pairs an int infoType with a SweepMap payload; data is null and infoType is 0 until their
 * setters run.
 */
package com.zalrerix.map.view.map.bean;

public class SweepMapDataBean {

    private int infoType;
    private SweepMap data;

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public SweepMap getData() {
        return data;
    }

    public void setData(SweepMap data) {
        this.data = data;
    }
}
