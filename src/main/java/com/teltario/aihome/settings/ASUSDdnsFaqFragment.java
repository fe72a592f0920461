/*
 * Shows a list of five frequently asked questions about dynamic DNS and opens the matching support
 * web page when a row is tapped. onCreateView inflates the layout, gives each row its title and
 * wires each row to its own open method. Each open method passes a fixed URL to openUrl, which
 * asks the system to show it with a VIEW intent.
 */
package com.teltario.aihome.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.databinding.FragmentDdnsFaqBinding;

public class ASUSDdnsFaqFragment extends ToolbarFragment {
    private final String faqUrlFirst = "https://www.vendor.example/support/FAQ/1011725/";
    private final String faqUrlSecond = "https://www.vendor.example/support/FAQ/1035881";
    private final String faqUrlThird = "https://www.vendor.example/support/FAQ/1048684";
    private final String faqUrlFourth = "https://www.vendor.example/support/FAQ/1039292";
    private final String faqUrlFifth = "https://www.vendor.example/support/FAQ/1008000";
    /**
     * Set in onCreateView and used there to reach the five row bindings.
     */
    private FragmentDdnsFaqBinding binding;

    private void openFourthFaq(View view) {
        this.openUrl("https://www.vendor.example/support/FAQ/1039292");
    }

    private void openFifthFaq(View view) {
        this.openUrl("https://www.vendor.example/support/FAQ/1008000");
    }

    public static ASUSDdnsFaqFragment newInstance() {
        ASUSDdnsFaqFragment fragment = new ASUSDdnsFaqFragment();
        return fragment;
    }

    private void openUrl(String url) {
        // An implicit VIEW intent, so the system picks whichever installed app handles web links.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        this.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the fragment's own inflater and no parent, then returns the root directly
        // as the fragment view.
        this.binding = FragmentDdnsFaqBinding.inflate(this.getLayoutInflater());
        ConstraintLayout root = this.binding.getRoot();
        // Each row binding exposes a title view and a root; rows one to five get titles in the
        // same order as their URLs.
        this.binding.firstItem.title.setText(R.string.ddns_faq_ddns_service_title);
        this.binding.secondItem.title.setText(R.string.ddns_faq_asus_ddns_title);
        this.binding.thirdItem.title.setText(R.string.ddns_faq_plugin_title);
        this.binding.fourthItem.title.setText(R.string.ddns_aihost_faq_title);
        this.binding.fifthItem.title.setText(R.string.ddns_aidiskwizard_faq_title);
        // Each listener forwards the tapped view, but the open methods ignore it and use only
        // their fixed URL.
        this.binding.firstItem.getRoot().setOnClickListener((view) -> {
            this.openFirstFaq(view);
        });
        this.binding.secondItem.getRoot().setOnClickListener((view) -> {
            this.openSecondFaq(view);
        });
        this.binding.thirdItem.getRoot().setOnClickListener((view) -> {
            this.openThirdFaq(view);
        });
        this.binding.fourthItem.getRoot().setOnClickListener((view) -> {
            this.openFourthFaq(view);
        });
        this.binding.fifthItem.getRoot().setOnClickListener((view) -> {
            this.openFifthFaq(view);
        });
        return root;
    }

    private void openFirstFaq(View view) {
        this.openUrl("https://www.vendor.example/support/FAQ/1011725/");
    }

    private void openSecondFaq(View view) {
        this.openUrl("https://www.vendor.example/support/FAQ/1035881");
    }

    private void openThirdFaq(View view) {
        this.openUrl("https://www.vendor.example/support/FAQ/1048684");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar field comes from ToolbarFragment; its title is set only after the super call
        // has run.
        this.toolbar.setTitle(this.getString(R.string.ddns_faq_title));
    }
}
