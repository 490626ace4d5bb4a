/*
 * Declares ten callbacks for an implementer to receive; six take no arguments, and the rest pass
 * an area id, a SweepArea, a selection flag or an int type.
 */
package com.zalrerix.map.view.map;

import com.zalrerix.map.view.map.bean.SweepArea;

public interface OnSweepMapSurfaceViewListener {
    void sweepMapCreated();
    void onSetMapComplete();
    void onSurfaceDestroy();
    void onDeleteSweepArea();
    void changeSelectAreaState();
    void autoClickSweepArea(int id, boolean isSelected);
    void clickSweepArea(SweepArea sweepArea, boolean isSingleSelect);
    void flagAreaMove(SweepArea sweepArea);
    void surfaceCreated();
    void maxSplitArea(int type);
}
