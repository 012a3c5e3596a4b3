package com.evmerel.widget.common;

import android.app.Application;

/**
 * Base Application of the widget processes. Subclasses extend onCreate and
 * onConfigurationChanged and call through to it.
 */
public class VivoWidgetApplication extends Application {
}
