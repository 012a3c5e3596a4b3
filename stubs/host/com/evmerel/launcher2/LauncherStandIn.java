/*
 * Stand-in for the launcher (package com.evmerel.launcher2), the host program that shows the widget. It does
 * the host's part only, on Robolectric: places the widget through AppWidgetManager, lets RemoteViews inflate
 * and apply into a host view attached to a window, binds the app's services as the system would, calls the
 * widget's launcher callbacks (IVivoWidgetBase), answers the host-view command the views send, backs up and
 * restores the app's data through LauncherTranslateDataService, and saves the widget as shown to a PNG.
 */
package com.evmerel.launcher2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.evmerel.launcher2.transfer.pack.ILauncherTranslateData;
import com.evmerel.launcher2.transfer.pack.IPackageProgress;
import com.evmerel.widget.common.IVivoWidgetBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class LauncherStandIn {
    public static final String PACKAGE = "com.evmerel.launcher2";
    private static final int LAUNCHER_UID = 10_077;

    /** What the launcher received, in order: host-view commands, backup progress and results. */
    public final List<String> received = new ArrayList<>();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager shadowManager = shadowOf(manager);
    private final ActivityController<Activity> window = Robolectric.buildActivity(Activity.class).setup();
    private final FrameLayout desktop = new FrameLayout(window.get());
    private final int cellPx;
    private boolean shown = true;

    /** The launcher's host view: it declares the command method that the widget's views look up. */
    public final class HostView extends AppWidgetHostView {
        HostView(Context context) {
            super(context);
        }

        public void onCommandToLauncherExtra(int command, Bundle extras) {
            received.add("host command " + command + " " + (extras == null ? "{}" : bundleText(extras)));
        }
    }

    public LauncherStandIn() {
        window.get().setContentView(desktop);
        cellPx = Math.round(170 * app.getResources().getDisplayMetrics().density);
        shadowOf(app.getPackageManager()).setNameForUid(LAUNCHER_UID, PACKAGE);
    }

    /** Binds each service of the app to the binder its onBind returns, as the system would. */
    public void registerService(Class<? extends android.app.Service> serviceClass) {
        ComponentName component = new ComponentName(app, serviceClass);
        IBinder binder = Robolectric.buildService(serviceClass).create().get().onBind(new Intent().setComponent(component));
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
    }

    /** Places a widget of the provider with the given options; the provider's onUpdate builds its views. */
    public int place(Class<? extends AppWidgetProvider> provider, int layoutId, Bundle options) {
        int id = shadowManager.createWidget(provider, layoutId);
        if (options != null && !options.isEmpty()) {
            manager.updateAppWidgetOptions(id, options);
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(new ComponentName(app, provider))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
            idle();
        }
        View view = shadowManager.getViewFor(id);
        HostView host = new HostView(window.get());
        host.addView(view, new FrameLayout.LayoutParams(cellPx, cellPx));
        desktop.addView(host, new FrameLayout.LayoutParams(cellPx, cellPx));
        idle();
        return id;
    }

    public View viewOf(int id) {
        return shadowManager.getViewFor(id);
    }

    /**
     * Removes the widget from the desktop: its views detach, the host deletes its id (AppWidgetManager lists it no
     * more; the shadow has no public delete, so from its map of widgets) and the provider is told; DISABLED after
     * the last.
     */
    public void remove(int id, Class<? extends AppWidgetProvider> provider, boolean last) {
        View view = viewOf(id);
        desktop.removeView((View) view.getParent());
        ReflectionHelpers.<java.util.Map<Integer, ?>>getField(shadowManager, "widgetInfos").remove(id);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, provider)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        if (last) {
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(app, provider)));
        }
        idle();
    }

    /** Gives a configuration change to the widgets' views, as the launcher's window does to its views. */
    public void configurationChanged(android.content.res.Configuration config) {
        for (int i = 0; i < desktop.getChildCount(); i++) {
            desktop.getChildAt(i).dispatchConfigurationChanged(config);
        }
        idle();
    }

    /**
     * Calls onWidgetStateChange on every view of the widget that takes the launcher's callbacks, with the host's
     * state: shown (motion 4) after state 10 and while placed, hidden (motion 8) after state 11, never loading.
     */
    public void widgetState(int id, int state) {
        shown = state == 10 || (state != 11 && shown);
        Bundle data = new Bundle();
        data.putInt("motion", shown ? 4 : 8);
        data.putBoolean("hostVisible", shown);
        data.putBoolean("hostLoading", false);
        for (IVivoWidgetBase base : callbackViews(viewOf(id), new ArrayList<>())) {
            base.onWidgetStateChange(state, data);
        }
        idle();
    }

    private static List<IVivoWidgetBase> callbackViews(View view, List<IVivoWidgetBase> out) {
        if (view instanceof IVivoWidgetBase) {
            out.add((IVivoWidgetBase) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                callbackViews(group.getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the view with the given id inside the widget: on the page shown, when the view is in a pager. */
    public boolean click(int id, int viewId) {
        View target = onShownPage(viewOf(id), viewId);
        target = target != null ? target : viewOf(id).findViewById(viewId);
        boolean handled = target != null && target.performClick();
        idle();
        return handled;
    }

    /** The view with the id on the page that the first pager in the tree shows (laid out at its scroll), or null. */
    private static View onShownPage(View view, int viewId) {
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) {
                    return page.findViewById(viewId);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = onShownPage(group.getChildAt(i), viewId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays out and draws the widget's host view once, as the launcher's frame does; returns the frame. */
    public Bitmap drawFrame(int id) {
        View host = (View) viewOf(id).getParent();
        host.measure(View.MeasureSpec.makeMeasureSpec(cellPx, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(cellPx, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, cellPx, cellPx);
        Bitmap bitmap = Bitmap.createBitmap(cellPx, cellPx, Bitmap.Config.ARGB_8888);
        host.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the widget as shown into a PNG file. */
    public File savePng(int id, File out) throws IOException {
        return writePng(drawFrame(id), out);
    }

    /** Writes the bitmap into a PNG file, making its folder. */
    public static File writePng(Bitmap bitmap, File out) throws IOException {
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    /** Binds the app's backup service as the launcher and returns it; callingPackage other than ours is refused by the app. */
    public ILauncherTranslateData bindBackup(Class<? extends android.app.Service> service, String callingPackage) {
        ComponentName component = new ComponentName(app, service);
        IBinder binder = Robolectric.buildService(service).create().get().onBind(new Intent().setComponent(component));
        int uid = PACKAGE.equals(callingPackage) ? LAUNCHER_UID : LAUNCHER_UID + 1;
        shadowOf(app.getPackageManager()).setNameForUid(uid, callingPackage);
        ShadowBinder.setCallingUid(uid);
        return ILauncherTranslateData.Stub.asInterface(binder);
    }

    /** Backup: asks the app to pack its data, then copies the granted file to out. Returns null when nothing came. */
    public File backup(ILauncherTranslateData data, File out) throws Exception {
        final Uri[] granted = new Uri[1];
        received.add("backup size " + data.getPackageDataSize());
        data.packageData(new IPackageProgress.Stub() {
            @Override
            public void packageProgress(int progress) {
                received.add("backup progress " + progress);
            }

            @Override
            public void finishPackage(Uri uri) {
                received.add("backup finished " + uri);
                granted[0] = uri;
            }
        });
        if (granted[0] == null) {
            return null;
        }
        try (InputStream in = app.getContentResolver().openInputStream(granted[0]); OutputStream o = new FileOutputStream(out)) {
            in.transferTo(o);
        }
        return out;
    }

    /** Restore: writes the backup back in chunks, then asks the app to restore it. */
    public void restore(ILauncherTranslateData data, File zip) throws Exception {
        byte[] buffer = new byte[8192];
        try (InputStream in = new java.io.FileInputStream(zip)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                data.write(java.util.Arrays.copyOf(buffer, n), 0, n);
            }
        }
        data.writeFinish();
        data.restore();
        received.add("restore sent " + zip.length() + " bytes");
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static String bundleText(Bundle extras) {
        StringBuilder text = new StringBuilder("{");
        for (String key : extras.keySet()) {
            text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(extras.get(key));
        }
        return text.append('}').toString();
    }
}
