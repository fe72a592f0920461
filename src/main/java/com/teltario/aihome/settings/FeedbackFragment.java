package com.teltario.aihome.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.feedback.FeedbackUtils;
import com.teltario.aihome.feedback.FeedbackViewModel;
import com.teltario.aihome.util.KeyPreImeEditText;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.newble.BLEViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Feedback form screen. It validates the input, builds the request JSON, the feedback JSON and a
 * plain-text report, then sends them through FeedbackViewModel, or first through BLEViewModel when
 * FB_CALL_BLE_API is set.
 */
public class FeedbackFragment extends ToolbarFragment implements View.OnClickListener{

    public static class FeedbackSummary {
        public FeedbackItem problemType;
        public FeedbackItem problemDesc;
        public FeedbackItem occurrence;
        public FeedbackItem band;
        public FeedbackItem wifiOrWan;

        /**
         * Resets every selection to null. Each report builder treats null as "nothing chosen" and
         * either leaves the field out or writes a default label.
         */
        public void clear2() {
            problemType = null;
            problemDesc = null;
            occurrence = null;
            band = null;
            wifiOrWan = null;
        }

    }

    static class FeedbackItem {
        int resId;
        String label;

        FeedbackItem(int resId, String label) {
            this.resId = resId;
            this.label = label;
        }
    }

    /**
     * Static so the selections outlive this fragment's view while an option screen replaces it.
     * onCreate resets it, and onViewStateRestored reads it back into the labels.
     */
    static FeedbackSummary summary;

    private View rootView;
    private KeyPreImeEditText regionInput;
    private KeyPreImeEditText emailInput;
    private KeyPreImeEditText phoneInput;
    private KeyPreImeEditText serviceNumberInput;
    private KeyPreImeEditText commentInput;

    private ImageView problemDescArrow;
    private View problemDescRow;
    private TextView problemTypeLabel;
    private TextView problemDescLabel;

    private TextView charCounter;

