/*
 * Shows one cursor column as styled text in a dialog list. For each row, bindView finds the
 * CheckedTextView with id android.R.id.text1, applies TextViewUtils styling and sets the string
 * from column 0.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;

import com.torviria.core.utils.TextViewUtils;

class AlertCursorTextAdapter extends CursorAdapter {
    protected AlertCursorTextAdapter() {
        super(null,null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CheckedTextView text = view.findViewById(android.R.id.text1);
        // The style is applied on every bind, so reused row views are styled as well.
        TextViewUtils.applyStyle(text);
        text.setText(cursor.getString(0));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        throw null;
    }
}
