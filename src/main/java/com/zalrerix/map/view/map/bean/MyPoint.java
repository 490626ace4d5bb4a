package com.zalrerix.map.view.map.bean;

import android.graphics.Point;

import java.io.Serializable;

/**
 * 仅用于序列化point和继承之原有的功能
 */
public class MyPoint extends Point implements Serializable {
    /**
     * Leaves x and y at 0, as Point's no-argument constructor does.
     */
    public MyPoint() {
    }
}
