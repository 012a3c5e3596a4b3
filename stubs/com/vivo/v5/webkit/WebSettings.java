package com.vivo.v5.webkit;

/**
 * Stand-in for the bundled WebView engine's settings: only the JavaScript switch.
 */
public final class WebSettings {
    private boolean javaScriptEnabled;

    public void setJavaScriptEnabled(boolean enabled) {
        javaScriptEnabled = enabled;
    }

    public boolean getJavaScriptEnabled() {
        return javaScriptEnabled;
    }
}
