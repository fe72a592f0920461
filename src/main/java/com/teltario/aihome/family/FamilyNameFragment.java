/*
 * Lets the user name a family group and optionally attach a photo, then either creates the group
 * on the current device or hands the name on to a device-selection screen. Done runs submitName,
 * which checks the trimmed name's length and that no group already has it. In the
 * FamilyUtil.ROLE_4 mode it builds a group from FamilyUtil.dnsClients, pushes it through
 * setClientGroups, applySettings and commitSettings, and keeps the returned commit. The engine
 * callback, registered only between onResume and onPause, later sees the commit finish, saves the
 * photo, shows a result dialog and resets FamilyUtil. Static FamilyUtil fields (cachedName,
 * cachedIconUri, dnsClients, selectedIndex) carry state between this screen and its neighbours.
 */
package com.teltario.aihome.family;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.KeyPreImeEditText;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.io.FileNotFoundException;

import org.json.JSONObject;

public class FamilyNameFragment extends ToolbarFragment {

    private View rootView;
    private KeyPreImeEditText nameEdit;
    private PhotoPicker photoPicker;
    /**
     * The field initializer reads FamilyUtil.selectedIndex when the fragment is built;
     * onCreateView then replaces it with the argument value, falling back to the same default.
     */
    private int mode = FamilyUtil.selectedIndex;
    private int memberIndex;

    /**
     * Stays null unless the ROLE_4 path in submitName commits settings, so until then the engine
     * callback does nothing.
     */
    private ASCommit commit;

