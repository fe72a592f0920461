/*
 * Guide page on the shared detail layout that fills in the image, title and body text. The image
 * comes from a theme attribute for the current theme, with a bundled drawable as the fallback.
 */
package com.valvibex.aiwizard.quickstartguide;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.R;

public class QSGFragment2 extends QSGBaseFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    public static QSGFragment2 newInstance(int sectionNumber) {
        QSGFragment2 fragment = new QSGFragment2();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    int getContentLayoutRes() {
        return R.layout.fragment_qsg_detail;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // -1 means no themed image: it stays -1 when there is no activity, and a -1 result from
        // Utils.getThemeResID falls through to the same default.
        int themeResId = -1;
        FragmentActivity activity = getActivity();

        if (activity != null) {
            int currentTheme = Utils.getCurrentThemeID(activity);
            themeResId = Utils.getThemeResID(activity, currentTheme, R.attr.im_ic_reboot_large);
        }

        Log.d("k99", "themeResId : " + themeResId);

        ImageView imgMain = view.findViewById(R.id.qsg_main_image);
        // Example: themeResId -1 shows img_qsg_reboot, and any other value is used directly as the
        // image resource.
        imgMain.setImageResource(themeResId == -1 ? R.drawable.img_qsg_reboot : themeResId);
        imgMain.setContentDescription(getString(R.string.qsg_main_title_2));

        TextView txtMainTitle = view.findViewById(R.id.qsg_main_title);
        txtMainTitle.setText(R.string.qsg_main_title_2);

        TextView txtContent = view.findViewById(R.id.qsg_main_text);
        // The two body strings are joined with a single space into one paragraph.
        txtContent.setText(getString(R.string.qsg_main_text_2_1) + " " + getString(R.string.qsg_main_text_2_2));
    }
}
