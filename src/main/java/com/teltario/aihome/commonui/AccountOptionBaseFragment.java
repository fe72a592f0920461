/*
 * Hosts a three-page account flow in a ViewPager2 with swiping turned off, so the page changes
 * only from code: the action button result, goFinalPage, or a back press. On the first page the
 * action button shows a progress dialog and chains a user-ticket refresh with a profile listing.
 * The completion hops to the UI thread and dismisses the dialog. It then shows a toast on failure,
 * opens an unbind-device notice when the account still has cloud devices, or otherwise moves to
 * the next page. On later pages the action button acts as a system back press, as do the toolbar
 * navigation icon and goBack.
 */
package com.teltario.aihome.commonui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.dialog.UnbindDeviceNoticeDialog;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.ASAccount;
import com.teltario.engine.AiHomeEngine;

public class AccountOptionBaseFragment extends Fragment {

    /**
     * Only its length is read: it sets the adapter's page count, and its last index is the page
     * goFinalPage selects.
     */
    private int[] sections;
    private ViewPager2 viewPager;
    private PageAdapter pageAdapter;
    private TextView actionButton;
    /**
     * Set when the refresh starts. handleAccountUpdateResult dismisses it and clears the field, so
     * the next tap creates a new dialog.
     */
    private CommonProgressDialog2 progressDialog;


    /**
     * Read from the arguments in onCreate, with 1 when the key is absent.
     */
    private int sectionNumber;

    public AccountOptionBaseFragment() {
    }

    public void goBack() {
        requireActivity().onBackPressed();
    }

    /**
     * With three sections this selects index 2, the AccountDeleteFragment page, with a smooth
     * scroll.
     */
    public void goFinalPage() {
        viewPager.setCurrentItem(sections.length - 1, true);
    }

    public static AccountOptionBaseFragment newInstance(int sectionNumber) {
        AccountOptionBaseFragment fragment = new AccountOptionBaseFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sectionNumber = requireArguments().getInt("section_number", 1);

        // Three entries give three pages. getItemCount and goFinalPage follow this length, but
        // createFragment maps only positions 0 to 2.
        sections = new int[] {1, 2, 3};
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131558749, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.view_pager);

        pageAdapter = new PageAdapter(this);
        viewPager.setAdapter(pageAdapter);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // Users cannot swipe; the pager moves only through setCurrentItem calls.
        viewPager.setUserInputEnabled(false);



        actionButton = view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(v->{
            // Captured at tap time, so the async completion below reports the page the tap came
            // from.
            int position = viewPager.getCurrentItem();

            if (position == 0) {
                progressDialog = DialogManager.showProgressDialog(requireActivity(), getString(2132019912));

                // whenComplete fires both on success and on a failure from either stage, possibly
                // off the main thread, which is why the result is routed through
                // onAccountUpdateFinished.
                AccountBindingFeature.refreshUserTicket(AiHomeEngine.getInstance().account)
                        .thenCompose(AccountBindingFeature::loginDMAndListProfile)
                        .whenComplete((account, e) ->onAccountUpdateFinished(position, account, e));
            } else {
                requireActivity().onBackPressed();
            }

        });

        Toolbar toolBar = view.findViewById(R.id.toolbar);
        if(toolBar != null) {
            toolBar.setNavigationIcon(2131230893);
            toolBar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
            TextView title = toolBar.findViewById(2131364872);
            if(title != null){
                title.setText(2132017405);
            }else{
                toolBar.setTitle(2132017405);
            }
        }

    }


    /**
     * The account argument is not used; the result handler re-reads the engine's account. This
     * method only moves the handling onto the UI thread.
     */
    private void onAccountUpdateFinished(int section, ASAccount account, Throwable e) {
        requireActivity().runOnUiThread(()->handleAccountUpdateResult(e, section));
    }

    private void handleAccountUpdateResult(Throwable e, int thisSection){

        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }

        // On any failure the pager stays on the current page, so the user can tap the action
        // button again.
        if (e != null) {
            Log.d("AiHome", "AccountOptionBaseFragment - updateAccountInfoFuture exception : " + e.getMessage());

            Toast.makeText(requireActivity(), 2132020641, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        Log.d("AiHome", "AccountOptionBaseFragment - Account count : " + AiHomeEngine.getInstance().account.cloudDevices.size());
        // Example: with two cloud devices the notice dialog opens and the pager does not move;
        // with none, a tap on page 0 moves to page 1.
        if (!AiHomeEngine.getInstance().account.cloudDevices.isEmpty()) {
            Log.d("k99", "Account devices : " + AiHomeEngine.getInstance().account.cloudDevices.toString());

            // Any existing notice dialog with the same tag is removed in the same transaction, so
            // only one copy is shown. addToBackStack lets a back press dismiss it.
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();

            Fragment fragment = getParentFragmentManager().findFragmentByTag(UnbindDeviceNoticeDialog.class.getSimpleName());
            if (fragment != null) {
                ft.remove(fragment);
            }

            ft.addToBackStack(null);

            UnbindDeviceNoticeDialog unbindDeviceNoticeDialog = UnbindDeviceNoticeDialog.newInstance(1);
            unbindDeviceNoticeDialog.show(ft, UnbindDeviceNoticeDialog.class.getSimpleName());
        }else {
            viewPager.setCurrentItem(thisSection + 1, true);
        }

    }

    /**
     * Builds pages lazily by position; each page fragment is created with the argument 1.
     */
    private class PageAdapter extends FragmentStateAdapter {


        public PageAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 0, and any position outside 0 to 2, falls through to the options page.
            switch (position) {
                case 0:
                default:
                    return AccountOptionsFragment.newInstance(1);
                case 1:
                    return AccountDeleteConfirmFragment.newInstance(1);
                case 2:
                    return AccountDeleteFragment.newInstance(1);
            }
        }

        @Override
        public int getItemCount() {
            return sections.length;
        }

    }

    /**
     * Relabels the action button when the selected page changes: one label on the first page and
     * another on every later page. This matches the click handler's split between refreshing and
     * going back.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            if (position == 0) {
                actionButton.setText(2132017352);
            } else {
                actionButton.setText(2132017613);
            }

        }
    };
}
