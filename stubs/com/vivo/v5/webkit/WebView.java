package com.vivo.v5.webkit;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the bundled WebView engine (no page is rendered): it keeps its settings, the URL
 * last loaded and the JavaScript interfaces added under their names.
 */
public class WebView {
    private final WebSettings settings = new WebSettings();
    private final HashMap<String, Object> javascriptInterfaces = new HashMap<>();
    private String url;

    public WebView(Context context) {
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    public void loadUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
