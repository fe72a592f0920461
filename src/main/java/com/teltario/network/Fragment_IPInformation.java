package com.teltario.network;

import android.app.Activity;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Shows the external IP address fetched from a web service, plus location, Wi-Fi and DHCP details
 * of this device.
 */
public class Fragment_IPInformation extends Fragment {
    private final int msgLoadIp = 1;

    private View rootView = null;

    private TextView ipView;
    private TextView infoView;

    private AppGlobalWifiManager wifiManager = AppGlobalWifiManager.getInstance();

    public Fragment_IPInformation() {
        // Required empty public constructor
    }

    /**
     * Reads the whole stream as UTF-8 text and closes the stream even if reading fails. A null
     * stream gives "".
     */
    private String readStream(InputStream stream) throws IOException {
        String data = "";

        StringWriter writer;
        if (stream != null) {
            writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                stream.close();
            }
            data = writer.toString();
        }

        return data;
    }

    public static Fragment_IPInformation newInstance() {
        Fragment_IPInformation fragment = new Fragment_IPInformation();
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

        // A fresh query is sent on every onCreateView, including when the cached view is reused.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_ip_information, container, false);

            ipView = rootView.findViewById(R.id.external_ip_text);
            infoView = rootView.findViewById((R.id.ip_info_text));
        }

        handler.sendEmptyMessage(msgLoadIp);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Any exception or any non-200 response yields "". onPostExecute then returns early, leaving
     * "Loading..." on screen.
     */
    private class ExecuteQueryExternalIPAsyncTask extends AsyncTask<Void, Void, String> {
        public ExecuteQueryExternalIPAsyncTask() {
            super();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                URL url = null;

                url = new URL("https://ifcfg.me/all");

                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                // Both timeouts are 20 seconds (the values are in milliseconds).
                urlConnection.setReadTimeout(20000);
                urlConnection.setConnectTimeout(20000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                int responseCode = urlConnection.getResponseCode();

                String result = "";
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    result = readStream(urlConnection.getInputStream());
                }

                return result;
            } catch (Exception e) {
                // Something went wrong. Ex.: UnknownHostException
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (TextUtils.isEmpty(result)) {
                return;
            }

            String[] resultArray = result.split("\n");

            String externalIpAddress = "";
            String hostLocation = "";
            String ispString = "";
            double latitude = 0;
            double longitude = 0;
            String countryString = "";
            String regionName = "";
            String postalCode = "";

            int i;
            for (i = 0; i < resultArray.length; i++) {
                String tItem = resultArray[i];
                if (tItem.startsWith("IP")) {
                    int tIndex = tItem.lastIndexOf("IP");
                    externalIpAddress = tItem.substring(tIndex + 3, tItem.length()).trim();
                } else if (tItem.startsWith("Host")) {
                    int tIndex = tItem.lastIndexOf("Host");
                    hostLocation = tItem.substring(tIndex + 5, tItem.length()).trim();
                } else if (tItem.startsWith("ISP")) {
                    int tIndex = tItem.lastIndexOf("ISP");
                    ispString = tItem.substring(tIndex + 4, tItem.length()).trim();
                } else if (tItem.startsWith("Country")) {
                    int tIndex = tItem.lastIndexOf("Country");
                    tItem.substring(tIndex + 8, tItem.length());
                }
            }
            ipView.setText(externalIpAddress);

            // Query local information
            GPSInfo tGPS = new GPSInfo(getActivity());
            if (tGPS.canGetLocation()) {
                regionName = tGPS.getRegion();
                countryString = tGPS.getCity();
                postalCode = tGPS.getPostalCode();
                latitude = tGPS.getLatitude();
                longitude = tGPS.getLongitude();
            }

            WifiManager tWifiManager = wifiManager.getWifiManager();
            WifiInfo wifiInfo = tWifiManager.getConnectionInfo();
            DhcpInfo dhcpInfo = tWifiManager.getDhcpInfo();

            // With 100 levels, calculateSignalLevel returns 0..99, which is printed as a
            // percentage.
            int tSignalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi() , 100);
            String tSsid = wifiInfo.getSSID();
            String tBssid = wifiInfo.getBSSID();
            int tFrequency = wifiManager.getConnectedFrequency();

            // formatIpAddress takes the int address form that WifiInfo and DhcpInfo provide.
            String internalIpAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
            String macAddress = wifiInfo.getMacAddress();
            String gatewayString = Formatter.formatIpAddress(dhcpInfo.gateway);
            String maskString = Formatter.formatIpAddress(dhcpInfo.netmask);
            String dns1String = Formatter.formatIpAddress( dhcpInfo.dns1);
            String dns2String = Formatter.formatIpAddress(dhcpInfo.dns2);
            String serverString = Formatter.formatIpAddress(dhcpInfo.serverAddress);

            String totalReport = "Signal strength: " + String.valueOf(tSignalLevel) + "%\n";
            totalReport += "Region: " + regionName + "\n";
            totalReport += "City: " + countryString + "\n";
            totalReport += "PostalCode: " + postalCode + "\n";
            totalReport += "latitude: " + String.valueOf(latitude) + "\n";
            totalReport += "longitude: " + String.valueOf(longitude) + "\n";
            // getSSID() wraps UTF-8 names in double quotes; these are stripped for display.
            totalReport += "SSID: " + tSsid.replace("\"", "") + "\n";
            totalReport += "Host location: " + hostLocation + "\n";
            totalReport += "ISP: " + ispString + "\n";
            totalReport += "Internal IPAddress: " + internalIpAddress + "\n";
            totalReport += "MAC Address: " + macAddress + "\n";

            totalReport += "Mask: " + maskString + "\n";
            totalReport += "Gateway: " + gatewayString + "\n";
            totalReport += "DNS Server 1: " + dns1String + "\n";
            totalReport += "DNS Server 2: " + dns2String + "\n";
            totalReport += "BSSID: " + tBssid + "\n";
            totalReport += "Frequency: " + String.valueOf(tFrequency) + " MHz\n";
            totalReport += "Duration: " + String.valueOf(dhcpInfo.leaseDuration) + "\n";
            totalReport += "Server IPAddress: " + serverString + "\n";

            infoView.setText(totalReport);

            super.onPostExecute(result);
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case msgLoadIp: {
                    ipView.setText("Loading...");

                    // A new task is created on each message, because an AsyncTask instance can
                    // execute only once.
                    new ExecuteQueryExternalIPAsyncTask().execute();
                }
            }

            super.handleMessage(message);
        }
    };
}
