package com.zalrerix.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrerix.net_config.config.SocketUdpClient;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the robot's UDP side during AP provisioning: listens on 127.0.0.1:7913 and answers
 * the commands of SocketUdpPackageManager with SocketUdpResponse's format. Mode "ok" answers
 * getSn (with its serial number), setID, setSta and applyCfg with "ok" and a command that it cannot
 * read (not JSON, another cmd, a field missing) with "fail"; mode "fail" answers "fail" to all;
 * mode "silent" answers nothing. Starting it points SocketUdpClient at 127.0.0.1.
 */
public class RobotUdp {
    public static final String SN = "LD20240001";
    public static final int PORT = 7913;
    private static final List<String> RECEIVED = new ArrayList<>();
    private static volatile String mode;
    private static DatagramSocket socket;

    public static synchronized void start(String newMode) throws Exception {
        mode = newMode;
        RECEIVED.clear();
        SocketUdpClient.serverAddress = "127.0.0.1";
        if (socket != null) {
            return;
        }
        socket = new DatagramSocket(PORT, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(RobotUdp::serve, "robot-udp");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The commands received so far, as sent.
     */
    public static synchronized List<String> received() {
        return new ArrayList<>(RECEIVED);
    }

    private static void serve() {
        byte[] buffer = new byte[2000];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                synchronized (RobotUdp.class) {
                    RECEIVED.add(text);
                }
                if ("silent".equals(mode)) {
                    continue;
                }
                byte[] reply = answer(text).toString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static JsonObject answer(String text) {
        JsonObject reply = new JsonObject();
        String cmd = null;
        boolean readable = false;
        try {
            JsonObject command = JsonParser.parseString(text).getAsJsonObject();
            cmd = command.get("cmd").getAsString();
            String[] fields = cmd.equals("setID") ? new String[]{"userId", "sn", "token"}
                    : cmd.equals("setSta") ? new String[]{"ssid", "pwd"} : new String[0];
            readable = cmd.equals("getSn") || cmd.equals("applyCfg") || fields.length > 0;
            for (String field : fields) {
                readable &= command.has(field) && !command.get(field).isJsonNull();
            }
        } catch (RuntimeException e) {
            // not JSON or no cmd: answered "fail"
        }
        boolean ok = readable && "ok".equals(mode);
        reply.addProperty("cmd", cmd);
        reply.addProperty("result", ok ? "ok" : "fail");
        if (ok && cmd.equals("getSn")) {
            reply.addProperty("sn", SN);
        }
        return reply;
    }
}
