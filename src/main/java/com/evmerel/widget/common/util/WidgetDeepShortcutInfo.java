/*
 * Holds one deep shortcut entry for a widget and turns it into a JSONObject. Instances come from
 * the nested Builder: its constructor takes the id and title, the setters chain optional fields,
 * and build() copies every field into a new object, so later builder changes do not reach it. Type
 * starts at 1 in both classes and the Builder has no setter for it, so it changes only by writing
 * the public mType field directly.
 */
package com.evmerel.widget.common.util;

import android.content.ComponentName;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 微件深层shortcut实体类
 */
public final class WidgetDeepShortcutInfo {

    public static final String TAG = "WidgetDeepShortcutInfo";
    public int mType = 1;
    public int mId;
    public String mTitle;
    public String mAction;
    public ComponentName mComponent;
    public String mUri;
    public String mValue;

    public WidgetDeepShortcutInfo(Builder builder) {
        this.mId = builder.mId;
        this.mTitle = builder.mTitle;
        this.mType = builder.mType;
        this.mAction = builder.mAction;
        this.mComponent = builder.mComponent;
        this.mUri = builder.mUri;
        this.mValue = builder.mValue;
    }

    /**
     * 转换为json，失败时返回null
     */
    public JSONObject convertJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", mId);
            jsonObject.put("type", mType);
            // org.json drops a key whose value is null, so title, action and value are absent
            // rather than null when unset.
            jsonObject.put("title", mTitle);
            jsonObject.put("action", mAction);
            // A null component is written as an empty string, so the "component" key is always
            // present.
            jsonObject.put("component",
                    (mComponent) != null ? (mComponent.flattenToString()) : ("")
            );
            // The uri key is left out when mUri is null or empty.
            if (!TextUtils.isEmpty(mUri)) {
                jsonObject.put("uri", mUri);
            }
            jsonObject.put("value", mValue);
        } catch (Exception e) {
            Logit.d(TAG, "convert to Json error " + e.getMessage(), e);
            return null;
        }
        return jsonObject;
    }

    /**
     * shortcut的构建类
     */
    public static class Builder {

        public int mId;
        public int mType = 1;
        public String mTitle;
        public String mAction;
        public ComponentName mComponent;
        public String mUri;
        public String mValue;

        public Builder(int id, String title) {
            this.mId = id;
            this.mTitle = title;
        }

        public Builder setAction(String action) {
            this.mAction = action;
            return this;
        }

        public Builder setComponentName(ComponentName componentName) {
            this.mComponent = componentName;
            return this;
        }

        public Builder setData(String uri) {
            this.mUri = uri;
            return this;
        }

        public Builder setValue(String value) {
            this.mValue = value;
            return this;
        }

        public WidgetDeepShortcutInfo build() {
            return new WidgetDeepShortcutInfo(this);
        }
    }
}
