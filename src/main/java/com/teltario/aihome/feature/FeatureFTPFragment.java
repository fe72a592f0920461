package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONObject;

/**
 * Fragment with FTP on/off, anonymous access and, if the device supports it, forced TLS switches.
 * Settings load through loadCommit, and each change is written through saveCommit and then
 * applyCommit.
 */
public class FeatureFTPFragment extends FeatureBasedFragment {
  private AiHomeEngine engine = null;
  private ASDevice device = null;

  private Switch enableSwitch;
  private boolean ftpEnabled;
  private Switch anonymousSwitch;
  private boolean anonymousEnabled;
  private Switch tlsSwitch;
  private boolean tlsEnabled = false;

  private ASCommit loadCommit;
  private ASCommit saveCommit;
  private ASCommit applyCommit;

  public static FeatureFTPFragment newInstance(int sectionNumber) {
    FeatureFTPFragment fragment = new FeatureFTPFragment();
    Bundle args = new Bundle();
    args.putInt("section_number", sectionNumber);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    engine = AiHomeEngine.getInstance();
    device = engine.currentDevice;

    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    LinearLayout ll_checkbox = rootView.findViewById(2131362583);

    // get current setting
    loadCommit = device.getFtpSettings();

    View enableView = inflater.inflate(R.layout.layout_group_switch_setting, ll_checkbox, false);
    ((TextView) enableView.findViewById(R.id.tv_toggle_text)).setText(R.string.enable_ftp);
    // The switches get no click listener until the load commit finishes, so taps before then
    // change nothing on the device.
    enableSwitch = enableView.findViewById(R.id.togSwitch);
    ll_checkbox.addView(enableView);

    View anonymousView = inflater.inflate(R.layout.layout_group_switch_setting, ll_checkbox, false);
    ((TextView) anonymousView.findViewById(R.id.tv_toggle_text)).setText(R.string.enable_anonymous_FTP);
    anonymousSwitch = anonymousView.findViewById(R.id.togSwitch);
    ll_checkbox.addView(anonymousView);

    // tlsSwitch is created only here, so it stays null when the device lacks TLS support.
    if (device.supportFtpTls) {
      View tlsView = inflater.inflate(R.layout.layout_group_switch_setting, ll_checkbox, false);
      ((TextView) tlsView.findViewById(R.id.tv_toggle_text)).setText(R.string.force_ftp_tls);
      tlsSwitch = tlsView.findViewById(R.id.togSwitch);
      ll_checkbox.addView(tlsView);
    }

    // This progress dialog stays up until updateUI sees the load commit finish.
    showCancelableProgressDialog(true);

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setHeaderIcon(R.drawable.bg_banner_ftpd);
    setHeaderText(R.string.banner_ftpd);
    toolbar.setTitle(R.string.title_ftpd);
  }

  @Override
  public void onPause() {
    super.onPause();

    // The callback is registered only while the fragment is resumed, so commits that finish while
    // paused are handled on the next updateUI after resume.
    AiHomeEngine.getInstance().removeCallback(engineCallback);
  }

  @Override
  public void onResume() {
    super.onResume();

    AiHomeEngine.getInstance().addCallback(engineCallback);
  }

