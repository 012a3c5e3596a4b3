/*
 * Checks the launcher JSON built from widget deep shortcut infos. The builder sets an id and a
 * title plus optional action, component, data and value. The util turns a list of these into an
 * object whose "shortcut" field holds the array as a string. Unset optional fields are left out,
 * except the component, which is written as an empty string.
 */
package com.evmerel.widget.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;

import com.evmerel.widget.common.util.WidgetDeepShortcutInfo;
import com.evmerel.widget.common.util.WidgetDeepShortcutsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetCommonDeepShortcutTest {

    @Test
    public void shortcutsRoundTripThroughTheLauncherJson() throws Exception {
        WidgetDeepShortcutInfo open = new WidgetDeepShortcutInfo.Builder(1, "Open")
                .setAction("com.vivo.familycare.action.start")
                .setComponentName(new ComponentName("com.vivo.familycare", "com.vivo.familycare.Main"))
                .setData("familycare://child/2")
                .setValue("child2")
                .build();
        // Only id and title are set, to show how unset fields come out.
        WidgetDeepShortcutInfo plain = new WidgetDeepShortcutInfo.Builder(2, "Plain").build();

        String json = WidgetDeepShortcutsUtils.buildDeepShortcut(Arrays.asList(open, plain));

        // "shortcut" is read as a string and parsed a second time, because the array is stored in
        // encoded form.
        JSONArray shortcuts = new JSONArray(new JSONObject(json).getString("shortcut"));
        assertEquals(2, shortcuts.length());
        JSONObject first = shortcuts.getJSONObject(0);
        assertEquals(1, first.getInt("id"));
        // Each shortcut made by the builder is expected to have type 1 here.
        assertEquals(1, first.getInt("type"));
        assertEquals("Open", first.getString("title"));
        assertEquals("com.vivo.familycare.action.start", first.getString("action"));
        // The component is written in flattened form and must unflatten to the same ComponentName.
        assertEquals(open.mComponent, ComponentName.unflattenFromString(first.getString("component")));
        // The value given to setData is written under the key "uri".
        assertEquals("familycare://child/2", first.getString("uri"));
        assertEquals("child2", first.getString("value"));
        JSONObject second = shortcuts.getJSONObject(1);
        // A missing component becomes an empty string, while a missing uri or action is left out
        // entirely.
        assertEquals("", second.getString("component"));
        assertFalse(second.has("uri"));
        assertFalse(second.has("action"));
    }

    @Test
    public void noShortcutsGiveNoPayload() {
        // Both null and an empty list give null rather than an empty array.
        assertNull(WidgetDeepShortcutsUtils.buildDeepShortcut(null));
        assertNull(WidgetDeepShortcutsUtils.buildDeepShortcut(new ArrayList<WidgetDeepShortcutInfo>()));
    }
}
