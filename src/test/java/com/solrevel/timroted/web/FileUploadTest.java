/*
 * Calls onShowFileChooser directly on the chrome client that WebViewActivity installs and checks
 * the chooser it starts, the photo file it prepares in Pictures, how each activity result reaches
 * the page's callback, and that a new request ends a pending one. A fake camera app is registered
 * before the activity is built, so the camera intent resolves.
 */
package com.solrevel.timroted.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import com.solrevel.timroted.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The page's file input, through the chrome client that WebViewActivity sets on its web view. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    /**
     * The public Pictures folder, where the photo file for the camera is expected to be created.
     */
    private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    /**
     * Collects each array handed to the page's callback, in order; a null entry records an answer
     * of null.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    private WebViewActivity activity;
    private WebView webView;

    @Before
    public void startWithCamera() {
        // A device has a camera app and a Pictures folder.
        pictures.mkdirs();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // A ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager resolve the camera
        // intent when the activity builds its chooser.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview_view);
    }

    private IntentForResult request(List<Uri[]> callback) {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // callback::add turns the page's callback into appends to the given list; true means the
        // client took the request and answers it later.
        assertTrue(chrome.onShowFileChooser(webView, callback::add, new Params()));
        // The started chooser intent is what receiveResult pairs a result with.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static Uri photoOf(IntentForResult started) {
        // The camera intent is the first entry of EXTRA_INITIAL_INTENTS, and its EXTRA_OUTPUT is
        // the file the photo goes to.
        Intent camera = (Intent) started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        return camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    @Test
    public void fileRequestStartsTheChooserWithTheCamera() {
        IntentForResult started = request(answers);
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("Image Chooser", started.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent content = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("*/*", content.getType());
        assertTrue(content.hasCategory(Intent.CATEGORY_OPENABLE));

        File photo = new File(photoOf(started).getPath());
        assertEquals(pictures, photo.getParentFile());
        // The name must be "img_", eight digits, an underscore, six digits, an underscore, one or
        // more digits and ".jpg", and the file must exist before any camera runs.
        assertTrue(photo.getName(), photo.getName().matches("img_\\d{8}_\\d{6}_\\d+\\.jpg"));
        assertTrue(photo.exists());
    }

    @Test
    public void resultsAnswerThePage() {
        IntentForResult started = request(answers);
        Uri picked = Uri.parse("content://documents/picked");
        // A result that carries data answers the page with that single Uri.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, answers.get(0));

        started = request(answers);
        // A successful result with no data is taken as a photo: the page gets a file: Uri built
        // from the EXTRA_OUTPUT path.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {Uri.parse("file:" + photoOf(started).getPath())}, answers.get(1));

        started = request(answers);
        // A cancel answers null rather than an empty array, and still counts as the one answer for
        // that request.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(2));
    }

    @Test
    public void secondRequestAnswersTheEarlierWithNull() {
        List<Uri[]> earlier = new ArrayList<>();
        // A result never arrives for the first request; starting a second chooser answers the
        // first with null, while the second stays pending, so answers stays empty.
        request(earlier);
        request(answers);
        assertEquals(1, earlier.size());
        assertNull(earlier.get(0));
        assertTrue(answers.isEmpty());
    }

    /**
     * A fixed request to open one file of any type with capture off; createIntent returns null,
     * and the chooser asserted above is one the client builds itself.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"*/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }
}
