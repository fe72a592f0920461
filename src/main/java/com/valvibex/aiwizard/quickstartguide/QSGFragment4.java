/*
 * Guide page on the shared detail layout that shows a fixed image, title and body. Nothing on it
 * depends on the theme, so the content is the same for every theme.
 */
package com.valvibex.aiwizard.quickstartguide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valvibex.aiwizard.R;

public class QSGFragment4 extends QSGBaseFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    public static QSGFragment4 newInstance(int sectionNumber) {
        QSGFragment4 fragment = new QSGFragment4();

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

        ImageView imgMain = view.findViewById(R.id.qsg_main_image);
        imgMain.setImageResource(R.drawable.img_qsg_parents_control);
        // The title string also serves as the image's content description for accessibility.
        imgMain.setContentDescription(getString(R.string.qsg_main_title_3));

        TextView txtMainTitle = view.findViewById(R.id.qsg_main_title);
        txtMainTitle.setText(R.string.qsg_main_title_3);

        TextView txtContent = view.findViewById(R.id.qsg_main_text);
        // The two body strings are separated by a blank line, which makes them two paragraphs.
        txtContent.setText(getString(R.string.qsg_main_text_3_1) + "\n\n" +  getString(R.string.qsg_main_text_3_2));
    }
}
