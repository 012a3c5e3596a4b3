/*
 * Dialog radio button that inherits all behaviour from CustomRadioButton unchanged.
 */
package com.torviria.widget.dialog;

public class VCustomRadioButton extends CustomRadioButton {
}
