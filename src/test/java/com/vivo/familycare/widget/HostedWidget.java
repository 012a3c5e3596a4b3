package com.vivo.familycare.widget;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.evmerel.launcher2.LauncherStandIn;
import com.evmerel.widget.common.util.detector.DetectManager;
import com.google.gson.JsonParser;
import com.vivo.common.util.PreferenceModel;
import com.vivo.familycare.widget.atomwidget.FamilyCareWidget22;
import com.vivo.familycare.widget.manager.AppWidgetDataManager;
import com.vivo.familycare.widget.service.WidgetDataService;
import com.vivo.familycare.widget.util.ServiceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** A FamilyCareWidget22 placed by the launcher stand-in with the app's data service bound, for the Widget* tests. */
final class HostedWidget {
    static final String TWO_CHILDREN = "[{\"account\":\"a1\",\"nickName\":\"Anna\",\"gender\":\"f\",\"useStatus\":2,"
            + "\"isLogin\":true,\"lastStatus\":2,\"deviceType\":\"phone\"},{\"account\":\"b2\",\"nickName\":\"Ben\","
            + "\"gender\":\"m\",\"useStatus\":99,\"isLogin\":true,\"lastStatus\":99,\"deviceType\":\"phone\"}]";

    final Application app = RuntimeEnvironment.getApplication();
    final LauncherStandIn launcher;
    final int id;

    HostedWidget() {
        this(new LauncherStandIn());
    }

    /** Places one more widget on the given launcher. */
    HostedWidget(LauncherStandIn launcher) {
        this(launcher, new Bundle());
    }

    /** Places one more widget on the given launcher with the given widget options. */
    HostedWidget(LauncherStandIn launcher, Bundle options) {
        this.launcher = launcher;
        launcher.registerService(WidgetDataService.class);
        id = launcher.place(FamilyCareWidget22.class, R.layout.familycare_widget_22, options);
        settle();
    }

    /**
     * Forgets the binding a former test's widget left in ServiceUtils, the stored widget count, and the shown host a
     * former test's launcher left in DetectManager (a swipe on a shown widget needs frames paced by the clock).
     */
    static void reset() throws Exception {
        DetectManager.getInstance().notifyInactive(8);
        set("mService", null);
        set("mBindServiceToInitWidget", false);
        set("lastUpdateChildInfo", 0L);
        set("widgetDisable", false);
        PreferenceModel.INSTANCE.put("widget_count_in_desk", 0);
    }

    private static void set(String name, Object value) throws Exception {
        Field field = ServiceUtils.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Hands the widgets the child list as the backend's answer would. */
    static void children(String json) {
        AppWidgetDataManager.INSTANCE.doActionByCurrentChildInfo(JsonParser.parseString(json));
        settle();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int viewId) {
        return (T) launcher.viewOf(id).findViewById(viewId);
    }

    /** Lets the pool threads work for about 600 ms, running what they post to the main thread as the clock goes. */
    static void settle() {
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        }
    }
}
