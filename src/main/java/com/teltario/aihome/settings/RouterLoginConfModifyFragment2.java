/*
 * Lets the user change the router login by checking four text fields as they are edited. The save
 * item on the toolbar is enabled only when all four validity bits in inputFlags are set and no
 * submit is running. One shared TextWatcher serves every field: it works out which field changed,
 * updates that field's bit and error, then calls prepareOptionsMenu. Save asks for confirmation,
 * locks the form and passes three field texts to ChangeAccountViewModel, and the observed setup
 * result unlocks the form and shows a dialog for each outcome. Two fields stay disabled until the
 * view model delivers the samba list and the pSetting value.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.commonui.PasswordCriteriaAdapter;
import com.teltario.aihome.databinding.FragmentChangeRouterAccount2Binding;
import com.teltario.aihome.util.PasswordCriteriaFactory;
import com.teltario.aihome.util.TextInputLayoutUtils;
import com.teltario.aihome.viewmodel.ChangeAccountViewModel;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;

public class RouterLoginConfModifyFragment2 extends MainActivityBaseFragment {
    /**
     * Bits of inputFlags, set by the code as follows: 1 by the new-password field's check, 2 by
     * the confirm field's own check, 4 by the match check between the username and confirm
     * layouts, 8 by the old-password field.
     */
    private static final int FLAG_INPUT_PASSWORD = 1;
    private static final int FLAG_CONFIRM_PASSWORD = 2;
    private static final int FLAG_INPUT_USERNAME = 4;
    private static final int FLAG_INPUT_RE_PASSWORD = 8;

    private FragmentChangeRouterAccount2Binding binding;
    private ChangeAccountViewModel viewModel;
    private String passwordPolicy;
    private PasswordCriteriaAdapter criteriaAdapter;
    private List criteriaList;

    private int pwdMaxLength;
    private int usernameMaxLength;
    private boolean pwdCriteriaEnabled;
    /**
     * Mask of the bits that must all be set before save is enabled; initSettings sets it to
     * 1|2|4|8 = 15.
     */
    private int totalInputChecks;
    /**
     * Current validity bits; a bit is cleared again whenever its field fails a recheck.
     */
    private int inputFlags = 0;
    private boolean pwdSecureFlag;
    /**
     * True from a confirmed save until the setup result arrives, which keeps save disabled in
     * between.
     */
    private boolean submitting = false;
    /**
     * When true, the old-password field accepts any non-empty text; initOldPasswordView decides it
     * once.
     */
    private boolean skipOldPwdCheck = false;

    /**
     * Stays null until the view model delivers the list; input that passes the new-password
     * checker is then tested against it.
     */
    private JSONArray sambaList = null;
    /**
     * Stays empty until loaded; the value "0", in any case, makes the old-password comparison
     * truncate both sides first.
     */
    private String pSetting = "";
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {  }

        @Override
        public void afterTextChanged(Editable s) {
            String inputString = s.toString();
            // Fields are told apart by comparing the hash of each field's Editable with the
            // changed one. They are checked in this order and the first match wins, with the
            // old-password field tried last.
            if (binding.newPasswordInput.getText().hashCode() == s.hashCode()) {
                // A new PwdChecker is built on each change from the limits and policy that
                // initSettings fixed.
                PwdChecker pwdChecker = new PwdChecker(requireActivity(), usernameMaxLength, pwdMaxLength, passwordPolicy, pwdSecureFlag);
                if (TextInputLayoutUtils.checkPasswordInput(pwdChecker, binding.newPasswordLayout)) {
                    // Input that passes the checker is still refused, with its own error text,
                    // when sambaContains finds it in the loaded samba list.
                    if (ChangeAccountViewModel.sambaContains(sambaList, inputString)) {
                        binding.newPasswordLayout.setError(getString(R.string.userpwd_rule_sambaname));
                        inputFlags &= ~FLAG_INPUT_PASSWORD;
                    } else {
                        inputFlags |= FLAG_INPUT_PASSWORD;
                    }
                } else {
                    inputFlags &= ~FLAG_INPUT_PASSWORD;
                }
            }
            else if (binding.confirmInput.getText().hashCode() == s.hashCode()) {
                PwdChecker pwdChecker = new PwdChecker(requireActivity(), usernameMaxLength, pwdMaxLength, passwordPolicy, pwdSecureFlag);
                if (TextInputLayoutUtils.checkNewPasswordInput(requireActivity(), pwdChecker, binding.confirmLayout, binding.newPasswordLayout, pwdCriteriaEnabled)) {
                    inputFlags |= FLAG_CONFIRM_PASSWORD;
                } else {
                    inputFlags &= ~FLAG_CONFIRM_PASSWORD;
                }
                boolean passwordsMatch;
                // With strict criteria off, the strength meter shows only for non-empty text. With
                // them on, every criterion is rerun against this text and the new-password field's
                // text, and the list is redrawn.
                if (!pwdCriteriaEnabled) {
                    if (inputString.isEmpty()) {
                        binding.passwordStrength.setVisibility(View.INVISIBLE);
                    } else {
                        binding.passwordStrength.setVisibility(View.VISIBLE);
                        binding.passwordStrength.setPwd(inputString);
                    }
                } else {
                    PasswordCriteriaFactory.checkAll(criteriaList, inputString, binding.newPasswordInput.getText().toString());
                    criteriaAdapter.notifyDataSetChanged();
                }
                // Bit 4 depends on both the username and confirm layouts, so it is recomputed here
                // and again in the username branch; editing either field keeps the bit current.
                passwordsMatch = TextInputLayoutUtils.checkPasswordsMatch(requireActivity(), binding.usernameLayout, binding.confirmLayout);
                if (passwordsMatch) {
                    inputFlags |= FLAG_INPUT_USERNAME;
                } else {
                    inputFlags &= ~FLAG_INPUT_USERNAME;
                }
            } else if (binding.usernameInput.getText().hashCode() == s.hashCode()) {
                boolean usernameMatch;
                usernameMatch = TextInputLayoutUtils.checkPasswordsMatch(requireActivity(), binding.usernameLayout, binding.confirmLayout);
                if (usernameMatch) {
                    inputFlags |= FLAG_INPUT_USERNAME;
                } else {
                    inputFlags &= ~FLAG_INPUT_USERNAME;
                }
            // Set inputFlag for old password input field
            } else if (binding.passwordInput.getText().hashCode() == s.hashCode()) {
                if (checkLayoutValid(binding.passwordLayout)) {
                    inputFlags |= FLAG_INPUT_RE_PASSWORD;
                } else {
                    inputFlags &= ~FLAG_INPUT_RE_PASSWORD;
                }
            }
            // Runs after every branch so the enabled state of save follows each keystroke.
            prepareOptionsMenu();
        }
    };

    /**
     * Empty text returns false with no error shown, so a cleared field loses its bit silently.
     * With skipOldPwdCheck set, any non-empty text passes. Otherwise the text must equal the
     * device's stored password, and when pSetting is "0" both sides are first passed through
     * ChangeAccountViewModel.truncate with pwdMaxLength.
     */
    private boolean checkLayoutValid(TextInputLayout textInputLayout) {
        EditText etInput = textInputLayout.getEditText();
        Objects.requireNonNull(etInput);
        String inputString = etInput.getText().toString();
        if (inputString.isEmpty()) {
            textInputLayout.setError(null);
            return false;
        }
        if (!skipOldPwdCheck) {
            String pwd = AiHomeEngine.getInstance().currentDevice.getPassword();
            if ("0".equalsIgnoreCase(pSetting)) {
                inputString = ChangeAccountViewModel.truncate(pwdMaxLength, inputString);
                pwd = ChangeAccountViewModel.truncate(pwdMaxLength, pwd);
            }

            if (!inputString.equals(pwd)) {
                textInputLayout.setError(getString(R.string.userpwd_rule_password_different_in_oldone));
                return false;
            }
        }

        textInputLayout.setError(null);
        return true;
    }

    /**
     * Scrolls down to the bottom of the new-password layout; it is posted from
     * onFieldFocusChanged.
     */
    private void scrollToPasswordField() {
        binding.scrollView.smoothScrollTo(0, binding.newPasswordLayout.getBottom());
    }

    /**
     * Needs an exact match: old password, new password and confirm valid but no match check gives
     * 8|1|2 = 11, not 15, so save stays disabled. Nothing happens when the menu has no save item.
     */
    private void prepareOptionsMenu() {
        Log.d("k8", "onPrepareOptionsMenu - mFlagInputField: " + inputFlags);
        Log.d("k8", "onPrepareOptionsMenu - mFlagTotalInputCheck: " + totalInputChecks);
        MenuItem saveItem = toolbar.getMenu().findItem(R.id.modify_account_save);
        if (saveItem != null) {
            saveItem.setEnabled(inputFlags == totalInputChecks && !submitting);
        }
    }

    /**
     * Hides the soft keyboard before asking for confirmation. Only OK goes on to onSaveConfirmed;
     * Cancel leaves the form as it is. Returns false for every item.
     */
    private boolean onSaveMenuItemClicked(@androidx.annotation.NonNull MenuItem item) {
        if (item.getItemId() == R.id.modify_account_save) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binding.passwordLayout.getWindowToken(), 0);
            AlertDialog.Builder conformDialogBuilder = new AlertDialog.Builder(activity);
            conformDialogBuilder.setTitle(R.string.info_title);
            conformDialogBuilder.setMessage(getString(R.string.modify_account_conf));
            conformDialogBuilder.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener) (dialog, which) -> onSaveConfirmed(dialog, which));
            conformDialogBuilder.setNegativeButton(R.string.cancel, null);
            conformDialogBuilder.show();
        }

        return false;
    }

    /**
     * Sets submitting and refreshes the menu first so save cannot be tapped again. All four
     * layouts stay disabled until the setup result observer enables them again. The new-password,
     * confirm and old-password texts go to startSetupAccount in that order.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        submitting = true;
        prepareOptionsMenu();

        binding.progressBar.setVisibility(View.VISIBLE);
        binding.passwordLayout.setEnabled(false);
        binding.newPasswordLayout.setEnabled(false);
        binding.confirmLayout.setEnabled(false);
        binding.usernameLayout.setEnabled(false);

        String newPassword = Objects.requireNonNull(binding.newPasswordInput.getText()).toString();
        String confirmPassword = Objects.requireNonNull(binding.confirmInput.getText()).toString();
        String oldPassword = Objects.requireNonNull(binding.passwordInput.getText()).toString();
        viewModel.startSetupAccount(newPassword, confirmPassword, oldPassword);
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // 5 is EditorInfo.IME_ACTION_NEXT, the action set on the confirm input. It moves focus to
        // the username layout and consumes the event; other actions get the default handling.
        if (actionId == 5) {
            binding.usernameLayout.requestFocus();
            return true;
        }

        return false;
    }

    /**
     * Registered only when strict criteria are on. Gaining focus posts the scroll 100 ms later
     * through the RecyclerView's message queue.
     */
    private void onFieldFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            binding.recyclerView.postDelayed(this::scrollToPasswordField, 100);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ViewModel is scoped to this fragment and is bound to the engine's current device
        // before any fetch starts.
        viewModel = new ViewModelProvider(this).get(ChangeAccountViewModel.class);
        ASDevice currentDevice = AiHomeEngine.getInstance().currentDevice;
        viewModel.referenceASDevice(currentDevice);
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentChangeRouterAccount2Binding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both fetches start before the views are set up. Their results enable the new-password
        // and confirm layouts, which the init methods disable.
        viewModel.fetchSambaList();
        viewModel.fetchPSetting();
        // initSettings must run first because the later init methods read the length limits and
        // pwdCriteriaEnabled it computes. initToolbar comes before initUsernameView so the menu
        // already exists when that method's setText fires the watcher.
        initSettings();
        initToolbar();
        initOldPasswordView();
        initUsernameView();
        initPWDView();
        initStrengthIndicator();
        initCriteriaList();
        initConfirmPasswordView();

        viewModel.getSambaListData().observe(getViewLifecycleOwner(), this::onSambaListLoaded);
        viewModel.getPSettingData().observe(getViewLifecycleOwner(), this::onPSettingLoaded);

        // A null result is ignored, and any other result ends submitting and enables the layouts
        // again. A failure that the device marks as a wrong old password flags that field, clears
        // bit 8 and shows an info dialog. Any other failure shows a dialog that cannot be
        // cancelled and leaves the screen. Success asks the user to log in again.
        viewModel.getSetupResult().observe(getViewLifecycleOwner(), result -> {
            if (result != null) {
                submitting = false;
                binding.progressBar.setVisibility(View.INVISIBLE);
                binding.passwordLayout.setEnabled(true);
                binding.newPasswordLayout.setEnabled(true);
                binding.confirmLayout.setEnabled(true);
                binding.usernameLayout.setEnabled(true);
                if (!result) {
                    if (AiHomeEngine.getInstance().currentDevice.oldPasswordIncorrect) {
                        binding.passwordLayout.requestFocus();
                        binding.passwordLayout.setError(getString(R.string.userpwd_rule_password_different_in_oldone));
                        inputFlags &= ~FLAG_INPUT_RE_PASSWORD;
                        AlertDialog.Builder oldPwdAuthFailBuilder = new AlertDialog.Builder(activity);
                        oldPwdAuthFailBuilder.setTitle(R.string.info_title);
                        oldPwdAuthFailBuilder.setMessage(R.string.userpwd_rule_password_different_in_oldone);
                        oldPwdAuthFailBuilder.setPositiveButton(R.string.ok, (DialogInterface.OnClickListener)null);
                        oldPwdAuthFailBuilder.show();
                    } else {
                        AlertDialog.Builder networkFailBuilder = new AlertDialog.Builder(requireActivity());
                        networkFailBuilder.setTitle(R.string.info_title);
                        networkFailBuilder.setMessage(R.string.login_reason_network_fail);
                        networkFailBuilder.setCancelable(false);
                        networkFailBuilder.setPositiveButton(2132018179, (dialog, which) -> onPopBackAfterSave(dialog, which));
                        networkFailBuilder.show();
                    }
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
                    alertDialog.setTitle(R.string.info_title);
                    alertDialog.setMessage(getString(R.string.login_pass_changed));
                    alertDialog.setPositiveButton(2132018179, (dialog, which) -> onReloginAccepted(dialog, which));
                    alertDialog.show();
                }
            }
        });
   }

    /**
     * A null list is ignored and the new-password layout stays disabled.
     */
    private void onSambaListLoaded(JSONArray list) {
        if (list != null) {
            Log.d("AiHome", "RouterLoginConfModifyFragment2: sambaList size: " + list.length());
            sambaList = list;
            binding.newPasswordLayout.setEnabled(true);
        }
    }
    /**
     * A null value is ignored and the confirm layout stays disabled.
     */
    private void onPSettingLoaded(String psetting) {
        if (psetting != null) {
            Log.d("AiHome", "RouterLoginConfModifyFragment2: pSetting: " + psetting);

            pSetting = psetting;
            binding.confirmLayout.setEnabled(true);
        }
    }

    /**
     * Pops every back stack entry (a null name with INCLUSIVE) and, when hosted by MainActivity,
     * returns home.
     */
    private void onPopBackAfterSave(DialogInterface dialog, int which) {
        requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).returnToHome();
        }
    }

    /**
     * Navigates like onPopBackAfterSave, but first flags the current device as needing a new
     * login.
     */
    private void onReloginAccepted(DialogInterface dialog, int which) {
        AiHomeEngine.getInstance().currentDevice.setReloginRequired(true);
        requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).returnToHome();
        }
    }

    /**
     * Reads the limits and the policy from the current device. pwdCriteriaEnabled chooses between
     * the criteria list and the strength meter for the confirm input.
     */
    private void initSettings() {
        usernameMaxLength = PwdChecker.computeMaxLength(AiHomeEngine.getInstance().currentDevice);
        pwdMaxLength = PwdChecker.computeCustomMaxLength(AiHomeEngine.getInstance().currentDevice);
        passwordPolicy = AiHomeEngine.getInstance().currentDevice.pwdPolicy;
        pwdSecureFlag = PwdChecker.isExtraFlagSet(AiHomeEngine.getInstance().currentDevice);
        pwdCriteriaEnabled = PwdChecker.requiresStrictRules(passwordPolicy, pwdSecureFlag);
        // 1. Old password field
        // 2. New password field
        // 3. Confirm password field
        // 4. Username field
        totalInputChecks = FLAG_INPUT_RE_PASSWORD | FLAG_INPUT_PASSWORD | FLAG_CONFIRM_PASSWORD | FLAG_INPUT_USERNAME;
    }

    /**
     * Sets up the confirm input: its counter is limited to pwdMaxLength and IME Next is handled by
     * onEditorAction. Focus scrolling is added only under strict criteria, and the layout stays
     * disabled until pSetting loads.
     */
    private void initPWDView() {
        binding.confirmLayout.setCounterMaxLength(pwdMaxLength);
        binding.confirmInput.addTextChangedListener(textWatcher);
        if (pwdCriteriaEnabled) {
            binding.confirmInput.setOnFocusChangeListener(this::onFieldFocusChanged);
        }
        binding.confirmInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        binding.confirmInput.setOnEditorActionListener(this::onEditorAction);
        binding.confirmLayout.setEnabled(false);
    }

    /**
     * Sets up the new-password input with usernameMaxLength as its counter limit. setText runs
     * after the watcher is attached, so filling in the device username checks bit 1 at once. The
     * layout stays disabled until the samba list loads.
     */
    private void initUsernameView() {
        binding.newPasswordLayout.setCounterMaxLength(usernameMaxLength);
        binding.newPasswordInput.addTextChangedListener(textWatcher);
        binding.newPasswordInput.setText(AiHomeEngine.getInstance().currentDevice.username);
        binding.newPasswordLayout.setEnabled(false);
    }

    /**
     * The username input gets only the pwdMaxLength counter and the shared watcher; it is not
     * disabled here.
     */
    private void initConfirmPasswordView() {
        binding.usernameLayout.setCounterMaxLength(pwdMaxLength);
        binding.usernameInput.addTextChangedListener(textWatcher);
    }

    /**
     * The meter starts hidden; the watcher shows it once the confirm input has text.
     */
    private void initStrengthIndicator() {
        binding.passwordStrength.setVisibility(View.INVISIBLE);
        int defaultColor = ContextCompat.getColor(requireContext(), R.color.pwd_strength_empty);
        binding.passwordStrength.setDefaultColor(defaultColor);
    }

    /**
     * criteriaList and criteriaAdapter are created only under strict criteria; otherwise they stay
     * null and the watcher uses the strength meter.
     */
    private void initCriteriaList() {
        if (pwdCriteriaEnabled) {
            criteriaList = PasswordCriteriaFactory.create(requireContext(), passwordPolicy);
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
            criteriaAdapter = new PasswordCriteriaAdapter(criteriaList);
            binding.recyclerView.setAdapter(criteriaAdapter);
        }
    }

    /**
     * The inflated menu holds the save item that prepareOptionsMenu toggles.
     */
    private void initToolbar() {
        // Inflate menu
        toolbar.inflateMenu(R.menu.account_detail_menu);

        // Set click listener
        toolbar.setOnMenuItemClickListener(this::onSaveMenuItemClicked);

        // Set custom title
        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        if (tvTitle != null) {
            tvTitle.setText(R.string.manage_router_login);
        } else {
            // Fallback when the layout has no custom title view
            toolbar.setTitle(R.string.manage_router_login);
        }
    }

    /**
     * The stored-password comparison is skipped when the device asks for it, when its stored
     * password is empty, or when it supports a default password and the stored one is 32
     * characters starting with "router1#". The field starts empty, so bit 8 stays clear until the
     * user types.
     */
    private void initOldPasswordView() {
        String aoPwd = AiHomeEngine.getInstance().currentDevice.getPassword();
        boolean skipOldPwdInput = AiHomeEngine.getInstance().currentDevice.skipOldPassword;
        boolean applyTolerateRule = aoPwd.isEmpty();
        boolean applyDefaultRule = AiHomeEngine.getInstance().currentDevice.supportsDefaultPwd && aoPwd.length() == 32 && aoPwd.startsWith("router1#");
        if (skipOldPwdInput || applyTolerateRule || applyDefaultRule) {
            skipOldPwdCheck = true;
        }
        binding.passwordInput.addTextChangedListener(textWatcher);
    }
}
