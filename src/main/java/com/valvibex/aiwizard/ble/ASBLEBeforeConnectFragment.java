package com.valvibex.aiwizard.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.ErrorCaseActivity;
import com.teltario.aihome.util.RSSIUtils;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.NetworkUtils;
import com.valvibex.aiwizard.AiWizardMainActivity;
import com.valvibex.aiwizard.R;

/**
 * Pre-connection guide for a node. The user pages through a ViewFlipper, and on the last page the
 * action depends on the phone's latest polled Wi-Fi state.
 */
public class ASBLEBeforeConnectFragment extends Fragment {
    private static final String TAG = ".ASBLEBeforeConnect";
    private Context mContext = null;

    private Bundle mBundle;

    private ViewFlipper mFlipper;
    private int mLastIndex;
    private Button mCancelBtn;
    private Button mActionBtn;
    private TextView mConnectLevel;
    private Handler mHandler;

    private int mRSSILevel;

    private static final String ARG_SECTION_NUMBER = "section_number";

    private final static int REQUEST_CODE_CONNECTION = 1001;
    private final static int REQUEST_CODE_CASE_ERROR_CONNECTION = 1002;

    private final static int WIFI_STATE_DISABLED = -1;
    private final static int WIFI_STATE_NO_CONNECTION = 0;
    private final static int WIFI_STATE_WRONG_CONNECTION = 1;
    private final static int WIFI_STATE_RIGHT_CONNECTION = 2;

    /**
     * Written only by mDetectRSSIRunnable. Until the first poll runs, the int default 0 reads as
     * WIFI_STATE_NO_CONNECTION.
     */
    private int mWiFiState;

    private AiHomeEngine dataEngine = null;
    private AiWizardEngine aiwizard = null;

    private NetworkUtils mWifiUtils;

    private ImageView mLightsColor;
    private int mLyraType;

    private int mCurrentLightsColor = 2131099966;
    private int mFlashLightsColor = 2131099966;
    private Handler mFlashLightsColorHandler = new Handler();
    private int mFlashInterval = 1000;
    /**
     * Position and direction persist across ticks and restarts, so a restarted animation resumes
     * where it left off.
     */
    private int mFlashLightsPositionTop = 80;
    private int mFlashLightsMoveOffset = 10;


