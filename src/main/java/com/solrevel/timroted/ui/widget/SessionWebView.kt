package com.solrevel.timroted.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps navigation inside itself, so that Back walks the page history, and runs the page's
 * scripts.
 */
class SessionWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    init {
        webViewClient = WebViewClient()
        settings.javaScriptEnabled = true
    }
}
