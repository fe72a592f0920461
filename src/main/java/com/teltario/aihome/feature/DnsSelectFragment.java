/*
 * Lets the user pick or type a DNS server address for one WAN's primary or secondary slot and
 * sends it back to the fragment tagged "FeatureDNSFragment". onCreateView reads dns, dns_type and
 * wan_index from the arguments, puts the address in the text field, then builds a fixed preset
 * list and marks the preset that matches the field. Tapping a preset copies its address into the
 * field and makes it the only selected row; the toolbar save action checks the field, writes the
 * results into the previous fragment's arguments and pops the back stack. A back press first only
 * takes focus from the field.
 */
package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.aihome.settings.AdGuardFragment;
import com.teltario.aihome.util.KeyPreImeEditText;
import com.teltario.engine.ASStringTool;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;

public class DnsSelectFragment extends ToolbarFragment {
    /**
     * Raw list of Dns rows, shared by the adapter and the view holders through the outer instance.
     */
    private ArrayList dnsList = new ArrayList();
    private KeyPreImeEditText inputField;
    private DnsAdapter adapter;
    private String dnsValue;
    /**
     * Compared with FeatureDNSFragment.primaryDnsType and secondaryDnsType to choose the title,
     * and returned unchanged on save.
     */
    private int dnsType;
    private int wanIndex;

    /**
     * Back pressed while the keyboard is up reaches the edit text first, which forwards it here so
     * it goes through navigateBack.
     */
    KeyPreImeEditText.BackKeyPressedCallback backKeyCallback = new KeyPreImeEditText.BackKeyPressedCallback() {
        public void onBackKeyPressed() {
            navigateBack();
        }
    };

     public static DnsSelectFragment newInstance() {
        return new DnsSelectFragment();
    }

    @Override
    public boolean navigateBack() {
        // The first back only clears focus and hides the keyboard and consumes the event; a second
        // back leaves the screen.
        if (inputField.hasFocus()) {
            inputField.clearFocus();
            hideKeyboard();
            return true;
        }

        return super.navigateBack();
    }

    private void hideKeyboard() {
        // Uses the root view's window token, so it must run while the view is attached.
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_dns_select, container, false);

        TextView title = view.findViewById(2131362833);
        inputField = view.findViewById(R.id.dnsEntry);
        inputField.setBackKeyCallback(backKeyCallback);

