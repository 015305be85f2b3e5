/*
 * Builds WebViewActivity on the app's preferences and checks the URL it loads with subid
 * parameters from NAME, PATH, LABEL and TOKEN, the PHPSESSID cookie taken from SESSION, reloading
 * on the local broadcast only while resumed, Back handling, and the permission request. Each test
 * starts from fresh preferences, so any key not put reads as empty.
 */
package com.solrevel.timroted.web;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import com.solrevel.timroted.R;
import com.solrevel.timroted.config.AppConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The base address from the url string resource; each expected address is built on it.
     */
    private final String url = app.getString(R.string.url);

    /**
     * The same preferences file that AppConfig reads, so values put here are what the activity
     * sees when it loads.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(AppConfig.ConfigValues.prefsName, Context.MODE_PRIVATE);
    }

    private static ShadowWebView page(WebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview_view));
    }

    private void broadcastReload() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AppConfig.ConfigValues.broadcastAction));
        // Local broadcasts are delivered on the main looper, so idling it runs the receiver before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheUrlWithSubidsFromThePreferences() {
        // EXTRA is not put and takes no part in the URL; the four subids follow NAME, PATH, LABEL
        // and TOKEN in that order.
        prefs().edit().putString("NAME", "n").putString("PATH", "p").putString("LABEL", "l")
                .putString("TOKEN", "t").apply();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals(url + "?subid1=n&subid2=p&subid3=l&subid4=t", page(activity).getLastLoadedUrl());
    }

    @Test
    public void storedSessionIsSentAsCookie() {
        prefs().edit().putString("SESSION", "abc").apply();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // The session goes out twice: as a Cookie header on the first load and in the
        // CookieManager for later requests to the url.
        assertEquals("PHPSESSID=abc", page(activity).getLastAdditionalHttpHeaders().get("Cookie"));
        assertTrue(CookieManager.getInstance().getCookie(url).contains("PHPSESSID=abc"));
    }

    @Test
    public void withoutSessionThePageLoadsPlain() {
        // An empty SESSION counts as none, so no extra headers are passed at all, and unset subids
        // keep their keys with empty values.
        prefs().edit().putString("SESSION", "").apply();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals(url + "?subid1=&subid2=&subid3=&subid4=", page(activity).getLastLoadedUrl());
        assertNull(page(activity).getLastAdditionalHttpHeaders());
    }

    @Test
    public void broadcastReloadsFromCurrentPreferencesOnlyWhileResumed() {
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        // NAME changes after creation, so the reload has to read the preferences again instead of
        // reusing what onCreate read.
        prefs().edit().putString("NAME", "second").apply();
        broadcastReload();
        String reloaded = url + "?subid1=second&subid2=&subid3=&subid4=";
        assertEquals(reloaded, page(controller.get()).getLastLoadedUrl());

        // Once paused the activity no longer reloads, so the URL stays at "second" though NAME is
        // now "third".
        controller.pause();
        prefs().edit().putString("NAME", "third").apply();
        broadcastReload();
        assertEquals(reloaded, page(controller.get()).getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughHistoryAndStaysWithoutIt() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // With no history Back neither goes back nor finishes the activity.
        activity.onBackPressed();
        assertEquals(0, page(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        page(activity).pushEntryToHistory(url + "one");
        // Two entries give the view a history it can go back in, so Back now calls goBack once.
        page(activity).pushEntryToHistory(url + "two");
        activity.onBackPressed();
        assertEquals(1, page(activity).getGoBackInvocations());
    }

    @Test
    public void asksForStorageAndCameraWhenEitherIsMissing() {
        // Both permissions are asked for together, in this order.
        String[] both = {WRITE_EXTERNAL_STORAGE, CAMERA};
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertArrayEquals(both, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // With only CAMERA granted, storage is still missing, so the same pair is asked for again.
        shadowOf(app).grantPermissions(CAMERA);
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertArrayEquals(both, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(both);
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // With both granted no request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
