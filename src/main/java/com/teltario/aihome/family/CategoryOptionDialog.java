/*
 * Lets the user pick one of four categories and passes the matching FamilyUtil type constant to a
 * Callback. Each option button reports its type and then closes the dialog, while the cancel
 * button closes it without calling back. The callback is set after newInstance and may be left
 * null, in which case choices are dropped silently.
 */
package com.teltario.aihome.family;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.ThemeBaseDialog;

public class CategoryOptionDialog extends ThemeBaseDialog implements View.OnClickListener {
    interface Callback {
        void onCategorySelected(int type);
    }

    private Callback callback;

    public static CategoryOptionDialog newInstance() {
        return new CategoryOptionDialog();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Stays -1 only when the cancel button or another view is clicked, and in that case no
        // callback is made.
        int category = -1;
        int id = v.getId();
        if (id == R.id.cat_option_1) {
            // Each branch maps one button id to one type constant; for example, cat_option_3
            // yields FamilyUtil.TYPE_3.
            category = FamilyUtil.TYPE_1;
            if (callback != null) {
                callback.onCategorySelected(category);
            }
        }else if(id == R.id.cat_option_2){
            category = FamilyUtil.TYPE_2;
            if (callback != null) {
                callback.onCategorySelected(category);
            }
        }else if(id == R.id.cat_option_3){
            category = FamilyUtil.TYPE_3;
            if (callback != null) {
                callback.onCategorySelected(category);
            }
        }else if(id == R.id.cat_option_4){
            category = FamilyUtil.TYPE_4;
            if (callback != null) {
                callback.onCategorySelected(category);
            }
        }
        // Runs for every click, including cancel, so the dialog closes once per tap.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dcp_dialog_category_option, container, false);

        Button category1 = root.findViewById(R.id.cat_option_1);
        Button category2 = root.findViewById(R.id.cat_option_2);
        Button category3 = root.findViewById(R.id.cat_option_3);
        Button category4 = root.findViewById(R.id.cat_option_4);
        Button cancel = root.findViewById(R.id.dlg_category_cancel);

        category1.setOnClickListener(this);
        category2.setOnClickListener(this);
        category3.setOnClickListener(this);
        category4.setOnClickListener(this);
        cancel.setOnClickListener(this);

        return root;
    }
}
