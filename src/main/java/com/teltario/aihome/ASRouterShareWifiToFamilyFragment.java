/*
 * Shows the SSID and password of the first enabled main wireless interface from the shared
 * AiHomeEngine. They can be sent through the system share sheet or copied to the clipboard as the
 * same four-line text. Both actions use wifiName and wifiPassword as filled in onCreateView, so
 * they reflect router state when the view was built. Releasing Back replaces this page with
 * ASRouterShareWifiFragment for the same section.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class ASRouterShareWifiToFamilyFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    private AiHomeEngine dataEngine = null;
    private int sectionNumber = 0;

    private TextView titleTextView = null;


    /**
     * Set to "Unknown" in onCreateView and left that way when no main interface is enabled, so the
     * share text never contains empty values.
     */
    String wifiName = "";
    String wifiPassword = "";

    /**
     * onAttach reads the section number back from these arguments.
     */
    public static ASRouterShareWifiToFamilyFragment newInstance(int sectionNumber) {
        ASRouterShareWifiToFamilyFragment fragment = new ASRouterShareWifiToFamilyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASRouterShareWifiToFamilyFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be MainActivity; it is told the section before the number is stored for
        // goBack.
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_router_share_wifi_to_family, container, false);

        dataEngine = AiHomeEngine.getInstance();

        titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        // The title view is emptied and hidden; the action bar carries the page title instead.
        titleTextView.setText("");
        titleTextView.setVisibility(View.GONE);

        wifiName = "Unknown";
        wifiPassword = "Unknown";
        // Takes the first enabled interface in list order and stops, so any later enabled band is
        // neither shown nor shared.
        for (int i = 0; i < dataEngine.routerWirelesses.size(); i++) {
            ASRouterWireless w1 = dataEngine.routerWirelesses.get(i);
            if (w1.enabled == true) {
                wifiName = w1.wl_ssid;
                wifiPassword = w1.wl_wpa_psk;
                break;
            }
        }

        // Two label and value pairs: the SSID and password captions with the values found above.
        TextView ssidTextView = (TextView) rootView.findViewById(R.id.wifiTextView1);
        TextView ssidTextView1 = (TextView) rootView.findViewById(R.id.wifiTextView2);
        TextView passwordTextView = (TextView) rootView.findViewById(R.id.wifiTextView3);
        TextView passwordTextView1 = (TextView) rootView.findViewById(R.id.wifiTextView4);

        ssidTextView.setText(R.string.share_wifi_ssid);
        ssidTextView1.setText(wifiName);
        passwordTextView.setText(R.string.share_wifi_password);
        passwordTextView1.setText(wifiPassword);

        // Both action blocks share one layout with textView1 and textView2; the descriptions are
        // blanked so only the titles show.
        View block1 = rootView.findViewById(R.id.block1);
        TextView block1title = (TextView) block1.findViewById(R.id.textView1);
        TextView block1description = (TextView) block1.findViewById(R.id.textView2);
        block1title.setText(R.string.share_wifi_with_other_app);
        block1description.setText("");

        View block2 = rootView.findViewById(R.id.block2);
        TextView block2title = (TextView) block2.findViewById(R.id.textView1);
        TextView block2description = (TextView) block2.findViewById(R.id.textView2);
        block2title.setText(R.string.share_wifi_copy_to_clipboard);
        block2description.setText("");

        block1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Wi-Fi");
                // The text is four lines: the "Wi-Fi SSID" caption, the SSID, the "Wi-Fi Password"
                // caption and the password. createChooser makes the system show its app picker
                // every time.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Wi-Fi SSID" + "\n" + wifiName + "\n" + "Wi-Fi Password" + "\n" + wifiPassword);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_wifi_with_other_app)));
            }
        });

        block2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Same four-line text as the share intent, placed as a plain-text clip labelled
                // "Share Wi-Fi" and confirmed with a toast.
                ClipData clip = ClipData.newPlainText("Share Wi-Fi", "Wi-Fi SSID" + "\n" + wifiName + "\n" + "Wi-Fi Password" + "\n" + wifiPassword);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.share_wifi_copy_success, Toast.LENGTH_SHORT).show();
            }
        });

        // Focus is needed for onKeyListener to receive the Back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(onKeyListener);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.getSupportActionBar().setTitle(R.string.share_wifi_with_family);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drops the key listener so repeated Back presses don't re-enter. It rebuilds the parent menu
     * with a new fragment carrying the same section number rather than popping a back stack, so
     * the parent's goBack still knows where to return.
     */
    public boolean goBack() {
        Log.i("AiHome", "goBack");
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ASRouterShareWifiFragment fragment = ASRouterShareWifiFragment.newInstance(sectionNumber);
        fragmentTransaction.replace(R.id.container, fragment, "ASRouterShareWifiFragment");
        fragmentTransaction.commitAllowingStateLoss();
        return true;
    }

    /**
     * Consumes Back ACTION_DOWN and calls goBack on the key-up; other keys and the key-up return
     * false.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                goBack();
            }
            return false;
        }
    };
}