    AiHomeEngine.Callback updateCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timestamp) {
            // Moving state from 2 to 3 makes this block run once, even when the engine calls
            // updateUI again with the same commit.
            if (commit != null && commit.state == 2) {
                commit.state = 3;

                // Runs before FamilyUtil.resetState below, while the cached photo Uri and the
                // entered name are still available.
                if(FamilyUtil.cachedIconUri != null) {
                    savePhotoForGroup();
                }

                dismissProgressDialog();

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.family_add_dialog_title);

                // The dialog message shows the MAC of the first entry in FamilyUtil.dnsClients.
                ASClient dnsClient = FamilyUtil.dnsClients.get(0);
                String content;
                ASDevice thisAiHome = AiHomeEngine.getInstance().currentDevice;
                if(FamilyUtil.isSupportedDevice((thisAiHome))) {

                    // The placeholders are swapped in with plain String.replace rather than
                    // formatting; e.g. a MAC "m1" and the name "Kids" fill "%1$@" and "%2$@" in
                    // that order.
                    content = getString(R.string.family_ds)
                            .replace("%1$@", dnsClient.mac)
                            .replace("%2$@", nameEdit.getText().toString().trim());
                } else {

                    content = getString(R.string.family_mac)
                            .replace("%1$@", dnsClient.mac)
                            .replace("%2$@", nameEdit.getText().toString().trim());
                }
                builder.setMessage(content);

                // The label follows the same device check as the message, but either label opens
                // the new group's member screen.
                builder.setNegativeButton(
                        FamilyUtil.isSupportedDevice((thisAiHome)) ? R.string.family_add_is_speaker : R.string.family_add_is_automotive,
                        (dialog, id) -> {
                            openMemberDetail();
                        });

                builder.setPositiveButton(R.string.family_add_close, (dialog, id) -> {
                    navigateBack();
                });

                builder.show();

                // Called only after the dialog is built, because savePhotoForGroup above still
                // needs the cached values.
                FamilyUtil.resetState();
            }

            return true;
        }
    };

    private void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Uses the root view's window token, so it only works once onCreateView has run.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    private void setupNameInput() {
        nameEdit = rootView.findViewById(R.id.family_name_input);
        nameEdit.setBackKeyCallback(new KeyPreImeEditText.BackKeyPressedCallback() {
            @Override
            public void onBackKeyPressed() {
                navigateBack();
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Done is enabled only for a non-empty trimmed name; "   " leaves it disabled,
                // matching the disabled state set in onViewCreated.
                String newName = nameEdit.getText().toString().trim();
                toolbar.getMenu().findItem(R.id.action_done).setEnabled(newName.length() > 0);
            }
        });
    }

    private void setupPhotoButton() {
        ImageView b = rootView.findViewById(R.id.camera_icon);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPicker.showPickerDialog();
            }
        });
    }

    private void showMemberIcon(int memberIndex) {
        ImageView memberIcon = rootView.findViewById(R.id.memberIcon);

        memberIcon.setImageResource(FamilyUtil.getTypeIconRes(memberIndex));

        ImageView cover = rootView.findViewById(R.id.action_cover);
        // The cover is tinted only when the engine's pendingCount is exactly 2.
        if (AiHomeEngine.getInstance().pendingCount == 2)
            cover.setColorFilter(ContextCompat.getColor(getContext(), R.color.family_icon_colorfilter));
    }

    public static FamilyNameFragment newInstance() {
        return new FamilyNameFragment();
    }

    private void submitName() {

        String name = nameEdit.getText().toString().trim();
        // The limit applies after trimming and counts Java chars, so 33 characters are rejected
        // and 32 pass.
        if (name.length() > 32) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.family_add_more_details);
            builder.setMessage(R.string.mac_filter_name_too_long);
            builder.setPositiveButton(R.string.family_add_close, null);
            builder.show();
            return;
        }

        // A null result means no group on the current device has this exact name, so creating one
        // may go ahead.
        if (AiHomeEngine.getInstance().currentDevice.findClientGroup(name) == null) {
            if (mode == FamilyUtil.ROLE_4) {
                showProgressDialog();
                ASDevice ah = AiHomeEngine.getInstance().currentDevice;
                ASClientGroup group = new ASClientGroup();

                // This first name comes from the shared cache and is replaced below by the trimmed
                // text of the edit field.
                group.groupName = FamilyUtil.cachedName;
                group.groupId = FamilyUtil.codeFromType(FamilyUtil.TYPE_4);

                for (ASClient c : FamilyUtil.dnsClients) {
                    group.items.add(c);
                }

                // The group goes into the device's local list before the JSON is built, so
                // savePhotoForGroup can later find it by name.
                ah.clientGroups.add(group);

                try {
                    // The payload maps each client uuid to {"group": name, "age": groupId}; with
                    // two clients it has two keys, both holding the same name and code.
                    JSONObject list = new JSONObject();
                    String newName = nameEdit.getText().toString().trim();
                    group.groupName = newName;

                    for (ASClient client : group.items) {
                        JSONObject item = new JSONObject();
                        item.put("group", newName);
                        item.put("age", group.groupId);
                        list.put(client.uuid, item);
                    }

                    ah.setClientGroups(list);
                    ah.applySettings();
                    // The order is setClientGroups, then applySettings, then commitSettings; the
                    // returned commit is what updateUI watches to learn the outcome.
                    commit = ah.commitSettings(null);

                } catch (Exception e) {
                    // Any failure while building or sending the payload only closes the progress
                    // dialog and shows no message.
                    dismissProgressDialog();
                }
            } else {
                Fragment fragment = FamilyDeviceSelectedFragment.newInstance();
                Bundle bundleData = new Bundle();
                bundleData.putInt(FamilyAddFragment.groupTypeKey, memberIndex);
                bundleData.putInt(FamilyUtil.familyModeKey, FamilyUtil.selectedIndex);
                fragment.setArguments(bundleData);
                // The next screen receives the type and mode as arguments, but the name travels
                // only through this static cache.
                FamilyUtil.cachedName = name;

                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment, "FamilyDeviceSelectedFragment")
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        } else { // a group with this name already exists
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.family_add_more_details);
            builder.setMessage(R.string.family_name_dialog_exist_name_msg);
            builder.setPositiveButton(R.string.family_add_close, null);
            builder.show();
        }
    }

    private void openMemberDetail() {
        int index = FamilyUtil.indexOfGroup(nameEdit.getText().toString().trim());
        // When no group matches the trimmed name, the method returns and nothing opens.
        if(index == -1) return;

        Fragment fragment = FamilyMemberFragment.newInstance();

        Bundle bundleData = new Bundle();
        bundleData.putInt("member_index", index);
        fragment.setArguments(bundleData);

        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    private void savePhotoForGroup() {
        String name = nameEdit.getText().toString().trim();
        ASDevice ah = AiHomeEngine.getInstance().currentDevice;
        // Only the first group whose name matches is updated, because of the break.
        for (int i=0; i< ah.clientGroups.size(); i++) {
            ASClientGroup g = ah.clientGroups.get(i);
            if(g.groupName.equals(name)) {
                g.setIconPath(FamilyUtil.cachedIconUri.getPath());

                // The key combines device and group; e.g. macAddress "m1" and group "Kids" give
                // "m1_Kids_photo".
                String key = ah.macAddress + "_" + g.groupName + "_photo";
                SharedPreferences.Editor editor =
                        getContext().getSharedPreferences("FamilyMembers", 0).edit();
                editor.putString(key, FamilyUtil.cachedIconUri.toString());
                // commit writes synchronously, so the Uri is stored before the loop exits.
                editor.commit();
                break;
            }
        }
    }

    @Override
    public boolean navigateBack() {
        // While the name field has focus, back only hides the keyboard and clears focus, returns
        // false and stays on this screen.
        if(nameEdit.hasFocus()) {
            hideKeyboard();
            nameEdit.clearFocus();
            return false;
        }
        FragmentManager mgr = getActivity().getSupportFragmentManager();

        int n = mgr.getBackStackEntryCount();
        // stops at the first back stack entry without a name
        for (int i = 0; i < n && mgr.getBackStackEntryAt(i).getName() != null; i++) {
            if (mgr.getBackStackEntryAt(i).getName().equals(FamilyGroupListFragment.class.getName())) {
                // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the group-list entry is
                // popped as well and the user lands on the screen beneath it.
                mgr.popBackStack(FamilyGroupListFragment.class.getName(), 1);
                return true;
            }
        }
        return super.navigateBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 3 with a successful result reads the picker's output Uri into the icon
        // view.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            final Uri outputUri = photoPicker.getOutputUri();
            try {
                Bitmap bm = BitmapFactory.decodeStream(
                        getContext().getContentResolver().openInputStream(outputUri)
                );

                int v = photoPicker.getCropSize();
                // The crop size is used for both width and height, giving a square bitmap.
                Bitmap outputBitmap = ImageUtils.resizeBitmap(bm, v, v);
                if(outputBitmap != null) {
                    ImageView image = rootView.findViewById(R.id.memberIcon);

                    // The view is resized to account_photo_size and centred, so the photo fills a
                    // fixed square in the FrameLayout.
                    int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.account_photo_size);
                    FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(iconSize, iconSize);
                    layout.gravity = Gravity.CENTER;
                    image.setLayoutParams(layout);
                    image.setImageBitmap(outputBitmap);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The Uri is cached even if opening the stream failed; savePhotoForGroup later stores
            // it for the group.
            FamilyUtil.cachedIconUri = outputUri;
        }

        // Every result, including code 3, is also passed on to the picker.
        photoPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.family_name_fragment2, container, false);

        photoPicker = new PhotoPicker(getContext(), this);

        // getArguments is dereferenced directly, so this fragment must be created with a Bundle.
        mode = getArguments().getInt(FamilyUtil.familyModeKey, FamilyUtil.selectedIndex);
        memberIndex = getArguments().getInt(FamilyAddFragment.groupTypeKey);

        setupPhotoButton();
        showMemberIcon(memberIndex);

        setupNameInput();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(updateCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; when it is granted, the camera starts.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            photoPicker.startCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeCallback in onPause, so commit results are handled only while the
        // fragment is in the foreground.
        AiHomeEngine.getInstance().addCallback(updateCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This title is temporary; the last line of this method replaces it with the member type
        // name.
        toolbar.setTitle(FamilyUtil.getDeviceStatusText(getContext(), AiHomeEngine.getInstance().currentDevice));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.title_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        toolbar.inflateMenu(R.menu.family_done_menu);
        // Starts disabled; the text watcher enables it once a non-empty trimmed name is typed.
        toolbar.getMenu().findItem(R.id.action_done).setEnabled(false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_done) {
                    if (nameEdit.hasFocus())
                        nameEdit.clearFocus();
                    hideKeyboard();
                    // Focus is cleared and the keyboard hidden first, so navigateBack from the
                    // result dialog does not stop at the keyboard step.
                    submitName();
                }
                // Returning false reports the click as not consumed, even after submitName has
                // run.
                return false;
            }
        });
        toolbar.setTitle(FamilyUtil.getTypeName(requireContext(), memberIndex));
    }
}
