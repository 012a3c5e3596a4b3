package com.torviria.widget.dialog;

/*package*/ class CustomProgressBar {
}
