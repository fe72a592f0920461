/*
 * Shows a modal list of IPTV profile keys and reports the tapped key, or a cancel, to a caller-set
 * Callback. The keys come from one of three profile maps, chosen by the section number passed to
 * newInstance. The host context is captured in onAttach(Context) and cleared in onDetach. onCreate
 * copies the chosen map's keys into an array once, and that array backs the RecyclerView adapter
 * built in onCreateView. A row tap and the cancel button both dismiss the dialog first, then call
 * the callback if setCallback has supplied one.
 */
package com.valvibex.aiwizard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardEngine;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;
import com.valvibex.aiwizard.wifirouter.WiFiRouterUtils;

import java.util.LinkedHashMap;

public class IPTVProfileListDialog extends DialogFragment
{
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Callers use this tag to find and remove an existing copy before showing another.
     */
    public static final String FRAGMENT_TAG = "iptv_profile_list_fragment_tag";
    private FragmentActivity mActivity;
    /**
     * Keys of the chosen map in its iteration order; each row's adapter position indexes into this
     * array.
     */
    private String[] mKeyArray;
    /**
     * It is held only in this field and not in the arguments, so a recreated dialog starts without
     * one.
     */
    private Callback mCallback;
    private int mSectionNum;

    @Override
    @TargetApi(23)
    public void onAttach(Context context)
    {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Only passes through; mActivity is set solely by the Context overload above.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    /**
     * The section number goes into the arguments so it survives recreation and is read back in
     * onCreate.
     */
    public static IPTVProfileListDialog newInstance(int sectionNumber)
    {
        IPTVProfileListDialog fragment = new IPTVProfileListDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    protected void onAttachToContext(Context context)
    {
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // One made anew after a rotation has no callback, so its choice would reach nobody: it
        // closes, and its page offers the list again.
        if (savedInstanceState != null)
            dismiss();

        Bundle args = getArguments();

        // No default is given, so a missing entry reads as 0 and falls to the router branch.
        mSectionNum = args.getInt(ARG_SECTION_NUMBER);

        LinkedHashMap<String, ?> source;

        // Section 2 lists the AiHome engine's profiles, section 1 the AiWizard engine's,
        // any other section the target router's.
        if (mSectionNum == 2)
        {
            source = AiHomeEngine.getInstance().getWanTagProfileMap();
        }
        else if (mSectionNum == 1)
        {
            source = AiWizardEngine.getInstance().getVlanProfiles();
        }
        else
        {
            // Router profiles are read only when hosted by that activity; any other host gets an
            // empty map and so an empty list.
            if (mActivity instanceof WiFiRouterMainActivity)
            {
                source = WiFiRouterUtils.getInstance().getTargetRouterDevice().getIptvProfileMap();
            }
            else
            {
                Log.d("AiWizard", "mActivity not equal WiFiRouterMainActivity?!");
                source = new LinkedHashMap<>();
            }
        }

        // Keys keep the map's insertion order: a map holding "manual" then "IPTV-A" yields rows in
        // that same order.
        mKeyArray = source.keySet().toArray(new String[source.size()]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_aiwizard_iptv_profile, container, false);

        // Back presses and outside touches do not close it, so the dialog ends only through a row
        // tap or the cancel button, and both of those reach the callback.
        setCancelable(false);

        TextView titleText = view.findViewById(R.id.title_text);
        titleText.setText(R.string.aiwizard_iptv_title);

        RecyclerView profileList = view.findViewById(R.id.profile_list);
        // mActivity was set in onAttach, which runs before this.
        profileList.setLayoutManager(new LinearLayoutManager(mActivity));
        profileList.setAdapter(new IPTVProfileListAdapter(mKeyArray));

        Button cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();

                if (mCallback != null)
                    mCallback.onCancel();
            }
        });

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        mActivity = null;
    }

    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    class IPTVProfileListAdapter extends RecyclerView.Adapter<IPTVProfileListAdapter.ViewHolder>
    {
        private String[] mDataSet;

        /**
         * Each row view forwards its own clicks to the listener given by the adapter, along with
         * the row's current layout position.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            private TextView name;
            private ListItemHelper.OnClickListener listener;

            public ViewHolder(View iptvProfileLayout, ListItemHelper.OnClickListener listener)
            {
                super(iptvProfileLayout);

                name = (TextView) iptvProfileLayout.findViewById(R.id.name);

                this.listener = listener;

                iptvProfileLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v)
            {
                listener.onClick(v, getLayoutPosition());
            }
        }

        public IPTVProfileListAdapter(String[] array)
        {
            mDataSet = array;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup group, int type)
        {
            LayoutInflater inflater = LayoutInflater.from(group.getContext());
            View iptvProfileLayout = inflater.inflate(R.layout.ezd_listitem_iptv_profile, group, false);
            return new ViewHolder(iptvProfileLayout, new ListItemHelper.OnClickListener()
            {
                @Override
                public void onClick(View v, int pos)
                {
                    // The raw key is read before dismissing, and it is what the callback receives,
                    // even for the row shown under the localized "manual" label.
                    String name = mDataSet[pos];

                    dismiss();

                    if (mCallback != null)
                        mCallback.OnDone(name);
                }
            });
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            String name = mDataSet[position];

            // Only the label changes: a key equal to "manual" in any letter case is shown with a
            // localized string.
            if (name.equalsIgnoreCase("manual"))
                holder.name.setText(R.string.aiwizard_manual);
            else
                holder.name.setText(name);
        }

        @Override
        public int getItemCount()
        {
            return mDataSet.length;
        }
    }

    /**
     * OnDone gets a key of the listed map; onCancel is sent only from the cancel button.
     */
    public interface Callback
    {
        void OnDone(String key);
        void onCancel();
    }
}
