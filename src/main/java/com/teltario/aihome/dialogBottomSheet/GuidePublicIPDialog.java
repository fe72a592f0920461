/*
 * Shows a bottom sheet of two tappable rows, each of which opens a web search in whatever app
 * handles view intents. When the dialog is shown, the sheet is forced to its expanded state. After
 * the layout is inflated, onViewCreated inflates the same row layout twice, fills in the icon,
 * arrow and label, attaches a click handler, and appends each row to a container. The host
 * activity is cached as a FragmentActivity on attach and cleared on detach.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.util.ThemeUtil;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class GuidePublicIPDialog extends BottomSheetDialogFragment {

    private FragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Deal with the Activity when it is attached to the Fragment.
     *
     * @param activity context.
     */
    protected void onAttachToContext(Context activity) {
        // Held until onDetach sets it back to null; a host that is not a FragmentActivity makes
        // this cast throw ClassCastException.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The listener runs after the window is shown, when the sheet view can be found, and
        // expands the sheet so both rows show without dragging.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog bottomDialog = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = bottomDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(2131558683, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //inflater
        LayoutInflater inflater = getLayoutInflater();
        //layout params
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //item padding
        int layoutPadding = getResources().getDimensionPixelOffset(2131165331);

        // Both rows are added to this container in order, so the first search row appears above
        // the second.
        LinearLayout layout = view.findViewById(2131364290);

        //item
        View itemView1 = inflater.inflate(2131559422, layout, false);
        // The row is inflated without attaching so the parameters passed to addView apply. This
        // padding call also sets the row's left and right padding to zero.
        itemView1.setPadding(0, layoutPadding, 0, layoutPadding);

        ImageView icon1 = itemView1.findViewById(R.id.icon);
        icon1.setImageResource(2131232466);
        // The icon is tinted with a color resolved from a theme attribute, so it follows the
        // active theme.
        icon1.setColorFilter(ThemeUtil.getThemeAttributeValue(getContext(), 2130969961));

        ImageView next1 = itemView1.findViewById(2131362172);
        // The trailing arrow is hidden in the row layout by default and is turned on here for each
        // row.
        next1.setVisibility(View.VISIBLE);

        TextView itemName1 = itemView1.findViewById(2131363593);
        itemName1.setText(2132018999);

        itemView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is percent-encoded, with %20 for each space, so Uri.parse reads it as
                // one query value.
                String url = "https://www.google.com/search?q=public%20ip%20address%20provided%20by%20isp";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // ACTION_VIEW with an https URI lets the system choose a browser or other handler;
                // the sheet is not dismissed and stays behind it.
                startActivity(intent);
            }
        });
        // itemParams replaces the row root's layout parameters, giving the row full width and a
        // height that wraps its content.
        layout.addView(itemView1, itemParams);

        //item2
        View itemView2 = inflater.inflate(2131559422, layout, false);
        // The second row repeats the first with the same layout, icon, tint and padding; only the
        // label and the search query differ.
        itemView2.setPadding(0, layoutPadding, 0, layoutPadding);

        ImageView icon2 = itemView2.findViewById(R.id.icon);
        icon2.setImageResource(2131232466);
        icon2.setColorFilter(ThemeUtil.getThemeAttributeValue(getContext(), 2130969961));

        ImageView next2 = itemView2.findViewById(2131362172);
        next2.setVisibility(View.VISIBLE);

        TextView itemName2 = itemView2.findViewById(2131363593);
        itemName2.setText(2132018996);

        itemView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.google.com/search?q=what%20is%20my%20isp";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
        layout.addView(itemView2, itemParams);
    }

}
