/*
 * Shows the SSID and key of the current device's first radio-enabled wireless entry, as text and
 * as a QR code. The user can send them through the system share chooser or copy them to the
 * clipboard. onViewCreated reads the engine's wireless list into the ssid and password fields, and
 * both click listeners build the same four-line text from those fields. If no entry has its radio
 * enabled, both fields stay "Unknown" and that is what is shown and shared.
 */
package com.teltario.aihome.feature;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.QRCodeUtils;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;

public class ShareWifiToFamilyFragment extends ToolbarFragment {
    private int sectionNumber = 0;
    private TextView emptyView = null;

    /**
     * Values read in onViewCreated and used later by the QR code and both click listeners.
     */
    String ssid     = "";
    String password = "";

    public ShareWifiToFamilyFragment() {
        ;
    }

    /**
     * Puts sectionNumber in the arguments under "section_number".
     */
    public static ShareWifiToFamilyFragment newInstance(int sectionNumber) {
        ShareWifiToFamilyFragment fragment = new ShareWifiToFamilyFragment();

        // keep bundle data
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131559057, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(2132020599);

        // empty message
        emptyView = view.findViewById(R.id.empty_view);
        // The empty message is cleared and hidden, because this screen always has values to show.
        emptyView.setText("");
        emptyView.setVisibility(View.GONE);

        // get Wi-Fi ssid & password from router
        ssid        = "Unknown";
        password    = "Unknown";

        // The loop stops at the first entry with its radio enabled, so list order decides which
        // network is shared.
        for (int i = 0; i < (AiHomeEngine.getInstance().currentDevice.wirelessList.size()); i++) {
            ASRouterWireless wifiInfo = AiHomeEngine.getInstance().currentDevice.wirelessList.get(i);
            if (wifiInfo.radioEnabled) {
                ssid     = wifiInfo.ssid;
                password = wifiInfo.wpaPsk;
                break;
            }
        }

        // fill fragment data
        TextView ssidTag         = view.findViewById(R.id.ssid_tag);
        // These locals shadow the string fields, so this.ssid and this.password are needed below
        // to reach the strings.
        TextView ssid            = view.findViewById(R.id.ssid);
        TextView passwordTag     = view.findViewById(R.id.password_label);
        TextView password        = view.findViewById(R.id.password);

        ssidTag.setText(2132020597);
        ssid.setText(this.ssid);

        passwordTag.setText(2132020593);
        password.setText(this.password);

        // QR code
        ImageView qrCode = view.findViewById(R.id.qr_code);
        // When generation returns null, the image view keeps whatever the layout gives it.
        Bitmap bitmap = QRCodeUtils.generateWifiQRCode(this.ssid, this.password);
        if (bitmap != null) {
            qrCode.setImageBitmap(bitmap);
        }

        // share button
        View shareButton = view.findViewById(R.id.button_share);
        TextView shareTitle = shareButton.findViewById(R.id.title);
        TextView shareValue = shareButton.findViewById(R.id.value);
        shareTitle.setText(2132020601);
        // Both buttons use a row with title and value; the value is blanked so only the title
        // shows.
        shareValue.setText("");

        // copy button
        View copyButton = view.findViewById(R.id.button_copy_to_clipboard);
        TextView copyTitle = copyButton.findViewById(R.id.title);
        TextView copyValue = copyButton.findViewById(R.id.value);
        copyTitle.setText(2132020586);
        copyValue.setText("");

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Wi-Fi");
                // Text has four lines; for example ssid "Home" and password "abc" give "Wi-Fi
                // SSID\nHome\nWi-Fi Password\nabc".
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Wi-Fi SSID" + "\n" + ShareWifiToFamilyFragment.this.ssid + "\n" + "Wi-Fi Password" + "\n" + ShareWifiToFamilyFragment.this.password);

                startActivity(Intent.createChooser(sendIntent, getString(2132020601)));
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the same four-line text as the share action, then shows a short toast to
                // confirm.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Share Wi-Fi", "Wi-Fi SSID" + "\n" + ShareWifiToFamilyFragment.this.ssid + "\n" + "Wi-Fi Password" + "\n" + ShareWifiToFamilyFragment.this.password);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getActivity(), 2132020585, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
