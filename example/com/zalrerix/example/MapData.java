package com.zalrerix.example;

import com.sun.net.httpserver.HttpServer;

import net.jpountz.lz4.LZ4Factory;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Makes the robot's map and path data for the example and the tests, in the formats that the
 * library reads (see README): line maps, live path windows, history packs, SweepMap JSON; and
 * serves files to the library's downloads from 127.0.0.1.
 */
public class MapData {
    /**
     * The first yard (16 m x 10 m) and the second (20 m x 10 m with a 5 m gable), corners in mm.
     */
    public static final int[][] YARD1 = {{0, 0}, {16000, 0}, {16000, 10000}, {0, 10000}};
    public static final int[][] YARD2 = {{0, 0}, {20000, 0}, {20000, 10000}, {10000, 15000}, {0, 10000}};

    /**
     * A line map: int32 (x, y) pairs in mm, one every 100 mm along the outline.
     */
    public static byte[] lineMap(int[][] corners) {
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < corners.length; i++) {
            int[] a = corners[i];
            int[] b = corners[(i + 1) % corners.length];
            int steps = Math.max(Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1])) / 100;
            for (int s = 0; s < steps; s++) {
                values.add(a[0] + (b[0] - a[0]) * s / steps);
                values.add(a[1] + (b[1] - a[1]) * s / steps);
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(values.size() * 4).order(ByteOrder.LITTLE_ENDIAN);
        values.forEach(buffer::putInt);
        return buffer.array();
    }

    /**
     * A mowing path of n points in YARD2: stripes 500 mm apart from y = 1000, a point every 500 mm
     * from x = 1000 to 19000, each {x, y, type} with type 3 (mown).
     */
    public static int[][] mowPath(int n) {
        int[][] points = new int[n][];
        for (int i = 0; i < n; i++) {
            int stripe = i / 37;
            int step = stripe % 2 == 0 ? i % 37 : 36 - i % 37;
            points[i] = new int[]{1000 + step * 500, 1000 + stripe * 500, 3};
        }
        return points;
    }

    /**
     * A live path window: Base64 of the 36-byte header and the LZ4 block of its steps. The block
     * starts with a pair that the reader skips; the first point is the header's start.
     */
    public static String curPath(int mowTaskCnt, int startPos, int dataLen, int phi, int timeStamp, int[][] points) {
        byte[] steps = steps(points, true);
        byte[] block = LZ4Factory.fastestInstance().fastCompressor().compress(steps);
        return Base64.getEncoder().encodeToString(concat(header(mowTaskCnt, 0, steps.length, dataLen, startPos, points, phi, timeStamp), block));
    }

    /**
     * A history pack: the header, then the raw steps, the first one from the header's start.
     */
    public static byte[] hisPack(int mowTaskCnt, int packIndex, int packMax, int dataLen, int[][] points) {
        return concat(header(mowTaskCnt, packIndex, packMax, dataLen, packIndex * packMax / 4, points, Integer.MAX_VALUE, 0), steps(points, false));
    }

    private static byte[] header(int mowTaskCnt, int packIndex, int packMax, int dataLen, int startPos, int[][] points, int phi, int timeStamp) {
        ByteBuffer buffer = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : new int[]{mowTaskCnt, packIndex, packMax, dataLen, startPos, points[0][0], points[0][1], phi, timeStamp}) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    /**
     * int16 steps in mm: dx then dy, each with its flag in bits 13-14 (point type = x flag * 4 +
     * y flag); the first step is from the first point to itself.
     */
    private static byte[] steps(int[][] points, boolean skippedPair) {
        ByteBuffer buffer = ByteBuffer.allocate((points.length + (skippedPair ? 1 : 0)) * 4).order(ByteOrder.LITTLE_ENDIAN);
        if (skippedPair) {
            buffer.putInt(0);
        }
        int[] last = points[0];
        for (int[] p : points) {
            buffer.putShort((short) ((p[0] - last[0]) & ~0x6000 | (p[2] >> 2) << 13));
            buffer.putShort((short) ((p[1] - last[1]) & ~0x6000 | (p[2] & 3) << 13));
            last = p;
        }
        return buffer.array();
    }

    /**
     * SweepMap JSON of a 20 m x 10 m yard at 0.1 m a cell: unknown (127) around it, its edge
     * 255, partition 1 west and 2 east of x = 10 m; a "normal" and a "forbid" area; the charge
     * station at (0, -5000) (map y is the robot's y negated).
     */
    public static String sweepMap() {
        int width = 210;
        int height = 110;
        byte[] grid = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean inside = x >= 5 && x <= 205 && y >= 5 && y <= 105;
                boolean edge = x == 5 || x == 205 || y == 5 || y == 105;
                grid[y * width + x] = (byte) (!inside ? 127 : edge ? 255 : x < 105 ? 1 : 2);
            }
        }
        String map = Base64.getEncoder().encodeToString(LZ4Factory.fastestInstance().fastCompressor().compress(grid));
        return "{\"mapId\":7,\"mowTaskCnt\":5,\"map\":\"" + map + "\",\"base64_len\":" + map.length()
                + ",\"lz4_len\":" + Base64.getDecoder().decode(map).length + ",\"width\":" + width + ",\"height\":" + height
                + ",\"resolution\":0.1,\"x_min\":-0.5,\"y_min\":-10.5,\"chargeHandlePos\":[0,-5000],\"area\":["
                + "{\"id\":1,\"tag\":\"flowers\",\"active\":\"normal\",\"vertexs\":[[2000,-2000],[6000,-2000],[6000,-5000],[2000,-5000]]},"
                + "{\"id\":2,\"tag\":\"pond\",\"active\":\"forbid\",\"vertexs\":[[13000,-6000],[17000,-6000],[17000,-9000],[13000,-9000]]}]}";
    }

    /**
     * Writes yard1.bin, yard2.bin (line maps), his0.bin, his1.bin (the two history packs of mow
     * task 5: 600 points, 300 a pack) and path.bin (a whole path of 300 points, steps from (0, 0))
     * into dir and serves dir on 127.0.0.1:port (0: any free
     * port). Returns the port.
     */
    public static int serve(String dir, int port) throws Exception {
        File root = new File(dir);
        root.mkdirs();
        int[][] path = mowPath(600);
        Files.write(new File(root, "yard1.bin").toPath(), lineMap(YARD1));
        Files.write(new File(root, "yard2.bin").toPath(), lineMap(YARD2));
        for (int i = 0; i < 2; i++) {
            int[][] pack = java.util.Arrays.copyOfRange(path, i * 300, i * 300 + 300);
            Files.write(new File(root, "his" + i + ".bin").toPath(), hisPack(5, i, 1200, 2400, pack));
        }
        int[][] whole = new int[301][];
        whole[0] = new int[]{0, 0, 0};
        System.arraycopy(path, 0, whole, 1, 300);
        Files.write(new File(root, "path.bin").toPath(), steps(whole, false));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
