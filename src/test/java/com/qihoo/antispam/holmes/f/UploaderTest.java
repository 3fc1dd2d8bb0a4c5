/*
 * Exercises the upload gate and the upload itself against the test base's report server, building
 * a new Uploader on a freshly cleared "holmes" preferences file in each case. shouldUpload is
 * checked as state moves. A successful upload closes the gate and forceUpload reopens it. A newly
 * granted permission opens it once and is recorded. A failed post records its status and count and
 * leaves the gate open. Debug mode closes it even when forcing. Other cases cover the network
 * check, error reports, form values and URL choice.
 */
package com.qihoo.antispam.holmes.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.belrinex.cleanmaster.AppTestBase;
import com.qihoo.antispam.holmes.NativeModuleImpl;
import com.qihoo.antispam.holmes.a.UploadSettings;
import com.qihoo.antispam.holmes.config.AppConfig;
import com.qihoo.antispam.holmes.config.ConfigConstants;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Drives an Uploader of its own on fresh preferences, without the one that the start registered.
 */
public class UploaderTest extends AppTestBase {
    private AppConfig config;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Together with clearing the preferences below, this leaves each case with no upload
        // history.
        endProcess();
        config = new AppConfig(app);
        prefs = app.getSharedPreferences("holmes", 0);
        prefs.edit().clear().commit();
    }

    private Uploader uploader() {
        // A one-hour interval: 60*60*1000 = 3,600,000 ms, so a check made right after a success
        // falls inside it.
        return new Uploader(new UploadSettings(app, 60 * 60 * 1000), config, new NativeModuleImpl(app));
    }

    @Test
    public void shouldUploadFollowsDebugForcePermissionsFailureAndInterval() throws Exception {
        Uploader uploader = uploader();
        assertTrue(uploader.shouldUpload());
        assertEquals(0, uploader.upload());
        assertFalse(uploader.shouldUpload());
        config.forceUpload = true;
        assertTrue(uploader.shouldUpload());
        config.forceUpload = false;

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(uploader.shouldUpload());
        // The newly granted permission is saved under "pms", which is why the very next check
        // returns false.
        assertEquals(Manifest.permission.READ_PHONE_STATE, prefs.getString("pms", ""));
        assertFalse(uploader.shouldUpload());

        server.setStatus(500);
        try {
            assertEquals(-1, uploader.upload());
        } finally {
            server.setStatus(200);
        }
        assertEquals(-1, prefs.getInt("post_log_status", 0));
        assertEquals(1, prefs.getLong("uploadTimes", 0));
        // After a failed post the gate stays open despite the interval, so the next check allows a
        // retry.
        assertTrue(uploader.shouldUpload());

        config.forceUpload = true;
        config.debugMode = true;
        // Debug mode overrides forceUpload.
        assertFalse(uploader.shouldUpload());
    }

    @Test
    public void readyConditionNeedsANetwork() {
        config.forceUpload = true;
        Uploader uploader = uploader();
        assertTrue(uploader.uploadPolicy.isReady());
        // A null active network is enough to make isReady false, even with forceUpload set.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(uploader.uploadPolicy.isReady());
    }

    @Test
    public void anExceptionPostsAnErrorReportUnlessInDebugMode() {
        config.testMode = true;
        // An unusable test URL makes the upload fail. The error is posted as a report whose text
        // starts with the method name and the SDK version.
        config.testServerUrl = "no url";
        int before = server.errors().size();
        assertEquals(-1, uploader().upload());
        List<String> errors = server.errors();
        assertEquals(before + 1, errors.size());
        assertTrue(errors.get(before).startsWith("uploadOnce_error:sdkver:1.0.0:"));

        // Without an app key the payload can't be encrypted: it is reported, not posted bare.
        config.testMode = false;
        config.appKey = null;
        assertEquals(-1, uploader().upload());
        assertEquals(before + 2, server.errors().size());

        // In debug mode the failure is not reported, so the count stays at before + 2.
        config.debugMode = true;
        assertEquals(-1, uploader().upload());
        assertEquals(before + 2, server.errors().size());
    }

    @Test
    public void formValuesReachTheServerAsSent() {
        config.deviceModel = "Galaxy S10+";
        assertEquals(0, uploader().upload());
        // The form is found by the server id that the uploader saved under "sid_" plus the app
        // key. The "+" and the space in the model name arrive unchanged after encoding and
        // decoding.
        assertEquals("Galaxy S10+", server.form(prefs.getString("sid_" + config.appKey, "")).get("devicemodel"));
    }

    @Test
    public void serverUrlsFollowTypeAndMode() {
        assertEquals(ConfigConstants.SERVER_URL, Uploader.getServerUrl(0));
        assertEquals(ConfigConstants.SERVER_URL, Uploader.getServerUrl(1));
        assertEquals(ConfigConstants.SERVER_URL_BACKUP, Uploader.getServerUrl(1));
        assertEquals(ConfigConstants.SERVER_URL, Uploader.getServerUrl(2));
        assertEquals(ConfigConstants.SERVER_URL, Uploader.getServerUrlByType(0));
        assertEquals(ConfigConstants.SERVER_URL_ALT, Uploader.getServerUrlByType(1));
        // A type with no mapping, such as 5, gives the main URL, as type 0 does.
        assertEquals(ConfigConstants.SERVER_URL, Uploader.getServerUrlByType(5));
    }
}
