package com.vivo.familycare.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The manifest's Application is not in the build yet (README): a plain Application stands in.
@Config(application = Application.class)
public class BuildTest {

    @Test
    public void manifestAndResourcesAreLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.vivo.familycare.widget", app.getPackageName());
        assertEquals(app.getString(R.string.app_name), app.getString(ResourceIds.string.app_name));
        assertEquals(2131231087, R.id.root_layout);
    }
}
