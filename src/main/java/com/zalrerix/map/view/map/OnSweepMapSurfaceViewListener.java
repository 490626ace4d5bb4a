package com.zalrerix.map.view.map;

import com.zalrerix.map.view.map.bean.SweepArea;

public interface OnSweepMapSurfaceViewListener {
    void sweepMapCreated();
    void onSetMapComplete();
    void onSurfaceDestroy();
    void onDeleteSweepArea();
    void changeSelectAreaState();
    /**
     * Receives a count of areas rather than an area, unlike clickSweepArea below.
     */
    void autoClickSweepArea(int size , boolean isSingleSelect);
    void clickSweepArea(SweepArea sweepArea, boolean isSingleSelect);
    void flagAreaMove(SweepArea sweepArea);
    void surfaceCreated();
    void maxSplitArea(int type);
}
