/*
 * Lets the user pick a WAN connection type, enter that type's parameters, write them into a JSON
 * settings object passed in by the launching activity, and hand the result to WiFiSetupActivity. A
 * ViewFlipper holds four pages: the type list (0), PPPoE (1), DNS servers (2, reached by choosing
 * DHCP) and static IP (3). Rows of the list switch pages. One shared text watcher re-checks the
 * confirm button of whichever page is showing after every edit. Each confirm handler writes its
 * keys into the settings and calls openWiFiSetup. A RESULT_OK from Wi-Fi setup is passed back to
 * this activity's caller.
 */
package com.teltario.aihome.bleqis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.util.ItemClickListener;
import com.teltario.engine.ASStringTool;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All listeners and the adapter are inner classes that read this activity's fields directly, so
 * page state lives only in the view widgets and the shared settings object.
 */
public class ManualSetupActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ViewFlipper viewFlipper;
    private RecyclerView recyclerView;
    private WanTypeAdapter wanTypeAdapter;

    /**
     * Filled once from the wan_type string array; its strings are compared against "PPPoE" and
     * "DHCP" to choose pages and labels.
     */
    private LinkedList<String> wanTypes;

    private LinearLayoutManager layoutManager;

    private EditText pppoeAccountInput;
    private EditText pppoePasswordInput;
    private CheckBox pppoePasswordToggle;

    private Button pppoeConfirmButton;

    private EditText ipAddressInput;
    private EditText subnetMaskInput;
    private EditText gatewayInput;
    private EditText staticDns1Input;
    private EditText staticDns2Input;

    private Button staticConfirmButton;

    private Button dnsConfirmButton;

    private ImageView ipClearIcon;
    private ImageView subnetClearIcon;
    private ImageView gatewayClearIcon;
    private ImageView staticDns1ClearIcon;
    private ImageView staticDns2ClearIcon;
    private ImageView dns1ClearIcon;
    private ImageView dns2ClearIcon;

    private EditText dns1Input;
    private EditText dns2Input;
    /**
     * Device address taken from the "Address" extra and passed on unchanged to the Wi-Fi setup
     * screen.
     */
    private String address;
    private Context context;
    /**
     * Working copy that confirm handlers add keys to; it stays null if extras are missing or the
     * "JSON_S" string fails to parse, and openWiFiSetup then aborts.
     */
    private JSONObject settings;
    /**
     * Raw JSON string kept so the DNS page can rebuild the settings from the caller's original
     * values.
     */
    private String initialSettings;
    /**
     * Builds the toolbar, page list and three form pages, then opens the page named by the
     * "Page_index" extra; the setup methods can attach the shared listeners because field
     * initializers run before onCreate.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ble_qis_manual_setup);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String JSON_Setting = null;

        // Without extras, address and settings remain null and the flipper stays on page 0.
        if(extras != null){
            address = extras.getString("Address");
            Log.d(".ManualSetup","GetExtra(Manual) Address : "+address);
            JSON_Setting = extras.getString("JSON_S");
            initialSettings = JSON_Setting;
            try {
                // A JSONException is only printed, leaving settings null.
                settings = new JSONObject(JSON_Setting);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        context = this;
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.manual_setup);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The menu is inflated before updateSkipMenuItem runs, so that method can find the skip
        // item.
        toolbar.inflateMenu(R.menu.qis_dns_settings);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Skip sends the settings as they currently stand, with no fields from the DNS
                // page added.
                if (item.getItemId() == R.id.action_skip) {
                    openWiFiSetup();
                }
                return false;
            }
        });

        viewFlipper = (ViewFlipper)findViewById(R.id.flipper);

        wanTypes = new LinkedList<String>();

        // List order follows the resource array, so changing the array reorders the rows; entries
        // other than "PPPoE" and "DHCP" all lead to the static IP page.
        String[] types = getResources().getStringArray(R.array.wan_type);
        for (String type : types) {
            wanTypes.offer(type);
        }

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        wanTypeAdapter = new WanTypeAdapter(wanTypes);
        recyclerView.setAdapter(wanTypeAdapter);

        setupPppoePage();

        setupDnsPage();

        setupStaticPage();

        updateSkipMenuItem();

        if(extras != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing index shows the type
            // list. The skip item's visibility was set before this jump, so it still reflects page
            // 0.
            int Page_index = extras.getInt("Page_index");
            viewFlipper.setDisplayedChild(Page_index);
        }

        // Prevents the screen from going to sleep mode
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * From a form page, back returns to the type list rather than leaving; only on the list does
     * it cancel and close the activity.
     */
    @Override
    public void onBackPressed() {
        if (viewFlipper.getDisplayedChild() == 0) {
            setResult(RESULT_CANCELED);
            finish();
        }
        else {
            viewFlipper.setDisplayedChild(0);
            // Refreshes the skip item, which must only be shown on the DNS page.
            updateSkipMenuItem();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used by openWiFiSetup; other results and non-OK codes leave
        // this activity open on its current page.
        if (requestCode == 1001) {
            // Returned from WiFiSetupActivity
            if (resultCode == RESULT_OK) {
                // Received resultCode = RESULT_OK from WiFiSetupActivity
                // Indicate to the parent activity
                setResult(RESULT_OK);

                finish();
            }
        }
    }

    /**
     * Wires the two DNS fields used after picking DHCP; each field comes from an included layout,
     * so its input and clear icon are looked up inside that area view.
     */
    private void setupDnsPage() {
        View area = findViewById(R.id.dns1_area);
        dns1Input = (EditText)area.findViewById(R.id.input_field);
        dns1Input.setHint(R.string.wan_dns_server1);
        dns1Input.addTextChangedListener(textWatcher);
        dns1Input.setOnFocusChangeListener(focusChangeListener);
        dns1ClearIcon = (ImageView)area.findViewById(R.id.clear_icon);
        dns1ClearIcon.setOnClickListener(clearClickListener);

        area = findViewById(R.id.dns2_area);
        dns2Input = (EditText)area.findViewById(R.id.input_field);
        dns2Input.setHint(R.string.wan_dns_server2);
        // The second field ends the form, so the keyboard shows a Done action instead of Next.
        dns2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        dns2Input.addTextChangedListener(textWatcher);
        dns2Input.setOnFocusChangeListener(focusChangeListener);
        dns2ClearIcon = (ImageView)area.findViewById(R.id.clear_icon);
        dns2ClearIcon.setOnClickListener(clearClickListener);

        dnsConfirmButton = (Button)findViewById(R.id.dns_confirm_btn);
        dnsConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Rebuilding from initialSettings discards keys that the PPPoE or static pages
                    // may have written earlier in this session.
                    if (settings != null)
                        settings = new JSONObject(initialSettings);
                    // Sets wanDNSEnable to "1" and the two trimmed DNS entries; an empty field is
                    // written as an empty string.
                    settings.put("wanDNSEnable","1");
                    settings.put("staticDNS1",dns1Input.getText().toString().trim());
                    settings.put("staticDNS2",dns2Input.getText().toString().trim());
                    openWiFiSetup();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // Starts disabled; updateConfirmButtons enables it once the fields pass its checks.
        dnsConfirmButton.setEnabled(false);
    }

    /**
     * Wires the PPPoE account and password fields and the show-password checkbox; both fields feed
     * the shared watcher.
     */
    private void setupPppoePage() {
        // PPPoE page
        pppoeAccountInput = (EditText)findViewById(R.id.pppoe_ac_input);
        pppoeAccountInput.addTextChangedListener(textWatcher);
        pppoePasswordInput = (EditText)findViewById(R.id.pppoe_pw_input);
        pppoePasswordInput.addTextChangedListener(textWatcher);
        pppoePasswordToggle = (CheckBox)findViewById(R.id.pppoe_pw_transformation);
        pppoePasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the password; checked shows it as plain text.
                if (!isChecked) {
                    pppoePasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    pppoePasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Moves the cursor to the end of the text after the transformation changes, so
                // typing continues after the last character.
                pppoePasswordInput.setSelection(pppoePasswordInput.getText().toString().length());
            }
        });

        pppoeConfirmButton = (Button)findViewById(R.id.pppoe_confirm_btn);
        pppoeConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Writes wanType "2" with the trimmed account name and password into the
                    // current settings, which keeps any keys already present.
                    settings.put("wanType","2");
                    settings.put("pppoeName",pppoeAccountInput.getText().toString().trim());
                    settings.put("pppoeKey",pppoePasswordInput.getText().toString().trim());
                    openWiFiSetup();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // Disabled until both PPPoE fields hold non-blank text.
        pppoeConfirmButton.setEnabled(false);
    }

    /**
     * Wires the five static IP fields, each with its own clear icon, using the same area-view
     * lookup as the DNS page.
     */
    private void setupStaticPage () {
        View area = findViewById(R.id.ip_address_area);
        ipAddressInput = (EditText)area.findViewById(R.id.input_field);
        ipAddressInput.addTextChangedListener(textWatcher);
        ipAddressInput.setOnFocusChangeListener(focusChangeListener);
        ipClearIcon = (ImageView)area.findViewById(R.id.clear_icon);
        ipClearIcon.setOnClickListener(clearClickListener);

        area = findViewById(R.id.subnet_mask_area);
        subnetMaskInput = (EditText)area.findViewById(R.id.input_field);
        subnetMaskInput.addTextChangedListener(textWatcher);
        subnetMaskInput.setOnFocusChangeListener(focusChangeListener);
        subnetClearIcon = (ImageView)area.findViewById(R.id.clear_icon);
        subnetClearIcon.setOnClickListener(clearClickListener);

        area = findViewById(R.id.gateway_area);
        gatewayInput = (EditText)area.findViewById(R.id.input_field);
        // Gateway also shows Done, though further DNS fields follow it on this page.
        gatewayInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        gatewayInput.addTextChangedListener(textWatcher);
        gatewayInput.setOnFocusChangeListener(focusChangeListener);
        gatewayClearIcon = (ImageView)area.findViewById(R.id.clear_icon);
        gatewayClearIcon.setOnClickListener(clearClickListener);

        area = findViewById(R.id.static_dns1_area);
        staticDns1Input = (EditText)area.findViewById(R.id.input_field);
        staticDns1Input.setHint(R.string.wan_dns_server1);
        staticDns1Input.addTextChangedListener(textWatcher);
        staticDns1Input.setOnFocusChangeListener(focusChangeListener);
        staticDns1ClearIcon = (ImageView)area.findViewById(R.id.clear_icon);
        staticDns1ClearIcon.setOnClickListener(clearClickListener);

        area = findViewById(R.id.static_dns2_area);
        staticDns2Input = (EditText)area.findViewById(R.id.input_field);
        staticDns2Input.setHint(R.string.wan_dns_server2);
        staticDns2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        staticDns2Input.addTextChangedListener(textWatcher);
        staticDns2Input.setOnFocusChangeListener(focusChangeListener);
        staticDns2ClearIcon = (ImageView)area.findViewById(R.id.clear_icon);
        staticDns2ClearIcon.setOnClickListener(clearClickListener);

        staticConfirmButton = (Button)findViewById(R.id.static_confirm_btn);
        staticConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Writes wanType "1", the address, mask and gateway, turns wanDNSEnable on,
                    // and stores both DNS entries even when one is empty.
                    settings.put("wanType","1");
                    settings.put("staticIP",ipAddressInput.getText().toString().trim());
                    settings.put("staticMask",subnetMaskInput.getText().toString().trim());
                    settings.put("staticGateway",gatewayInput.getText().toString().trim());
                    settings.put("wanDNSEnable","1");
                    settings.put("staticDNS1",staticDns1Input.getText().toString().trim());
                    settings.put("staticDNS2",staticDns2Input.getText().toString().trim());
                    openWiFiSetup();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        staticConfirmButton.setEnabled(false);
    }

    /**
     * Shows the skip item only while page 2 (DNS) is displayed; a null item is tolerated in case
     * the menu lacks it.
     */
    private void updateSkipMenuItem() {
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_skip);
        if (menuItem != null)
            menuItem.setVisible(viewFlipper.getDisplayedChild() == 2);       // DNS
    }

    /**
     * Forwards the address and the serialized settings to WiFiSetupActivity with request code
     * 1001, which onActivityResult checks.
     */
    private void openWiFiSetup () {
        // A null settings object means the incoming JSON was missing or unreadable; the user sees
        // a toast and this activity closes without setting a result.
        if(settings != null) {
            Intent intent = new Intent(context, WiFiSetupActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("Address",address);
            bundle.putString("JSON_S",settings.toString());
            intent.putExtras(bundle);
            startActivityForResult(intent, 1001);
        }else {
            Toast.makeText(getApplicationContext(),"Error!",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Re-checks only the confirm button of the page being shown; page 0 has none, so nothing
     * changes there. Inputs are trimmed before every test.
     */
    private void updateConfirmButtons() {
        switch (viewFlipper.getDisplayedChild()) {
            // Both account and password must be non-blank; the contents are not validated further.
            case 1 : // PPPoE
                boolean enabled = !pppoeAccountInput.getText().toString().trim().equals("");
                enabled = enabled && !pppoePasswordInput.getText().toString().trim().equals("");
                pppoeConfirmButton.setEnabled(enabled);
                break;
            // At least one server is required, and each non-empty field must pass
            // ASStringTool.isValidIpAddress.
            case 2: // DNS
                boolean dns1Empty = dns1Input.getText().toString().trim().equals("");
                boolean dns2Empty = dns2Input.getText().toString().trim().equals("");
                enabled = !(dns1Empty && dns2Empty);
                enabled = enabled && (dns1Empty || ASStringTool.isValidIpAddress(dns1Input.getText().toString().trim()));
                enabled = enabled && (dns2Empty || ASStringTool.isValidIpAddress(dns2Input.getText().toString().trim()));
                dnsConfirmButton.setEnabled(enabled);
                break;
            // Address, mask and gateway are all required and must each pass isValidIpAddress. At
            // least one DNS field must be filled, and any filled DNS field must also pass.
            case 3 : // Static IP
                enabled = !ipAddressInput.getText().toString().trim().equals("");
                enabled = enabled && !subnetMaskInput.getText().toString().trim().equals("");
                enabled = enabled && !gatewayInput.getText().toString().trim().equals("");
                // True only when at least one of the two DNS fields holds non-blank text.
                enabled = enabled && !(staticDns1Input.getText().toString().trim().equals("") && staticDns2Input.getText().toString().trim().equals(""));
                enabled = enabled && ASStringTool.isValidIpAddress(ipAddressInput.getText().toString().trim());
                enabled = enabled && ASStringTool.isValidIpAddress(subnetMaskInput.getText().toString().trim());
                enabled = enabled && ASStringTool.isValidIpAddress(gatewayInput.getText().toString().trim());
                enabled = enabled && (staticDns1Input.getText().toString().trim().equals("") || ASStringTool.isValidIpAddress(staticDns1Input.getText().toString().trim()));
                enabled = enabled && (staticDns2Input.getText().toString().trim().equals("") || ASStringTool.isValidIpAddress(staticDns2Input.getText().toString().trim()));
                staticConfirmButton.setEnabled(enabled);
                break;
        }
    }

    /**
     * Adapter over the WAN type strings; it keeps the caller's list reference rather than copying
     * it.
     */
    public class WanTypeAdapter
            extends RecyclerView.Adapter<WanTypeAdapter.WanTypeViewHolder> {

        private LinkedList<String> items;

        public WanTypeAdapter(LinkedList<String> items) {
            this.items = items;
        }

        @Override
        public WanTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_wan_type, parent, false);
            // Each row's click handler maps its string to a page: "PPPoE" to 1, "DHCP" to 2,
            // anything else to 3.
            WanTypeViewHolder vh = new WanTypeViewHolder(v, new ItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    String type = items.get(position);
                    if (type.equals("PPPoE"))
                        viewFlipper.setDisplayedChild(1);
                    else if (type.equals("DHCP"))
                        viewFlipper.setDisplayedChild(2);
                    else
                        viewFlipper.setDisplayedChild(3);
                    // update menu
                    updateSkipMenuItem();
                }
            });
            return vh;
        }

        @Override
        public void onBindViewHolder(WanTypeViewHolder holder, int position) {
            // The displayed label comes from string resources chosen by the same comparisons, not
            // from the raw array text.
            String item = items.get(position);
            if (item.equals("PPPoE"))
                holder.titleView.setText(R.string.wan_type_pppoe);
            else if (item.equals("DHCP"))
                holder.titleView.setText(R.string.wan_type_dhcp);
            else
                holder.titleView.setText(R.string.wan_type_static_ip);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Forwards row taps to the ItemClickListener given by onCreateViewHolder, adding the row's
         * layout position.
         */
        public class WanTypeViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            private TextView titleView;
            public ItemClickListener clickListener;

            public WanTypeViewHolder(View view, ItemClickListener clickListener) {
                super(view);
                this.titleView = (TextView)view.findViewById(R.id.type_title);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition is the position as currently laid out, which indexes items in
                // the click handler.
                clickListener.onClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * One listener serves all seven clear icons by comparing the clicked view against each field.
     * Clearing text also fires the text watcher, so the page's confirm button is re-evaluated.
     */
    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == ipClearIcon)
                ipAddressInput.setText("");
            else if (view == subnetClearIcon)
                subnetMaskInput.setText("");
            else if (view == gatewayClearIcon)
                gatewayInput.setText("");
            else if (view == staticDns1ClearIcon)
                staticDns1Input.setText("");
            else if (view == staticDns2ClearIcon)
                staticDns2Input.setText("");
            else if (view == dns1ClearIcon)
                dns1Input.setText("");
            else if (view == dns2ClearIcon)
                dns2Input.setText("");
        }
    };

    /**
     * Shows a field's clear icon only while that field has focus, and removes it from layout
     * otherwise.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view == ipAddressInput)
                ipClearIcon.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            else if (view == subnetMaskInput)
                subnetClearIcon.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            else if (view == gatewayInput)
                gatewayClearIcon.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            else if (view == staticDns1Input)
                staticDns1ClearIcon.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            else if (view == staticDns2Input)
                staticDns2ClearIcon.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            else if (view == dns1Input)
                dns1ClearIcon.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            else if (view == dns2Input)
                dns2ClearIcon.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Shared by every input on all three form pages; only afterTextChanged acts.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // ignore
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // ignore
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit in any field, so the currently shown page's confirm button
            // always matches its contents.
            updateConfirmButtons();
        }
    };
}
