/*
 * Fragment showing a host input, a start button and a result list backed by the traceroute list
 * adapter, and reusing one inflated view tree each time its view is recreated. Pressing the button
 * sends a message to a handler created with the fragment, which writes static Wi-Fi values
 * (gateway, netmask, two DNS servers and two flags) into system settings through the activity's
 * content resolver. The nested background task yields an empty string, which its completion step
 * treats as nothing to report.
 */
package com.teltario.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

public class Fragment_DNSTest extends Fragment {
    /**
     * Cached across onCreateView calls so later calls return the same tree instead of inflating it
     * again.
     */
    private View rootView = null;

    private ListAdapter_TracerouteInfo resultAdapter = null;
    private ListView resultListView = null;
    private EditText hostInput;
    private Button startButton;
    /**
     * Message codes for the handler; only resetState has a case, so a startState message would
     * reach just the base handling.
     */
    private final int startState = 1;
    private final int resetState = 2;

    private AppGlobalWifiManager wifiManager = AppGlobalWifiManager.getInstance();

    public Fragment_DNSTest() {
        // Required empty public constructor
    }

    public static Fragment_DNSTest newInstance() {
        Fragment_DNSTest fragment = new Fragment_DNSTest();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A cached view may still sit in its old container, and adding a view that already has a
        // parent throws, so it is detached first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_dns_test, container, false);

            resultAdapter = new ListAdapter_TracerouteInfo(getActivity());
            resultListView = rootView.findViewById(R.id.dns_result_list);
            resultListView.setAdapter(resultAdapter);

            hostInput = rootView.findViewById(R.id.host_input);

            startButton = rootView.findViewById(R.id.start_button);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends resetState, so every press rewrites the settings values written in the
                    // handler.
                    handler.sendEmptyMessage(resetState);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Returns an empty string, so onPostExecute returns before calling super.
     */
    private class ExecuteDNSTestAsyncTask extends AsyncTask<Void, Void, String> {
        public ExecuteDNSTestAsyncTask() {
            super();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (TextUtils.isEmpty(result)) {
                return;
            }

            super.onPostExecute(result);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case resetState:
                    // Each write needs the WRITE_SETTINGS grant, else putString throws
                    // SecurityException, and getActivity() is null once the fragment is detached.
                    Settings.System.putString(getActivity().getContentResolver(), Settings.System.WIFI_USE_STATIC_IP, "0");
                    Settings.System.putString(getActivity().getContentResolver(), Settings.System.WIFI_STATIC_DNS1, "192.168.0.2");
                    Settings.System.putString(getActivity().getContentResolver(), Settings.System.WIFI_STATIC_DNS2, "192.168.0.3");
                    Settings.System.putString(getActivity().getContentResolver(), Settings.System.WIFI_STATIC_GATEWAY, "192.168.0.1");
                    Settings.System.putString(getActivity().getContentResolver(), Settings.System.WIFI_STATIC_NETMASK, "255.255.255.0");
                    Settings.System.putString(getActivity().getContentResolver(), Settings.System.WIFI_STATIC_IP, "1");
                    break;
            }

            super.handleMessage(message);
        }
    };
}
