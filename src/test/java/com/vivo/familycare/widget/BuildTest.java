/*
 * Checks under Robolectric that the test build loads the app's manifest and resources: the
 * application created is the app's own class, two resource classes resolve the same string, and
 * one id has a fixed value.
 */
package com.vivo.familycare.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void manifestAndResourcesAreLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FamilyCareWidgetApplication);
        assertEquals(app.getString(R.string.app_name), app.getString(ResourceIds.string.app_name));
        assertEquals(2131231087, R.id.root_layout);
    }
}
