/*
 * Lets the user pick a mounted USB device on the current device, ejects it, and then checks
 * whether it is really unmounted. The view starts on a loading page and takes the device's pending
 * GetUSBInfo commit. engineCallback is registered while the dialog is resumed and polls that
 * commit and the eject commit. The first list fills a radio list of mounted devices. Ejecting
 * sends the chosen node and, on success, requests a fresh list. The target is then looked up in
 * that list to show an unmounted or still-mounted result. The integer state field links the two
 * listeners: updateUI sets it, and the action button branches on it. Failed or empty lists dismiss
 * the dialog with a toast.
 */
package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class RemoveUSBDialog extends ThemeBaseDialog {

    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private int sectionNumber;

    /**
     * -1 before the view is built, 0 while waiting for the first list, 1 while the list is shown
     * or the target is still mounted, and 2 once the target is unmounted.
     */
    private int state = -1;
    private String unmountedMessage = "";
    private String mountedMessage = "";
    private TextView messageText;
    private ViewFlipper flipper;
    private RadioGroup radioGroup;

    /**
     * Holds the USBInfo entries of the latest successful list; it is cleared and refilled each
     * time one arrives.
     */
    private LinkedList usbDevices;
    /**
     * Maps radio button ids (list index plus 100) to USB node strings. Entries are never removed,
     * so a rebuild overwrites an id with the newer node.
     */
    private LinkedHashMap nodeById;
    private String targetNode = "";

    private Button actionButton;
    private Button cancelButton;
    /**
     * Each commit is non-null only while its result is still pending. It is set to null once
     * handled, so each result is processed once.
     */
    private ASCommit usbInfoCommit;
    private ASCommit ejectCommit;

    public interface OnDoneCallback {
        void onDone();
    }
    private OnDoneCallback doneCallback;

    /**
     * Registered in onResume and removed in onPause. Each updateUI call first handles a finished
     * list commit, then a finished eject commit, and always returns true.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long tick){
            // A commit state of 2 or more counts as finished. Marking it 3 and clearing the field
            // afterwards stops a second handling.
            if (usbInfoCommit != null && usbInfoCommit.state >= 2) {
                usbInfoCommit.state = 3;

                if (usbInfoCommit.result == 1) {       // Succeed to get USB info
                    int usbNumber = 0;
                    // Null steps count as zero devices, which leads to the same dismiss-and-toast
                    // path as an empty list.
                    if(usbInfoCommit.steps!=null)
                        usbNumber = usbInfoCommit.steps.size();

                    if(usbNumber == 0) {    // No usb attach
                        dismiss();
                        Toast.makeText(getActivity(), 2132019819, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Clearing first keeps devices from an earlier list out of the lookup
                        // below.
                        usbDevices.clear();
                        for(int i = 0; i < usbNumber; i++)
                            usbDevices.offer((ASDevice.USBInfo)usbInfoCommit.steps.get(i));

                        Log.d("k99", "USB size : " + usbDevices.size());

                        // Check remove USB progress and the target USB
                        if (state == 0) {   // First USB list
                            // The first list moves the dialog to the list page. Later lists arrive
                            // with state 1 and take the target check below.
                            state = 1;
                            buildRadioButtons();

                            flipper.setDisplayedChild(0); // Set usb list page

                            actionButton.setEnabled(true);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setText(2132017620);

                            cancelButton.setVisibility(View.VISIBLE);
                            cancelButton.setEnabled(true);
                        } else {        // Check target USB status
                            boolean isTargetUnmounted = false;
                            ASDevice.USBInfo targetUsb = null;
                            for(Iterator it = usbDevices.iterator(); it.hasNext();) {
                                ASDevice.USBInfo usb = (ASDevice.USBInfo)it.next();
                                // Matches by node, not by name. If the target is missing from the
                                // new list, isTargetUnmounted stays false and the still-mounted
                                // message gets an empty name.
                                if(usb.node.equals(targetNode)) {
                                    Log.d("k99", "Check target USB node : " + usb.node);
                                    Log.d("k99", "Check target USB mounted : " + usb.mounted);
                                    isTargetUnmounted = !usb.mounted;
                                    targetUsb = usb;
                                    break;
                                }
                            }

                            // Advances from the loading page to the result page.
                            flipper.showNext();

                            if (isTargetUnmounted) {
                                state = 2;
                                // targetUsb is non-null here, because isTargetUnmounted only
                                // becomes true when a match is found.
                                messageText.setText(String.format(unmountedMessage, targetUsb.name));
                            } else {    // USB still mapped
                                state = 1;
                                messageText.setText(String.format(mountedMessage, (targetUsb != null)?targetUsb.name : ""));
                            }

                            cancelButton.setEnabled(true);
                            // After a successful unmount, only the action button remains; pressing
                            // it takes the state 2 branch and finishes the dialog.
                            cancelButton.setVisibility((isTargetUnmounted)? View.GONE : View.VISIBLE);
                            actionButton.setEnabled(true);
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setText((isTargetUnmounted)? 2132017620 : 2132020839);
                        }
                    }
                } else {    // Failed to get USB info
                    dismiss();
                    Toast.makeText(getActivity(), 2132019819, Toast.LENGTH_SHORT).show();
                }

                usbInfoCommit = null;
            }

            // Checks only state 2, whereas the list check accepts 2 or more. On success, the new
            // list commit is picked up on a later updateUI call, because the list check already
            // ran in this one.
            if (ejectCommit != null && ejectCommit.state == 2) {
                ejectCommit.state = 3;

                if (ejectCommit.result == 1) {
                    Log.d("AiHome", "Eject USB success!");
                    usbInfoCommit = device.getUsbList();
                } else {
                    Log.d("AiHome", "Eject USB failed!");
                    dismiss();
                    Toast.makeText(getActivity(), 2132019819, Toast.LENGTH_SHORT).show();
                }

                ejectCommit = null;
            }
            return true;
        }
    };

    /**
     * The section number goes into the fragment arguments, so Android restores it if the dialog is
     * recreated.
     */
    public static RemoveUSBDialog newInstance(int sectionNumber) {
        RemoveUSBDialog dialog = new RemoveUSBDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Requires arguments, so the dialog must be created through newInstance.
        sectionNumber = getArguments().getInt("section_number");
        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        usbDevices = new LinkedList();
        nodeById = new LinkedHashMap<Integer, String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState){
        View view = inflate.inflate(2131558712, container, false);

        // Title
        TextView title = view.findViewById(R.id.txt_title);
        title.setText(2132020995);

        flipper = view.findViewById(R.id.flipper_usb);
        flipper.setInAnimation(getActivity(), 2130772022);
        flipper.setOutAnimation(getActivity(), 2130772026);

        // Remove USB page
        radioGroup = view.findViewById(R.id.radio_group_usb);

        // Cancel Button
        cancelButton = view.findViewById(R.id.btn_negative);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        unmountedMessage = getString(2132020993);
        mountedMessage = getString(2132020992);

        // Action Button
        actionButton = view.findViewById(2131363935);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Child 0 is the list page, where the action ejects the checked device. On the
                // result page, the action depends on state.
                if(flipper.getDisplayedChild() == 0) {  // Execute unmount command
                    // If no id matches, for example -1 when nothing is checked, targetNode keeps
                    // its previous value. buildRadioButtons checks the first button, so a
                    // selection normally exists.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    Iterator iter = nodeById.entrySet().iterator();
                    while(iter.hasNext()){
                        Map.Entry pair = (Map.Entry) iter.next();
                        if(((Integer) pair.getKey()).equals(selectedId)) {
                            targetNode = (String)pair.getValue();
                            Log.d("k99", "Target node : " + targetNode);
                            break;
                        }
                    }

                    try {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("node", targetNode);
                        // Sends {"node": targetNode}. If building the JSON or ejectUsb throws, the
                        // exception is only logged and the list page stays with its buttons
                        // enabled.
                        ejectCommit = device.ejectUsb(jsonData);      // Execute unmount command

                        // List page to loading page; both buttons are hidden and disabled until
                        // updateUI shows the result.
                        flipper.showNext(); // Set loading page
                        actionButton.setEnabled(false);
                        actionButton.setVisibility(View.INVISIBLE);
                        cancelButton.setVisibility(View.INVISIBLE);
                        cancelButton.setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("AiHome", "Remove USB exception");
                    }
                }
                else {
                    // state 2 is set only when the refreshed list showed the target unmounted.
                    if(state == 2) {    // Unmounted
                        if(doneCallback != null) {
                            doneCallback.onDone();
                            doneCallback = null;
                        }

                        dismiss();
                    }
                    else if(state == 1) {   // Mounted
                        // Rebuilds from the latest list without a new request, so the
                        // still-mounted device can be picked again.
                        buildRadioButtons();

                        flipper.setDisplayedChild(0);

                        actionButton.setEnabled(true);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(2132017620);

                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.setEnabled(true);
                    }
                }
            }
        });

        // Result message
        messageText = view.findViewById(R.id.txt_message);

        // Check current USB status
        usbInfoCommit = (ASCommit) device.actionCommits.get(ASDevice.Action.GetUSBInfo);
        // Uses the commit already held in device.actionCommits instead of starting a request. If
        // none is held, usbInfoCommit is null and updateUI finds no list to process.
        state = 0;  // Waiting for the first USB list
        // Child 1 is the loading page; both buttons stay hidden until the first list is handled.
        flipper.setDisplayedChild(1);   // Set loading page

        actionButton.setEnabled(false);
        actionButton.setVisibility(View.INVISIBLE);

        cancelButton.setVisibility(View.INVISIBLE);
        cancelButton.setEnabled(false);

        return view;
    }

    @Override
    public void onPause(){
        super.onPause();

        // Unregistering here stops updateUI from touching the views while the dialog is paused;
        // any pending commit is handled after onResume registers the callback again.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume(){
        super.onResume();

        engine.addCallback(engineCallback);
    }

    private void buildRadioButtons() {
        // Removes buttons from a previous build before the current list is added.
        radioGroup.removeAllViews();

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, getResources().getDimensionPixelSize(2131165321), 0, 0);

        // Only mounted USB devices can be ejected
        for (int i = 0; i < usbDevices.size(); i++) {
            ASDevice.USBInfo usb = (ASDevice.USBInfo)usbDevices.get(i);
            if(usb.mounted) {
                RadioButton rb = new RadioButton(getActivity());
                rb.setText(usb.name);
                // The id uses the index in usbDevices, counting unmounted entries too. For the
                // list [A unmounted, B mounted], B gets id 101, mapped to B's node.
                rb.setId(i + 100);
                nodeById.put((i+100), usb.node);
                rb.setButtonDrawable(2131232399);
                radioGroup.addView(rb, params);
            }
        }

        // Checking the first button makes sure the action has a selection. If no device is
        // mounted, the dialog closes with a toast.
        if(radioGroup.getChildCount() != 0)
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        else {
            dismiss();
            Toast.makeText(getActivity(), "No USB device or something go wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called at most once, when the action button is pressed in state 2; it is cleared afterwards.
     */
    public void setDoneCallback(OnDoneCallback cb) {
        doneCallback = cb;
    }
}