    // Polls the phone's Wi-Fi state every 2 seconds and shows the signal level to the node
    private Runnable mDetectRSSIRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mWifiUtils.isWifiEnabled()) {
                mWiFiState = WIFI_STATE_DISABLED;
                mConnectLevel.setText(2132017443);
                mConnectLevel.setTextColor(getResources().getColor(2131099809));
            } else if (!mWifiUtils.isWifiNetworkConnected()) {
                mWiFiState = WIFI_STATE_NO_CONNECTION;
                mConnectLevel.setText(2132017444);
                mConnectLevel.setTextColor(getResources().getColor(2131099809));
            } else if (mWifiUtils.isConnectedTo(dataEngine.currentNode.ssid)) {
                mWiFiState = WIFI_STATE_RIGHT_CONNECTION;
                int r = mWifiUtils.getRssi();
                // The level index is kept for the last page, where index 0 triggers the
                // weak-signal warning before continuing.
                mRSSILevel = RSSIUtils.getLevelIndex(r);
                mConnectLevel.setText(RSSIUtils.getText(r));
                mConnectLevel.setTextColor(getResources().getColor(RSSIUtils.getColor(r)));
            } else {
                mWiFiState = WIFI_STATE_WRONG_CONNECTION;
                mConnectLevel.setText(2132017445);
                mConnectLevel.setTextColor(getResources().getColor(2131099809));
            }

            // The runnable re-posts itself, so it keeps running until onPause removes it. onResume
            // posts it once, so each resume and pause pair keeps a single chain.
            mHandler.postDelayed(mDetectRSSIRunnable, 2000);
        }
    };

    private void start_flash_hive_lights()
    {
        // Removing pending callbacks first keeps a restart from queuing a second chain, which
        // would double the flash rate.
        stop_flash_hive_lights();

        if (mLightsColor != null)
        {
            mLightsColor.setImageResource(0);
            mLightsColor.setVisibility(View.VISIBLE);
        }

        // Type 4 ticks every 100 ms to animate a moving bar. Other types tick every second.
        if (mLyraType == 4 )
            mFlashInterval = 100;
        else
            mFlashInterval = 1000;
        mFlashLightsColorHandler.postDelayed(runnableFlashLights, mFlashInterval);
    }

    private void stop_flash_hive_lights()
    {
        if (mLightsColor != null)
        {
            mLightsColor.setVisibility(View.GONE);
        }

        mFlashLightsColorHandler.removeCallbacks(runnableFlashLights);
    }

    private Runnable runnableFlashLights = new Runnable() {
        @Override
        public void run() {

            if (mLyraType == 4) {
                int flash_lights_width = mLightsColor.getLayoutParams().width;
                int flash_lights_height = mLightsColor.getLayoutParams().height;
                int flash_lights_block_width = mLightsColor.getLayoutParams().width;
                int flash_lights_block_height = 25;

                // Uses the ImageView's layout width and height as pixel sizes. createBitmap throws
                // if either is zero or negative, as with MATCH_PARENT or WRAP_CONTENT. A new
                // bitmap is allocated every tick.
                Bitmap bitmap = Bitmap.createBitmap(flash_lights_width, flash_lights_height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.LTGRAY);

                Paint circlePaint = new Paint();
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(Color.WHITE);
                circlePaint.setAntiAlias(true);

                // Draws a 25 px white band across the full width at the current top offset, on a
                // light gray background.
                canvas.drawRect(0, mFlashLightsPositionTop, flash_lights_block_width, mFlashLightsPositionTop + flash_lights_block_height, circlePaint);
                mFlashLightsPositionTop = mFlashLightsPositionTop + mFlashLightsMoveOffset;
                // Bounces the band between 20 and height-20. For example, with height 200, top
                // moves 80, 90 … 190, then the offset turns to -10, and at 10 it turns back to
                // +10. The check runs after the move, so the band can extend past the edge for one
                // tick.
                if(mFlashLightsPositionTop > flash_lights_height - 20)
                    mFlashLightsMoveOffset = -10;
                else if(mFlashLightsPositionTop < 20)
                    mFlashLightsMoveOffset = 10;
                mLightsColor.setImageBitmap(bitmap);
            }
            else {
                if (mFlashLightsColor == 2131099966) {
                    mFlashLightsColor = mCurrentLightsColor;
                } else {
                    mFlashLightsColor = 2131099966;
                }
                mLightsColor.setBackgroundResource(mFlashLightsColor);
            }
            mFlashLightsColorHandler.postDelayed(this, mFlashInterval);
        }
    };

    /**
     * The section number is stored in the arguments but is never read in this class.
     */
    public static ASBLEBeforeConnectFragment newInstance(int sectionNumber) {
        ASBLEBeforeConnectFragment fragment = new ASBLEBeforeConnectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateView() {
        final AppCompatActivity act = (AppCompatActivity) getActivity();
        if(act == null) return;
        final ActionBar actionBar = act.getSupportActionBar();
        // The page index decides the title and button labels. With a single page, index 0 equals
        // mLastIndex and the first-page branch wins.
        int index = mFlipper.getDisplayedChild();
        if(index == 0){
            actionBar.setTitle(2132017468);
            mActionBtn.setText(2132018182);
            mCancelBtn.setText(getString(2132017613));
        }else if(index == mLastIndex){
            actionBar.setTitle(2132017470);
            mActionBtn.setText(2132018166);
            mCancelBtn.setText(2132018183);
        }else{
            actionBar.setTitle(2132017469);
            mActionBtn.setText(2132018182);
            mCancelBtn.setText(2132018183);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(2131558467, container, false);

        dataEngine = AiHomeEngine.getInstance();
        aiwizard = AiWizardEngine.getInstance();

        mContext = getActivity();

        mWifiUtils = NetworkUtils.getInstance(mContext);

        mFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        // Computed once at inflation. Pages added to the flipper later are not counted.
        mLastIndex = mFlipper.getChildCount() - 1;

        mCancelBtn = (Button) rootView.findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first page, Cancel leaves the wizard. routerDescription is set before
                // clickBackButton so it is in place when the activity handles the click.
                if(mFlipper.getDisplayedChild() == 0) {
                    aiwizard.routerDescription = "setup_finish";
                    ((AiWizardMainActivity)getActivity()).clickBackButton(null);
                }else{
                    mFlipper.showPrevious();
                    updateView();
                }
            }
        });

        mActionBtn = (Button) rootView.findViewById(R.id.action_btn);
        mActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = mFlipper.getDisplayedChild();
                // Next only advances pages until the last one. There it acts on the most recent
                // poll, which can be up to 2 seconds old.
                if(index != mLastIndex){
                    mFlipper.showNext();
                    updateView();
                }else{
                    switch (mWiFiState)
                    {
                        case WIFI_STATE_DISABLED:
                        {
                            Intent intent = new Intent(mContext, ErrorCaseActivity.class);
                            Bundle bundle = new Bundle();
                            // Error_Case 0 is used for Wi-Fi disabled and 1 for a wrong network.
                            // Both use the same request code, and onActivityResult only forwards
                            // to super.
                            bundle.putInt("Error_Case", 0);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, REQUEST_CODE_CASE_ERROR_CONNECTION);
                            break;
                        }
                        case WIFI_STATE_NO_CONNECTION:
                        {
                            AlertDialog.Builder alert_dialog = new AlertDialog.Builder(mContext);
                            alert_dialog.setTitle(2132017467);
                            alert_dialog.setMessage(2132017466);
                            alert_dialog.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert_dialog.show();
                            break;
                        }

                        case WIFI_STATE_WRONG_CONNECTION:
                        {
                            Intent intent = new Intent(mContext, ErrorCaseActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("Error_Case", 1);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, REQUEST_CODE_CASE_ERROR_CONNECTION);
                            break;
                        }

                        case WIFI_STATE_RIGHT_CONNECTION:
                        {
                            // The weakest level asks for confirmation. The positive button
                            // proceeds exactly as the else branch does, and the negative button
                            // stays on this page.
                            if(mRSSILevel == 0){
                                AlertDialog.Builder alert_dialog = new AlertDialog.Builder(mContext);
                                alert_dialog.setTitle(2132017472);
                                alert_dialog.setMessage(2132017471);
                                alert_dialog.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        aiwizard.routerDescription = "add_other_node_setup";
                                        ((AiWizardMainActivity)getActivity()).clickNextButton(null);
                                    }
                                });
                                alert_dialog.setNegativeButton(2132017613, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alert_dialog.show();
                            }else {
                                aiwizard.routerDescription = "add_other_node_setup";
                                ((AiWizardMainActivity)getActivity()).clickNextButton(null);
                            }
                            break;
                        }

                        default:
                            break;
                    }
                }
            }
        });

        mConnectLevel = (TextView) rootView.findViewById(R.id.tv_oct_ble_before_connect_desc4);
        mHandler = new Handler();
        mLightsColor = (ImageView) rootView.findViewById(R.id.aiwizard_guide_fragment_normal_state_node_lights_image);
        // Must be set before start_flash_hive_lights runs, since the flash runnable reads it.
        mCurrentLightsColor = 2131099967;
        updateView();

        ImageView before_connect_desc1 = (ImageView) rootView.findViewById(R.id.iv_ble_before_connect_desc1);
        ImageView before_connect_desc2 = (ImageView) rootView.findViewById(R.id.iv_ble_before_connect_desc2);
        ImageView before_connect_desc3 = (ImageView) rootView.findViewById(R.id.iv_ble_before_connect_desc3);
        ImageView before_connect_desc4 = (ImageView) rootView.findViewById(R.id.iv_ble_before_connect_desc4);
        ImageView before_connect_desc5 = (ImageView) rootView.findViewById(R.id.iv_ble_before_connect_desc5);

        // lyraType selects the guide images. Values other than 1 to 4 keep the layout's own
        // images, and only type 4 changes the middle text and starts the flashing animation.
        mLyraType = AiHomeEngine.getInstance().currentNode.lyraType;
        switch (mLyraType) {
            case 1:
            case 2:
                before_connect_desc1.setImageResource(2131232841);
                before_connect_desc2.setImageResource(2131232842);
                before_connect_desc3.setImageResource(2131232843);
                before_connect_desc4.setImageResource(2131232840);
                before_connect_desc5.setImageResource(2131230974);
                break;
            case 3:
                before_connect_desc1.setImageResource(2131230980);
                before_connect_desc2.setImageResource(2131230981);
                before_connect_desc3.setImageResource(2131230982);
                before_connect_desc4.setImageResource(2131230979);
                before_connect_desc5.setImageResource(2131230978);
                break;
            case 4:
                before_connect_desc1.setImageResource(2131230990);
                before_connect_desc2.setImageResource(2131230991);
                before_connect_desc3.setImageResource(2131230992);
                before_connect_desc4.setImageResource(2131230989);
                before_connect_desc5.setImageResource(2131230988);

                TextView tv = (TextView) rootView.findViewById(R.id.tv_oct_ble_control_mid_desc);
                tv.setText(getString(2132017451));

                mFlashInterval = 100;
                start_flash_hive_lights();

                break;
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops only the Wi-Fi polling. The flash animation uses its own handler and is stopped
        // only through stop_flash_hive_lights.
        mHandler.removeCallbacks(mDetectRSSIRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first poll runs 1 second after resume, and later polls every 2 seconds.
        mHandler.postDelayed(mDetectRSSIRunnable, 1000);
    }
}
