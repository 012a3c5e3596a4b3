/*
 * An item click listener for list rows, receiving the clicked position and row id from the
 * AdapterView.
 */
package com.torviria.widget.dialog;

import android.view.View;
import android.widget.AdapterView;

class FrameworkDialogBuilder$3 implements AdapterView.OnItemClickListener {
    public FrameworkDialogBuilder$3() {
        throw new NullPointerException();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        throw new NullPointerException();
    }
}
