package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.KeyPreImeEditText;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import org.json.JSONObject;

/**
 * Screen for changing the router login name and password. Save stays disabled until something
 * differs from the stored login, and the result is handled when the engine polls engineCallback.
 */
public class RouterLoginConfModifyFragment extends ToolbarFragment implements KeyPreImeEditText.BackKeyPressedCallback {
    private View       rootView;
    private ASDevice   device;
    private String     settingMode;

    private KeyPreImeEditText username;
    private KeyPreImeEditText currentPassword;
    private KeyPreImeEditText newPassword;
    private KeyPreImeEditText confirmPassword;

    private ImageView usernameClearButton;
    private ImageView newPasswordToggle;
    private ImageView confirmPasswordToggle;

    private PwdStrengthView strengthView;

    private ASCommit accountCommit;
    private ASCommit passwordCommit;
    private ASCommit loadCommit;

    /**
     * Shared by the username and confirm fields, so each change refreshes both icons whichever
     * field was edited.
     */
    TextWatcher credentialWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Update username clear button
            String text = username.getText().toString();
            usernameClearButton.setVisibility(!text.isEmpty() ? View.VISIBLE : View.GONE);

            // Update confirm password toggle
            text = confirmPassword.getText().toString();
            confirmPasswordToggle.setVisibility(!text.isEmpty() ? View.VISIBLE : View.GONE);

            updateSaveButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    TextWatcher newPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Update new password toggle
            String text = newPassword.getText().toString();
            newPasswordToggle.setVisibility(!text.isEmpty() ? View.VISIBLE : View.GONE);

            // Update strength view
            boolean strictRule = PwdChecker.requiresStrictRules(device.pwdSource, PwdChecker.isExtraFlagSet(device));
            // Once shown, the strength view is never hidden again by this watcher, even if the
            // text is cleared.
            if (!strictRule) {
                strengthView.setVisibility(View.VISIBLE);
                strengthView.setPwd(text);
            }

