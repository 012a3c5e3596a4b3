/*
 * Robolectric tests of how the placed widget's views react to child data, download progress, role
 * changes and a restart broadcast. They inspect views by id and, in one test, a PNG snapshot. Each
 * test starts from HostedWidget.reset() and a fresh HostedWidget, then pushes data through
 * HostedWidget.children or AppWidgetDataManager. The static helpers bindTip and child search only
 * the direct children of a view group; WidgetLauncherTest also uses bindTip.
 */
package com.vivo.familycare.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.common.util.PreferenceModel;
import com.vivo.familycare.widget.bean.ProgressBean;
import com.vivo.familycare.widget.bean.ShowDownloadBean;
import com.vivo.familycare.widget.manager.AppWidgetDataManager;
import com.vivo.familycare.widget.view.BindTipRelativeLayout;
import com.vivo.familycare.widget.view.DownloadShaderRelativeLayout;
import com.vivo.familycare.widget.view.ViewPagerItemLayout;
import com.vivo.familycare.widget.view.WidgetViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** FamilyCareWidget22 placed by the launcher stand-in: its RemoteViews reach the views and change what they show. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class WidgetPlacementTest {
    private HostedWidget widget;

    @Before
    public void setUp() throws Exception {
        HostedWidget.reset();
        widget = new HostedWidget();
    }

    @Test
    public void twoChildrenShowTwoPagesAndTheIndicator() throws Exception {
        // Placing the one widget must already have stored a desk count of 1 before any child data
        // arrives.
        assertEquals(1, PreferenceModel.INSTANCE.get("widget_count_in_desk", 0));

        HostedWidget.children(HostedWidget.TWO_CHILDREN);

        WidgetViewPager pager = widget.view(R.id.viewPage_id);
        // Two children padded at both ends for looping; the first real child is shown.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        TextView first = widget.view(R.id.indicator_first);
        TextView second = widget.view(R.id.indicator_second);
        assertEquals(View.VISIBLE, first.getVisibility());
        // With two children the second indicator shows the count 2 and the third indicator stays
        // gone.
        assertEquals("2", second.getText().toString());
        assertEquals(View.GONE, widget.<View>view(R.id.indicator_third).getVisibility());
        ViewPagerItemLayout page = (ViewPagerItemLayout) pager.getChildAt(pager.getCurrentItem());
        assertEquals("Anna", ((TextView) page.findViewById(R.id.child_nickname)).getText().toString());

        // The launcher renders the widget into a PNG under target/, so the drawn pixels can be
        // counted.
        File png = widget.launcher.savePng(widget.id, new File("target/widget-two-children.png"));
        BufferedImage shown = ImageIO.read(png);
        // getRGB returns ARGB, so 0xFF333333 matches only fully opaque pixels of exactly that
        // colour, and more than 20 of them are required.
        assertTrue("the selected indicator dot is drawn", countColor(shown, 0xFF333333) > 20);
    }

    @Test
    public void noChildrenShowsTheBindTipAndChildrenRemoveIt() {
        HostedWidget.children("[]");
        ViewGroup root = widget.view(R.id.root_layout);
        assertNotNull(bindTip(root));
        // frameBg is gone while the bind tip is present and becomes visible again once children
        // arrive.
        assertEquals(View.GONE, widget.<View>view(R.id.frameBg).getVisibility());

        HostedWidget.children(HostedWidget.TWO_CHILDREN);
        // The same root is searched again, so the tip must be removed from it, not merely hidden,
        // for the lookup to return null.
        assertNull(bindTip(root));
        assertEquals(View.VISIBLE, widget.<View>view(R.id.frameBg).getVisibility());
    }

    @Test
    public void downloadShaderShowsProgressAndHides() {
        AppWidgetDataManager.INSTANCE.showDownloader(
                new ShowDownloadBean("https://127.0.0.1/a.zip", "a", "m", 3, "phone", 2048, 1, "2*2"));
        HostedWidget.settle();
        // Showing the downloader must add a DownloadShaderRelativeLayout as a direct child of the
        // root, with its tip text visible.
        DownloadShaderRelativeLayout shader = child(widget.view(R.id.root_layout), DownloadShaderRelativeLayout.class);
        assertNotNull(shader);
        TextView tip = shader.findViewById(R.id.tvDonwload);
        assertEquals(View.VISIBLE, tip.getVisibility());

        AppWidgetDataManager.INSTANCE.updateDownloadProgress(new ProgressBean(50, 2));
        HostedWidget.settle();
        // A progress update of 50 hides the tip text inside the same shader.
        assertEquals(View.GONE, tip.getVisibility());

        AppWidgetDataManager.INSTANCE.hideDownload();
        HostedWidget.settle();
        // Hiding the download removes the shader from the root, so the direct-child lookup returns
        // null.
        assertNull(child(widget.view(R.id.root_layout), DownloadShaderRelativeLayout.class));
    }

    @Test
    public void childRoleHidesTheIndicatorAndClearHidesThePager() {
        HostedWidget.children(HostedWidget.TWO_CHILDREN);

        AppWidgetDataManager.INSTANCE.setRoleToView("child");
        // A child role combined with a login action must hide both the page indicator and the
        // pager.
        AppWidgetDataManager.INSTANCE.doActionByChildAccountLogin(true);
        HostedWidget.settle();

        assertEquals(View.GONE, widget.<View>view(R.id.page_indicator).getVisibility());
        assertEquals(View.GONE, widget.<View>view(R.id.viewPage_id).getVisibility());
    }

    @Test
    public void restartBroadcastRunsOnUpdateAgain() {
        // The count is seeded with 5, so the check shows that the restart stores the placed
        // widgets again instead of keeping or adding to the old value.
        PreferenceModel.INSTANCE.put("widget_count_in_desk", 5);
        widget.app.sendBroadcast(new Intent("com.vivo.familycare.widget.restart"));
        HostedWidget.settle();

        // the stored count is the one widget placed, however many passes ran
        assertEquals(1, PreferenceModel.INSTANCE.get("widget_count_in_desk", 0));
    }

    /**
     * Returns the first direct child of root that is a BindTipRelativeLayout, or null if there is
     * none.
     */
    static BindTipRelativeLayout bindTip(ViewGroup root) {
        return child(root, BindTipRelativeLayout.class);
    }

    /**
     * Scans direct children only, so nested views are never found; isInstance also matches
     * subclasses of type, and the first match wins.
     */
    static <T extends View> T child(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                return type.cast(root.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Counts pixels whose ARGB value equals color exactly, with no tolerance, so blended edge
     * pixels of a nearby shade are not counted.
     */
    private static int countColor(BufferedImage image, int color) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                n += image.getRGB(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }
}
