package app.jsbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * JsBridge，js通过webview逻辑上报trace的桥梁
 */
public final class JsBridgeLegacy {

    public WebView webView;

    @JavascriptInterface
    public String packPostString(String data, String args) {
        return this.webView == null ? PostDataPacker.packPostData(null, data, args) : PostDataPacker
                .packPostData(this.webView.getUrl(), data, args);
    }
}
