/*
 * Receives item clicks from a dialog list through AdapterView.OnItemClickListener and keeps no
 * fields of its own.
 */
package com.torviria.widget.dialog;

import android.view.View;
import android.widget.AdapterView;

class AlertItemClickListener implements AdapterView.OnItemClickListener {
    public AlertItemClickListener() {
        throw null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        throw null;
    }
}
