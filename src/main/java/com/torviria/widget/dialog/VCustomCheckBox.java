/*
 * Dialog check box that inherits all behaviour from CustomCheckBox unchanged.
 */
package com.torviria.widget.dialog;

public class VCustomCheckBox extends CustomCheckBox {
}
