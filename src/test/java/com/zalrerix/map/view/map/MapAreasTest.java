/*
 * Exercises area editing and automatic partitions of CongaSweepMapView with ScriptHost props,
 * commands, taps and drags. It checks the events written to the output buffer and the view's area
 * list. setUp loads the grid through lineMapStr and waits for the parsed map. The helpers turn a
 * map cell into a screen point from the view's origin and scale, and count event strings in the
 * output.
 */
package com.zalrerix.map.view.map;

import android.graphics.PointF;

import com.google.gson.Gson;
import com.zalrerix.example.ScriptHost;
import com.zalrerix.map.view.map.bean.SweepArea;

import net.jpountz.lz4.LZ4Factory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs M4 (areas) and M5 (auto areas) through RCTMapView's props, commands and touch, on a 60x60
 * grid of 5 cm cells with partitions 1 (left half), 2 (top right) and 25 (bottom right).
 */
@RunWith(RobolectricTestRunner.class)
public class MapAreasTest {
    private final StringBuilder out = new StringBuilder();
    private ScriptHost host;
    private CongaSweepMapView view;

    @Before
    public void setUp() throws Exception {
        host = new ScriptHost(out);
        view = (CongaSweepMapView) host.mapView;
        byte[] grid = new byte[60 * 60];
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 60; x++) {
                // Border cells are 0, so partition 1 is x 1..29, while x 30..58 is 2 above row 30
                // and 25 from row 30 down.
                grid[y * 60 + x] = (byte) (x == 0 || y == 0 || x == 59 || y == 59 ? 0 : x < 30 ? 1 : y < 30 ? 2 : 25);
            }
        }
        // The grid is LZ4-compressed and then Base64-encoded; lz4_len and base64_len carry both
        // lengths in the JSON.
        byte[] lz4 = LZ4Factory.fastestInstance().fastCompressor().compress(grid);
        String map = Base64.getEncoder().encodeToString(lz4);
        // x_min and y_min of -1.5 m put cell c at -1500 + 50c mm.
        String json = "{\"mapId\":1,\"autoAreaId\":1,\"width\":60,\"height\":60,\"resolution\":0.05,\"x_min\":-1.5,\"y_min\":-1.5,"
                + "\"lz4_len\":" + lz4.length + ",\"base64_len\":" + map.length() + ",\"map\":\"" + map + "\"}";
        host.prop("lineMapStr", new Gson().toJson(new String[]{json}));
        // Polls at most 300 idles of 10 ms; a map that never appears lets the tests run on without
        // it.
        for (int i = 0; i < 300 && view.getSweepMap() == null; i++) {
            host.idle(10);
        }
    }

    /**
     * Screen position of the centre of map cell (cellX, cellY).
     */
    private float[] cell(int cellX, int cellY) {
        // The 0.5 aims at the cell's middle; screen y grows with the row index.
        return new float[]{view.mMapOriginPoint.x + (cellX + 0.5f) * view.mMapScale, view.mMapOriginPoint.y + (cellY + 0.5f) * view.mMapScale};
    }

    private void tap(int cellX, int cellY) {
        float[] p = cell(cellX, cellY);
        host.tap(p[0], p[1]);
    }

    private int count(String text) {
        // Limit -1 keeps trailing empty pieces, so pieces minus one counts a match at the very end
        // too: "a,x,a" split on "a" gives 3 pieces, 2 matches.
        return out.toString().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    @Test
    public void areasJob() throws Exception {
        host.prop("mapType", "[2]");
        host.prop("moveFlag", "true");
        // 510 ms passes the 500 ms window in which a repeated addArea is ignored.
        host.idle(510);
        host.command("addArea", "[\"normal\"]");
        SweepArea area = view.getTouchSweepArea();
        int left = area.getVertexs()[0][0];
        float c = view.mWidth / 2f;
        // Ten cells on screen.
        float dx = 10 * view.mMapScale;
        host.drag(c, c, c + dx, c);
        // Ten 5 cm cells move the first vertex by 500 mm, checked within 50 mm.
        assertEquals(left + 500, area.getVertexs()[0][0], 50);
        assertTrue(out.toString().contains("\"method\":\"pointArea\""));
        // A tap where the drag ended selects the moved area.
        host.tap(c + dx, c);
        assertTrue(out.toString().contains("\"selectAreaNum\":1"));
        host.command("getSelectedArea", "[]");
        assertTrue(out.toString().contains("view-event onSelectedArea {\"data\":[{"));
        // deleteMarkCenter gives the screen point of the area's delete mark; tapping it removes
        // the area.
        PointF mark = view.deleteMarkCenter(area);
        host.tap(mark.x, mark.y);
        assertTrue(out.toString().contains("\"method\":\"onDeleteSweepArea\""));
        assertTrue(view.getSweepArrayList().isEmpty());
    }

    @Test
    public void autoAreasJob() throws Exception {
        // Mode 2 merges, and the two taps choose partitions 1 and 2.
        host.prop("autoEditMode", "2");
        tap(10, 30);
        tap(45, 10);
        host.command("mergeAutoArea", "[]");
        assertTrue(out.toString().contains("\"pixel1\":1"));
        assertTrue(out.toString().contains("\"pixel2\":2"));

        // Mode 1 splits: the tap picks partition 1, and the drag down column 15 from row 5 to row
        // 55 is the cut.
        host.prop("autoEditMode", "1");
        tap(10, 30);
        float[] from = cell(15, 5);
        float[] to = cell(15, 55);
        host.drag(from[0], from[1], to[0], to[1]);
        host.command("splitAutoArea", "[]");
        assertTrue(out.toString().contains("\"pixel\":1"));
        // cells 15.5 and 5.5 / 55.5 of 50 mm from -1500 mm
        assertEquals(-700, view.getStartPoint().x, 60);
        // 15.5*50-1500 = -725, 5.5*50-1500 = -1225 and 55.5*50-1500 = 1275 mm, each within 60 mm
        // of the value checked.
        assertEquals(-1200, view.getStartPoint().y, 60);
        assertEquals(1300, view.getEndPoint().y, 60);

        // Mode 0 names an area: the tap picks partition 25, and touchName supplies the name.
        host.prop("autoEditMode", "0");
        tap(45, 45);
        host.prop("touchName", "\"Garden\"");
        host.command("saveAllAreaInfo", "[]");
        // The area info travels as a JSON string inside the event, so its quotes appear escaped.
        assertTrue(out.toString().contains("\\\"name\\\":\\\"Garden\\\""));
    }

    @Test
    public void limits() throws Exception {
        host.prop("mapType", "[2]");
        // addArea calls closer than 500 ms apart are dropped by the caller
        host.idle(510);
        host.command("addArea", "[\"forbid\", false, 1]");
        host.idle(510);
        host.command("addArea", "[\"forbid\", false, 1]");
        host.idle(510);
        host.command("addArea", "[\"normal\", false, 1]");
        // Of the three adds one is refused, with a single limitAreaTips event, leaving two areas.
        assertEquals(1, count("\"method\":\"limitAreaTips\""));
        assertEquals(2, view.getSweepArrayList().size());

        SweepArea area = view.getTouchSweepArea();
        // The area stops at 10 vertices, and the refused add is reported once as errorCode 1.
        for (int i = 0; i < 7; i++) {
            host.command("addAreaPoint", "[]");
        }
        assertEquals(10, area.getVertexs().length);
        assertEquals(1, count("\"errorCode\":1"));
        // From 10 vertices, 7 removals reach the 3-vertex minimum and the eighth is refused once
        // as errorCode 2. The point list and vertexs shrink together.
        for (int i = 0; i < 8; i++) {
            host.command("removeAreaPoint", "[]");
        }
        assertEquals(3, area.getPointArrayList().size());
        assertEquals(3, area.getVertexs().length);
        assertEquals(1, count("\"errorCode\":2"));
    }

    @Test
    public void forbiddenAreasByMapType() throws Exception {
        // N spans -1200..-400 mm on both axes, cells 6 to 22; F spans x 400..1200 mm, cells 38 to
        // 54, over the same rows.
        String areas = "[{\"id\":1,\"tag\":\"N\",\"active\":\"normal\",\"vertexs\":[[-1200,-1200],[-400,-1200],[-400,-400],[-1200,-400]]},"
                + "{\"id\":2,\"tag\":\"F\",\"active\":\"forbid\",\"vertexs\":[[400,-1200],[1200,-1200],[1200,-400],[400,-400]]}]";
        host.prop("mapType", "[2]");
        host.prop("areas", areas);
        // With mapType 2, only one of the two areas is kept.
        assertEquals(1, view.getSweepArrayList().size());
        host.prop("mapType", "[0]");
        // Under mapType 0, an area without vertexs leaves the list as it was, still holding N.
        host.prop("areas", "[{\"id\":3,\"tag\":\"X\",\"active\":\"normal\"}]");
        assertEquals("N", view.getSweepArrayList().get(0).getTag());
        host.prop("mapType", "[3]");
        host.prop("areas", areas);
        // With mapType 3 and after the 700 ms idle, both areas are listed.
        host.idle(700);
        assertEquals(2, view.getSweepArrayList().size());

        // editing forbidden areas: the normal one does not answer a tap, the forbidden one does
        host.prop("editAreaType", "0");
        // Cell 14 is at -775 mm, inside N; cell 46 is at 825 mm, inside F.
        tap(14, 14);
        assertFalse(out.toString().contains("\"method\":\"clickSweepArea\""));
        tap(46, 14);
        // The click event lists forbidden and normal tag ids separately.
        assertTrue(out.toString().contains("\"forbidTagIds\":[\"F\"]"));
        assertTrue(out.toString().contains("\"normalTagIds\":[\"N\"]"));

        // an area without a tag is passed over when selecting by tag
        host.prop("mapType", "[2]");
        host.prop("areas", "[{\"id\":4,\"active\":\"normal\",\"vertexs\":[[-1200,-1200],[-400,-1200],[-400,-400],[-1200,-400]]}]");
        host.prop("tagIds", "[\"N\"]");
        // Selection by tag leaves the untagged area unselected.
        assertFalse(view.getSweepArrayList().get(0).isSelected());
    }
}
