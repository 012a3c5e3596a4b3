package app.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.concurrent.FutureTask;

/**
 * JsBridge，js通过webview逻辑上报trace的桥梁
 */
public final class JsBridgeLegacy {

    public WebView webView;

    @JavascriptInterface
    public String packPostString(String data, String args) {
        return this.webView == null ? PostDataPacker.packPostData(null, data, args) : PostDataPacker
                .packPostData(getUrl(), data, args);
    }

    /**
     * The bridge is called on its own background thread, and WebView methods must run on the UI
     * thread, so the page URL is read there. A failed read gives null, as with no WebView.
     */
    private String getUrl() {
        FutureTask<String> url = new FutureTask<>(this.webView::getUrl);
        new Handler(Looper.getMainLooper()).post(url);
        try {
            return url.get();
        } catch (Exception e) {
            return null;
        }
    }
}
