/*
 * Overrides only URL loading and keeps the default behaviour for everything else.
 */
package web

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Keeps every page inside the app's WebView. */
class AppWebViewClient : WebViewClient() {
    /**
     * Returning false lets the WebView load the request itself instead of handing it to the host
     * app.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = false
}
