/*
 * Checks the system-facing calls of ControlApiModule and ConfigApiModule by what they start or
 * post under Robolectric. For each started activity the host appends a line "started <action>
 * <data>" to the StringBuilder, and the notification manager shadow keeps posted notifications.
 * The install test walks the unknown-sources permission round trip and the no-activity case. The
 * notification test checks one notification per sn, the enabled flag and the permission request.
 */
package com.zalrerix.aws.cropper.react;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;

import com.facebook.react.bridge.ReadableMap;
import com.zalrerix.example.ScriptHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    @Test
    public void openPageByUrlStartsTheBrowser() throws Exception {
        StringBuilder out = new StringBuilder();
        new ScriptHost(out).call("ControlApiModule", "openPageByUrl", "[\"https://example.com/help\"]");
        // The output is passed as the assertion message so a failure prints what was started.
        assertTrue(out.toString(), out.toString().contains("started android.intent.action.VIEW https://example.com/help\n"));
    }

    @Test
    public void openAppSettingOpensThisAppsDetails() throws Exception {
        StringBuilder out = new StringBuilder();
        new ScriptHost(out).call("ConfigApiModule", "openAppSetting", "[]");
        // The data is a package: URI for the app's own package, com.zalrerix.map.
        assertTrue(out.toString(), out.toString().contains("started android.settings.APPLICATION_DETAILS_SETTINGS package:com.zalrerix.map\n"));
    }

    @Test
    public void installAsksForUnknownSourcesThenRetriesWithTheFileProvider() throws Exception {
        StringBuilder out = new StringBuilder();
        ScriptHost host = new ScriptHost(out);
        File apk = new File(host.application.getExternalCacheDir(), "update.apk");
        // The content is never checked; only the file's path appears in the expected URI.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        // With SDK_INT at Q and installs from this app not yet allowed, install first opens the
        // unknown-sources settings screen.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        host.call("ControlApiModule", "install", host.json(List.of(apk.getPath())));
        assertTrue(out.toString(), out.toString().endsWith("started android.settings.MANAGE_UNKNOWN_APP_SOURCES package:com.zalrerix.map\n"));
        // back without allowing it: the screen is not opened again
        String before = out.toString();
        // A cancelled result for request code 10001 starts nothing.
        host.activityResult(10001, Activity.RESULT_CANCELED);
        assertEquals(before, out.toString());
        // Allowing installs on the package manager shadow, then returning RESULT_OK, lets the
        // pending install go ahead.
        shadowOf(host.application.getPackageManager()).setCanRequestPackageInstalls(true);
        host.activityResult(10001, Activity.RESULT_OK);
        // The APK is shared as a content URI under the FileProvider authority, below
        // external_cache, with the package-archive MIME type.
        assertTrue(out.toString(), out.toString().endsWith("started android.intent.action.VIEW content://com.zalrerix.aws.huida.fileprovider/external_cache/update.apk"
                + " type=application/vnd.android.package-archive\n"));
        // no activity (the app in the background): nothing is started, and nothing fails
        host.reactContext.onHostDestroy();
        before = out.toString();
        host.call("ControlApiModule", "install", host.json(List.of(apk.getPath())));
        // Unchanged output and no exception mean the call started nothing.
        assertEquals(before, out.toString());
    }

    @Test
    public void notificationsOnePerSnAndThePermission() throws Exception {
        ScriptHost host = new ScriptHost(new StringBuilder());
        // Arguments are sn, title and text, as the title/text pairs asserted below show.
        host.call("ControlApiModule", "showNotification", "[\"Aa\", \"Mower A\", \"Mowing done\"]");
        host.call("ControlApiModule", "showNotification", "[\"BB\", \"Mower B\", \"Blade stuck\"]");
        // Same sn as the first call: it replaces that notification instead of adding a third, and
        // its empty title is kept.
        host.call("ControlApiModule", "showNotification", "[\"Aa\", \"\", \"Back at dock\"]");
        ShadowNotificationManager notifications = shadowOf(host.application.getSystemService(NotificationManager.class));
        List<String> shown = new ArrayList<>();
        for (Notification notification : notifications.getAllNotifications()) {
            shown.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Natural order makes the check independent of the manager's order; '/' sorts before
        // letters, so the empty-title entry comes first.
        shown.sort(null);
        assertEquals(List.of("/Back at dock", "Mower B/Blade stuck"), shown);
        // Turning notifications off on the shadow makes isNotificationEnabled report false.
        notifications.setNotificationsEnabled(false);
        assertFalse(((ReadableMap) host.call("ControlApiModule", "isNotificationEnabled", "[]")).getBoolean("isEnable"));
        host.call("ControlApiModule", "requestNotificationPermission", "[]");
        // The request goes through host.activity and asks for POST_NOTIFICATIONS.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
