/*
 * Callback interface that delivers one Bitmap to its implementer through onResultBitmap.
 */
package com.zalrerix.map.view.map;

import android.graphics.Bitmap;

public interface BitmapLisenter {
    void onResultBitmap(Bitmap srcMap);
}
