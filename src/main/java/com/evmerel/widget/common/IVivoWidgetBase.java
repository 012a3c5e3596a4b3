package com.evmerel.widget.common;

import android.os.Bundle;

/**
 * 微件与launcher之间的回调接口，由launcher在宿主中调用
 */
public interface IVivoWidgetBase {

    /**
     * launcher通知微件状态变化，例如10可见、11不可见
     */
    void onWidgetStateChange(int state, Bundle data);

    /**
     * launcher通知微件颜色变化
     */
    void onWidgetColorChange(String color, Bundle data);

    /**
     * launcher通知微件新的id
     */
    void updateWidgetId(int widgetId);

    /**
     * 返回微件深层shortcut数据，见WidgetDeepShortcutsUtils.buildDeepShortcut
     */
    String getWidgetDeepShortcutsData();

    /**
     * launcher发给微件的扩展命令，不关心的微件无需处理
     */
    default void onCommandToWidgetExtra(int command, Bundle extras) {
    }
}
