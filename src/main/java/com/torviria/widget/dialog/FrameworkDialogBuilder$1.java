/*
 * An array adapter over CharSequence items, built with no context and resource 0, whose row
 * rendering starts with ArrayAdapter's default getView.
 */
package com.torviria.widget.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class FrameworkDialogBuilder$1 extends ArrayAdapter<CharSequence> {
    protected FrameworkDialogBuilder$1() {
        super(null, 0);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        super.getView(position, convertView, parent);
        throw new NullPointerException();
    }
}
