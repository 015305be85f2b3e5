/*
 * Hosts a SessionWebView that loads a page built from a configured base URL plus query values from
 * a Record. When shared preferences hold a session id, the id is sent as a cookie both in the
 * request header and through CookieManager. initialize binds the view, sets the cookie policy,
 * attaches a WebChromeClient and loads the page; a local broadcast that arrives while the activity
 * is resumed reloads it the same way. File uploads from the page open a system chooser under
 * chooserRequestCode, and onActivityResult returns the picked Uri, or the camera photo path, to
 * whichever callback was stored.
 */
package com.solrevel.timroted.web

import android.Manifest
import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.solrevel.timroted.R
import com.solrevel.timroted.config.AppConfig
import com.solrevel.timroted.model.data.Record
import com.solrevel.timroted.ioushadfsdf.BaseActivity
import com.solrevel.timroted.ui.intro.IntroActivity
import com.solrevel.timroted.ui.widget.SessionWebView
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class WebViewActivity : BaseActivity() {

    /* ---------- state ---------- */

    private var webView: SessionWebView? = null
    /**
     * Single-Uri callback stored by the openFileChooser overloads; it is used by onActivityResult
     * below API 21 and cleared after delivery.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Array callback stored by onShowFileChooser; from API 21, onActivityResult completes it and
     * then sets it to null.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * The "file:"-prefixed absolute path of the latest temp image made for the camera, returned
     * when the chooser finishes OK without a data Uri.
     */
    private var photoPath: String? = null

    /**
     * Every chooser launch uses this code so that onActivityResult can tell its results from
     * others.
     */
    private val chooserRequestCode = 1
    private var prefKey = "SESSION"
    private val tag = IntroActivity::class.java.simpleName
    /**
     * Prefixed to the stored id, so id "abc" becomes the cookie "PHPSESSID=abc".
     */
    private var cookieName = "PHPSESSID"

    /* ---------- broadcast ---------- */

    private val receiver = object : BroadcastReceiver() {
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // paused cause no reload.
        override fun onReceive(context: Context, intent: Intent) {
            reloadSession()
        }
    }

    /* ---------- lifecycle ---------- */

    override fun getCount(): Int = R.layout.activity_web_view


    /**
     * bindWebView must run before configureCookies, because third-party cookie acceptance is set
     * on the WebView instance itself.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        checkPermissions()
        bindWebView()
        configureCookies(cookieManager())

        webView!!.webChromeClient = object: WebChromeClient() {

            // WebChromeClient declares no openFileChooser methods in the SDK; older WebView
            // versions find these overloads by their signatures.
            @Suppress("VIRTUAL_MEMBER_HIDDEN")
            fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String,
                capture: String
            ) {
                // Replaces any earlier pending callback without completing it.
                uploadMessage = uploadMsg

                startActivityForResult(
                    Intent.createChooser(buildOpenableAnyTypeIntent(), "File Chooser"),
                    chooserRequestCode
                )
            }

            // Same flow as the three-argument overload; the intent is built inline and the chooser
            // title differs.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                uploadMessage = uploadMsg

                val intent = getContentIntent()
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"

                startActivityForResult(
                    Intent.createChooser(intent, "File Browser"),
                    chooserRequestCode
                )
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                uploadMessage = uploadMsg

                val intent = getContentIntent()
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"

                startActivityForResult(
                    Intent.createChooser(intent, "File Chooser"),
                    chooserRequestCode
                )
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: WebChromeClient.FileChooserParams
            ): Boolean {
                // Any earlier pending request is completed with null before it is replaced, so
                // that callback gets an answer.
                this@WebViewActivity.filePathCallback?.onReceiveValue(null)
                this@WebViewActivity.filePathCallback = filePathCallback

                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                var cameraIntent: Intent? = takePictureIntent

                // A camera entry is prepared only when some app can handle image capture.
                if (takePictureIntent.resolveActivity(this@WebViewActivity.packageManager) != null) {
                    var photoFile: File? = null
                    try {
                        // If createImageFile throws, photoFile stays null and the camera entry is
                        // dropped below.
                        photoFile = createImageFile()
                        takePictureIntent.putExtra("PhotoPath", photoPath)
                    } catch (ex: IOException) {
                        Log.e(tag, "Image file creation failed", ex)
                    }

                    // Without a target file the camera is not offered
                    if (photoFile != null) {
                        // The "file:" prefix lets Uri.parse in photoPathUris produce a file-scheme
                        // Uri.
                        photoPath = "file:" + photoFile.absolutePath
                        takePictureIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile)
                        )
                    } else {
                        cameraIntent = null
                    }
                }

                // The chooser wraps an any-type openable picker and adds the camera as an extra
                // initial choice; when cameraIntent is null, an empty Intent takes its place.
                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_INTENT, buildOpenableAnyTypeIntent())
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
                chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    arrayOf(cameraIntent ?: Intent())
                )

                ActivityCompat.startActivityForResult(
                    this@WebViewActivity,
                    chooserIntent,
                    chooserRequestCode,
                    null
                )

                // Returning true tells WebView this activity has taken the request and will answer
                // filePathCallback.
                return true
            }
        }
        reloadSession()
    }

    // Create an image file
    @Throws(IOException::class)
    fun createImageFile(): File {
        // The prefix follows the pattern yyyyMMdd_HHmmss; createTempFile adds a unique part before
        // ".jpg".
        val imageFileName = "img_" + currentTimeStamp() + "_"
        val storageDir = picturesDir()
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    /**
     * From API 21, results stays null unless the result is OK and carries the chooser code. For
     * example, a cancelled pick gives RESULT_CANCELED, so null is delivered and the page's request
     * ends.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (!useFileChooserResultArray()) {
            if (isChooserRequest(requestCode)) {
                handleSingleResult(data, resultCode)
            }
            return
        }

        var results: Array<Uri>? = null

        if (resultCode == RESULT_OK && isChooserRequest(requestCode)) {
            // With no pending callback, the method returns without delivering anything.
            if (filePathCallback == null) return

            // A Uri from the picker is preferred. The camera path writes to EXTRA_OUTPUT and may
            // return no data Uri, in which case photoPath is used.
            results = if (data != null && data.data != null) {
                urisFromIntent(data, results)
            } else {
                fallbackUris(results)
            }
        }

        filePathCallback!!.onReceiveValue(results)
        this.filePathCallback = null
    }

    /**
     * Only WebView history is walked; when there is none, the press does nothing.
     */
    override fun onBackPressed() {
        if (canWebViewGoBack()) {
            goBackInWebView()
        }
    }

    /**
     * Stops listening before the base pause, matching the registration made in onResume.
     */
    override fun onPause() {
        stopListening()
        super.onPause()
    }

    override fun onResume() {
        startListening()
        super.onResume()
    }

    /* ---------- setup ---------- */

    private fun bindWebView() {
        webView = findViewById(R.id.webview_view)
    }

    /**
     * API 21 and above set third-party acceptance on the view; older versions only enable cookies
     * globally.
     */
    private fun configureCookies(cookieManager: CookieManager) {
        if (useThirdPartyCookies()) {
            acceptThirdPartyCookies(cookieManager)
        } else {
            cookieManager.setAcceptCookie(true)
        }
    }

    /* ---------- session ---------- */

    private fun reloadSession() {
        // The URL is rebuilt from the current Record on each call, so a reload picks up any config
        // values that have changed since.
        val url = buildCurrentUrl()
        val sessionId = readSessionId()
        loadSession(sessionId, url)
    }

    private fun loadSession(sessionId: String, url: String) {
        // The empty default from readSessionId means the page loads with no cookie.
        if (hasText(sessionId)) {
            loadWithSessionCookie(sessionId, url)
        } else {
            loadPage(url)
        }
    }

    private fun readSessionId(): String {
        val prefs = getSharedPreferences(
            AppConfig.ConfigValues.prefsName,
            Context.MODE_PRIVATE
        )
        // The "" default makes the !! safe for a missing key.
        return prefs.getString(prefKey, "")!!
    }

    private fun buildCurrentUrl(): String {
        return buildUrlAndLog(AppConfig.ConfigValues.recordFor(applicationContext))
    }

    private fun buildUrlAndLog(record: Record): String {
        val url = buildUrl(record)
        logLoadUrl(url)
        return url
    }

    /**
     * Record values are concatenated without URL encoding.
     */
    private fun buildUrl(record: Record): String {
        return getString(R.string.url) +
                "?subid1=" + record.name +
                "&subid2=" + record.path +
                "&subid3=" + record.label +
                "&subid4=" + record.token
    }

    private fun loadWithSessionCookie(sessionId: String, url: String) {
        loadWithCookieHeader(sessionCookie(sessionId), url)
    }

    /**
     * Despite its name, the parameter holds the full "name=value" cookie. It is sent as a header
     * for this load and also stored in CookieManager so later requests from the page carry it.
     */
    private fun loadWithCookieHeader(sessionId: String, url: String) {
        val headers = newHeaders()
        putCookieHeader(headers, sessionId)
        setCookieForUrl(sessionId)
        loadUrlWithHeaders(url, headers)
    }

    private fun sessionCookie(sessionId: String): String {
        return "$cookieName=$sessionId"
    }

    /* ---------- chooser ---------- */

    private fun handleSingleResult(data: Intent?, resultCode: Int) {
        if (uploadMessage == null) return

        val result = extractResultUri(data, resultCode)
        deliverUri(result)
    }

    /* ---------- permissions ---------- */

    private fun checkPermissions() {
        if (needsPermissions()) {
            askForPermissions()
        }
    }

    private fun needsPermissions(): Boolean {
        // Below API 23, permissions are granted at install, so this returns false. Otherwise it
        // returns true if either permission is missing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(
                            this, Manifest.permission.CAMERA
                        ) != PackageManager.PERMISSION_GRANTED)
    }

    private fun askForPermissions() {
        // Both permissions are always requested together under code 1; no result handler appears
        // in this class.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ),
            1
        )
    }

    /* ---------- broadcast ---------- */

    private fun startListening() {
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver, IntentFilter(AppConfig.ConfigValues.broadcastAction))
    }

    private fun stopListening() {
        unregisterLocalReceiver()
    }

    private fun unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    /* ---------- helpers ---------- */

    private fun currentTimeStamp(): String =
        SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())

    private fun hasText(value: String): Boolean =
        value.isNotEmpty()

    private fun isChooserRequest(requestCode: Int): Boolean =
        requestCode == chooserRequestCode

    private fun useThirdPartyCookies(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    private fun useFileChooserResultArray(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    private fun cookieManager(): CookieManager =
        CookieManager.getInstance()

    private fun buildOpenableAnyTypeIntent(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        return intent
    }

    private fun getContentIntent(): Intent {
        return Intent(Intent.ACTION_GET_CONTENT)
    }

    private fun picturesDir(): File {
        // This is the shared public Pictures directory on external storage, which is why
        // WRITE_EXTERNAL_STORAGE is requested.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
    }

    private fun canWebViewGoBack(): Boolean =
        webView!!.canGoBack()

    private fun goBackInWebView() {
        webView?.goBack()
    }

    private fun loadPage(url: String) {
        webView?.loadUrl(url)
    }

    private fun loadUrlWithHeaders(url: String, headers: HashMap<String, String>) {
        webView?.loadUrl(url, headers)
    }

    private fun newHeaders(): HashMap<String, String> =
        HashMap()

    private fun putCookieHeader(headers: HashMap<String, String>, value: String) {
        headers["Cookie"] = value
    }

    private fun setCookieForUrl(sessionId: String) {
        // The cookie is keyed to the base URL string without the query.
        cookieManager().setCookie(getString(R.string.url), sessionId)
    }

    private fun extractResultUri(data: Intent?, resultCode: Int): Uri? {
        // A cancelled or empty result yields null, which is still delivered so that the pending
        // request ends.
        if (data == null || resultCode != RESULT_OK) return null

        return data.data
    }

    private fun deliverUri(result: Uri?) {
        // The callback is cleared after one delivery, so each callback is answered once.
        deliverToUploadMessage(result)
        clearUploadMessage()
    }

    private fun deliverToUploadMessage(result: Uri?) {
        uploadMessage!!.onReceiveValue(result)
    }

    private fun clearUploadMessage() {
        uploadMessage = null
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun acceptThirdPartyCookies(cookieManager: CookieManager) {
        // @TargetApi only affects lint; configureCookies calls this only on API 21 and above.
        cookieManager.setAcceptThirdPartyCookies(webView, true)
    }

    private fun urisFromIntent(data: Intent, fallback: Array<Uri>?): Array<Uri>? {
        return urisFromString(data.dataString, fallback)
    }

    private fun urisFromString(value: String?, fallback: Array<Uri>?): Array<Uri>? {
        return parseUriArray(value, fallback)
    }

    private fun parseUriArray(value: String?, fallback: Array<Uri>?): Array<Uri>? {
        // A non-null string becomes a one-element array; otherwise the fallback is returned, and
        // onActivityResult passes null.
        return if (value != null) arrayOf(Uri.parse(value)) else fallback
    }

    private fun fallbackUris(fallback: Array<Uri>?): Array<Uri>? {
        return photoPathFallback(fallback)
    }

    private fun photoPathFallback(fallback: Array<Uri>?): Array<Uri>? {
        return photoPathUris(fallback)
    }

    private fun photoPathUris(fallback: Array<Uri>?): Array<Uri>? {
        // The mutable property is copied to a local so the null check covers the value that is
        // parsed.
        val value = photoPath
        return if (value != null) arrayOf(Uri.parse(value)) else fallback
    }

    private fun logLoadUrl(url: String) {
        // Logged under the fixed tag "MainURL" on every page build.
        Log.d("MainURL", formatLoadMessage(url))
    }

    private fun formatLoadMessage(url: String): String {
        return "loadUrl: " + url
    }
}
