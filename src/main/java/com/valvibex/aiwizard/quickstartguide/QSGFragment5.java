/*
 * Guide page on the LED detail layout with a fixed image, title and body, plus an underlined
 * more-info button. Tapping the button opens QSGLEDFragment for a fixed model name through the
 * host activity's goNextFragment.
 */
package com.valvibex.aiwizard.quickstartguide;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.R;

public class QSGFragment5 extends QSGBaseFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    public static QSGFragment5 newInstance(int sectionNumber) {
        QSGFragment5 fragment = new QSGFragment5();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    int getContentLayoutRes() {
        return R.layout.fragment_qsg_led_detail;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imgMain = view.findViewById(R.id.qsg_main_image);
        imgMain.setImageResource(R.drawable.img_qsg_led);
        imgMain.setContentDescription(getString(R.string.qsg_main_title_5_1));

        TextView txtMainTitle = view.findViewById(R.id.qsg_main_title);
        txtMainTitle.setText(R.string.qsg_main_title_5_1);

        TextView txtContent = view.findViewById(R.id.qsg_main_text);
        txtContent.setText(R.string.qsg_main_text_5_1);

        Button btnMoreInfo = view.findViewById(R.id.qsg_btn_more_info);
        // ORs in the underline flag so the button keeps the paint flags it already has.
        btnMoreInfo.setPaintFlags(btnMoreInfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btnMoreInfo.setOnClickListener( v -> {
            FragmentActivity activity = getActivity();

            // The activity is looked up at click time; if the fragment is detached or its host is
            // another activity type, the tap does nothing.
            if (activity instanceof QISBaseActivity) {
                ((QISBaseActivity) activity).goNextFragment(QSGLEDFragment.newInstance(1, "ZenWiFi XD4"), QSGLEDFragment.class.getName());
            }
        });
    }
}
