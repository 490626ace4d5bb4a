/*
 * Feeds hand-built path packets to JsonParseUtils and checks the decoded points, point types and
 * header fields. It also checks two CoordinateConversionUtil helpers and generic list parsing.
 * Each packet is a 36-byte little-endian header of nine ints followed by int16 steps whose bits 13
 * and 14 carry flags. Live packets LZ4-compress the steps and Base64 the whole packet, while
 * history packs carry raw steps. Decoded points have y negated.
 */
package com.zalrerix.map.util;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.Base64;

import com.zalrerix.map.view.map.bean.DeviceModel;
import com.zalrerix.map.view.map.bean.SweepMap;
import com.zalrerix.map.view.map.bean.SweepPath;

import net.jpountz.lz4.LZ4Factory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonParseUtilsTest {

    /** A live path packet: header (mowTaskCnt 3, startX 100, startY 200) and LZ4 block of shorts. */
    private static String livePacket(int packMax, short... steps) {
        // Two little-endian bytes per step, so the unpacked size is steps.length * 2.
        ByteBuffer data = ByteBuffer.allocate(steps.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : steps) {
            data.putShort(s);
        }
        byte[] block = LZ4Factory.fastestInstance().fastCompressor().compress(data.array());
        ByteBuffer packet = ByteBuffer.allocate(36 + block.length).order(ByteOrder.LITTLE_ENDIAN);
        // A negative packMax writes the true unpacked size, and any other value lets a test put a
        // wrong size in the header. The nine ints are read back as mowTaskCnt, pack index,
        // packMax, dataLen, startPos, start x, start y, robotPhi and timeStamp.
        packet.putInt(3).putInt(0).putInt(packMax < 0 ? steps.length * 2 : packMax).putInt(400).putInt(5)
                .putInt(100).putInt(200).putInt(1571).putInt(77).put(block);
        return Base64.encodeToString(packet.array(), Base64.DEFAULT);
    }

    private static short flagged(int value, int flags) {
        // Keeps bit 15 and bits 0..12 of value and puts flags in bits 13 and 14: flagged(-3, 3) is
        // 0xFFFD and flagged(-10, 2) is 0xDFF6.
        return (short) ((value & 0x9FFF) | (flags << 13));
    }

    @Test
    public void livePathSkipsTheFirstPairStripsFlagBitsAndNegatesY() {
        // The 999 pair is not used. From the header start (100, 200), the deltas (5, -3) and (-10,
        // 4) give (105, 197) and then (95, 201), stored with y negated.
        SweepPath path = JsonParseUtils.getPathListArray(livePacket(-1,
                (short) 999, (short) 999, flagged(5, 0), flagged(-3, 3), flagged(-10, 2), flagged(4, 1)), 0);

        assertEquals(1, path.getType());
        assertEquals(Arrays.asList(new Point(105, -197), new Point(95, -201)), path.getPointArrayList());
        // x flags * 4 + y flags: 0*4+3 = 3 and 2*4+1 = 9.
        assertEquals(Arrays.asList(3, 9), path.getPathBean().getPointTypeList());
        assertEquals(3, path.getMowTaskCnt());
        assertEquals(5, path.getStartPos());
        assertEquals(1571, path.getRobotPhi());
        assertEquals(77, path.getTimeStamp());
    }

    @Test
    public void anUnpackedSizeOutsideTheBoundGivesNoPointsButKeepsTheHeader() {
        // 0 and 524289, one byte over 512 KiB, both fall outside the accepted unpacked size.
        for (int packMax : new int[]{0, 512 * 1024 + 1}) {
            SweepPath path = JsonParseUtils.getPathListArray(livePacket(packMax, (short) 1, (short) 1, (short) 2, (short) 2), 0);
            assertTrue(path.getPathBean().getPointArrayList().isEmpty());
            assertEquals(packMax, path.getPackMax());
            // Header fields are still read when the steps are refused.
            assertEquals(400, path.getDataLen());
        }
    }

    @Test
    public void historyPackAppliesEveryPairFromTheStartPoint() {
        ByteBuffer packet = ByteBuffer.allocate(36 + 8).order(ByteOrder.LITTLE_ENDIAN);
        // Pack index 2, start (-50, 50); the four shorts after the header are uncompressed.
        packet.putInt(3).putInt(2).putInt(400).putInt(1200).putInt(0).putInt(-50).putInt(50).putInt(0).putInt(9);
        packet.putShort(flagged(10, 3)).putShort(flagged(10, 0)).putShort(flagged(-20, 0)).putShort(flagged(0, 2));

        SweepPath path = JsonParseUtils.parseHisSweepPath(packet.array());

        // No pair is skipped here: (-50+10, 50+10) = (-40, 60), then (-40-20, 60+0) = (-60, 60),
        // each stored with y negated.
        assertEquals(Arrays.asList(new Point(-40, -60), new Point(-60, -60)), path.getPointArrayList());
        // 3*4+0 = 12 and 0*4+2 = 2.
        assertEquals(Arrays.asList(12, 2), path.getPathBean().getPointTypeList());
        assertEquals(2, path.getPackIndex());
    }

    @Test
    public void gravityCentreOfAFlatPolygonIsTheVertexAverage() {
        ArrayList<Point> line = new ArrayList<>(Arrays.asList(new Point(0, 0), new Point(10, 10), new Point(20, 20)));
        // Three collinear points enclose no area, so the vertex average (0+10+20)/3 = 10 is
        // expected.
        assertEquals(new Point(10, 10), CoordinateConversionUtil.getGravityCenter(line));
    }

    @Test
    public void mapMinimumPutsThePointAtTheRobotPixel() {
        SweepMap map = new SweepMap();
        map.setResolution(0.1f);
        // getXYMin picks x_min and y_min so that the robot point (1500, -2500) lands on pixel (40,
        // 30) at resolution 0.1, scale 2 and origin (10, 10); pointToPixelF then maps the point
        // back there.
        PointF min = CoordinateConversionUtil.getXYMin(new Point(1500, -2500), new PointF(40, 30), map, 2, new PointF(10, 10));
        map.setX_min(min.x);
        map.setY_min(min.y);
        PointF pixel = CoordinateConversionUtil.pointToPixelF(new PointF(1500, -2500), map, 2, new PointF(10, 10));
        assertEquals(40, pixel.x, 0.01);
        assertEquals(30, pixel.y, 0.01);
    }

    @Test
    public void listFromJsonHoldsTheGivenClass() {
        // The element class is passed in, so each item is built as a DeviceModel.
        DeviceModel model = JsonParseUtils.parseListFromJson("[{\"mode\":\"mapping\"}]", DeviceModel.class).get(0);
        assertEquals("mapping", model.getMode());
    }
}