            updateSaveButton();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Polled repeatedly by the engine while registered. Moving a commit from state 2 to 3 marks it
     * consumed, so each result is handled only once.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long sinceLastUpdate) {
            if (accountCommit != null && accountCommit.state == 2) {
                accountCommit.state = 3;

                // On success the progress dialog stays up; it is dismissed only when
                // passwordCommit finishes.
                if (accountCommit.result == 1) {
                    // Update local router list.
                    AiHomeEngine.getInstance().saveRouterList();
                } else {
                    dismissProgressDialog();
                    if (device.pcConnected) {
                        showErrorDialog();
                    } else {
                        Toast.makeText(getContext(), 2132019819, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            if (passwordCommit != null && passwordCommit.state == 2) {
                passwordCommit.state = 3;
                // submitChanges clears focus from every field, so this navigateBack is not used up
                // by the focus-clearing branch.
                dismissProgressDialog();
                navigateBack();
            }
            // Ends the progress dialog opened in onCreateView for the initial load.
            if (loadCommit != null && loadCommit.state == 2) {
                loadCommit.state = 3;
                dismissProgressDialog();
            }
            return true;
        }
    };

    /**
     * Always toggles the current password field, whatever view was clicked. A null transformation
     * means the text is shown in plain.
     */
    private void togglePasswordVisibility(ImageView withIcon, View clickedView) {
        if (currentPassword.getTransformationMethod() == null) {
            currentPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            withIcon.setImageResource(2131232994);
        } else {
            currentPassword.setTransformationMethod(null);
            withIcon.setImageResource(2131232996);
        }
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(2132019653);
        builder.setMessage(2132020096);
        builder.setPositiveButton(2132017620, null);
        builder.show();
    }

    private void updateSaveButton() {
        // The toolbar is set in onViewCreated, so text changes before then are ignored here.
        if (toolbar == null)
            return;

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_save);
        String curPwd = currentPassword.getText().toString();
        String user = username.getText().toString();
        String newPwd = newPassword.getText().toString();
        String confirmPwd = confirmPassword.getText().toString();

        // Save is disabled only when no current password is typed and the username and both
        // new-password fields still match the device. Typing any current password enables it.
        if (curPwd.length() == 0 &&
            device.username.equals(user) &&
            device.matchesPassword(newPwd) &&
            device.matchesPassword(confirmPwd))
            menuItem.setEnabled(false);
        else
            menuItem.setEnabled(true);
    }

    private void submitChanges ()
    {
        // Clearing focus first makes a later navigateBack leave the screen instead of only hiding
        // the keyboard.
        currentPassword.clearFocus();
        username.clearFocus();
        newPassword.clearFocus();
        confirmPassword.clearFocus();

        TextView curPwdErrorMsg = rootView.findViewById(R.id.txt_login_conf_modify_current_pwd_err_msg);
        TextView userErrorMsg = rootView.findViewById(R.id.txt_login_conf_modify_user_err_msg);
        TextView pwdErrorMsg = rootView.findViewById(R.id.txt_login_conf_modify_pwd_err_msg);
        TextView confPwdErrorMsg = rootView.findViewById(R.id.txt_login_conf_modify_confirm_pwd_err_msg);
        // Errors from a previous attempt are cleared before the new checks.
        curPwdErrorMsg.setText("");
        userErrorMsg.setText("");
        pwdErrorMsg.setText("");
        confPwdErrorMsg.setText("");
        curPwdErrorMsg.setVisibility(View.GONE);
        userErrorMsg.setVisibility(View.GONE);
        pwdErrorMsg.setVisibility(View.GONE);
        confPwdErrorMsg.setVisibility(View.GONE);

        String curPwd = currentPassword.getText().toString();
        String user = username.getText().toString();
        String newPwd = newPassword.getText().toString();
        String confirmPwd = confirmPassword.getText().toString();
        // Unlike updateSaveButton, text in the current password field alone does not count as a
        // change. This returns with no message shown.
        if (device.username.equals(user) &&
                device.matchesPassword(newPwd) &&
                device.matchesPassword(confirmPwd)) {
            Log.d("AiHome", "RouterLoginConfigModifyFragment, neither username or password changed.");
            return;
        }

        // Every check runs even after one fails, so all field errors show at once. A length
        // message replaces a listed-name message in the username error.
        boolean canCommit = true;
        // With avatarUrl set, the current password is not checked here; it is sent to the device
        // in the command instead.
        if (!device.avatarUrl && !isCurrentPasswordValid()) {
            curPwdErrorMsg.setVisibility(View.VISIBLE);
            curPwdErrorMsg.setText(2132020096);
            canCommit = false;
        }

        if (isListedName(user)) {
            userErrorMsg.setVisibility(View.VISIBLE);
            userErrorMsg.setText(2132018969);
            canCommit = false;
        }

        PwdChecker pwdChecker = new PwdChecker(getContext());
        String message = pwdChecker.validateLength(user);
        if (!message.isEmpty()) {
            userErrorMsg.setVisibility(View.VISIBLE);
            userErrorMsg.setText(message);
            canCommit = false;
        }

        message = pwdChecker.validatePassword(newPwd, user);
        if (!message.isEmpty()) {
            pwdErrorMsg.setVisibility(View.VISIBLE);
            pwdErrorMsg.setText(message);
            canCommit = false;
        }

        message = pwdChecker.checkConfirmation(newPwd, confirmPwd);
        if (!message.isEmpty()) {
            confPwdErrorMsg.setVisibility(View.VISIBLE);
            confPwdErrorMsg.setText(message);
            canCommit = false;
        }

        if (!canCommit)
            return;

        showProgressDialog();

        try {
            JSONObject cmd = new JSONObject();
            cmd.put("username", user);
            cmd.put("password", newPwd);

            if (device.avatarUrl) {
                cmd.put("current_password", curPwd);
                accountCommit = device.setLoginWithCurrent(cmd);
            } else {
                accountCommit = device.setLoginConfig(cmd);
            }

            // 1000 * 3 ms is a 3 second wait.
            device.setWaitTimeout(1000 * 3);
            device.setListener(null);
            device.setWaitTimeout(1000 * 3);
            // passwordCommit completing is what dismisses the dialog and leaves the screen in
            // engineCallback.
            passwordCommit = device.fetchCommit();

            device.setBusy(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isListedName(String name) {
        if (device.nameList == null)
            return false;

        // Index 0 of nameList is never compared.
        for (int i = 1; i < device.nameList.length(); ++i) {
            try {
                String n = device.nameList.getString(i);
                if (n.equals(name))
                    return true;
            } catch (Exception ignored) {}
        }

        return false;
    }

    private boolean isCurrentPasswordValid() {
        String given = currentPassword.getText().toString();
        String expected = device.getStoredPassword();
        // An empty stored password accepts any input, including an empty one.
        if (expected.length() == 0)
            return true;

        // A 32-character stored value starting with "router1#" on an identified router is accepted
        // without comparing.
        if (device.routerIdentified && expected.length() == 32 &&
            expected.startsWith("router1#"))
            return true;

        // In mode "0" only the first maxLen characters of each side are compared. With maxLen 32,
        // two 40-character strings that share their first 32 characters match.
        if (settingMode.equals("0")) {
            given = truncatePassword(given);
            expected = truncatePassword(expected);
        }

        return given.equals(expected);
    }

    private String truncatePassword(String s) {
        int maxLen = PwdChecker.computeCustomMaxLength(device);
        // Strings no longer than maxLen are returned whole. With maxLen 32, a 10-character string
        // stays 10 and a 40-character one becomes 32.
        if (s.length() <= maxLen)
            maxLen = s.length();
        return s.substring(0, maxLen);
    }

    private void hideKeyboard() {
        Context context = getContext();
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    @Override
    public boolean navigateBack() {
        // currentPassword is not in this check, so focus there does not stop navigation.
        if (username.hasFocus() || newPassword.hasFocus() || confirmPassword.hasFocus()) {
            hideKeyboard();
            username.clearFocus();
            newPassword.clearFocus();
            confirmPassword.clearFocus();
            return true;
        }

        return super.navigateBack();
    }

    @Override
    public void onBackKeyPressed() {
        navigateBack();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // With no arguments the screen leaves at once and creates no view.
        if (args == null) {
            navigateBack();
            return null;
        }

        settingMode = args.getString("p_Setting");
        device = AiHomeEngine.getInstance().currentDevice;
        rootView = inflater.inflate(2131558776, container, false);

        TextView titleView;
        View targetView;

        targetView = rootView.findViewById(2131362616);
        titleView = targetView.findViewById(R.id.title);
        titleView.setText(2132020094);
        targetView.findViewById(R.id.wifi_setting_lockcode_layout).setVisibility(View.VISIBLE);

        targetView = rootView.findViewById(2131364988);
        titleView = targetView.findViewById(R.id.title);
        titleView.setText(2132017684);
        targetView.findViewById(R.id.wifi_setting_lockcode_layout).setVisibility(View.VISIBLE);

        targetView = rootView.findViewById(2131363999);
        titleView = targetView.findViewById(R.id.title);
        titleView.setText(2132017687);
        targetView.findViewById(R.id.wifi_setting_lockcode_layout).setVisibility(View.VISIBLE);

        targetView = rootView.findViewById(2131362549);
        titleView = targetView.findViewById(R.id.title);
        titleView.setText(2132017683);
        targetView.findViewById(R.id.wifi_setting_lockcode_layout).setVisibility(View.VISIBLE);

        // Current password
        targetView = rootView.findViewById(R.id.I_login_conf_modify_current_pwd);
        currentPassword = targetView.findViewById(R.id.wifi_setting_lockcode);

        // Username
        targetView = rootView.findViewById(R.id.I_login_conf_modify_username);
        username = targetView.findViewById(R.id.wifi_setting_lockcode);

        // New password
        targetView = rootView.findViewById(R.id.I_login_conf_modify_new_pwd);
        newPassword = targetView.findViewById(R.id.wifi_setting_lockcode);

        // Confirm password
        targetView = rootView.findViewById(R.id.I_login_conf_modify_confirm_pwd);
        confirmPassword = targetView.findViewById(R.id.wifi_setting_lockcode);

        // Current password visibility
        targetView = rootView.findViewById(R.id.I_login_conf_modify_current_pwd);
        final ImageView currentPasswordToggle = targetView.findViewById(R.id.mod_preference_menu);
        currentPasswordToggle.setImageResource(2131232994);
        currentPasswordToggle.setOnClickListener(view -> {
            togglePasswordVisibility(currentPasswordToggle, view);
        });

        // Username clear button
        targetView = rootView.findViewById(R.id.I_login_conf_modify_username);
        usernameClearButton = targetView.findViewById(R.id.mod_preference_menu);
        usernameClearButton.setOnClickListener(view -> {
            username.setText("");
        });

        // The placeholders "%1$@" and "%2$@" are replaced as literal text. The username hint uses
        // the general limits, while the password hints use limits that depend on pwdSource and the
        // extra flag.
        String hint = getString(2132018230).
            replace("%1$@", Integer.toString(PwdChecker.minPasswordLength)).
            replace("%2$@", Integer.toString(PwdChecker.computeMaxLength(device)));
        // The text is set before the watchers are attached, so filling in the stored username does
        // not trigger them.
        username.setText(device.username);
        username.setHint(hint);

        String pwdSource = device.pwdSource;
        boolean extraFlag = PwdChecker.isExtraFlagSet(device);
        hint = getString(2132018230).
                replace("%1$@", Integer.toString(PwdChecker.minLengthFor(pwdSource, extraFlag))).
                replace("%2$@", Integer.toString(PwdChecker.computeCustomMaxLength(device)));
        currentPassword.setHint(hint);
        newPassword.setHint(hint);
        confirmPassword.setHint(2132020097);

        currentPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Posting moves focus after the Enter event has been handled. Returning false
                    // lets the default key handling still run.
                    confirmPassword.post(new Runnable() {
                        @Override
                        public void run() {
                            confirmPassword.requestFocus();
                        }
                    });
                }
                return false;
            }
        });

        // New password visibility
        targetView = rootView.findViewById(R.id.I_login_conf_modify_new_pwd);
        newPasswordToggle = targetView.findViewById(R.id.mod_preference_menu);
        newPasswordToggle.setImageResource(2131232994);
        newPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newPassword.getTransformationMethod() == null) {
                    newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPasswordToggle.setImageResource(2131232994);
                } else {
                    newPassword.setTransformationMethod(null);
                    newPasswordToggle.setImageResource(2131232996);
                }
            }
        });

        // Confirm password toggle
        targetView = rootView.findViewById(R.id.I_login_conf_modify_confirm_pwd);
        confirmPasswordToggle = targetView.findViewById(R.id.mod_preference_menu);
        confirmPasswordToggle.setImageResource(2131232994);
        confirmPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmPassword.getTransformationMethod() == null) {
                    confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPasswordToggle.setImageResource(2131232994);
                } else {
                    confirmPassword.setTransformationMethod(null);
                    confirmPasswordToggle.setImageResource(2131232996);
                }
            }
        });

        // Strength
        strengthView = rootView.findViewById(R.id.lockcode_strength);
        strengthView.setVisibility(View.GONE);

        // The icons stay hidden until the watchers see text in their fields.
        newPasswordToggle.setVisibility(View.GONE);
        confirmPasswordToggle.setVisibility(View.GONE);

        username.addTextChangedListener(credentialWatcher);
        newPassword.addTextChangedListener(newPasswordWatcher);
        confirmPassword.addTextChangedListener(credentialWatcher);
        username.setBackKeyCallback(this);
        newPassword.setBackKeyCallback(this);
        confirmPassword.setBackKeyCallback(this);

        // The progress dialog shown here is dismissed in engineCallback once loadCommit completes.
        loadCommit = device.createLoadCommit();
        showProgressDialog();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Commits that finish while paused keep state 2 and are handled after onResume registers
        // the callback again.
        AiHomeEngine.getInstance().removeCallback(engineCallback);

    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar_fragment_main);
        toolbar.setTitle(getString(2132019217));
        toolbar.inflateMenu(2131689494);
        MenuItem saveMenu = toolbar.getMenu().findItem(R.id.menu_save);
        // Save starts disabled and is enabled by updateSaveButton once the fields differ from the
        // device.
        saveMenu.setEnabled(false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_save)
                    submitChanges();
                // Returning false leaves the click unconsumed after submitChanges runs.
                return false;
            }
        });
    }
}
