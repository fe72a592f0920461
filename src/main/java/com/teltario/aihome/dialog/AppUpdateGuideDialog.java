/*
 * Shows a paged update guide inside a dialog. onCreateView builds four GuideInfo pages (an intro
 * page with no image, then three numbered steps with an image and a description) and hands them to
 * the inner SimpleAdapter. It also links a TabLayout to the ViewPager so that tabs and pages stay
 * in step. SimpleAdapter inflates a content view for a page when the pager asks for it and removes
 * that view when the pager destroys it. The OK button closes the dialog and then notifies the
 * Callback, if one is set.
 */
package com.teltario.aihome.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedList;

public class AppUpdateGuideDialog extends ThemeBaseDialog {

    /**
     * Data for one guide page. An imageResId of 0 tells the adapter to hide the image.
     */
    static class GuideInfo {
        int pageIndex;
        int imageResId;
        String title;
        String description;
    }

    public interface Callback {
        void onDone();
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Callback callback;

    private int sectionNumber;

    public AppUpdateGuideDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the int stored under "section_number" in the fragment arguments, so arguments must
        // be set before the dialog is created.
        sectionNumber = getArguments().getInt("section_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_dialog_app_update_guide, container, false);

        ((TextView)rootView.findViewById(R.id.s_text)).setText(R.string.s_app_update_hint_title);

        // The adapter maps pager position to list order, so the pages must be added in display
        // order: position 0 is the intro and positions 1 to 3 are the steps.
        LinkedList<GuideInfo> guideInfos = new LinkedList<>();

        com.teltario.aihome.dialog.AppUpdateGuideDialog.GuideInfo guideInfo_0 = new com.teltario.aihome.dialog.AppUpdateGuideDialog.GuideInfo();
        guideInfo_0.pageIndex = 0;
        // A zero image id makes the adapter hide the ImageView, and the empty description leaves
        // the intro page showing only its title.
        guideInfo_0.imageResId = 0;
        guideInfo_0.title = getString(R.string.s_app_update_hint_page_0_title);
        guideInfo_0.description = "";
        guideInfos.offer(guideInfo_0);

        com.teltario.aihome.dialog.AppUpdateGuideDialog.GuideInfo guideInfo_1 = new com.teltario.aihome.dialog.AppUpdateGuideDialog.GuideInfo();
        guideInfo_1.pageIndex = 1;
        guideInfo_1.imageResId = R.drawable.app_update_step1;
        // String.format fills the shared step-title template with the step number, here "1". Pages
        // 2 and 3 reuse the same template with "2" and "3".
        guideInfo_1.title = String.format(getString(R.string.s_app_update_hint_page_n_title), String.valueOf(1));
        guideInfo_1.description = getString(R.string.s_app_update_hint_page_1_description);
        guideInfos.offer(guideInfo_1);

        com.teltario.aihome.dialog.AppUpdateGuideDialog.GuideInfo guideInfo_2 = new com.teltario.aihome.dialog.AppUpdateGuideDialog.GuideInfo();
        guideInfo_2.pageIndex = 2;
        guideInfo_2.imageResId = R.drawable.app_update_step2;
        guideInfo_2.title = String.format(getString(R.string.s_app_update_hint_page_n_title), String.valueOf(2));
        guideInfo_2.description = getString(R.string.s_app_update_hint_page_2_description);
        guideInfos.offer(guideInfo_2);

        com.teltario.aihome.dialog.AppUpdateGuideDialog.GuideInfo guideInfo_3 = new com.teltario.aihome.dialog.AppUpdateGuideDialog.GuideInfo();
        guideInfo_3.pageIndex = 3;
        guideInfo_3.imageResId = R.drawable.app_update_step3;
        guideInfo_3.title = String.format(getString(R.string.s_app_update_hint_page_n_title), String.valueOf(3));
        guideInfo_3.description = getString(R.string.s_app_update_hint_page_3_description);
        guideInfos.offer(guideInfo_3);

        // The hosting activity is the context the adapter inflates page layouts with.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), guideInfos);

        viewPager = rootView.findViewById(R.id.s_viewpager);
        viewPager.setAdapter(adapter);

        tabLayout = rootView.findViewById(R.id.tab_layout);
        // Runs after setAdapter so the TabLayout creates one tab per adapter page and keeps tab
        // and page selection in sync.
        tabLayout.setupWithViewPager(viewPager);

        Button ok_btn = rootView.findViewById(R.id.ok_button);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs. If no callback has been set,
                // the click only closes the dialog.
                dismiss();
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
        return rootView;
    }

    /**
     * Pager adapter over a raw LinkedList whose items are cast to GuideInfo, so the list must hold
     * only GuideInfo objects. Its count is the list size, here 4.
     */
    public class SimpleAdapter extends PagerAdapter {
        private Context context;
        LinkedList items;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view returned by instantiateItem, so removing it from the
            // container is enough to discard the page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout;
            ImageView iv;
            TextView tv_title, tv_description;

            com.teltario.aihome.dialog.AppUpdateGuideDialog.GuideInfo info = (com.teltario.aihome.dialog.AppUpdateGuideDialog.GuideInfo) items.get(position);

            LayoutInflater inflater = LayoutInflater.from(context);
            layout = inflater.inflate(R.layout.layout_guide_content, container, false);

            iv = layout.findViewById(R.id.icon);
            // For the intro page (imageResId 0) the icon is GONE. Steps 1 to 3 show their
            // drawable.
            if (info.imageResId == 0) {
                iv.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(info.imageResId);
            }
            tv_title = layout.findViewById(R.id.textTitle);
            tv_title.setText(info.title);
            tv_description = layout.findViewById(R.id.textDescription);
            tv_description.setText(info.description);

            // The pager requires instantiateItem to add the page itself. The same view is returned
            // as the key that isViewFromObject compares against.
            container.addView(layout);

            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object is the page view itself, so a reference comparison identifies which
            // view belongs to a page.
            return view == object;
        }

        public SimpleAdapter(Context context, LinkedList items) {
            super();
            this.context = context;
            this.items = items;
        }
    }
}
