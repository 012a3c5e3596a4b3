/*
 * Turns CharSequence items into dialog list rows. getView takes the row that ArrayAdapter builds
 * for each position and restyles its android.R.id.text1 TextView with TextViewUtils.applyStyle.
 */
package com.torviria.widget.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torviria.core.utils.TextViewUtils;

class AlertListAdapter extends ArrayAdapter<CharSequence> {
    protected AlertListAdapter() {
        super(null,0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = super.getView(position, convertView, parent);
        TextView textView = ret.findViewById(android.R.id.text1);
        TextViewUtils.applyStyle(textView);
        throw null;
    }
}
