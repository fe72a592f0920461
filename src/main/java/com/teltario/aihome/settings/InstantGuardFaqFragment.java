/*
 * Shows a static FAQ screen in which each row opens a web page in an outside handler. Three rows
 * open fixed URLs held in string resources. The other two open search-result URLs that
 * UrlUtils.getSearchUrl builds from fixed queries. Those search rows choose their URL variant by
 * one flag, which onViewCreated computes once from the engine singleton's isCnVersion. The click
 * lambdas capture that flag, so a later change to it only takes effect once the view is recreated.
 */
package com.teltario.aihome.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.UrlUtils;
import com.teltario.engine.AiHomeEngine;

public class InstantGuardFaqFragment extends ToolbarFragment {

    public InstantGuardFaqFragment() {
    }

    /**
     * Builds the search URL for a fixed public-IP query, with isGlobalZone choosing the URL
     * variant, and launches it with ACTION_VIEW so a browser or other handler shows it outside
     * this app.
     */
    private void openPublicIpFaqUrl(boolean isGlobalZone, View view) {
        String query = "public ip address provided by isp";
        String url = UrlUtils.getSearchUrl(query, isGlobalZone);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Same flow as openPublicIpFaqUrl, with a query for looking up the user's ISP instead.
     */
    private void openIspLookupUrl(boolean isGlobalZone, View view) {
        String query = "what is my isp";
        String url = UrlUtils.getSearchUrl(query, isGlobalZone);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Takes no arguments; the install and option screens call this when they push the FAQ onto the
     * back stack.
     */
    public static InstantGuardFaqFragment newInstance() {
        return new InstantGuardFaqFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_instantguard_faq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(R.string.faq);

        // Read once here, this is true for any build that is not the CN version, and every search
        // row's lambda below captures this value.
        boolean isGlobalZone = !AiHomeEngine.getInstance().isCnVersion;

        // Each row layout uses the same title id for its label, so the lookup runs on the row
        // view, not the whole screen, to reach that row's own TextView.
        View feedbackView = view.findViewById(R.id.feedback);
        ((TextView) feedbackView.findViewById(R.id.title)).setText(R.string.feedback);
        feedbackView.setOnClickListener(v -> {
            // The URL is read from resources at click time rather than when the view is built.
            String url = getString(R.string.url_instantguard_feedback);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        });
        View whatIsInstantGuardView = view.findViewById(R.id.what_is_instant_guard);
        ((TextView) whatIsInstantGuardView.findViewById(R.id.title)).setText(R.string.what_is_instant_guard);
        whatIsInstantGuardView.setOnClickListener(v -> {
            String url = getString(R.string.url_what_is_asusinstantguard);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        });
        View instantGuardHowToView = view.findViewById(R.id.instant_guard_how_to);
        ((TextView) instantGuardHowToView.findViewById(R.id.title)).setText(R.string.titleInstantGuardUseAsusAppToEnableAsusIGuard);
        instantGuardHowToView.setOnClickListener(v -> {
            String url = getString(R.string.urlInstantGuardEnableAsusIGuard);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        });
        View instantGuardDdosView = view.findViewById(R.id.instant_guard_how_to_ddos);
        ((TextView) instantGuardDdosView.findViewById(R.id.title)).setText(R.string.whatIsInstantGuardIsaolationDdos);
        // Unlike the rows above, this row and the next open search pages built at click time
        // instead of fixed resource URLs.
        instantGuardDdosView.setOnClickListener(v -> openPublicIpFaqUrl(isGlobalZone, v));
        View instantGuardWhatIsIspView = view.findViewById(R.id.instant_guard_how_to_what_is_isp);
        ((TextView) instantGuardWhatIsIspView.findViewById(R.id.title)).setText(R.string.whatIsInstantGuardWhatIsIsp);
        instantGuardWhatIsIspView.setOnClickListener(v -> openIspLookupUrl(isGlobalZone, v));
    }
}
