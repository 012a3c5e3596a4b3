/*
 * Checks notifyMemoryToDetector: given a package and a bundle, it sends exactly one broadcast to a
 * single target package. The action ends in the given package, and the extras carry a
 * Debug.MemoryInfo and the bundle's values unchanged.
 */
package com.evmerel.widget.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;

import com.evmerel.widget.common.util.detector.DetectorHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetCommonDetectorHelperTest {

    @Test
    public void memoryIsBroadcastToTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extra = new Bundle();
        extra.putString("from", "onUpdate");

        DetectorHelper.notifyMemoryToDetector(app, "com.vivo.familycare.widget", extra);

        // Robolectric records broadcasts sent through the application instead of delivering them,
        // so the sent intents can be read back here.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        // The action is a fixed prefix followed by the package passed in the call above.
        assertEquals("com.vivo.widget.memory_action_com.vivo.familycare.widget", intent.getAction());
        assertEquals("com.evmerel.launcher2", intent.getPackage());
        // Only the presence of the memory info is checked, not its figures.
        assertNotNull((Debug.MemoryInfo) intent.getParcelableExtra("key_memory_info"));
        assertEquals("onUpdate", intent.getBundleExtra("key_memory_bundle").getString("from"));
    }
}
