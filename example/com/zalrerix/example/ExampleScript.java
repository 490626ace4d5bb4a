/*
 * Reads a text script of steps and plays each one against a single ScriptHost that runs the
 * library under Robolectric. run reads the file named by the "script" system property, skips blank
 * and # lines, echoes each remaining line with "> " and hands it to step. step splits the line
 * into a verb and its arguments and dispatches to the host, MapData, NativeCaller, WifiOs,
 * BleRobot, RobotUdp or a Robolectric shadow. Steps run in script order on the test thread and
 * share the host, so later steps see what earlier ones set; an unknown verb throws and ends the
 * run.
 */
package com.zalrerix.example;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;

import com.zalrerix.stubs.BleRobot;
import com.zalrerix.stubs.RobotUdp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the script named by -Dscript=FILE, one step a line; the README lists the steps. Lines
 * starting with # are comments.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleScript {

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8);
        // Everything printed goes to this buffer and also to standard output.
        ScriptHost host = new ScriptHost(new StringBuilder());
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            host.print("> " + line);
            step(host, line);
        }
        // A last 100 ms lets work still queued or running print before the test ends.
        host.idle(100);
    }

    static void step(ScriptHost host, String line) throws Exception {
        // The limit of 3 keeps the remainder whole, so JSON with spaces survives: "call Map.load
        // [1, 2]" gives {"call", "Map.load", "[1, 2]"}.
        String[] words = line.split("\\s+", 3);
        // rest is everything after the verb, and n is rest split on whitespace for the numeric
        // steps: "drag 10 20 300 400" gives n = {"10", "20", "300", "400"}; a bare verb gives n =
        // {""}, so numeric steps then fail to parse.
        String rest = words.length > 1 ? line.substring(words[0].length()).trim() : "";
        String[] n = rest.split("\\s+");
        switch (words[0]) {
            case "call": {
                // The target must be written Module.method; the literal dot is escaped because
                // split takes a regex.
                String[] target = words[1].split("\\.");
                // With no arguments given, the method is called with an empty JSON array.
                host.call(target[0], target[1], words.length > 2 ? words[2] : "[]");
                break;
            }
            case "prop":
                // A prop with no value is set from JSON null.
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
                // The result code defaults to 0 when only the request code is given.
                host.activityResult(Integer.parseInt(n[0]), n.length > 1 ? Integer.parseInt(n[1]) : 0);
                break;
            case "surface":
                host.surfaceDestroyed();
                break;
            case "wait":
                host.idle(Long.parseLong(n[0]));
                break;
            case "serve":
                // n[0] is the directory to fill and serve, n[1] the port; the port that serve
                // returns is not printed.
                MapData.serve(n[0], Integer.parseInt(n[1]));
                break;
            case "png":
                // The path is the whole rest of the line, so it may contain spaces.
                host.savePng(rest);
                break;
            case "notifications": // notifications on|off: the user's notification switch for this app
                shadowOf(host.application.getSystemService(NotificationManager.class)).setNotificationsEnabled(n[0].equals("on"));
                break;
            case "system": { // system: prints the notifications posted and the last permissions asked
                for (Notification note : shadowOf(host.application.getSystemService(NotificationManager.class)).getAllNotifications()) {
                    // Title and text are read from the notification's extras under their standard
                    // keys.
                    host.print("notification " + note.extras.getCharSequence("android.title") + " / " + note.extras.getCharSequence("android.text"));
                }
                ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
                // Prints "permission null" when the activity has asked for no permissions.
                host.print("permission " + (request == null ? null : String.join(",", request.requestedPermissions)));
                break;
            }
            case "file": { // file NAME Module.method: a small file under the external cache, its path passed to the method
                File file = new File(host.application.getExternalCacheDir(), words[1]);
                Files.write(file.toPath(), new byte[]{'P', 'K'});
                // The path goes in as a one-element JSON array, so the method receives it as its
                // first argument.
                host.call(words[2].split("\\.")[0], words[2].split("\\.")[1], host.json(List.of(file.getPath())));
                break;
            }
            case "installs": // installs on|off: whether the user lets this app install apps
                shadowOf(host.application.getPackageManager()).setCanRequestPackageInstalls(n[0].equals("on"));
                break;
            case "sdk": // sdk N: the Android version the code sees (the framework stays at the test's)
                // The static field is overwritten by reflection and stays changed for every later
                // step.
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Integer.parseInt(n[0]));
                break;
            case "ble":
                BleRobot.step(n);
                // idle(0) runs what the step posted to the main looper, so its output prints
                // before the next step.
                host.idle(0);
                break;
            case "prefs":
                // Mode 0 is MODE_PRIVATE; the preferences file name is the whole rest of the line.
                host.print("prefs " + rest + " " + host.json(host.application.getSharedPreferences(rest, 0).getAll()));
                break;
            case "native":
                NativeCaller.step(host, n);
                host.idle(0);
                break;
            case "wifi":
                // Unlike the native and ble steps, WifiOs gets the whole line split, verb "wifi"
                // included.
                WifiOs.step(line.split("\\s+"));
                host.idle(0);
                break;
            case "robot":
                // Only the second word after "robot" is passed on; the first is not read here.
                RobotUdp.start(n[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }
}
