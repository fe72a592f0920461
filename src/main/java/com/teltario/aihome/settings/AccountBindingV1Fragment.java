package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.dialog.ASUSVIPLoginDialog;
import com.teltario.aihome.dialog.EnableRemoteConnectionDialog;
import com.teltario.aihome.util.IFTTTUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.teltario.natnl.NatnlConfig;
import com.teltario.natnl.AAEWebAPI;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AccountBindingV1Fragment extends ToolbarFragment {
	private final int statusOk = 1;
	private final int statusPending = 2;
	private final int statusLogin = 4;
	private final int statusVerify = 5;
	private final int statusFailed = 6;
	private final int statusDone = 7;
	private final int statusAsus = 8;
	private final int statusTimeout = 9;

	private ViewFlipper viewFlipper;
	private ImageView avatarView;
	private TextView nameText;
	private TextView accountText;
	private TextView emailText;
	private ImageView typeIcon;
	private TextView statusText;
	private TextView warningText;
	private Button actionButton;
	private TextView messageText;
	private ProgressBar progressBar;
	private Button logoutButton;
	private Button asusLoginButton;

	private View rootView;

	private AiHomeEngine engine	= null;
	private Context hostContext	= null;
	private ASDevice device		= null;
	private ASCommit deviceCommit = null;
	private ASCommit ticketCommit = null;
	private ASCommit statusCommit = null;
	private GoogleSignInClient googleSignInClient;
	private String loginType			= "";
	private String googleClientId		= "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
	private boolean fromAlexaSkill 		= false;
	private boolean askChangeAccount 	= false;
	private String alexaAuthUrl 		= "";
	private boolean checkAlexaBinding 	= false;
	private boolean checkGoogleBinding 	= false;
	private boolean fromGoogleAssistant = false;
	private String googleAuthUrl 		= "";

	private int pollCount			= 0;
	private int maxPollCount		= 50;
	private int elapsedSeconds		= 0;
	private int maxWaitSeconds		= 30;
	private boolean ticketSent		= false;

	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment. Worker
	 * threads post here so every view change runs on that thread.
	 */
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case statusOk:
					updateAccountView();
					break;
				case statusDone: {
					if (msg.obj == null)
						break;

					String errorMsg = (String)msg.obj;
					showErrorDialog(errorMsg);
					break;
				}
				case statusPending:
					showBindingState();
					break;
				case statusLogin: {
					// The signed-in account differs from the one bound on the router: ask before replacing it
					String changeMsg = getStringById(2132017431);
					changeMsg = changeMsg.replace("%1$@", device.boundAccountName);
					changeMsg = changeMsg.replace("%2$@", device.accountName);
					AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
					builder.setTitle(R.string.app_name_asus_router);
					builder.setMessage(changeMsg);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							showPanelTwo();
							// The router's binding is cleared only when the names really differ,
							// then the new ticket is uploaded.
							if (!device.accountName.equals(device.boundAccountName))
								device.setBindingAccount("");
							sendTicketToFirmware();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Only GOOGLE and ASUS accounts are cleared on cancel. Any other type
							// keeps its local data, but the router list is saved either way.
							if (device.accountType.equals("GOOGLE")) {
								signOutGoogle();
								clearAccountData();

								uiHandler.sendEmptyMessage(statusOk);
							} else if (device.accountType.equals("ASUS")) {
								clearAccountData();

								uiHandler.sendEmptyMessage(statusOk);
							}
							AiHomeEngine.getInstance().saveRouterList();
						}
					});
					builder.show();
					break;
				}
				case statusVerify: {
					if (msg.obj == null)
						break;

					String message = (String)msg.obj;
					Toast.makeText(hostContext, message, Toast.LENGTH_LONG).show();
					break;
				}
				case statusTimeout:
					if (msg.obj == null)
						break;
					// obj arrives as a boxed Float from postStatusAndProgress, and the fraction is
					// truncated. Values seen are 30, 60, 61 to 90 from the countdown, and 0 to
					// under 100 from polling.
					float progress = (float) msg.obj;
					progressBar.setProgress((int) progress);
					break;
				case statusAsus: {
					if (msg.obj == null)
						break;
					String progressMsg = (String) msg.obj;
					messageText.setText(progressMsg);
					break;
				}
				// Code 6 carries the decoded avatar Bitmap. statusFailed has the same value, so a
				// message sent with statusFailed would be routed here and cast to Bitmap.
				case 6: {
					if (msg.obj == null)
						break;

					Bitmap image = (Bitmap)msg.obj;
					if (image != null) {
						avatarView.setImageBitmap(image);
					}
					break;
				}
				default:
					break;
			}
		}
	};
	public AccountBindingV1Fragment() {}
	private void showSettingsFragment() {
		SettingsFragment fragment = SettingsFragment.newInstance();
		if (fragment != null && getActivity() != null) {
			FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();
			tr.replace(R.id.container_main, fragment, "SettingsFragment");
			tr.addToBackStack(null);
			tr.commitAllowingStateLoss();
		}
	}

	/**
	 * This method has three cases. The first is bound to a different account than the local one.
	 * The second is unbound while a local account exists. The third is everything else. In every
	 * case it ends on flipper child 0, the account overview.
	 */
	private void updateAccountView() {
		if (device != null && device.fwBindingState == 2 &&
				!device.boundAccountType.equals("") && !device.boundAccountName.equals("") &&
				!device.boundAccountName.equals(device.accountName)) {
			if (device.accountName.equals(""))
				statusText.setText(R.string.no_ticket_info);
			else {
				String infoText = getStringById(R.string.no_same_info_with_binded_account);
				infoText = infoText.replace("%1$@", device.accountName);
				infoText = infoText.replace("%2$@", device.boundAccountName);
				statusText.setText(infoText);
			}
			emailText.setText(device.boundAccountName);
			emailText.setVisibility(View.VISIBLE);

			if (device.boundAccountType.equals("GOOGLE")) {
				typeIcon.setImageResource(R.drawable.g_logo);
			} else if (device.boundAccountType.equals("ASUS"))
				typeIcon.setImageResource(R.drawable.asus_logo);
		} else if (device != null && device.fwBindingState == 0 &&
				device.boundAccountName.equals("") && !device.accountName.isEmpty()) {
				statusText.setText(R.string.no_binded_account_info);
				statusText.setTextColor(Color.YELLOW);
				emailText.setText("");
				emailText.setVisibility(View.GONE);
				// engine.pendingCount selects the icon: 3 or 4 shows wifi, any other value shows
				// bluetooth. Value 3 also sets black status text in the fallback branch.
				int deviceType = engine.pendingCount;
				// device types 3 and 4 show the wifi icon
				int resType = (deviceType == 3 || deviceType == 4) ?
						R.drawable.wifi : R.drawable.bluetooth;
				typeIcon.setImageResource(resType);
		} else {
			statusText.setText(R.string.no_binded_account);
			if (engine.pendingCount == 3)
				statusText.setTextColor(Color.BLACK);
			else
				statusText.setTextColor(Color.WHITE);
			emailText.setText("");
			emailText.setVisibility(View.GONE);
			int deviceType = engine.pendingCount;
			int resType = (deviceType == 3 || deviceType == 4) ?
					R.drawable.wifi : R.drawable.bluetooth;
			typeIcon.setImageResource(resType);
		}

		viewFlipper.setDisplayedChild(0);
	}

	/**
	 * All five values must be non-empty. A missing one, or a JSON exception, falls through to the
	 * error dialog. On success, pollCount is reset and ticketSent is set before the commit is
	 * issued. The result comes back through ticketCommit in engineCallback.
	 */
	private void sendTicketToFirmware() {
		try {
			if (device != null &&
					!loginType.isEmpty() &&
					!device.dmCusId.isEmpty() &&
					!device.accountName.isEmpty() &&
					!device.refreshTicket.isEmpty() &&
					!device.userTicket.isEmpty()) {
				pollCount = 0;
				ticketSent = true;
				JSONObject json = new JSONObject();
				json.put("auth_type", loginType);
				json.put("cusid", device.dmCusId);
				json.put("user_email", device.accountName);
				json.put("refresh_ticket", device.refreshTicket);
				json.put("user_ticket", device.userTicket);
				ticketCommit = device.setOauthBindingData(json);
				return;
			}
		} catch (Exception e) {
			ASLog.e("AiHome", "Fail to update DM ticket to FW side, exception", e);
		}

		logMessage("Fail to update ticket to FW side!");
		Message message = new Message();
		message.what = statusDone;
		message.obj = getStringById(R.string.fail_to_setup_account);
		uiHandler.sendMessage(message);
	}

	/**
	 * Text is sent before progress. Both go to the same handler, so they are applied in that
	 * order.
	 */
	private void postStatusAndProgress(String strStatus, float progress) {
		Message message = new Message();
		message.what = statusAsus;
		message.obj = strStatus;
		uiHandler.sendMessage(message);
		Message message2 = new Message();
		message2.what = statusTimeout;
		message2.obj = progress;
		uiHandler.sendMessage(message2);
	}

	private void queryAsusUserInfo(final String account,
								   final String refreshToken,
								   final String authToken) {
		fetchAsusUserInfo(account, refreshToken, authToken);
	}

	private void verifyGoogleToken(String authToken) {
		final String id_token    = authToken;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap map = new HashMap();
				int status = AppGlobalNatnlInstance.getInstance().verifyGoogleIdToken(id_token, map);
				if (status == 0) {
					String email = (String) map.get("email");
					map.clear();

					// An empty email sends no message, so the screen is left as it is.
					if (!email.isEmpty()) {
						uiHandler.sendEmptyMessage(statusPending);
					}
				} else {
					logMessage("Fail to verify google token!");
					map.clear();
					uiHandler.sendEmptyMessage(statusOk);
				}
			}
		});
		thread.start();
	}

	/**
	 * The tick runs once per second and reschedules itself. Progress is 60 plus elapsed seconds,
	 * so it goes from 61 to 90 with maxWaitSeconds 30. At the limit the bound-state view is
	 * requested and the device is unbound.
	 */
	private void scheduleTimeoutCheck() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				elapsedSeconds += 1;
				postStatusAndProgress(getStringById(R.string.request_to_verify), 60 + elapsedSeconds);

				if (elapsedSeconds >= maxWaitSeconds) {
					uiHandler.sendEmptyMessage(statusPending);
					unbindDevice();
				} else {
					scheduleTimeoutCheck();
				}
			}
		}, 1000);
	}

	private void logMessage(String info) {
		ASLog.d("AiHome", "[AccountBindingFragmentV1] " + info);
	}

	/**
	 * An empty URL is skipped. The download runs off the calling thread because Android rejects
	 * network I/O on the main thread. decodeStream can return null, which the code-6 handler
	 * ignores.
	 */
	private void loadAccountImage(String url) {
		if (url.equals(""))
			return;

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL( url ).openConnection();

					conn.setDoInput(true);
					conn.connect();

					InputStream is = conn.getInputStream();
					Bitmap	bmpProfilePic = BitmapFactory.decodeStream(is);

					Message message = new Message();
					message.what = 6;
					message.obj = bmpProfilePic;
					uiHandler.sendMessage(message);
				} catch(IOException ex) {
					ASLog.e("AiHome", "loadAccountImage exception ", ex);
				}
			}
		});
		thread.start();
	}

	public static AccountBindingV1Fragment newInstance() {
		return new AccountBindingV1Fragment();
	}

	/**
	 * The second argument is named password, and it is the value passed first to
	 * queryAsusUserInfo. The nickname, the ASUS logo as avatar, and then statusPending are queued
	 * in that order. statusPending is sent only for a non-empty nickname.
	 */
	private void fetchAsusUserInfo(String account, String password, String authToken) {
		final String _account = account;
		final String _password = password;
		final String _authToken = authToken;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap map = new HashMap();
				int status = AppGlobalNatnlInstance.getInstance().queryAsusUserInfo(_password, _authToken, map);
				if (status == 0) {
					final String nickName = (String)map.get("nickname");
					uiHandler.post(new Runnable(){
						@Override
						public void run() {
							Log.i("AiHome", "querASUSUserInfo update UI by runnable.");
							nameText.setText(nickName);
						}
					});

					Message message = new Message();
					message.what = 6;

					message.obj = BitmapFactory.decodeResource(getResources(), R.drawable.asus_logo);
					uiHandler.sendMessage(message);

					if (!nickName.isEmpty()) {
						uiHandler.sendEmptyMessage(statusPending);
					}
				} else {
					logMessage("Fail to query asus user info!");
				}
			}
		});
		thread.start();
	}

	private void refreshAsusToken(final String account, final String password, final String refreshToken) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap map = new HashMap();
				int status = AppGlobalNatnlInstance.getInstance().acquireAsusNwTokenByRefreshToken(refreshToken, password, map);
				if (status == 0) {
					String access_token 	= (String) map.get("token");
					String new_refreshToken = (String) map.get("refresh_token");
					// Expiry is kept in epoch seconds. For example, now 1000 with expires_in 3600
					// stores 4600, and refreshAccessToken refreshes once the clock passes it.
					long now				= System.currentTimeMillis()/1000;
					long expires_in			= Long.parseLong((String)map.get("expires_in"));
					map.clear();

					// A token is accepted only if it is non-empty and has a positive lifetime.
					// Otherwise the account view is redrawn without an error dialog.
					if (!access_token.isEmpty() && expires_in > 0) {
						device.refreshToken = new_refreshToken;
						device.accessToken = access_token;
						device.tokenExpireTime = now + expires_in;
						engine.saveRouterList();
						queryAsusUserInfo(account, password, access_token);
						return;
					}
				}

				logMessage("Fail to query google token by refresh token!");
				uiHandler.sendEmptyMessage(statusOk);
			}
		});
		thread.start();
	}

	private void fetchGoogleIdToken(String token) {
		final String refresh_token = token;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap map = new HashMap();
				int status = AppGlobalNatnlInstance.getInstance().queryGoogleRefreshToken(refresh_token, map);
				if (status == 0) {
					String id_token = (String)map.get("id_token");
					String access_token = (String)map.get("access_token");
					long now = System.currentTimeMillis()/1000;
					long expires_in = Long.parseLong((String)map.get("expires_in"));
					map.clear();

					if (!id_token.equals("") && expires_in > 0) {
						device.idToken = id_token;
						device.accessToken = access_token;
						device.tokenExpireTime = now + expires_in;
						engine.saveRouterList();
						verifyGoogleToken(id_token);
						return;
					}
				}

				// The user sees the error dialog and then the account view is redrawn, in that
				// order.
				logMessage("Fail to query google token by refresh token!");
				String strErrorInfo = getStringById(R.string.fail_to_setup_account);
				Message message = new Message();
				message.what = statusDone;
				message.obj = strErrorInfo;
				uiHandler.sendMessage(message);
				uiHandler.sendEmptyMessage(statusOk);
			}
		});
		thread.start();
	}

	/**
	 * Any empty argument or a missing device aborts before a worker thread starts, and the account
	 * view is redrawn.
	 */
	private void bindGoogleAccount(String account, String authCode, String authToken) {
		if (account.equals("") || authCode.equals("") ||
				authToken.equals("") || device == null) {
			logMessage("username, id_token, auth_code is empty!");
			uiHandler.sendEmptyMessage(statusOk);
			return;
		}

		final String username   = account;
		final String auth_code  = authCode;
		final String id_token	= authToken;
		postStatusAndProgress(getStringById(R.string.subscribe_google_account), 30);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String strErrorInfo = getStringById(R.string.fail_to_setup_account);
				try {
					HashMap map = new HashMap();
					int status = AppGlobalNatnlInstance.getInstance().queryGoogleRefreshToken(id_token, map);
					if (status == 0) {
						String refresh_token = "";
						if (map.get("refresh_token") != null)
							refresh_token = (String)map.get("refresh_token");
						String access_token = "";
						if (map.get("access_token") != null)
							access_token = (String) map.get("access_token");
						map.clear();

						if (!refresh_token.equals("")) {
							device.accountType = loginType;
							device.accountName = username;
							// The auth code is stored in idToken. tokenExpireTime 0 makes the next
							// refreshAccessToken treat the token as expired and fetch a new one.
							device.idToken = auth_code;
							device.refreshToken = refresh_token;
							device.accessToken = access_token;
							device.tokenExpireTime = 0;
							exchangeDmTicket(loginType, username, auth_code);
							return;
						}
					}
					// The suffix only reaches the log. The user sees the plain failure string set
					// just after logging.
					strErrorInfo = strErrorInfo + "(Fail to query refresh token from google)";
				} catch (Exception e) {
					ASLog.e("AiHome", "Fail to query google refresh token by auth code, exception", e);
				}

				logMessage(strErrorInfo);
				strErrorInfo = getStringById(R.string.fail_to_setup_account);
				Message message = new Message();
				message.what = statusDone;
				message.obj = strErrorInfo;
				uiHandler.sendMessage(message);
				uiHandler.sendEmptyMessage(statusOk);
			}
		});
		thread.start();
	}

	private void queryGoogleUserInfo(final String token) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap map = new HashMap();
				int status = AppGlobalNatnlInstance.getInstance().queryGoogleUserInfo(token, map);
				if (status == 0) {
					final String pictureUrl = (String)map.get("picture");
					final String name = (String)map.get("name");

					uiHandler.post(new Runnable(){
						@Override
						public void run() {
							Log.i("AiHome", "queryGoogleUserInfo update UI by runnable.");
							nameText.setText(name);
						}
					});

					loadAccountImage(pictureUrl);
				}
			}
		});
		thread.start();
	}

	/**
	 * On success the userid and token, not the username, are exchanged for a ticket. A success
	 * response missing either token redraws the account view without an error dialog. loginStatus
	 * stays -1 in the log if the call itself throws.
	 */
	private void loginAsusAccount(final String username, final String password) {
		postStatusAndProgress("Login account.", 30);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int loginStatus = -1;
				HashMap map = new HashMap();
				try{
					loginStatus = AAEWebAPI.requestPasswordToken(NatnlConfig.hostAuth, username, password, map);
					if (loginStatus == 0) {
						String refresh_token = "";
						if (map.get("refresh_token") != null)
							refresh_token = (String)map.get("refresh_token");
						String token = "";
						if (map.get("token") != null)
							token = (String)map.get("token");
						long now = System.currentTimeMillis() / 1000;
						long expires_in = Long.parseLong((String) map.get("expires_in"));
						String userId = "";
						if (map.get("userid") != null) {
							userId = (String) map.get("userid");
						}

						map.clear();
						if (!refresh_token.equals("") && !token.equals("") && device != null) {
							device.accountType = loginType;
							device.accountName = username;
							device.boundAccountId = userId;
							device.idToken = "";
							device.refreshToken = refresh_token;
							device.accessToken = token;
							device.tokenExpireTime = now + expires_in;
							exchangeDmTicket(loginType, userId, token);
							return;
						} else {
							uiHandler.sendEmptyMessage(statusOk);
						}
						return;
					}
				} catch (Exception e) {
					ASLog.e("AiHome", "Fail to query asus refresh token by account", e);
				}

				logMessage("Fail to query asus refresh token by account["+loginStatus+"]["+map.get("message")+"]!");
				String errorMessage = "Fail to login(" + map.get("message") + ")!";
				Message message = new Message();
				message.what = statusDone;
				message.obj = errorMessage;
				uiHandler.sendMessage(message);
				uiHandler.sendEmptyMessage(statusOk);
			}
		});
		thread.start();
	}

	/**
	 * Worker threads may finish after the fragment is detached. This returns a fixed text instead
	 * of touching resources of a missing activity.
	 */
	private String getStringById(int textId) {
		if (isAdded() && getActivity() != null)
			return getActivity().getResources().getString(textId);

		return "Unknown string id";
	}


	/**
	 * Alexa and Google flags take priority in this order and leave this screen. Otherwise flipper
	 * child 1 shows the bound account, with a warning if either type or name differs from the
	 * local account.
	 */
	private void showBindingState() {
		if (checkAlexaBinding){
			openAlexaSkillEnable();
			return;
		} else if(checkGoogleBinding){
			openGoogleAssistantEnable();
			return;
		} else if(fromAlexaSkill){
			openAlexaSkillEnable();
			return;
		} else if(fromGoogleAssistant) {
			openGoogleAssistantEnable();
			return;
		}

		viewFlipper.setDisplayedChild(1);
		if (device != null) {
			if (!device.boundAccountType.equals(device.accountType) || !device.boundAccountName.equals(device.accountName)) {
				String warningStr = getStringById(R.string.no_same_info_with_binded_account);
				warningStr = warningStr.replace("%1$@", device.accountName);
				warningStr = warningStr.replace("%2$@", device.boundAccountName);
				warningText.setText(warningStr);
				warningText.setVisibility(View.VISIBLE);
			} else
				warningText.setVisibility(View.GONE);

			accountText.setText(device.accountName);
			if (device.accountType.equals("GOOGLE")) {
				logoutButton.setCompoundDrawablesWithIntrinsicBounds(2131232213, 0, 0, 0);
				queryGoogleUserInfo(device.accessToken);
			} else if (device.accountType.equals("ASUS")) {
				logoutButton.setCompoundDrawablesWithIntrinsicBounds(2131232136, 0, 0, 0);
			}
		}
	}

	private void openAlexaSkillEnable() {
		AmazonAlexaSkillEnableFragment fragment = (AmazonAlexaSkillEnableFragment) SettingUtil.createFragmentByName("AmazonAlexaSkillEnableFragment");

		if (fragment != null && getActivity() != null) {
			FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();

			Bundle args = new Bundle();
			if (checkAlexaBinding)
				args.putBoolean("accountBindingIsChecked", true);
			if (!alexaAuthUrl.isEmpty())
				args.putString("enableAlexaSkillByAuthorizationUrl", alexaAuthUrl);
			fragment.setArguments(args);

			tr.replace(R.id.container_main, fragment, "AmazonAlexaSkillEnableFragment");
			tr.addToBackStack(null);
			tr.commitAllowingStateLoss();
		}
	}

	private void openCertifiedForHumansFragment() {
		AmazonCertifiedForHumansFragment fragment = (AmazonCertifiedForHumansFragment) SettingUtil.createFragmentByName("AmazonCertifiedForHumansFragment");

		if (fragment != null && getActivity() != null) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction tr = fragmentManager.beginTransaction();
			fragmentManager.popBackStack();
			tr.replace(R.id.container_main, fragment, "AmazonCertifiedForHumansFragment");
			tr.addToBackStack(null);
			tr.commitAllowingStateLoss();
		}
	}

	private void showErrorDialog(String message) {
		if (hostContext == null)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
		builder.setTitle(2132019653);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Any earlier dialog with the same tag is removed first, so only one is shown. When it closes,
	 * the binding query starts only if remote connection ended up enabled. Otherwise the screen is
	 * left.
	 */
	private void showEnableRemoteDialog() {
		if (getActivity() == null)
			return;

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag("enable_remote_connection_fragment_tag");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		EnableRemoteConnectionDialog newFragment = EnableRemoteConnectionDialog.newInstance(1);
		newFragment.setCallback(new EnableRemoteConnectionDialog.Callback() {
			@Override
			public void onFinish(int status) {
				if (device.remoteConnectionEnabled) {
					refreshAccessToken();
					pollCount = 0;
					reloadCommit();
				} else {
					navigateBack();
				}
			}
		});
		newFragment.show(ft, "enable_remote_connection_fragment_tag");
	}

	private void openGoogleAssistantEnable() {
		GoogleAssistantEnableFragment fragment = (GoogleAssistantEnableFragment) SettingUtil.createFragmentByName("GoogleAssistantEnableFragment");

		if (fragment != null && getActivity() != null) {
			FragmentTransaction tr = getActivity().getSupportFragmentManager().beginTransaction();

			Bundle args = new Bundle();
			if (checkGoogleBinding)
				args.putBoolean("accountBindingIsChecked", true);
			if (!googleAuthUrl.isEmpty())
				args.putString("enableGoogleAssistantByAuthorizationUrl", googleAuthUrl);
			fragment.setArguments(args);

			tr.replace(R.id.container_main, fragment, "GoogleAssistantEnableFragment");
			tr.addToBackStack(null);
			tr.commitAllowingStateLoss();
		}
	}

	private void showPanelTwo() {
		viewFlipper.setDisplayedChild(2);
	}

	private void showDisconnectedView() {
		if (viewFlipper == null) {
			return;
		}
		viewFlipper.setDisplayedChild(3);
	}

	private void showErrorView() {
		if (viewFlipper == null) {
			return;
		}
		viewFlipper.setDisplayedChild(4);
	}

	private void showAsusLoginDialog(String strPassword) {
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment lastFragment = getActivity().getSupportFragmentManager().findFragmentByTag("asusvip_login_fragment_tag");

		if (lastFragment != null) {
			fragmentTransaction.remove(lastFragment);
		}

		fragmentTransaction.addToBackStack(null);

		ASUSVIPLoginDialog asusdDialog = ASUSVIPLoginDialog.newInstance();
		asusdDialog.setCallback(new ASUSVIPLoginDialog.Callback() {
			@Override
			public void onLogin(String account, String password) {
				device.accountType = "ASUS";
				loginType = "ASUS";
				showPanelTwo();
				loginAsusAccount(account, password);
			}
		});

		asusdDialog.show(fragmentTransaction, "asusvip_login_fragment_tag");
	}

	/**
	 * Local credentials are persisted as cleared before a connected tunnel is unbound.
	 */
	private void clearAccountData() {
		device.accountType = "";
		device.accountName = "";
		device.boundAccountId = "";
		device.refreshToken = "";
		device.idToken = "";
		device.tokenExpireTime = 0;
		device.userTicket = "";
		device.refreshTicket = "";
		device.dmCusId = "";
		device.ticketTime = 0;
		engine.saveRouterList();

		if (device.connectionType == "Tunnel" && engine.currentDevice.connectionStatus == "Connected") {
			unbindDevice();
		}
	}

	/**
	 * A tunnel is closed before the device disconnects. Connection fields are then reset and the
	 * list updated. The activity is notified only while attached.
	 */
	private void unbindDevice() {
		if (device.connectionType == "Tunnel")
			AppGlobalNatnlInstance.getInstance().getHelper().disconnect(device.tunnelId);

		device.resetSession();
		device.sessionId = "";
		device.connectionType = "";
		device.connectionStatus = "";
		device.resetStatus();
		engine.saveRouterList();
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null)
			activity.onDeviceUnbound();
	}

	/**
	 * Progress is set to 60 before the worker starts. All three ticket values must be non-empty.
	 * If the router is bound to another account name, the user must confirm through statusLogin.
	 * Otherwise the ticket is uploaded directly from this worker thread.
	 */
	private void exchangeDmTicket(String loginType, String account, String authToken) {
		final String authtype 		= loginType;
		final String username 		= account;
		final String user_ticket	= authToken;
		postStatusAndProgress(getStringById(R.string.request_to_verify), 60);

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String strErrorInfo = getStringById(R.string.fail_to_setup_account);
				try {
					HashMap map = new HashMap();
					int status = AAEWebAPI.exchangeDmTicket(AppGlobalNatnlInstance.getInstance().getServiceArea(), "com.teltario.aihome", authtype,
							username, user_ticket, AppGlobalNatnlInstance.getInstance().getFormattedWifiMac(), "android-app", "0001", "13", "1", NatnlConfig.retryLimit, map);
					if (status == 0) {
						String cusId = "";
						if (map.get("cusid") != null)
							cusId = (String)map.get("cusid");
						String userTicket = "";
						if (map.get("userticket") != null)
							userTicket = (String)map.get("userticket");
						String refreshTicket = "";
						if (map.get("userrefreshticket") != null)
							refreshTicket = (String)map.get("userrefreshticket");

						map.clear();

						if (!cusId.equals("") && !userTicket.equals("") && !refreshTicket.equals("") && device != null) {
							device.dmCusId = cusId;
							device.userTicket = userTicket;
							device.refreshTicket = refreshTicket;
							device.ticketTime = System.currentTimeMillis() / 1000;
							engine.saveRouterList();

							if (device.fwBindingState == 2 && !device.boundAccountName.equals(device.accountName))
								uiHandler.sendEmptyMessage(statusLogin);
							else
								sendTicketToFirmware();
							return;
						}
					}
					strErrorInfo = strErrorInfo + "(fail to exchange ticket)";
				} catch (Exception e) {
					ASLog.e("AiHome", "Fail to exchange DM ticket, exception", e);
				}

				logMessage(strErrorInfo);
				Message message = new Message();
				message.what = statusDone;
				message.obj = strErrorInfo;
				uiHandler.sendMessage(message);
				uiHandler.sendEmptyMessage(statusOk);
			}
		});
		thread.start();
	}

	/**
	 * The old commit is replaced, so engineCallback only watches the latest binding-status query.
	 */
	private void reloadCommit() {
		if (device == null)
			return;

		deviceCommit = null;
		deviceCommit = device.querySettings();
	}

	/**
	 * For GOOGLE, a new id token is fetched when it is past expiry or empty, and otherwise it is
	 * verified. For ASUS, the same rule applies to the access token. With no refresh token or
	 * another type, the account view is simply redrawn.
	 */
	private void refreshAccessToken() {
		if (device != null) {
			if (device.accountType.equals("GOOGLE") && !device.refreshToken.equals("")) {
				long tick = System.currentTimeMillis() / 1000;
				if (tick > device.tokenExpireTime || device.idToken.equals("")) {
					fetchGoogleIdToken(device.refreshToken);
				} else {
					if (!device.idToken.equals(""))
						verifyGoogleToken(device.idToken);
				}
				return;
			} else if (device.accountType.equals("ASUS") && !device.refreshToken.equals("")) {
				long tick = System.currentTimeMillis() / 1000;
				if (tick > device.tokenExpireTime || device.accessToken.equals("")) {
					refreshAsusToken(device.accountName, device.boundAccountId, device.refreshToken);
				} else {
					if (!device.accessToken.equals("")) {
						queryAsusUserInfo(device.accountName, device.boundAccountId, device.refreshToken);
					}
				}
				return;
			}
		}

		uiHandler.sendEmptyMessage(statusOk);
	}

	private void startGoogleSignIn() {
		loginType = "GOOGLE";
		Intent intent = this.googleSignInClient.getSignInIntent();
		// Request code 9001 must match the check in onActivityResult.
		startActivityForResult(intent, 9001);
	}

	private void signOutGoogle() {
		googleSignInClient.signOut()
				.addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						googleSignInClient.revokeAccess();
					}
				});
	}

	private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			String idToken = account.getIdToken();
			String authCode = account.getServerAuthCode();
			String eMail    = account.getEmail();
			// All three values must be non-empty to start binding. Otherwise, or on an
			// ApiException, the account view is redrawn.
			if (!idToken.equals("") && !authCode.equals("") && !eMail.equals("")) {
				bindGoogleAccount(eMail, authCode, idToken);
				return;
			}
		} catch (ApiException e) {
			ASLog.e("AiHome", "Fail to handle google signin, exception", e);
		}
		logMessage("Fail to handle google signin!");
		uiHandler.sendEmptyMessage(statusOk);
	}

	// back key event
	@Override
	public boolean navigateBack() {
		// The key listener is cleared first so the back key no longer reaches this view. Returning
		// true marks the back event as handled.
		if (getView() != null) {
			View mView = this.getView();
			mView.setFocusableInTouchMode(false);
			mView.setOnKeyListener(null);
		}
		if (fromAlexaSkill) {
			openCertifiedForHumansFragment();
		} else
			showSettingsFragment();

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 9001) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleGoogleSignInResult(task);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Check flags are reset on every view creation and then come only from arguments.
		checkAlexaBinding = false;
		checkGoogleBinding = false;

		Bundle args = getArguments();
		if (args != null) {
			fromAlexaSkill = args.getBoolean("FromAmazonAlexaSkillEnableFragment", false);
			askChangeAccount = args.getBoolean("AskChangeAccount", false);
			alexaAuthUrl = args.getString("EnableAlexaSkillByAuthorizationUrl", "");

			fromGoogleAssistant = args.getBoolean("FromGoogleAssistantEnableFragment", false);
			googleAuthUrl = args.getString("EnableGoogleAssistantByAuthorizationUrl", "");

			checkAlexaBinding = args.getBoolean("CheckAlexaSkillBindingStatus", false);
			checkGoogleBinding = args.getBoolean("CheckGoogleAssistantBindingStatus", false);
		}

		rootView = inflater.inflate(R.layout.fragment_binding_account_common, container, false);
		engine = AiHomeEngine.getInstance();
		hostContext = getActivity();
		device = engine.currentDevice;

		// With no current device there is no view at all.
		if (device == null)
			return null;

		viewFlipper = rootView.findViewById(R.id.viewflipper_account);
		avatarView = rootView.findViewById(R.id.account_image);
		int R_icon = engine.pendingCount == 2 ? R.drawable.fun_icon1_off : R.drawable.fun_icon1;
		avatarView.setImageResource(R_icon);
		nameText = rootView.findViewById(R.id.text_account_user_name);
		accountText = rootView.findViewById(R.id.textview_account);
		typeIcon = rootView.findViewById(R.id.ic_type);
		emailText = rootView.findViewById(R.id.text_account_email);
		statusText = rootView.findViewById(R.id.account_bind_warning);
		messageText = rootView.findViewById(R.id.account_message);
		progressBar = rootView.findViewById(R.id.account_progress);
		warningText = rootView.findViewById(R.id.account_warning);

		// A disconnected router shows flipper child 3 and returns before any button is wired.
		if (engine.currentDevice.connectionStatus != "Connected") {
			showDisconnectedView();
			return rootView;
		}

		actionButton = rootView.findViewById(R.id.button_action);
		actionButton.setText(getStringById(R.string.sign_in_google_account));
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPanelTwo();
				startGoogleSignIn();
			}
		});
		logoutButton = rootView.findViewById(R.id.button_logout);

		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
				builder.setTitle(R.string.app_name_asus_router);

				if ((IFTTTUtils.isAlexaSupported(AiHomeEngine.getInstance(), device) || IFTTTUtils.isGoogleAssistantSupported(AiHomeEngine.getInstance(), device)))
					builder.setMessage(getString(R.string.ifttt_diff_acc_warning_msg) + "\n\n" + getString(R.string.cb_acc_msg));
				else
					builder.setMessage(R.string.cb_acc_warning_msg);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (device.accountType.equals("GOOGLE")) {
							signOutGoogle();
							clearAccountData();

							uiHandler.sendEmptyMessage(statusOk);
						} else if (device.accountType.equals("ASUS")) {
							clearAccountData();

							uiHandler.sendEmptyMessage(statusOk);
						}
						AiHomeEngine.getInstance().saveRouterList();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});

		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestServerAuthCode(googleClientId, true)
				.requestIdToken(googleClientId)
				.requestEmail()
				.requestProfile()
				.build();

		googleSignInClient = GoogleSignIn.getClient(hostContext, gso);

		asusLoginButton = rootView.findViewById(R.id.button_asus_login);
		asusLoginButton.setText(getStringById(R.string.sign_in_asus_account));
		asusLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAsusLoginDialog("");
			}
		});

		ViewGroup ali = rootView.findViewById(R.id.alexa_layout);
		ImageView immgg = ali.findViewById(R.id.icon);
		immgg.setImageResource(R.drawable.alexa_icon);

		TextView tttvv = ali.findViewById(R.id.text);
		tttvv.setText(getStringById(R.string.configure_amazon_alexa));
		ali.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (device != null && device.connectionStatus == "Connected") {
					openAlexaSkillEnable();
				} else
					showErrorDialog(getStringById(R.string.cant_connect_device_info));
			}
		});

		if (IFTTTUtils.isAlexaSupported(AiHomeEngine.getInstance(), device))
			ali.setVisibility(View.VISIBLE);
		else
			ali.setVisibility(View.GONE);


		ViewGroup ggl = rootView.findViewById(R.id.google_layout);
		ImageView imglg = ggl.findViewById(R.id.icon);
		imglg.setImageResource(R.drawable.google_assistant_logo);

		TextView tttxt = ggl.findViewById(R.id.text);
		tttxt.setText(getStringById(R.string.configure_google_assistant));
		ggl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (device != null && device.connectionStatus == "Connected") {
					openGoogleAssistantEnable();
				} else
					showErrorDialog(getStringById(R.string.cant_connect_device_info));
			}
		});

		if (device != null && IFTTTUtils.isGoogleAssistantSupported(AiHomeEngine.getInstance(), device))
			ggl.setVisibility(View.VISIBLE);
		else
			ggl.setVisibility(View.GONE);


		// Coming from Alexa or Google without the change-account flag drops the local account, so
		// the user signs in again.
		if ((fromAlexaSkill && !askChangeAccount) || (fromGoogleAssistant && !askChangeAccount)) {
			if (device.accountType.equals("GOOGLE")) {
				signOutGoogle();
				clearAccountData();
			} else if (device.accountType.equals("ASUS")) {
				clearAccountData();
			}
			AiHomeEngine.getInstance().saveRouterList();
		}

		showPanelTwo();
		// Stored credentials in the arguments log in directly and skip the remote-connection check
		// and binding query below.
		if (args != null && args.getBoolean("doASUSVIPLogin", false)) {
			String username = args.getString("username", "");
			String password = args.getString("password", "");

			if (!username.isEmpty() && !password.isEmpty()) {
				clearAccountData();
				AiHomeEngine.getInstance().saveRouterList();
				device.accountType = "ASUS";
				loginType = "ASUS";
				loginAsusAccount(username, password);
				return rootView;
			}
		}

		// If remote connection is needed, the binding query waits for the enable-remote dialog.
		// Declining leaves the screen.
		if (AccountBindingUtil.needRemoteConnection(device)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.bind_vip_edn_app_not_found_title);
			builder.setMessage(getStringById(R.string.bind_vip_edn_app_not_found_body));
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showEnableRemoteDialog();
				}
			});
			builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					navigateBack();
				}
			});
			builder.show();
			return rootView;
		}

		if (!(engine.currentDevice.fwBindingState == 2)) {
			statusCommit = engine.currentDevice.querySettings();
		} else {
			refreshAccessToken();
			pollCount = 0;
			reloadCommit();
		}

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Callbacks are received only while resumed.
		engine.removeCallback(engineCallback);
	}

	@Override
	public void onResume() {
		super.onResume();
		engine.addCallback(engineCallback);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The Alexa title wins over the Google title when both flags are set.
		if (!fromAlexaSkill && !checkAlexaBinding) {
			if (!fromGoogleAssistant && !checkGoogleBinding) {
				toolbar.setTitle(getStringById(R.string.app_name_asus_router));
				return;
			}
			toolbar.setTitle(getStringById(R.string.configure_google_assistant));
			return;
		}
		toolbar.setTitle(getStringById(R.string.configure_amazon_alexa));
	}

	AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
		@Override
		public boolean updateUI(long flag) {
			// commit status 2: result arrived, 3: result handled; error 1: success
			if (ticketCommit != null && ticketCommit.state == 2) {
				ticketCommit.state = 3;
				if (ticketCommit.result != 1) {
					logMessage("Fail to set oauth binding data!");
					uiHandler.sendEmptyMessage(statusOk);
					return true;
				}

				// After a successful ticket upload over a connected tunnel, a 30-second countdown
				// runs instead of polling. elapsedSeconds must be reset before
				// scheduleTimeoutCheck starts the chain. Otherwise the binding status is polled
				// from a fresh count.
				if (device.connectionType == "Tunnel" &&
						engine.currentDevice.connectionStatus == "Connected") {
					showPanelTwo();
					postStatusAndProgress(getStringById(R.string.request_to_verify), 60);
					elapsedSeconds = 0;
					scheduleTimeoutCheck();
					return true;
				}
				pollCount = 0;
				reloadCommit();
				return true;
			}
			else if (deviceCommit != null && deviceCommit.state == 2) {
				deviceCommit.state = 3;
				if (deviceCommit.result == 1 && device != null) {
					if (device.fwBindingState == 0) {
						// Once a ticket has been sent, an unbound state is not redrawn, so the
						// progress panel is not replaced by the account view mid-binding.
						if (!ticketSent) {
							uiHandler.sendEmptyMessage(statusOk);
						}
					} else if (device.fwBindingState == 1) {
						// Polls run every 3 s up to maxPollCount 50, so the wait is capped at
						// about 150 s before the account view is shown again.
						if (pollCount >= maxPollCount) {
							uiHandler.sendEmptyMessage(statusOk);
							logMessage("Query FW binding status timeout!");
							return true;
						}

						String strProgress = getStringById(R.string.request_to_verify);
						String dmLoginInfo = device.bindingLoginInfo;
						if (!dmLoginInfo.isEmpty()) {
							// bindingLoginInfo is expected as "[api=...][curl=...][aae=...]". The
							// pattern has exactly three groups, so groupCount is always 3. The
							// parsed values are only logged and never change the flow.
							String patternString = "\\[(.*)\\]\\[(.*)\\]\\[(.*)\\]";
							Pattern pattern = Pattern.compile(patternString);
							Matcher matcher = pattern.matcher(dmLoginInfo);

							if (matcher.matches() && matcher.groupCount() == 3) {
								String api = matcher.group(1);
								api = api.replace("api=", "");
								String curl = matcher.group(2);
								curl = curl.replace("curl=", "");
								String aae = matcher.group(3);
								aae = aae.replace("aae=", "");

								if (api.equals("login")) {
									if (!curl.equals("0 (Success)")) {
										logMessage("GetBindingStatus, login, curl fail: " + curl);
									}
									if (!aae.equals("0 (Success)")) {
										logMessage("GetBindingStatus, login, aae fail: " + aae);
									}
								}
							}
						}

						// The cast happens before the division so it is not integer division. For
						// example, pollCount 10 of 50 gives 20.0, while int arithmetic would give
						// 0.
						float progress = (float)pollCount/maxPollCount*100;
						postStatusAndProgress(strProgress, progress);

						// This Handler binds to the calling thread's looper. Each tick bumps
						// pollCount before requerying, and the next result re-enters this branch.
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable(){
							@Override
							public void run(){
								pollCount++;
								reloadCommit();
							}
						}, 3000);
					} else if (device.fwBindingState == 2) {
						// Only account names are compared. A matching name with a different
						// account type still counts as the same user and goes to the bound-state
						// view.
						if (!device.accountType.isEmpty() && !device.accountName.isEmpty() &&
								!device.boundAccountType.isEmpty() && !device.boundAccountName.isEmpty()) {
							boolean isSameUser = device.accountName.equals(device.boundAccountName);

							if (isSameUser) {
								uiHandler.sendEmptyMessage(statusPending);
							} else {
								uiHandler.sendEmptyMessage(statusOk);
							}
						}
					}
				}
				return true;
			} else if (statusCommit != null && statusCommit.state == 2) {
				statusCommit.state = 3;
				if (statusCommit.result == 1) {
					// bindingStatus is a String here, unlike the int bindingState checked for
					// deviceCommit. "2" starts token refresh and polling. Any other value on a
					// successful query shows the error panel. A failed query (error not 1) changes
					// nothing on screen.
					if ((engine.currentDevice.fwBindingState == 2)) {
						// When only checking Alexa or Google binding, no token refresh runs. The
						// poll result still reaches showBindingState, which forwards to the enable
						// fragment.
						if (!checkAlexaBinding && !checkGoogleBinding)
							refreshAccessToken();

						if (device != null) {
							pollCount = 0;
							reloadCommit();
						}
						return true;
					} else
						showErrorView();
				}
			}
			return true;
		}
	};
}
