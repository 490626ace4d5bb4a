/*
 * Carries a map id together with two lists of SweepArea, value and autoAreaValue. Both lists are
 * null until set, and the setters store the caller's list reference, so later edits to that list
 * are visible through the getters.
 */
package com.zalrerix.map.view.map.bean;

import java.util.List;

public class AreaListBean {
    private int mapId;
    private List<SweepArea> value;
    private List<SweepArea> autoAreaValue;

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public List<SweepArea> getValue() {
        return value;
    }

    public void setValue(List<SweepArea> value) {
        this.value = value;
    }

    public List<SweepArea> getAutoAreaValue() {
        return autoAreaValue;
    }

    public void setAutoAreaValue(List<SweepArea> autoAreaValue) {
        this.autoAreaValue = autoAreaValue;
    }
}
