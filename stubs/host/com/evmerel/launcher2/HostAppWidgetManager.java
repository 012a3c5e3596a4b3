/*
 * Host side of AppWidgetManager for the launcher stand-in (com.evmerel.launcher2): on a device an update sent
 * from any thread of the app reaches the launcher, which applies the RemoteViews on its own main thread.
 * Robolectric's ShadowAppWidgetManager applies them on the caller's thread; updates from another thread are
 * therefore posted to the main looper here and applied there.
 */
package com.evmerel.launcher2;

import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    @Override
    protected void updateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            updateAppWidget(id, views);
        }
    }

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.updateAppWidget(appWidgetId, views);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> super.updateAppWidget(appWidgetId, views));
        }
    }
}
