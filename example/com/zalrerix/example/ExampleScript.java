package com.zalrerix.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Runs the script named by -Dscript=FILE, one step a line (see README):
 * call Module.method [args], prop name value, command name [args], tap x y, drag x1 y1 x2 y2,
 * result requestCode [resultCode], surface destroyed, wait ms, png file. Lines starting with # are
 * comments.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleScript {

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8);
        ScriptHost host = new ScriptHost(new StringBuilder());
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            host.print("> " + line);
            step(host, line);
        }
        host.idle(100);
    }

    static void step(ScriptHost host, String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String rest = words.length > 1 ? line.substring(words[0].length()).trim() : "";
        String[] n = rest.split("\\s+");
        switch (words[0]) {
            case "call": {
                String[] target = words[1].split("\\.");
                host.call(target[0], target[1], words.length > 2 ? words[2] : "[]");
                break;
            }
            case "prop":
                host.prop(words[1], words.length > 2 ? words[2] : "null");
                break;
            case "command":
                host.command(words[1], words.length > 2 ? words[2] : "[]");
                break;
            case "tap":
                host.tap(Float.parseFloat(n[0]), Float.parseFloat(n[1]));
                break;
            case "drag":
                host.drag(Float.parseFloat(n[0]), Float.parseFloat(n[1]), Float.parseFloat(n[2]), Float.parseFloat(n[3]));
                break;
            case "result":
                host.activityResult(Integer.parseInt(n[0]), n.length > 1 ? Integer.parseInt(n[1]) : 0);
                break;
            case "surface":
                host.surfaceDestroyed();
                break;
            case "wait":
                host.idle(Long.parseLong(n[0]));
                break;
            case "png":
                host.savePng(rest);
                break;
            case "wifi":
                WifiOs.step(line.split("\\s+"));
                break;
            case "robot":
                com.zalrerix.stubs.RobotUdp.start(n[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }
}
