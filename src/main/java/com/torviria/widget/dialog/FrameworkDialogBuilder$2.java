package com.torviria.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torviria.core.utils.TextViewUtils;

/**
 * Builds rows from the given layout and items and restyles their TextView. Each row is expected to
 * contain a view with id android.R.id.text1.
 */
class FrameworkDialogBuilder$2 extends ArrayAdapter<CharSequence> {
    protected FrameworkDialogBuilder$2(Context context, int resource, CharSequence[] items) {
        super(context, resource, android.R.id.text1, items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        TextViewUtils.applyStyle(textView);
        return view;
    }
}
