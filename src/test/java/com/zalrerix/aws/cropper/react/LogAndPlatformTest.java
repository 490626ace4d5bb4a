/*
 * Drives ControlApiModule through ScriptHost, which calls a module method by name with a
 * JSON-array argument string, and runs under Robolectric so Android classes work on the JVM. One
 * test checks that writeLog appends labelled lines to a single log file, whose path and byte
 * length getAllLogList reports. The other checks that isDebug and getPlatform return the build
 * flag and the platform code.
 */
package com.zalrerix.aws.cropper.react;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.zalrerix.example.ScriptHost;
import com.zalrerix.util.WriteLogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogAndPlatformTest {

    /** The log writer is a process singleton: start from a fresh app, as the program does. */
    @Before
    public void freshProcess() {
        // Clearing the static writeLogUtil field makes the next writeLog build a new writer, so no
        // writer state carries over from an earlier test.
        ReflectionHelpers.setStaticField(WriteLogUtil.class, "writeLogUtil", null);
    }

    @Test
    public void writeLogAppendsTypedLinesToOneFileThatGetAllLogListReports() throws Exception {
        ScriptHost host = new ScriptHost(new StringBuilder());
        // The first array element picks the label: 13 and 2 lead to the two different labels
        // asserted below.
        host.call("ControlApiModule", "writeLog", "[13, \"app started\"]");
        host.call("ControlApiModule", "writeLog", "[2, \"start mowing\"]");
        // Idles the host 300 ms before the file is read back, and the checks below expect both
        // lines by then.
        host.idle(300);

        ReadableArray files = (ReadableArray) host.call("ControlApiModule", "getAllLogList", "[]");
        // Both writes land in one file, not one file per call.
        assertEquals(1, files.size());
        ReadableMap file = files.getMap(0);
        String content = new String(Files.readAllBytes(new File(file.getString("filePath")).toPath()), StandardCharsets.UTF_8);
        // Each line ends in a newline; split drops the trailing empty piece, leaving exactly two
        // lines.
        String[] lines = content.split("\n");
        assertEquals(2, lines.length);
        // Only line endings are compared, so the start of each line is left unchecked.
        assertTrue(lines[0].endsWith("通用日志: app started"));
        assertTrue(lines[1].endsWith("(发送指令): start mowing"));
        // fileLength is a string holding the size in UTF-8 bytes, not characters; the Chinese
        // labels take three bytes per character.
        assertEquals(String.valueOf(content.getBytes(StandardCharsets.UTF_8).length), file.getString("fileLength"));
    }

    @Test
    public void isDebugAndGetPlatformResolveTheBuildConstants() throws Exception {
        ScriptHost host = new ScriptHost(new StringBuilder());
        // true matches BuildConfig.IS_DEBUG.
        assertTrue(((ReadableMap) host.call("ControlApiModule", "isDebug", "[]")).getBoolean("isDebug"));
        // The platform code comes back as the string 1, not a number.
        assertEquals("1", ((ReadableMap) host.call("ControlApiModule", "getPlatform", "[]")).getString("platformType"));
    }
}
