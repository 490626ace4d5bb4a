/*
 * Runs the map and path jobs of CongaSweepMapView end to end through ScriptHost props and
 * commands, using MapData's synthetic maps and paths and its local HTTP server. Results are read
 * from view fields, snapshot pixel colours and the events ShadowReactContext records. Those events
 * are emit calls carrying a method name, or receiveEvent calls carrying a view event name and a
 * payload. The helpers at the end pick both kinds apart, and checks poll with waitFor until work
 * completes.
 */
package com.zalrerix.map.view.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.util.Base64;

import com.facebook.react.bridge.ReadableMap;
import com.zalrerix.example.MapData;
import com.zalrerix.example.ScriptHost;
import com.zalrerix.map.view.map.bean.MyPoint;
import com.zalrerix.map.view.map.bean.PathBean;
import com.zalrerix.map.view.map.bean.SweepMap;
import com.zalrerix.stubs.ShadowReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The map view jobs (M1 map life, M2 map display, M3 path display, C1 map picture) through the
 * view manager and ControlApiModule as the host joins them, then the rules of live path windows
 * and history packs.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private ScriptHost host;
    private CongaSweepMapView view;

    @Before
    public void setUp() throws Exception {
        host = new ScriptHost(new StringBuilder());
        view = (CongaSweepMapView) host.mapView;
    }

    @Test
    public void surfaceAndMapLife() throws Exception {
        host.prop("lineMapStr", host.json(new String[]{MapData.sweepMap()}));
        waitFor(() -> methods().contains("onSetMapComplete"));
        // a map that fails to parse, with its areas to be cleared, leaves the map as it is
        SweepMap map = view.getSweepMap();
        host.prop("lineMapStr", "[\"{\\\"map\\\":\", true]");
        // assertSame: the view still holds the very same map object.
        assertSame(map, view.getSweepMap());
        host.surfaceDestroyed();
        host.command("destroyMapView", "[]");
        // The exact list also shows that the broken map emitted nothing.
        assertEquals(Arrays.asList("surfaceCreated", "sweepMapCreated", "onSetMapComplete", "onSurfaceDestroy"), methods());
        assertTrue(viewEvents().contains("onDestroyMapView"));
    }

    @Test
    public void lineMapsFromUrlAndFile() throws Exception {
        // serve returns the port on which the files under target/test-map-data are served.
        int port = MapData.serve("target/test-map-data", 0);
        host.prop("mapUrl", "[\"http://127.0.0.1:" + port + "/yard1.bin\"]");
        waitFor(() -> view.getSweepMap() != null && view.getSweepMap().getWidth() == 163);
        // the outline point (0, 0) is cell (1, 101): a 16 m x 10 m yard at 0.1 m plus a border
        Bitmap shot = host.snapshot();
        // Cell (1, 101) on screen is origin + (cell + 0.5) * scale.
        assertEquals(view.mUnknownRegion, shot.getPixel(Math.round(view.mMapOriginPoint.x + 1.5f * view.mMapScale),
                Math.round(view.mMapOriginPoint.y + 101.5f * view.mMapScale)));
        Files.write(new File(host.application.getExternalCacheDir(), "yard2.bin").toPath(), MapData.lineMap(MapData.YARD2));
        // The name is resolved in the external cache directory, where yard2.bin was just written.
        host.prop("mapFileName", "\"yard2.bin\"");
        // A width of 203 shows the second map replaced the first.
        waitFor(() -> view.getSweepMap().getWidth() == 203);
    }

    @Test
    public void livePathDrawnWithRobot() throws Exception {
        host.prop("lineMapStr", host.json(new String[]{MapData.sweepMap()}));
        int[][] path = MapData.mowPath(100);
        // The third argument is 4 per point up to the window's end: (0 + 100) * 4 = 400, as the
        // curPath helper below computes it.
        host.prop("curPath", "\"" + MapData.curPath(5, 0, 400, 1571, 1, path) + "\"");
        waitFor(() -> view.mTempSweepPoint != null);
        host.idle(200);
        Bitmap shot = host.snapshot();
        // A middle point shows pathColor, while the last point shows the robot's colour.
        assertEquals(view.pathColor, pixelAt(shot, path[50]));
        assertEquals(0xFFFF6F00, pixelAt(shot, path[99]));
    }

    @Test
    public void pathWithoutPointTypesDrawn() throws Exception {
        host.prop("lineMapStr", host.json(new String[]{MapData.sweepMap()}));
        waitFor(() -> methods().contains("onSetMapComplete"));
        int[][] path = MapData.mowPath(100);
        PathBean bean = new PathBean();
        for (int[] p : path) {
            // y is negated, the same mapping assertPath and pixelAt use.
            bean.getPointArrayList().add(new Point(p[0], -p[1]));
        }
        // No point types are set, so the path is drawn from points alone.
        view.setSweepPath(bean);
        waitFor(() -> view.mTempSweepPoint != null);
        host.idle(200);
        assertEquals(view.pathColor, pixelAt(host.snapshot(), path[50]));
    }

    @Test
    public void pathWithNullPointsClearsThePath() {
        PathBean bean = new PathBean();
        bean.setPointArrayList(null);
        view.setSweepPath(bean);
        // A null point list ends as an empty list, not null.
        assertTrue(view.getAllPathBean().getPointArrayList().isEmpty());
    }

    @Test
    public void chargePointKeepsItsCoordinatesThroughSerialization() throws Exception {
        MyPoint point = new MyPoint();
        point.set(1500, -2500);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(point);
        out.close();
        MyPoint back = (MyPoint) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // x and y come back unchanged through Java serialization.
        assertEquals(1500, back.x);
        assertEquals(-2500, back.y);
    }

    @Test
    public void mapPicture() throws Exception {
        // These calls take the map JSON wrapped under a data key.
        String map = "{\"data\":" + MapData.sweepMap() + "}";
        Bitmap all = decode(host.call("ControlApiModule", "getSweepMapBitmap", host.json(new String[]{map})));
        // false leaves forbidden areas out of the picture.
        Bitmap noForbid = decode(host.call("ControlApiModule", "getSweepMapBitmapForbid", host.json(new Object[]{map, false})));
        assertEquals(240, all.getWidth());
        assertEquals(126, all.getHeight());
        // inside the forbidden area (x 13-17 m, y -6 to -9 m): drawn only with forbid true
        int in = all.getPixel(160, 22);
        int out = noForbid.getPixel(160, 22);
        // Red outweighs blue at (160, 22) only when the forbidden area is drawn.
        assertTrue(Color.red(in) > Color.blue(in) && Color.red(out) < Color.blue(out));
        // Broken JSON returns the string reject: 200 instead of a picture.
        assertEquals("reject: 200", host.call("ControlApiModule", "getSweepMapBitmap", "[\"{\\\"data\\\":\"]"));
    }

    @Test
    public void liveWindowsMerge() throws Exception {
        int[][] path = MapData.mowPath(80);
        // Task 1, points 0..39, timestamp 10.
        curPath(1, 0, 10, Arrays.copyOfRange(path, 0, 40));
        // the second window starts at point 20 and repeats 20 points
        curPath(1, 20, 11, Arrays.copyOfRange(path, 20, 60));
        // The 20 repeated points appear once: 40 + 40 - 20 = 60.
        assertPath(Arrays.copyOfRange(path, 0, 60));
        // an older timestamp is dropped
        curPath(1, 40, 5, Arrays.copyOfRange(path, 40, 80));
        assertPath(Arrays.copyOfRange(path, 0, 60));
        // a new mow task drops the old path
        curPath(2, 10, 12, Arrays.copyOfRange(path, 0, 20));
        // The new task's window becomes the whole path.
        assertPath(Arrays.copyOfRange(path, 0, 20));
    }

    @Test
    public void historyPacksCompleteThePath() throws Exception {
        int port = MapData.serve("target/test-map-data", 0);
        int[][] path = MapData.mowPath(600);
        // Window 400..599 of a 600-point path, with data length 600 * 4 = 2400. Its missing start
        // makes the view ask at once for history pack 0.
        host.prop("curPath", "\"" + MapData.curPath(5, 400, 2400, 0, 1, Arrays.copyOfRange(path, 400, 600)) + "\"");
        assertEquals(0, pathIndexes().get(0).intValue());
        host.prop("hisPathUrl", "[0, \"http://127.0.0.1:" + port + "/his0.bin\"]");
        // Loading pack 0 brings a request for pack 1, and the robot stays hidden until both are
        // in.
        waitFor(() -> pathIndexes().size() == 2);
        assertEquals(1, pathIndexes().get(1).intValue());
        assertTrue(!view.canShowRobot);
        host.prop("hisPathUrl", "[1, \"http://127.0.0.1:" + port + "/his1.bin\"]");
        waitFor(() -> view.canShowRobot);
        // The merged path holds 800 points once both packs are loaded.
        assertEquals(800, view.getAllPathBean().getPointArrayList().size());
        // 10 s on, a window far past the stored packs: the last stored pack is asked for again
        ReflectionHelpers.setField(host.mapManager, "lastSynTime", 0L);
        // startPos 1000 with data length 8000 lies past everything stored.
        host.prop("curPath", "\"" + MapData.curPath(5, 1000, 8000, 0, 2, Arrays.copyOfRange(path, 0, 20)) + "\"");
        assertEquals(Arrays.asList(0, 1, 1), pathIndexes());
    }

    private void curPath(int task, int startPos, int timeStamp, int[][] points) throws Exception {
        // Data length is 4 per point up to the window's end: a window at 20 with 40 points gives
        // (20 + 40) * 4 = 240.
        host.prop("curPath", "\"" + MapData.curPath(task, startPos, (startPos + points.length) * 4, 0, timeStamp, points) + "\"");
    }

    private void assertPath(int[][] expected) {
        List<Point> points = new ArrayList<>();
        for (int[] p : expected) {
            points.add(new Point(p[0], -p[1]));
        }
        // Compares against the view's merged path, with MapData's y negated.
        assertEquals(points, view.getAllPathBean().getPointArrayList());
    }

    private int pixelAt(Bitmap shot, int[] point) {
        // Maps a MapData point (y negated) to its pixel with the view's current scale and origin.
        Point pixel = com.zalrerix.map.util.CoordinateConversionUtil.pointToPixel(new Point(point[0], -point[1]), view.getSweepMap(), view.mMapScale, view.mMapOriginPoint);
        return shot.getPixel(pixel.x, pixel.y);
    }

    private Bitmap decode(Object base64) {
        // The picture arrives as a Base64 string; BitmapFactory decodes the image bytes.
        byte[] jpeg = Base64.decode((String) base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private List<String> methods() {
        List<String> methods = new ArrayList<>();
        for (ShadowReactContext.Event event : ShadowReactContext.events()) {
            if (event.method.equals("emit")) {
                // For emit events the second argument is a map whose method field names the
                // callback.
                methods.add(((ReadableMap) event.args[1]).getString("method"));
            }
        }
        return methods;
    }

    private List<String> viewEvents() {
        List<String> names = new ArrayList<>();
        for (ShadowReactContext.Event event : ShadowReactContext.events()) {
            if (event.method.equals("receiveEvent")) {
                names.add((String) event.args[1]);
            }
        }
        return names;
    }

    private List<Integer> pathIndexes() {
        List<Integer> indexes = new ArrayList<>();
        for (ShadowReactContext.Event event : ShadowReactContext.events()) {
            // For receiveEvent, the second argument is the view event name and the third its
            // payload.
            if (event.method.equals("receiveEvent") && "onGetHisPath".equals(event.args[1])) {
                indexes.add(((ReadableMap) event.args[2]).getInt("pathIndex"));
            }
        }
        return indexes;
    }

    private void waitFor(BooleanSupplier condition) {
        // Polls up to 250 times 20 ms, 5 s of host idle time, then asserts, so a condition never
        // met fails the test.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            host.idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
