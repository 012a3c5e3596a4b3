package com.vivo.common.util

import android.content.ComponentName

object ConstUtils {
    /**
     * The widget provider every update and the restart broadcast go to.
     */
    val COMPONENT_NAME = ComponentName("com.vivo.familycare.widget",
        "com.vivo.familycare.widget.atomwidget.FamilyCareWidget22")

    /**
     * True while a resource query is running.
     */
    private var mCheckResource = false

    fun setCheckResource(checkResource: Boolean) {
        mCheckResource = checkResource
    }
}
