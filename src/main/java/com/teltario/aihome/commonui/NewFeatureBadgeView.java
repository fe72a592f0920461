/*
 * An ImageView that becomes a tinted, fixed-size square badge when the notice stored under a given
 * key has not been dismissed. It checks this through the NewFeatureNoticeData instance obtained in
 * the constructor.
 */
package com.teltario.aihome.commonui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.aihome.NewFeatureNoticeData;

public class NewFeatureBadgeView extends ImageView {

    private NewFeatureNoticeData featureData;
    private String key;

    public void setKey(String key) {
        this.key = key;

        // When the notice is dismissed nothing changes. Otherwise getLayoutParams must already
        // return params, because their width and height are written below.
        if (!featureData.isNoticeDismissed(key)) {
            setImageResource(2131231369);
            setColorFilter(getContext().getResources().getColor(2131099709));
            int badgeSize = getResources().getDimensionPixelSize(2131165270);
            ViewGroup.LayoutParams prams = getLayoutParams();
            prams.width = badgeSize;
            prams.height = badgeSize;
            setLayoutParams(prams);
        }
    }

    protected NewFeatureBadgeView(Context context) {
        super(context);
        featureData = NewFeatureNoticeData.getInstance(context);
    }
}
