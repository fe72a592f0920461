/*
 * Shows the list of social sign-in types and passes the chosen one back to the page beneath it.
 * The list comes from the global or the China set in Utils, depending on AiHomeEngine.chinaMode,
 * and the same list is indexed on click. The choice is delivered as a fragment result under the
 * "auth_type" key, and then the page pops itself with onBackPressed. While started it hides the
 * activity's main toolbar in favour of its own, and while resumed it enables back press handling.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.commonui.SocialMediaListAdapter;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.engine.ASAccount;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.Common.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WiFiRouterAccountListFragment extends Fragment implements SocialMediaListAdapter.OnItemClickListener {

    public static final String FRAGMENT_TAG = "WiFiRouterAccountListFragment";
    private static final String ARG_SECTION_NUMBER = "section_number";

    private WiFiRouterMainActivity mActivity;
    /**
     * Created in onCreate and refilled in onViewCreated. onItemClick reads from it, so it must
     * stay the same instance the adapter shows.
     */
    private List<String> mList;

    private CommonProgressDialog2 mDialog;

    /**
     * Refills the same list instance that the adapter receives, so a click position indexes the
     * shown item. chinaMode picks the CN list; otherwise the global list is used.
     */
    private List<String> getSocialItemList() {
        mList.clear();

        if (!AiHomeEngine.getInstance().chinaMode) {
            mList.addAll(Arrays.asList(Utils.SOCIAL_MEDIA_GLOBAL_ARRAY_LIST));
        } else {
            mList.addAll(Arrays.asList(Utils.SOCIAL_MEDIA_CN_ARRAY_LIST));
        }

        return mList;
    }

    /**
     * Passes section 1, so the processing page takes its token exchange path rather than direct
     * binding.
     */
    private void goBindingProcessingPage(ASAccount account, String token) {
        mActivity.goNextFragment(
                WiFiRouterAccountBindingProcessing.newInstance(1, account, token),
                WiFiRouterAccountBindingProcessing.class.getName());
    }

    /**
     * The listener registered for "auth_type" reads the type under "choose_auth_type". The result
     * is set before popping, so it reaches that page once it is started again.
     */
    private void goNext(String authType) {
        Bundle result = new Bundle();
        result.putString("choose_auth_type", authType);
        mActivity.getSupportFragmentManager().setFragmentResult("auth_type", result);
        mActivity.onBackPressed();
    }

    @SuppressWarnings("SameParameterValue")
    public static WiFiRouterAccountListFragment newInstance(int sectionNumber) {
        WiFiRouterAccountListFragment fragment = new WiFiRouterAccountListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only this overload stores the host. The cast fails if the fragment is attached to an
     * activity other than WiFiRouterMainActivity.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected void onAttachToContext(Context context) {
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wifi_router_account_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the lifecycle callbacks below that use mActivity depend on running
        // between attach and detach.
        mActivity = null;
    }

    @Override
    public void onItemClick(int position) {
        goNext(mList.get(position));
    }

    /**
     * Back press is switched off when the page pauses and back on when it resumes.
     */
    @Override
    public void onPause() {
        super.onPause();
        mActivity.setBackPressEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        mActivity.setBackPressEnabled(true);
    }

    /**
     * Hidden while this page is started, because the layout carries its own toolbar; shown again
     * on stop.
     */
    @Override
    public void onStart() {
        super.onStart();

        mActivity.setMainToolbarVisibled(false);
    }

    @Override
    public void onStop() {
        super.onStop();

        mActivity.setMainToolbarVisibled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.connect_social_media_account_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setNavigationContentDescription(R.string.common_back_btn);
        toolbar.setNavigationOnClickListener((l) -> {
            mActivity.onBackPressed();
        });

        EdgeToEdgeUtils.applyTopInsetPadding(toolbar);

        // The second adapter argument is passed as true. Clicks come back through onItemClick with
        // the adapter position, which indexes mList.
        SocialMediaListAdapter adapter = new SocialMediaListAdapter(getSocialItemList(), true);
        adapter.setItemClickListener(this);
        RecyclerView rv = view.findViewById(R.id.rcy);
        rv.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        rv.setAdapter(adapter);
    }
}
