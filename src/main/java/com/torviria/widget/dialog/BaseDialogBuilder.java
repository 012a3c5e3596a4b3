/*
 * Base for dialog builders, holding the context, a flag word, the content layout, the scroll view
 * and the show listener that subclasses share. It also maps a negative transform code to a dialog
 * style resource. Subclasses override onDialogShown, which BaseDialogBuilder$1 calls from the
 * dialog's show event, to adjust the dialog after it appears.
 */
package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torviria.core.R;

public abstract class BaseDialogBuilder {
    public ContextWrapper context;
    /**
     * Bit flags read by subclasses; FrameworkDialogBuilder tests 0x20000 and 0x40000 to choose the
     * list choice mode.
     */
    public int flags;
    public LinearLayout contentLayout;
    public ScrollView scrollView;
    public DialogInterface.OnShowListener showListener;

    public final ContextWrapper getContext() {
        return this.context;
    }

    /**
     * Codes -1 through -13 each select a style. Any other value, such as 0 or -14, keeps the
     * initial Vigour_VDialog_Alert, which is also what -1 returns.
     */
    public static int getDialogStyle(int transformType) {
        int style = R.style.Vigour_VDialog_Alert;

        switch (transformType) {
            case -13:
                style = R.style.Vigour_VDialog_Alert_List_Mark_RadioBtn_Multi;
                break;
            case -12:
                style = R.style.Vigour_VDialog_Alert_List_Mark_RadioBtn_Single;
                break;
            case -11:
                style = R.style.Vigour_VDialog_Alert_List_Mark_CheckBox_Multi;
                break;
            case -10:
                style = R.style.Vigour_VDialog_Alert_List_Mark_CheckBox_Single;
                break;
            case -9:
                style = R.style.Vigour_VDialog_Alert_ProgressDialog;
                break;
            case -8:
                style = R.style.Vigour_VDialog_Alert_List_Mark_Double;
                break;
            case -7:
                style = R.style.Vigour_VDialog_Alert_Mark_Double;
                break;
            case -6:
                style = R.style.Vigour_VDialog_Alert_List_Mark_Del;
                break;
            case -5:
                style = R.style.Vigour_VDialog_Alert_List_Mark;
                break;
            case -4:
                style = R.style.Vigour_VDialog_Alert_List;
                break;
            case -3:
                style = R.style.Vigour_VDialog_Alert_Mark_Del;
                break;
            case -2:
                style = R.style.Vigour_VDialog_Alert_Mark;
                break;
            case -1:
                style = R.style.Vigour_VDialog_Alert;
                break;
            default:
                break;
        }

        return style;
    }

    /**
     * Empty by default, so a builder that does not override it does nothing after the dialog is
     * shown.
     */
    public void onDialogShown(Dialog dialog) {

    }

    /**
     * A list adapter whose item ids are simply row positions and are reported as stable.
     */
    public static class CheckedSubItemAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            throw new NullPointerException();
        }

        @Override
        public final Object getItem(int i) {
            throw new NullPointerException();
        }

        @Override
        public final long getItemId(int i) {
            // The id is the position itself, so for example row 3 has id 3.
            return i;
        }

        public static class VigourDialogViewHolder {

        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            VigourDialogViewHolder holder = (VigourDialogViewHolder) view.getTag();
            throw new NullPointerException();
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }
    }
}