        RecyclerView list = view.findViewById(R.id.dnsList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));

        // With no arguments, dnsValue stays null, dnsType and wanIndex stay 0, the title is not
        // set and the field starts empty.
        if(getArguments() != null) {
            dnsValue = getArguments().getString("dns");
            dnsType = getArguments().getInt("dns_type");
            wanIndex = getArguments().getInt("wan_index");

            if (dnsType == FeatureDNSFragment.primaryDnsType) {
                title.setText(R.string.general_primary_dns);
            }
            else if (dnsType == FeatureDNSFragment.secondaryDnsType) {
                title.setText(R.string.general_secondary_dns);
            }

            // Must happen before populateDnsList, which reads the field to decide which preset is
            // marked.
            inputField.setText(dnsValue);
        }

        adapter = new DnsAdapter();
        populateDnsList();

        list.setAdapter(adapter);


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up the toolbar
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.selecting_title));
        toolbar.inflateMenu(R.menu.dns_select_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_save) {
                    saveAndReturn();
                }

                return false;
            }
        });
    }

    private void populateDnsList() {
        // The order added here is the order shown in the list.
        dnsList.add(new Dns("AdGuard", AdGuardFragment.adGuardDns1));
        dnsList.add(new Dns("AdGuard", AdGuardFragment.adGuardDns2));
        dnsList.add(new Dns("AdGuard", AdGuardFragment.adGuardDns3));
        dnsList.add(new Dns("AdGuard", AdGuardFragment.adGuardDns4));

        dnsList.add(new Dns("CleanBrowsing", "185.228.168.10"));
        dnsList.add(new Dns("CleanBrowsing", "185.228.169.11"));
        dnsList.add(new Dns("CleanBrowsing", "185.228.168.168"));
        dnsList.add(new Dns("CleanBrowsing", "185.228.169.168"));
        dnsList.add(new Dns("CleanBrowsing", "185.228.168.9"));
        dnsList.add(new Dns("CleanBrowsing", "185.228.169.9"));

        dnsList.add(new Dns("Google", "8.8.8.8"));
        dnsList.add(new Dns("Google", "8.8.4.4"));

        dnsList.add(new Dns("Quad9", "9.9.9.9"));
        dnsList.add(new Dns("Quad9", "149.112.112.112"));
        dnsList.add(new Dns("Quad9", "9.9.9.11"));
        dnsList.add(new Dns("Quad9", "149.112.112.11"));

        String dns = inputField.getText().toString();

        for(int i = 0; i < dnsList.size(); ++i) {
            Dns item = (Dns) dnsList.get(i);
            if (dns.equals(item.address)) {
                item.setSelected(true);
                return;
            }
        }
    }

    /**
     * One preset row; selected drives the checkbox in onBindViewHolder.
     */
    class Dns {
        public String name;
        public String address;
        public boolean selected;

        Dns(String name, String address) {
            this.name = name;
            this.address = address;
            selected = false;
        }

        void setSelected(boolean value) {
            selected = value;
        }
    }

    class DnsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameText;
        private TextView addressText;
        private SelectedItemCheckBox checkBox;

        public DnsViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.name);
            addressText = itemView.findViewById(R.id.dnsEntry);
            checkBox = itemView.findViewById(R.id.checkBox);

            itemView.setOnClickListener(this);
        }

        /**
         * Clears every row, then marks the tapped one, so at most one row is selected;
         * notifyDataSetChanged redraws all checkboxes.
         */
        public void onClick(View view) {
            ArrayList dnsList = DnsSelectFragment.this.dnsList;
            for(Object var : dnsList) {
                ((Dns)var).selected = false;
            }

            // Only taps update the selection; typing in the field leaves the checkboxes as they
            // are.
            inputField.setText(((Dns) DnsSelectFragment.this.dnsList.get(getBindingAdapterPosition())).address);
            ((Dns)DnsSelectFragment.this.dnsList.get(getBindingAdapterPosition())).selected = true;
            adapter.notifyDataSetChanged();
        }
    }

    class DnsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_dns_item, parent, false);

            return new DnsViewHolder(view);
        }

        @Override
        public int getItemCount() {
            if (dnsList != null) {
                return dnsList.size();
            }

            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Dns dns = (Dns) dnsList.get(position);

            DnsViewHolder dnsViewHolder = (DnsViewHolder) holder;
            dnsViewHolder.nameText.setText(dns.name);
            dnsViewHolder.addressText.setText(dns.address);
            dnsViewHolder.checkBox.setCheck(dns.selected);
        }
    }

    private void saveAndReturn() {
        // Empty text is accepted to clear the DNS entry; any other text must pass
        // ASStringTool.isIpAddress, or an error dialog is shown and the screen stays open.
        if(inputField.getText().toString().equals("") || ASStringTool.isIpAddress(inputField.getText().toString())) {
            if(inputField.hasFocus()) {
                hideKeyboard();
            }

            // The results replace the whole argument bundle of the fragment tagged
            // "FeatureDNSFragment"; if no fragment has that tag, the back stack still pops and
            // nothing is passed back.
            FragmentManager manager = getActivity().getSupportFragmentManager();
            Fragment previousFragment = manager.findFragmentByTag("FeatureDNSFragment");

            if(previousFragment != null) {
                Bundle results = new Bundle();
                results.putInt("wan_index", wanIndex);
                results.putInt("dns_type", dnsType);
                results.putString("dns", inputField.getText().toString());

                previousFragment.setArguments(results);
            }

            manager.popBackStack();
        }
        else {
            AlertDialog.Builder reminder = new AlertDialog.Builder(getContext());
            reminder.setTitle(R.string.error_title);
            reminder.setMessage(getString(R.string.ip_format_error_string));
            reminder.setPositiveButton(android.R.string.ok, null);
            reminder.show();
        }
    }
}
