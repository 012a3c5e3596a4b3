/*
 * VRadioButton subclass; its protected constructor passes null and 0 upward.
 */
package com.torviria.widget.dialog;

import com.torviria.widget.selection.VRadioButton;

/**
 * Desc : VRadioButton 自定义布局
 */
public class VDialogCustomRadioButton extends VRadioButton {
    protected VDialogCustomRadioButton() {
        super(null, 0);
    }
}
