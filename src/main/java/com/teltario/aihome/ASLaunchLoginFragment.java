/*
 * Shows a router sign-in form and then tracks the sign-in attempt. The form is prefilled from the
 * router record of the shared engine singleton. When the user signs in, the entered values are
 * written back to that record, `showRouterSignInState` is set to 2, and `routerSignInInThread` is
 * started. While the fragment is resumed, a one-second `Handler` loop calls `timerUpdate`, which
 * reads that state. In state 2 it animates a "connecting" message. In state 1 it brings the form
 * back with an authentication-failed toast. Releasing Back swaps this fragment for the list
 * fragment.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class ASLaunchLoginFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    AiHomeEngine dataEngine = null;
    TextView launchTopTextView = null;
    TextView launchCenterTextView = null;
    TextView launchBottomTextView = null;
    View loginLayout = null;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASLaunchLoginFragment newInstance(int sectionNumber) {
        // The section number is stored in the arguments because `onAttach` reads it back from
        // there, so instances must be created through this factory.
        ASLaunchLoginFragment fragment = new ASLaunchLoginFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASLaunchLoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_launch_login, container, false);

        dataEngine = AiHomeEngine.getInstance();

        launchTopTextView = (TextView) rootView.findViewById(R.id.launchTopTextView);
        launchCenterTextView = (TextView) rootView.findViewById(R.id.launchCenterTextView);
        launchBottomTextView = (TextView) rootView.findViewById(R.id.launchBottomTextView);
        loginLayout = rootView.findViewById(R.id.loginLayout);

        // Login
        String topString = (dataEngine.router.MacAddress.length() > 0) ? dataEngine.router.name : "Router";
        // The router's name is used only when `MacAddress` is non-empty; otherwise the header
        // falls back to the literal "Router".
        launchTopTextView.setText(topString);

        TextView titleTextView = (TextView)rootView.findViewById(R.id.titleTextView);
        titleTextView.setText(R.string.launch_sign_in_with_account);
        TextView usernameTextView = (TextView)rootView.findViewById(R.id.usernameTextView);
        usernameTextView.setText(R.string.launch_username);
        TextView passwordTextView = (TextView)rootView.findViewById(R.id.passwordTextView);
        passwordTextView.setText(R.string.launch_password);
        TextView advancedTextView = (TextView)rootView.findViewById(R.id.advancedTextView);
        advancedTextView.setText(R.string.launch_advanced);
        TextView authenticationTextView = (TextView)rootView.findViewById(R.id.authenticationTextView);
        authenticationTextView.setText(R.string.launch_authentication);
        TextView portTextView = (TextView)rootView.findViewById(R.id.portTextView);
        portTextView.setText(R.string.launch_port);
        final EditText usernameEditText = (EditText)rootView.findViewById(R.id.usernameEditText);
        usernameEditText.setText(dataEngine.router.username);
        usernameEditText.requestFocus();
        final EditText passwordEditText = (EditText)rootView.findViewById(R.id.passwordEditText);
        passwordEditText.setText(dataEngine.router.password);

        final RadioButton authenticationRadioButton1 = (RadioButton) rootView.findViewById(R.id.authenticationRadioButton1);
        final RadioButton authenticationRadioButton2 = (RadioButton) rootView.findViewById(R.id.authenticationRadioButton2);
        // The protocol comparison ignores case, so a stored "HTTPS" also selects the second radio
        // button; any other value, including "http", selects the first.
        if (dataEngine.router.protocol.equalsIgnoreCase("https")) {
            authenticationRadioButton2.setChecked(true);
        } else {
            authenticationRadioButton1.setChecked(true);
        }
        final EditText portEditText = (EditText)rootView.findViewById(R.id.portEditText);
        portEditText.setText(String.valueOf(dataEngine.router.port));

        final ViewGroup block1 = (ViewGroup)rootView.findViewById(R.id.block1);
        final ViewGroup block2 = (ViewGroup)rootView.findViewById(R.id.block2);
        final ViewGroup block3 = (ViewGroup)rootView.findViewById(R.id.block3);
        final Switch advancedSwitch = (Switch) rootView.findViewById(R.id.advancedSwitch);
        final ImageButton advancedImageButton = (ImageButton) rootView.findViewById(R.id.advancedImageButton);
        // The advanced section starts collapsed. The switch is unchecked before its listener is
        // attached, so no change callback fires here.
        advancedImageButton.setVisibility(View.GONE);
        block2.setVisibility(View.GONE);
        block3.setVisibility(View.GONE);
        advancedSwitch.setChecked(false);
        advancedSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the switch reveals `block2` and `block3` and turns the arrow 180
                // degrees over 250 ms; unchecking hides them and turns it back to 0.
                if (advancedSwitch.isChecked()) {
                    block2.setVisibility(View.VISIBLE);
                    block3.setVisibility(View.VISIBLE);
                    advancedImageButton.animate().rotation(180).setDuration(250).start();
                } else {
                    block2.setVisibility(View.GONE);
                    block3.setVisibility(View.GONE);
                    advancedImageButton.animate().rotation(0).setDuration(250).start();
                }
            }
        });
        authenticationRadioButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the other protocol's default port is swapped, so custom ports survive. For
                // example, "8443" becomes "80" when the first option is picked, but "8080" stays
                // as it is.
                if (portEditText.getText().toString().equalsIgnoreCase("8443")) {
                    portEditText.setText("80");
                }
            }
        });
        authenticationRadioButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (portEditText.getText().toString().equalsIgnoreCase("80")) {
                    portEditText.setText("8443");
                }
            }
        });

        loginLayout.setVisibility(View.VISIBLE);
        launchCenterTextView.setVisibility(View.GONE);

        launchBottomTextView = (TextView) rootView.findViewById(R.id.launchBottomTextView);
        launchBottomTextView.setText(R.string.launch_sign_in);
        launchBottomTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While an attempt is already in progress (state 2), tapping only redraws the
                // connecting text and fades it in again; no second sign-in starts.
                if (dataEngine.showRouterSignInState == 2) {
                    // refresh the connecting message
                    timerUpdate();
                    launchCenterTextView.setAlpha(0.0f);
                    launchCenterTextView.animate().alpha(1.0f).setDuration(500).setListener(null);
                } else {
                    String username = usernameEditText.getText().toString();
                    String password = passwordEditText.getText().toString();
                    String protocol = (authenticationRadioButton2.isChecked()) ? "https" : "http";
                    int port = 80;

                    // If the port text does not parse, for example "abc" or an empty field, `port`
                    // keeps its initial value of 80.
                    try {
                        String portString = portEditText.getText().toString();
                        port = Integer.parseInt(portString);
                    } catch (Exception e) {

                    }
                    // update engine
                    dataEngine.router.username = username;
                    dataEngine.router.password = password;
                    dataEngine.router.protocol = protocol;
                    dataEngine.router.port = port;
                    // These fields are copied from values assigned just above, so they must come
                    // after those assignments. The protocol maps to 1 for https and 0 otherwise.
                    dataEngine.router.dutUtilHostname = dataEngine.router.hostString;
                    dataEngine.router.dutUtilPort = dataEngine.router.port;
                    dataEngine.router.dutUtilProtocol = (dataEngine.router.protocol.equalsIgnoreCase("https")) ? 1 : 0;
                    dataEngine.router.dutUtilUseRemoteConnection = false;

                    // The state is set to 2 before `timerUpdate` runs so that the connecting text
                    // is drawn at once. It is also set before the sign-in thread starts, so any
                    // later state change made by the engine is not overwritten here.
                    dataEngine.showRouterSignInState = 2;
                    loginLayout.setVisibility(View.GONE);
                    launchCenterTextView.setVisibility(View.VISIBLE);

                    timerUpdate();
                    launchCenterTextView.setAlpha(0.0f);
                    launchCenterTextView.animate().alpha(1.0f).setDuration(500).setListener(null);

                    dataEngine.routerSignInInThread();

                    // The button stays hidden from here on; the layout listener also keeps it
                    // hidden while the state is 2 or 3.
                    launchBottomTextView.setVisibility(View.GONE);
                }
            }
        });

        rootView.requestFocus();
        // Whenever the root view regains focus, for example after a tap outside the text fields,
        // the soft keyboard is dismissed.
        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Zero heights are skipped, which also prevents a division by zero. With a root
                // height of 1000 px and a view height of 600 px, the ratio is 0.6, below 0.7, so
                // the keyboard is taken to be showing and the button is hidden.
                if (rootView.getHeight() != 0 && rootView.getRootView().getHeight() != 0 ) {
                    float ratio = (float)rootView.getHeight() / (float)rootView.getRootView().getHeight();
                    if (ratio < 0.7f) {
                        // keyboard show
                        launchBottomTextView.setVisibility(View.GONE);
                    } else {
                        // full screen
                        // hide retry button when Connecting...
                        if (dataEngine.showRouterSignInState == 2 || dataEngine.showRouterSignInState == 3) {
                            launchBottomTextView.setVisibility(View.GONE);
                        } else {
                            launchBottomTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // The root view must be focusable and focused to receive key events, so the Back key
        // reaches `onKeyListener`.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( onKeyListener );

        return rootView;
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        // The Back key-down is consumed, and only the key-up triggers `goBack`. The key-up still
        // returns false, as does every other key, so those events are not consumed.
        public boolean onKey(View v, int keyCode, KeyEvent event){
            if(keyCode == KeyEvent.KEYCODE_BACK ){//把Back鍵的Down事件本身停止掉
                if(event.getAction() == KeyEvent.ACTION_DOWN ){
                    return true;
                }else{//把Back鍵的Up事件交由自訂的 goBack()處理
                    goBack();
                }
            }
            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The poll loop runs only between `onResume` and `onPause`, so no state updates arrive
        // while the fragment is hidden.
        timerPowerOn();
    }

    @Override
    public void onPause() {
        super.onPause();
        timerPowerOff();
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must be a `MainActivity`; any other activity causes a
        // `ClassCastException` when the fragment attaches.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    // Handler
    private Handler timerHandler = null;
    /**
     * The poll period is in milliseconds.
     */
    private long timerInterval = 1000;
    /**
     * The tick counter only increases; `timerUpdate` uses it modulo 4 to choose how many dots
     * follow the connecting text.
     */
    private long timerCount = 0;

    public Runnable timerRunnable = new Runnable() {
        public void run() {
            // The runnable re-posts itself before doing its work, which keeps the chain going
            // until `timerPowerOff` removes pending posts.
            timerHandler.postDelayed(timerRunnable, timerInterval);

            timerUpdate();

            timerCount++;
        }
    };

    public boolean goBack() {
        Log.i("AiHome", "ASLaunchLoginFragment KeyBack.");
        // The key listener is detached before the replacement so that this view stops handling
        // Back while the transaction is pending.
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.launchContainer, ASLaunchListFragment.newInstance(0), "ASLaunchListFragment");
        fragmentTransaction.commit();
        return true;
    }

    public void timerPowerOn() {
        // The null check stops a second `onResume` from starting a parallel poll chain.
        if (timerHandler == null) {
            timerHandler = new Handler();
            timerHandler.postDelayed(timerRunnable, timerInterval);
        }
    }

    public void timerPowerOff() {
        if (timerHandler != null) {
            // Passing null removes every pending callback and message on this handler, which ends
            // the self-posting chain.
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    public void timerUpdate() {
        // login
        if (dataEngine.showRouterSignInState == 1 && loginLayout.getVisibility() == View.GONE) {
            loginLayout.setVisibility(View.VISIBLE);
            launchCenterTextView.setVisibility(View.GONE);
            launchBottomTextView.setVisibility(View.VISIBLE);

            String toastString = getString(R.string.launch_authentication_failed);
            Toast.makeText(getActivity(), toastString, Toast.LENGTH_LONG).show();
        }

        if (dataEngine.showRouterSignInState == 2) {
            // sign in connecting
            String tempString = getString(R.string.launch_sign_in_connecting);
            // The dot count cycles through 0, 1, 2 and 3. For example, a `timerCount` of 6 gives 6
            // % 4 = 2 dots.
            long m = timerCount % 4;
            for (int i = 0; i < m; i++) {
                tempString += ".";
            }

            launchCenterTextView.setText(tempString);
        }
    }

}
