/*
 * Exposes itself to a WebView page as the JavaScript object "report", so page scripts can have
 * trace payloads wrapped by PostDataPacker with the page URL attached.
 */
package app.jsbridge;

import android.webkit.JavascriptInterface;

import com.vivo.v5.webkit.WebView;

/**
 * JsBridge，js通过webview逻辑上报trace的桥梁
 */
public final class JsBridge {
    public WebView webView;

    public final void bindWebView(WebView webView) {
        // A null view is ignored, and any previously bound view stays in place.
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(this, "report");
            this.webView = webView;
        }
    }

    @JavascriptInterface
    public String packPostString(String data, String args) {
        return this.webView == null ? PostDataPacker.packPostData(null, data, args) : PostDataPacker.packPostData(this.webView.getUrl(), data, args);
    }
}
