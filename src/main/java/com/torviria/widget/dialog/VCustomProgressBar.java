/*
 * Dialog progress bar that inherits all behaviour from CustomProgressBar unchanged.
 */
package com.torviria.widget.dialog;

class VCustomProgressBar extends CustomProgressBar {
}