  /**
   * Turning on FTP or anonymous access needs confirmation. Cancel unchecks the switch and clears
   * the matching flag; back or a touch outside unchecks it too.
   */
  private void showToggleDialog(final View v) {
    String message = "";

    if (v == enableSwitch) {
      message = getString(R.string.dialog_tips_ftp_service);
    } else if (v == anonymousSwitch) {
      message = getString(R.string.dialog_tips_ftp_security);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(message);

    // Add the buttons
    builder.setPositiveButton(R.string.btn_confirm, (dialog, whichButton) -> {
      if (v == enableSwitch) {
        ftpEnabled = true;

        sendSettings();
      } else if (v == anonymousSwitch) {
        anonymousEnabled = true;

        // Anonymous access and forced TLS conflict, so the user must choose which one stays on.
        if (tlsEnabled) {
          showConfirmDialog(true, false);
        } else {
          sendSettings();
        }
      }
    });
    builder.setNegativeButton(R.string.btn_cancel, (dialog, whichButton) -> {
      dialog.dismiss();

      ((CompoundButton) v).setChecked(false); // revert changes

      if (v == enableSwitch) {
        ftpEnabled = false;
      } else if (v == anonymousSwitch) {
        anonymousEnabled = false;
      }
    });
    builder.setOnCancelListener(dialog -> ((CompoundButton) v).setChecked(false));

    // Create the AlertDialog
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Sends two requests built from the current flags. With FTP on, anonymous off and TLS on,
   * settings is {"enable_ftp":"1","st_ftp_mode":"2","ftp_tls":"1"} and post is
   * {"anonymous_enable":0}. Only the second request's commit is tracked.
   */
  private void sendSettings() {
    showCancelableProgressDialog(false);

    JSONObject settings = new JSONObject();
    JSONObject post = new JSONObject();
    try {
      settings.put("enable_ftp", ftpEnabled ? "1" : "0");
      settings.put("st_ftp_mode", anonymousEnabled ? "1" : "2");
      // ftp_tls is sent only for devices that support it.
      if (device.supportFtpTls) {
        settings.put("ftp_tls", tlsEnabled ? "1" : "0");
      }
      post.put("anonymous_enable", anonymousEnabled ? 1 : 0);
    } catch (Exception e) {
      e.printStackTrace();
      dismissProgressDialog();
    }

    device.setFtpSettings(settings);

    saveCommit = device.setFtpAnonymousSettings(post);
  }

  /**
   * anonymous or anonymousTls names the option just switched on. Confirm turns the other one off.
   * Cancel reverses the choice, so with anonymous=true it leaves anonymous off and TLS on.
   */
  private void showConfirmDialog(final boolean anonymous, final boolean anonymousTls) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    String enableString;
    String disableString;
    String tooltip = getString(R.string.tips_ftp_tls);

    if (!anonymousTls) {
      disableString = getString(R.string.force_ftp_tls);
      enableString = getString(R.string.enable_anonymous_FTP);
    } else {
      enableString = getString(R.string.force_ftp_tls);
      disableString = getString(R.string.enable_anonymous_FTP);
    }
    // The "%1$@" and "%2$@" placeholders are replaced by hand, not through String.format.
    String message = getString(R.string.sp_warn_ftp_tls).replace("%1$@", enableString).replace("%2$@", disableString);
    message = message + "\n" + tooltip;

    builder.setTitle(R.string.dialog_info);
    builder.setMessage(message);
    builder.setPositiveButton(R.string.btn_confirm, (dialog, whichButton) -> {
      dialog.dismiss();
      // keep the option just switched on and turn off the conflicting one
      if (anonymousTls) {
        anonymousEnabled = false;
        anonymousSwitch.setChecked(false);
      } else if (anonymous) {
        tlsEnabled = false;
        tlsSwitch.setChecked(false);
      }

      sendSettings();
    });
    builder.setNegativeButton(R.string.btn_cancel, (dialog, whichButton) -> {
      dialog.dismiss();
      anonymousEnabled = !anonymous;
      tlsEnabled = !anonymousTls;
      anonymousSwitch.setChecked(anonymousEnabled);
      tlsSwitch.setChecked(tlsEnabled);
    });

    // Create the AlertDialog
    AlertDialog alertDialog = builder.create();

    alertDialog.show();

  }

  private View.OnClickListener switchClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v instanceof Switch) {
        Switch aSwitch = (Switch) v;
        if (aSwitch.isChecked()) {
          // Checking TLS is sent right away unless anonymous access is already on.
          if (v == tlsSwitch) {
            tlsEnabled = true;
            // anonymous FTP and forced TLS cannot both be on
            if (tlsEnabled && anonymousEnabled) {
              showConfirmDialog(false, true);
            } else {
              sendSettings();
            }
          } else {
            showToggleDialog(v);
          }
        } else {
          // Turning FTP or anonymous access off is sent without asking. Turning TLS off asks
          // first, and cancel re-checks it.
          if (v == enableSwitch) {
            ftpEnabled = false;
            sendSettings();
          } else if (v == anonymousSwitch) {
            anonymousEnabled = false;
            sendSettings();
          } else if (v == tlsSwitch) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.dialog_info);
            builder.setMessage(R.string.sp_warn_disable_ftp_tls);
            // Add the buttons
            builder.setPositiveButton(R.string.btn_confirm, (dialog, whichButton) -> {
              tlsEnabled = false;
              sendSettings();
            });
            builder.setNegativeButton(R.string.btn_cancel, (dialog, whichButton) -> {
              dialog.dismiss();
              tlsSwitch.setChecked(true);
            });
            builder.show();
          }
        }
      }
    }
  };

  AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
    @Override
    public boolean updateUI(long commitId) {
      // State 2 is treated as finished. Setting it to 3 makes each commit handled once. Only one
      // commit is handled per call, checked in load, save, apply order.
      if (loadCommit != null && loadCommit.state == 2) {
        loadCommit.state = 3;
        dismissProgressDialog();
        ftpEnabled = device.isFtpEnabled();
        anonymousEnabled = device.isFtpAnonymousEnabled();
        enableSwitch.setChecked(ftpEnabled);
        anonymousSwitch.setChecked(anonymousEnabled);
        enableSwitch.setOnClickListener(switchClickListener);
        anonymousSwitch.setOnClickListener(switchClickListener);

        if (tlsSwitch != null && device.supportFtpTls) {
          tlsEnabled = device.isFtpTlsEnabled();
          tlsSwitch.setChecked(tlsEnabled);
          tlsSwitch.setOnClickListener(switchClickListener);
        }
      } else if (saveCommit != null && saveCommit.state == 2) {
        saveCommit.state = 3;
        // A result of 1 means the save succeeded, and the settings are applied next. The dialog
        // closes when the apply commit finishes.
        if (saveCommit.result == 1) {
          applyCommit = device.applySettings((JSONObject) null);
        } else {
          dismissProgressDialog();
          Toast.makeText(getContext(), R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
        }
      } else if (applyCommit != null && applyCommit.state == 2) {
        applyCommit.state = 3;
        dismissProgressDialog();
      }
      return true;
    }
  };
}
