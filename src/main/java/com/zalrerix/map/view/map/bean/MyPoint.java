package com.zalrerix.map.view.map.bean;

import android.graphics.Point;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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

    // Point is not Serializable, so its x and y are written here.
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(x);
        out.writeInt(y);
    }

    private void readObject(ObjectInputStream in) throws IOException {
        x = in.readInt();
        y = in.readInt();
    }
}
