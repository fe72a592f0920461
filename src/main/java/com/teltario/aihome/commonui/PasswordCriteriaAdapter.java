/*
 * Feeds a RecyclerView with one title row followed by one row per password criterion. Position 0
 * maps to view type 0 and the title layout. Every later position maps to type 1 and binds the
 * criterion at position minus one. That row's label colour and check mark follow whether the
 * criterion is satisfied, and the whole row gets one spoken description.
 */
package com.teltario.aihome.commonui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.util.PasswordCriteria;
import com.teltario.aihome.util.ThemeUtil;

import java.util.List;

public class PasswordCriteriaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list whose elements are cast to PasswordCriteria when bound, so an element of any other
     * type throws ClassCastException at bind time.
     */
    private List criteria;

    public PasswordCriteriaAdapter(List criteria) {
        this.criteria = criteria;
    }

    @Override
    public int getItemCount() {
        // One extra row for the title: three criteria give four rows, and an empty list still
        // shows the title alone.
        return criteria.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {

        // 第一项为 Title
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's type. RecyclerView hands over a holder created for
        // getItemViewType of this position, so the casts below hold.
        int itemViewType = holder.getItemViewType();

        if (itemViewType == 0) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.title.setText(2132019888);
        } else {
            CriteriaViewHolder criteriaViewHolder = (CriteriaViewHolder) holder;
            // Example: position 2 binds criteria.get(1).
            PasswordCriteria criteria = (PasswordCriteria) this.criteria.get(position - 1);
            criteriaViewHolder.label.setText(criteria.getLabel());

            // Both colours are read from theme attributes, so they follow the active theme.
            if (criteria.getSatisfied()) {
                int textColor = ThemeUtil.getThemeAttributeValue(holder.itemView.getContext(), R.attr.password_criteria_attr_0576);
                criteriaViewHolder.label.setTextColor(textColor);
            }else {
                int textColor = ThemeUtil.getThemeAttributeValue(holder.itemView.getContext(), R.attr.password_criteria_attr_0571);
                criteriaViewHolder.label.setTextColor(textColor);
            }

            criteriaViewHolder.checkBox.setCheck(criteria.getSatisfied());

            // Accessibility
            String description = criteria.describe(holder.itemView.getContext().getString(2132019882),
                    holder.itemView.getContext().getString(2132019884));
            // The description built from the criterion and the two strings is set on the whole
            // row.
            holder.itemView.setContentDescription(description);

            // The check box is hidden from accessibility, so screen readers announce the row
            // through its description and not the box separately.
            criteriaViewHolder.checkBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type values 0 and 1 here must stay in step with getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131559366, parent, false);
            return new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131559365, parent, false);
            return new CriteriaViewHolder(view);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(2131364853);
        }
    }

    public static class CriteriaViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public SelectedItemCheckBox checkBox;

        public CriteriaViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(2131362614);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }

}