    private FeedbackPhotoPickerView photoPicker;
    /**
     * Static for the same reason as summary. onCreate resets it to an empty list, and onCreateView
     * hands it to the picker so chosen photos reappear when the view is rebuilt.
     */
    private static List photoUris;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. Any result other than RESULT_OK, and a null data intent, are
     * ignored. photoUris is re-read from the picker afterwards so it matches what the picker
     * shows.
     */
    private final ActivityResultLauncher photoPickerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(), result -> {
                        if (result.getResultCode() == Activity.RESULT_OK)  {
                            Intent data = result.getData();

                            if (data != null) {
                                photoPicker.addPhotosFromIntent(data);
                                photoUris = photoPicker.getPhotoUriList();
                            }
                        }
                    });

    private String feedbackId = "";
    private boolean fromQis;
    private boolean fromSignIn;
    private boolean callBleApi = false;
    private boolean fromOnboarding = false;
    private KeyPreImeEditText modelInput;
    private String pendingText;
    private FeedbackViewModel viewModel;
    private BLEViewModel bleViewModel;

    public FeedbackFragment() {
    }

    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();

        return fragment;
    }

    /**
     * Lets the user choose several images at once through a system chooser. The result arrives in
     * photoPickerLauncher.
     */
    private void launchPhotoPicker() {
        Intent photoPickerIntent;

        photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

        photoPickerLauncher.launch(Intent.createChooser(photoPickerIntent, "Select pictures"));
    }

    /**
     * Given to every input field, so a back key pressed while the keyboard is up goes through
     * navigateBack.
     */
    KeyPreImeEditText.BackKeyPressedCallback backKeyCallback = this::navigateBack;

    @Override
    public boolean navigateBack() {
        View focusView = requireView().findFocus();

        if (focusView != null) {
            if (focusView == regionInput || focusView == emailInput || focusView == commentInput ||
                    focusView == serviceNumberInput || focusView == phoneInput || focusView == modelInput) {
                hideKeyboard();
                focusView.clearFocus();
                return false;
            }
        }

        if (emailInput.getText().length() > 0) {
            showExitConfirmDialog();
            return false;
        }

        return super.navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // summary and photoUris are reset before anything else runs, so a new feedback session
        // never carries over selections or photos from the previous one.
        super.onCreate(savedInstanceState);

        summary = new FeedbackSummary();
        summary.clear2();
        photoUris = new ArrayList();

        if (getArguments() != null) {
            fromQis = getArguments().getBoolean("FB_FROM_QIS", false);
            fromSignIn = getArguments().getBoolean("FB_FROM_SIGN_IN", false);
            callBleApi = getArguments().getBoolean("FB_CALL_BLE_API", false);
            fromOnboarding = getArguments().getBoolean("FB_FROM_ONBOARDING", false);
        }

        viewModel = new ViewModelProvider(this).get(FeedbackViewModel.class);
        // The current device is attached only when the screen was not opened from QIS or sign-in.
        // Those two flows build their report from the typed model name instead of a device.
        if (!fromQis && !fromSignIn)
            viewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);

        // The BLE view model is scoped to the activity, so it is shared with that activity's other
        // fragments. It exists only when callBleApi is true, and every use of it below is guarded
        // by that flag.
        if (callBleApi) {
            bleViewModel = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        regionInput = rootView.findViewById(R.id.feedback_region_input);
        emailInput = rootView.findViewById(R.id.feedback_email_input);
        phoneInput = rootView.findViewById(R.id.feedback_phone_number_input);
        serviceNumberInput = rootView.findViewById(R.id.feedback_service_number_input);
        commentInput = rootView.findViewById(R.id.feedback_comments_input);
        charCounter = rootView.findViewById(R.id.char_count_label);

        // load region and email to the input fields
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        emailInput.setText(sharedPreferences.getString("feedback_email", ""));
        String region = sharedPreferences.getString("feedback_region", "");
        // With no saved region, the field falls back to the display name of the country in the
        // current locale.
        if (region.length() == 0)
            region = getResources().getConfiguration().locale.getDisplayCountry();
        regionInput.setText(region);

        regionInput.setBackKeyCallback(backKeyCallback);
        emailInput.setBackKeyCallback(backKeyCallback);
        phoneInput.setBackKeyCallback(backKeyCallback);
        serviceNumberInput.setBackKeyCallback(backKeyCallback);
        commentInput.setBackKeyCallback(backKeyCallback);

        commentInput.addTextChangedListener(commentWatcher);


        View problemTypeRow = rootView.findViewById(R.id.feedback_more_option_row_a);
        problemTypeLabel = problemTypeRow.findViewById(R.id.feedback_more_option_row_a_label);
        problemDescRow = rootView.findViewById(R.id.feedback_more_option_row_b);
        problemDescLabel = problemDescRow.findViewById(R.id.feedback_more_option_row_b_label);
        problemDescArrow = problemDescRow.findViewById(R.id.feedback_more_option_row_b_icon);
        problemTypeRow.setOnClickListener(this);

        // Problem description stays disabled until a problem type exists. onViewStateRestored and
        // the type row's click both enable it again.
        setProblemDescEnabled(false, false);

        ImageView regionClear = rootView.findViewById(R.id.iconClearRegion);
        ImageView emailClear = rootView.findViewById(R.id.iconClearEmail);
        ImageView serviceNumberClear = rootView.findViewById(R.id.iconClearServiceNumber);
        ImageView photoClear = rootView.findViewById(R.id.iconClearPhone);
        photoPicker = rootView.findViewById(R.id.photo_picker_view);
        photoPicker.setPhotoUriList(photoUris);
        photoPicker.setCallback(() -> {
            launchPhotoPicker();
        });

        regionClear.setOnClickListener(this);
        emailClear.setOnClickListener(this);
        serviceNumberClear.setOnClickListener(this);
        photoClear.setOnClickListener(this);

        // Contact No
        if (Utils.isCN(AiHomeEngine.getInstance().currentDevice.region)
                && AiHomeEngine.getInstance().currentDevice.modelName.contains("RT-AX89X")) {
            View rowView = rootView.findViewById(R.id.feedback_phone_number_row);
            rowView.setVisibility(View.VISIBLE);
        }

        // One transaction id per view. It becomes fb_transid, the "Feedback Id" report line, and
        // the prefix of session_ID.
        feedbackId = FeedbackUtils.genTransId(AiHomeEngine.getInstance().currentDevice.labelMac);

        // Entry presets, checked in this order: QIS first, then onboarding, then sign-in. QIS and
        // sign-in also show the model row. That makes modelInput non-null in exactly the cases
        // where submitFeedback calls buildShortReport, which reads it without a null check.
        if (fromQis) {
            View rowView = rootView.findViewById(R.id.feedback_model_row);
            rowView.setVisibility(View.VISIBLE);
            modelInput = (KeyPreImeEditText) rowView.findViewById(R.id.feedback_model_input);
            modelInput.setBackKeyCallback(backKeyCallback);

            ImageView modelClear = rowView.findViewById(R.id.iconClearModel);
            modelClear.setOnClickListener(this);

            summary.problemType = new FeedbackItem(R.string.feedback_problem_type_configuration_issue, "Configuration Issue");
            summary.problemDesc = new FeedbackItem(R.string.feedback_problem_desc_quick_internet_setup, "Quick Internet Setup");
            summary.occurrence = new FeedbackItem(R.string.FB_just_now, "Just Now");
            summary.band = null;
            summary.wifiOrWan = null;

            pendingText = "";
        } else if (fromOnboarding) {
            summary.problemType = new FeedbackItem(R.string.feedback_problem_type_configuration_issue, "Configuration Issue");
            summary.problemDesc = new FeedbackItem(R.string.feedback_problem_desc_aimesh, "AiMesh");
            summary.occurrence = new FeedbackItem(R.string.FB_just_now, "Just Now");
            summary.band = null;
            summary.wifiOrWan = null;
        } else if (fromSignIn) {
            View rowView = rootView.findViewById(R.id.feedback_model_row);
            rowView.setVisibility(View.VISIBLE);
            modelInput = (KeyPreImeEditText) rowView.findViewById(R.id.feedback_model_input);
            modelInput.setBackKeyCallback(backKeyCallback);

            ImageView modelClear = rowView.findViewById(R.id.iconClearModel);
            modelClear.setOnClickListener(this);

            summary.problemType = new FeedbackItem(R.string.feedback_problem_type_configuration_issue, "Configuration Issue");
            summary.problemDesc = new FeedbackItem(R.string.feedback_problem_desc_cannot_login, "Cannot login/ forget username or password");
            summary.occurrence = new FeedbackItem(R.string.FB_just_now, "Just Now");
            summary.band = null;
            summary.wifiOrWan = null;

            pendingText = "";
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.inflateMenu(R.menu.fragment_toolbar_menu);
        toolbar.setTitle(R.string.title_feedback);

        Menu menu = toolbar.getMenu();
        MenuItem item = menu.findItem(R.id.menu_save_changes_tick);
        item.setTitle(getString(R.string.btn_send));

        toolbar.setOnMenuItemClickListener(menuItem -> {
            return onMenuItemSelected(menuItem);
        });

        // Observe to see if there is a callback from sending feedback mail.
        viewModel.getSendResult().observe(getViewLifecycleOwner(), result -> {
            dismissProgressDialog();

            Boolean value = result;
            if (value != null) {
                if (value) {
                    showSendSuccessDialog();
                } else {
                    Log.d("feedback", "FeedbackFragment: RT_sendFeedbackMailToFRS failed");
                    showSendFailedDialog();
                }
            }
        });

        // In BLE mode the mail is not sent from submitFeedback. It is sent here, once the BLE
        // feedback call reports true. A false or null result sends nothing.
        if (callBleApi) {

            bleViewModel.getCallFeedbackAPILiveData().observe(getViewLifecycleOwner(), result -> {
                Boolean value = result;
                Log.i("feedback", "FeedbackFragment: getCallFeedbackAPILiveData().observe : feedback = " + value);

                if (value != null && value) {
                    viewModel.sendFeedback();
                }
            });
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // This runs again each time the view is rebuilt, for example when an option screen is
        // popped off the back stack, so the labels always reflect summary.
        super.onViewStateRestored(savedInstanceState);

        if (summary.problemType != null) {
            // The "others" problem type has no real choice of description. The first item of its
            // list is always forced in as the description.
            if (summary.problemType.label.equals(FeedbackProblemDescData.othersType)) {
                FeedbackProblemDescData bodyData = new FeedbackProblemDescData();
                List<FeedbackItem> items = bodyData.buildItems(FeedbackProblemDescData.othersType);
                summary.problemDesc = items.get(0);
            }
        }

        // Service number row visibility depends on the description. It must be updated before the
        // labels, because validateInput reads that visibility.
        if (summary.problemDesc != null) {
            updateProblemDescUi(summary.problemDesc.label);
        }

        if (summary.problemType != null) {
            problemTypeLabel.setText(summary.problemType.resId);
            setProblemDescEnabled(true, true);
        } else {
            problemTypeLabel.setText(getString(R.string.more_option_default_text));
        }

        if (summary.problemDesc != null) {
            problemDescLabel.setText(summary.problemDesc.resId);
        } else {
            problemDescLabel.setText(getString(R.string.more_option_default_text));
        }
    }

    @Override
    public void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(R.string.label_feedback);
        // The "%@" placeholder in the template is replaced with 2.
        String detail = getString(R.string.progress_detail_template).replace("%@", String.valueOf(2));
        String message = getString(R.string.progress_message) + "\n" + detail;
        ((ProgressDialog) progressDialog).setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Order matters. Nothing is saved or shown unless validation passes, and every payload is set
     * on the view model before any send starts. On the BLE path the actual mail send is started
     * later by the BLE result observer.
     */
    private void submitFeedback() {
        if (!validateInput())
            return;

        saveFeedbackPrefs();
        hideKeyboard();
        showProgressDialog();

        viewModel.setFeedbackJson(buildFeedbackJson());
        // QIS and sign-in have no current device to describe, so they get the short report built
        // from the typed model name.
        viewModel.setIssueTracking((fromQis || fromSignIn) ? buildShortReport() : buildFullReport());
        if (!photoUris.isEmpty()) {
            // A copy is passed so that picking more photos later does not change what is being
            // sent. With no photos, setPhotoUris is not called at all.
            viewModel.setPhotoUris(new ArrayList<>(photoUris));
        }
        viewModel.setSendPayload(buildRequestJson());

        if (callBleApi) {
            bleViewModel.sendFeedback(buildFeedbackJson());
        } else {
            viewModel.sendFeedback();
        }
    }

    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save_changes_tick) {
            submitFeedback();
        }

        // Always returns false, including after a send.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_more_option_row_a:
            case R.id.feedback_more_option_row_b:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The option screen replaces this fragment inside fragment_container and is added
                // to the back stack. Popping it rebuilds this view, and onViewStateRestored then
                // restores the labels.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                if (v.getId() == R.id.feedback_more_option_row_a) {
                    Fragment problemTypeFragment = FeedbackProblemTypeFragment.newInstance();

                    // The current label is passed as KEY_SELECTED_VALUE so the option screen can
                    // preselect it. With nothing chosen yet, no arguments are set.
                    if (summary.problemType != null) {
                        Bundle newArgs = new Bundle();
                        String selectedValueKey = FeedbackMoreOptionFragment.selectedValueKey;
                        newArgs.putString(selectedValueKey, summary.problemType.label);
                        problemTypeFragment.setArguments(newArgs);
                    }

                    fragmentTransaction.replace(R.id.fragment_container,
                            problemTypeFragment, "FeedbackProblemTypeFragment");

                    // Choosing a type is the step that unlocks the description row.
                    setProblemDescEnabled(true, true);
                    fragmentTransaction.addToBackStack(FeedbackProblemTypeFragment.class.getName());
                } else if (v.getId() == R.id.feedback_more_option_row_b) {
                    Fragment problemDescFragment = FeedbackProblemDescFragment.newInstance();

                    if (summary.problemDesc != null) {
                        Bundle newArgs = new Bundle();
                        String selectedValueKey = FeedbackMoreOptionFragment.selectedValueKey;
                        newArgs.putString(selectedValueKey, summary.problemDesc.label);
                        problemDescFragment.setArguments(newArgs);
                    }

                    fragmentTransaction.replace(R.id.fragment_container,
                            problemDescFragment, "FeedbackProblemDescFragment");

                    fragmentTransaction.addToBackStack(FeedbackProblemDescFragment.class.getName());
                }

                fragmentTransaction.commitAllowingStateLoss();
                break;

            case R.id.iconClearRegion:
                regionInput.getText().clear();
                break;

            case R.id.iconClearEmail:
                emailInput.getText().clear();
                break;

            case R.id.iconClearServiceNumber:
                serviceNumberInput.getText().clear();
                break;

            case R.id.iconClearModel:
                modelInput.getText().clear();
                break;

            case R.id.iconClearPhone:
                phoneInput.getText().clear();
                break;
        }
    }

    private final TextWatcher commentWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Counts characters only and does not stop typing. For example, 150 characters shows
            // "150/2000". validateInput is what rejects anything over 2000.
            int current_count = s.toString().length();
            String countTxt = String.valueOf(current_count) + "/2000";
            charCounter.setText(countTxt);
        }
    };

    /**
     * Checks run in a fixed order. The first failure shows an OK dialog and returns false, so only
     * one problem is reported at a time.
     */
    private boolean validateInput() {
        String email = emailInput.getText().toString().trim();
        if (email.length() <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.label_feedback));
            builder.setMessage(getString(R.string.err_msg_enter_email));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_ok, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return false;
        }

        String checkEmail = email;
        if (checkEmail.toLowerCase().startsWith("debug:")) {
            checkEmail = checkEmail.substring(6);
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(checkEmail).matches()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.label_feedback));
            builder.setMessage(getString(R.string.err_msg_invalid_email_format));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_ok, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return false;
        }

        if (commentInput.getText().toString().length() > 2000) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.label_feedback));
            builder.setMessage("Comment length reach limitation 2000");
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.btn_ok, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            return false;
        }

        // The service number is required only while its row is visible, which updateProblemDescUi
        // controls.
        if (rootView.findViewById(R.id.feedback_service_number_row).getVisibility() == View.VISIBLE) {
            String serviceNumber = serviceNumberInput.getText().toString().trim();
            if (serviceNumber.length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.label_feedback));
                String message =
                        getString(R.string.err_msg_enter_text_template).replace("%@",
                                ((TextView) rootView.findViewById(R.id.feedback_service_number_label)).getText().toString());
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.btn_ok, null);

                AlertDialog dialog = builder.create();
                dialog.show();
                return false;
            } else {
                String problemDescLabel = summary.problemDesc != null ? summary.problemDesc.label : "";
                if (FeedbackProblemDescData.reportToCallCenter.equals(problemDescLabel)) {
                    // For call-center reports the whole value must be 8 to 32 letters, digits or
                    // hyphens. "AB12-3456" (9 characters) passes; "AB12" fails.
                    String pattern = "[a-zA-Z0-9-]{8,32}";
                    Pattern r = Pattern.compile(pattern);
                    Matcher m = r.matcher(serviceNumber);

                    if (!m.matches()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.label_feedback));
                        String message =
                                getString(R.string.err_msg_enter_feedback_valid_account_id_template).replace("%@",
                                        ((TextView) rootView.findViewById(R.id.feedback_service_number_label)).getText().toString());
                        builder.setMessage(message);
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.btn_ok, null);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        return false;
                    }
                }
            }
        }

        // Check phone
        if (rootView.findViewById(R.id.feedback_phone_number_row).getVisibility() == View.VISIBLE) {
            String pattern;
            // Hyphens are removed before matching. For example, "0912-345-678" becomes
            // "0912345678", 10 digits, which passes. An empty phone is allowed.
            String phone = phoneInput.getText().toString().trim().replace("-", "");
            boolean isValid = false;

            // 9 to 12 digits
            pattern = "^[0-9]{9,12}";

            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(phone);
            isValid = m.matches();
            if (phone.length() > 0 && !isValid) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.label_feedback));
                builder.setMessage(R.string.err_msg_enter_feedback_valid_phone_number);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.btn_ok, null);

                AlertDialog dialog = builder.create();
                dialog.show();
                return false;
            }
        }

        // modelInput exists only for QIS and sign-in, and there the model name is mandatory.
        if (null != this.modelInput) {
            String modelText = modelInput.getText().toString().trim();

            if (modelText.isEmpty()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString(R.string.label_feedback));
                String message =
                        getString(R.string.err_msg_enter_text_template).replace("%@", getString(R.string.FB_model_name));
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.btn_ok, null);

                AlertDialog dialog = builder.create();
                dialog.show();

                return false;
            }

        }

        return true;
    }

    private void saveFeedbackPrefs(){
        SharedPreferences settings = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The raw text is stored, including any "debug:" prefix, so the next visit pre-fills the
        // e-mail exactly as it was typed.
        editor.putString("feedback_email", emailInput.getText().toString());
        editor.putString("feedback_region", regionInput.getText().toString());
        editor.apply();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    private void setProblemDescEnabled(boolean enabled, boolean arrowVisible) {
        problemDescRow.setEnabled(enabled);
        problemDescArrow.setVisibility(arrowVisible ? View.VISIBLE : View.INVISIBLE);
        if (enabled) {
            problemDescRow.setOnClickListener(this);
        } else {
            problemDescRow.setOnClickListener(null);
        }
    }

    private void updateProblemDescUi(String problemDescLabel) {
        View serviceNumberRow = rootView.findViewById(R.id.feedback_service_number_row);

        // Only these four descriptions ask for a service number or account id. Any other
        // description hides the row, so its content is then neither validated nor reported.
        if (problemDescLabel.equals(FeedbackProblemDescData.reportToCallCenter) ||
                problemDescLabel.equals(FeedbackProblemDescData.postedOnAmazon) ||
                problemDescLabel.equals(FeedbackProblemDescData.postedOnAppStore) ||
                problemDescLabel.equals(FeedbackProblemDescData.postedOnGooglePlay)) {
            serviceNumberRow.setVisibility(View.VISIBLE);

            TextView serviceNumberLabel = serviceNumberRow.findViewById(R.id.feedback_service_number_label);

            // The call-center case uses the service-number label with no icon. The other three use
            // the account name/id label and show the icon.
            if (FeedbackProblemDescData.reportToCallCenter.equals(problemDescLabel)) {
                serviceNumberLabel.setText(R.string.feedback_asus_service_number);
                View img = serviceNumberRow.findViewById(R.id.iconServiceNumber);
                img.setVisibility(View.GONE);
            } else {
                serviceNumberLabel.setText(R.string.feedback_account_name_id);
                View img = serviceNumberRow.findViewById(R.id.iconServiceNumber);
                img.setVisibility(View.VISIBLE);
            }
        } else {
            serviceNumberRow.setVisibility(View.GONE);
        }
    }

    private void showSendSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.FB_feedback_title));
        builder.setMessage(getString(R.string.feedback_send_success));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> onSuccessDismissed(dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Leaves through the toolbar's back handling directly, skipping this class's navigateBack and
     * its exit confirmation.
     */
    private void onSuccessDismissed(DialogInterface dialogInterface, int i) {
        super.navigateBack();
    }

    private void showSendFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.FB_feedback_title));
        String message = getString(R.string.error_msg_send_feedback_failed);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showExitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.label_feedback));
        builder.setMessage(getString(R.string.feedback_exit_confirm));
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.setPositiveButton(R.string.btn_ok, (dialog, which) -> onExitConfirmed(dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Bypasses this class's navigateBack so the confirmation dialog is not shown a second time.
     */
    private void onExitConfirmed(DialogInterface dialogInterface, int which) {
        super.navigateBack();
    }

    /**
     * On any exception this returns an empty string rather than a partial object.
     */
    private String buildRequestJson() {
        JSONObject json_obj = new JSONObject();
        try {
            String feedback_email = emailInput.getText().toString().trim();
            boolean isDebug = false;
            if (feedback_email.toLowerCase().startsWith("debug:")) {
                feedback_email = feedback_email.substring(6);
                isDebug = true;
            }

            // Four random digits are appended to the transaction id, so each call produces a
            // different session_ID.
            json_obj.put("session_ID", feedbackId + FeedbackUtils.randomDigits(4));
            json_obj.put("user_email", feedback_email);

            String label_mac;
            String fw_ver;

            // Without a device, the label MAC becomes the MD5 hex of the e-mail, and the firmware
            // version is the fixed string also used as the app version in the short report.
            if (fromQis || fromSignIn) {
                label_mac = ASStringTool.md5Hex(feedback_email);
                fw_ver = "2.0.0.9.80";
            }
            else {
                label_mac = AiHomeEngine.getInstance().currentDevice.labelMac;
                fw_ver = AiHomeEngine.getInstance().currentDevice.firmwareVersion;
            }

            json_obj.put("label_mac", label_mac);
            json_obj.put("fw_ver", fw_ver);

            // the debug address is only filled in when the e-mail was prefixed with "debug:"
            json_obj.put("debug_email", isDebug ? feedback_email : "");
        } catch (Exception e) {
            Log.e("feedback", "sendFeedbackMailInThread exception : " , e);
            return "";
        }

        return json_obj.toString();
    }

    /**
     * The four attach flags are always "1". The optional occurrence, band and Wi-Fi/WAN keys are
     * left out entirely when not chosen.
     */
    private String buildFeedbackJson() {
        JSONObject json_obj = new JSONObject();
        try {
            String feedback_email = emailInput.getText().toString().trim();
            String fb_ptype = summary.problemType != null ? summary.problemType.label : "";
            String fb_pdesc = summary.problemDesc != null ? summary.problemDesc.label : "";

            json_obj.put("fb_transid", feedbackId);
            json_obj.put("fb_country", regionInput.getText().toString());
            json_obj.put("fb_email", feedback_email);
            json_obj.put("fb_serviceno", serviceNumberInput.getText().toString());
            json_obj.put("fb_attach_syslog", "1");
            json_obj.put("fb_attach_cfgfile", "1");
            json_obj.put("fb_attach_modemlog", "1");
            json_obj.put("fb_attach_wlanlog", "1");
            json_obj.put("fb_ptype", fb_ptype);
            json_obj.put("fb_pdesc", fb_pdesc);
            json_obj.put("fb_comment", commentInput.getText().toString());

            if (summary.occurrence != null && summary.occurrence.label != null) {
                json_obj.put("fb_when_occur", summary.occurrence.label);
            }

            if (summary.band != null && summary.band.label != null) {
                json_obj.put("fb_which_band", summary.band.label);
            }

            if (summary.wifiOrWan != null && summary.wifiOrWan.label != null) {
                json_obj.put("fb_unstable_conn", summary.wifiOrWan.label);
            }

        } catch (Exception e) {
            Log.e("feedback", "sendFeedbackMailInThread exception : " , e);
        }

        return json_obj.toString();
    }

    /**
     * Reads the current device, its child devices and the group id, so it is used only when not
     * coming from QIS or sign-in. An unselected type or description is written as "Others".
     */
    private String buildFullReport() {
        AiHomeEngine home = AiHomeEngine.getInstance();

        StringBuilder issueTracking = new StringBuilder();

        issueTracking.append("Model: ").append(home.currentDevice.modelName).append("\n");


        //*****Mobile Information Start*****/
        issueTracking.append("\nAPP Version: ").append(home.appVersion);
        issueTracking.append("\nMobile Brand: ").append(android.os.Build.BRAND);
        issueTracking.append("\nMobile Model: ").append(android.os.Build.MODEL);
        issueTracking.append("\nMobile OS Version: ").append(Build.VERSION.RELEASE)
                .append(FeedbackUtils.describeDevice(home.currentDevice, false));

        // Each child device gets its own description block, appended after the parent's.
        for (int j = 0; j < home.currentDevice.childDevices.size(); j++) {
            ASDevice ownedDev = home.currentDevice.childDevices.get(j);

            issueTracking.append(FeedbackUtils.describeDevice(ownedDev, true));
        }

        issueTracking.append("\n");

        //****FB JSON IDs: fb_email, fb_country ********/
        issueTracking.append("\nCountry/Region: ").append(regionInput.getText());
        String feedback_email_log = emailInput.getText().toString().trim();
        // The "debug:" prefix is removed here as well, so the report shows the plain address.
        if (feedback_email_log.toLowerCase().startsWith("debug:")) {
            feedback_email_log = feedback_email_log.substring(6);
        }
        issueTracking.append("\nE-mail: ").append(feedback_email_log);

        if (!home.currentDevice.groupId.isEmpty()) {
            issueTracking.append("\nGroup Id: ").append(home.currentDevice.groupId);
        }

        //*****FB JSOn ID: fb_transid ********/
        issueTracking.append("\nFeedback Id: ").append(feedbackId);

        //*****FB JSON ID: fb_ptype ********/
        issueTracking.append("\nProblem Type: ");
        if (summary.problemType != null) {
            issueTracking.append(summary.problemType.label);
        } else {
            issueTracking.append("Others");
        }

        //*****FB JSON ID: fb_pdesc ********/
        issueTracking.append("\nProblem Description: ");
        if (summary.problemDesc != null) {
            issueTracking.append(summary.problemDesc.label);
        } else {
            issueTracking.append("Others");
        }

        //*****FB JSON ID: fb_when_occur ********/
        if (summary.occurrence != null) {
            issueTracking.append("\nWhen did it occur: ");
            issueTracking.append(summary.occurrence.label);
        }

        //*****FB JSON ID: fb_which_band ********/
        if (summary.band != null) {
            issueTracking.append("\nWhich band(s): ");
            issueTracking.append(summary.band.label);
        }

        //*****FB JSON ID: fb_unstable_conn ********/
        if (summary.wifiOrWan != null) {
            issueTracking.append("\nIssue specifically with Wi-Fi or WAN: ");
            issueTracking.append(summary.wifiOrWan.label);
        }

        //*****FB JSON ID: fb_serviceno ********/
        if (serviceNumberInput.getVisibility() == View.VISIBLE
                && !serviceNumberInput.getText().toString().trim().isEmpty()) {
            String err_msg = "";

            if (summary.problemDesc != null) {
                boolean isReportToCallCenter = FeedbackProblemDescData.reportToCallCenter.equals(summary.problemDesc.label);

                if (isReportToCallCenter) {
                    err_msg = "\nASUS_Service_Number: ";
                } else {
                    err_msg = "\nAccount_Name_ID: ";
                }
            }

            issueTracking.append(err_msg).append(serviceNumberInput.getText());
        }

        if (rootView.findViewById(R.id.feedback_phone_number_row).getVisibility() == View.VISIBLE) {
            String phone = phoneInput.getText().toString().trim().replace("-", "");
            if (!phone.isEmpty()) {
                issueTracking.append("\nUser_Phone_Number: ").append(phone);
            }
        }

        return issueTracking.append("\nComments:\n").append(commentInput.getText()).toString();
    }

    /**
     * Requires modelInput, which exists only for QIS and sign-in. Unselected values default to the
     * QIS presets rather than "Others".
     */
    private String buildShortReport() {
        String modelText = modelInput.getText().toString().trim();

        StringBuilder issueTracking = new StringBuilder();

        issueTracking.append("Model: ").append(modelText).append("\n");

        issueTracking.append("APP Version: ").append("2.0.0.9.80").append("\n");
        issueTracking.append("Mobile Brand: ").append(android.os.Build.BRAND).append("\n");
        issueTracking.append("Mobile Model: ").append(Build.MODEL).append("\n");
        issueTracking.append("Mobile OS Version: ").append(Build.VERSION.RELEASE).append("\n");

        issueTracking.append("Country/Region: ").append(regionInput.getText()).append("\n");
        String feedback_email_log = emailInput.getText().toString().trim();
        if (feedback_email_log.toLowerCase().startsWith("debug:")) {
            feedback_email_log = feedback_email_log.substring(6);
        }
        issueTracking.append("E-mail: ").append(feedback_email_log).append("\n");

        //*****FB JSOn ID: fb_transid ********/
        issueTracking.append("Feedback Id: ").append(feedbackId).append("\n");

        //*****FB JSON ID: fb_ptype ********/
        issueTracking.append("Problem Type: ");
        if (summary.problemType != null) {
            issueTracking.append(summary.problemType.label);
        } else {
            issueTracking.append("Configuration Issue");
        }

        issueTracking.append("\n");

        //*****FB JSON ID: fb_pdesc ********/
        issueTracking.append("Problem Description: ");
        if (summary.problemDesc != null) {
            issueTracking.append(summary.problemDesc.label);
        } else {
            issueTracking.append("Quick Internet Setup");
        }

        issueTracking.append("\n");

        //*****FB JSON ID: fb_when_occur ********/
        if (summary.occurrence != null) {
            issueTracking.append("When did it occur: ");
            issueTracking.append(summary.occurrence.label);
            issueTracking.append("\n");
        }

        //*****FB JSON ID: fb_which_band ********/
        if (summary.band != null) {
            issueTracking.append("Which band(s): ");
            issueTracking.append(summary.band.label);
            issueTracking.append("\n");
        }

        //*****FB JSON ID: fb_unstable_conn ********/
        if (summary.wifiOrWan != null) {
            issueTracking.append("Issue specifically with Wi-Fi or WAN: ");
            issueTracking.append(summary.wifiOrWan.label);
            issueTracking.append("\n");
        }

        //*****FB JSON ID: fb_serviceno ********/
        if (serviceNumberInput.getVisibility() == View.VISIBLE
                && serviceNumberInput.getText().toString().trim().length() > 0) {
            String err_msg = "";

            if (summary.problemDesc != null) {
                boolean isReportToCallCenter = summary.problemDesc.label.equals(FeedbackProblemDescData.reportToCallCenter);

                if (isReportToCallCenter) {
                    err_msg = "ASUS_Service_Number: ";
                } else {
                    err_msg = "Account_Name_ID: ";
                }
            }

            issueTracking.append(err_msg).append(serviceNumberInput.getText());
            issueTracking.append("\n");
        }

        // Contact No
        if (rootView.findViewById(R.id.feedback_phone_number_row).getVisibility() == View.VISIBLE) {
            String phone = phoneInput.getText().toString().trim().replace("-", "");
            if (!phone.isEmpty()) {
                issueTracking.append("User_Phone_Number: ").append(phone);
                issueTracking.append("\n");
            }
        }

        issueTracking.append("Comments:").append("\n").append(commentInput.getText()).append("\n");
        // The model text is appended once more after the comments, as the last line of the report.
        issueTracking.append(modelText);

        return issueTracking.toString();
    }
}
