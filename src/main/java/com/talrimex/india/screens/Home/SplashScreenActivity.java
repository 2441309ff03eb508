/*
 * Shows the splash layout, logs one analytics event, and then either requests the phone-state and
 * SMS permissions or, when phone-state is already granted, restores a saved session, stores SIM
 * and network details in the "user" preferences and starts the Play Services and GCM work. The
 * already-granted path and the grant branch of onRequestPermissionsResult repeat the same
 * telephony reads and both call checkAppUpdate, whose server answer leads either to a
 * forced-update dialog or to a delayed switch to HomeActivity. The fields carry the telephony
 * values between these steps, and the "user" preferences file is the store that
 * APIUtils.getCommonParam and the GCM steps read afterwards. When phone-state is missing, nothing
 * after the request runs until the permission result arrives.
 */
package com.talrimex.india.screens.Home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.constant.GlobalVariables;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.GAUninstall;
import com.talrimex.india.utils.GCMTask;
import com.talrimex.india.utils.JsonTaskBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/* render splash screen with small delay to second activity */
@SuppressWarnings("deprecation")
public class SplashScreenActivity extends Activity {
	/**
	 * Delay in milliseconds that invokeRest waits before opening HomeActivity, so 2000 gives two
	 * seconds after the version check answers.
	 */
	private static int SPLASH_TIME_OUT = 2000;
	String TAG = "SplashScreenActivity";
	/**
	 * Holds the telephony values from the latest read in onCreate or onRequestPermissionsResult.
	 * The sim2 values come from the second device slot and the second active subscription.
	 */
	String number, deviceId, SubscriberId, SimOperator, OperatorName,
			NetworkOperatorName, SerialNumber, strnetworkType, osVersion,
			sim2DeviceId, sim2NetworkOperatorName,
			sim2Number, sim2OperatorName, sim2SerialNumber,
			sim2strnetworkType, sim2SubscriberId, sim2osVersion,
			sim2Previous_SimSerialNumber, Previous_SimSerialNumber;

	/**
	 * The first request and the re-request from the denial dialog both use this code, so both
	 * results reach the same case in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE_AND_SMS = 1;

	GoogleCloudMessaging gcm;
	Context context;
	/**
	 * Passed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Keys in the GCM preference file returned by getGCMPreferences, which is a separate file from
	 * "user".
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * After startSplashScreenWork runs, this holds the "gcm_updated" value from the "user"
	 * preferences, and an empty value starts GCMTask.
	 */
	String gcm_id = "";
	FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		/* Initialize google analytics */
		try {
			// Analytics runs in its own try, so a failure here cannot stop the permission and
			// startup steps below.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "32");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Test User");
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
			mFirebaseAnalytics.logEvent(
					FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Application.loadLanguage(this, "en");
			Application.loadLanguage(this, "hi");
			APIUtils.registerActivityEvent(this, "Splash Screen");
			context = this;
			new String(Base64.decode(
					"Zjc0ZWZiMDYyYTZhMGNmN2UzNGUwYjY4YTVjOWM4ZjFUZWxlbm9yOTA1ODc2NjY2Nw==\n",
					Base64.DEFAULT));
			// Only READ_PHONE_STATE is checked. When it is missing, all three permissions are
			// requested and the rest of startup waits for onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(this,
								new String[] {
										Manifest.permission.READ_PHONE_STATE,
										Manifest.permission.RECEIVE_SMS,
										Manifest.permission.READ_SMS },
								MY_PERMISSIONS_REQUEST_PHONE_STATE_AND_SMS);
			}

			else {
				try {
					SharedPreferences userDetails = getSharedPreferences(
							"user", MODE_PRIVATE);
					Previous_SimSerialNumber = userDetails.getString(
							"pre_serialSimNumber", "");
					Map<String, String> params = APIUtils
							.getCommonParam(userDetails);
					// Restores any session saved in AppUpdateInfo.txt before the telephony reads
					// below. The result of its network call only dismisses its wait dialog.
					checkAndValidateSession(params);

					TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					SharedPreferences.Editor user = userDetails.edit();
					number = telephoneManager.getLine1Number();
					deviceId = telephoneManager.getDeviceId();
					SubscriberId = telephoneManager.getSubscriberId();
					SimOperator = telephoneManager.getSimOperator();
					OperatorName = telephoneManager.getSimOperatorName();
					NetworkOperatorName = telephoneManager
							.getNetworkOperatorName();
					SerialNumber = telephoneManager.getSimSerialNumber();

					// The second slot's device id and the subscription list are read only from API
					// 23 on. On older versions the sim2 fields keep their earlier values, which
					// are null on the first run, and are stored that way.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						try {  
							SubscriptionManager subscriptionManager = (SubscriptionManager) getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE);
							final List<SubscriptionInfo> subInfoList = subscriptionManager
									.getActiveSubscriptionInfoList();
							
							// An exception from this call or from the subscription reads below is
							// caught and leaves the sim2 values that were not yet set unchanged.
							sim2DeviceId = telephoneManager.getDeviceId(1);
							if (subInfoList != null && subInfoList.size() > 1) {
								// Only the second active subscription is read. With fewer than two
								// active subscriptions, the sim2 carrier and number keep their earlier
								// values, which are null on the first run.
								SubscriptionInfo subInfo = subInfoList.get(1);
								sim2OperatorName = subInfo.getCarrierName()
										.toString();
								sim2Number = subInfo.getNumber();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					osVersion = android.os.Build.VERSION.RELEASE;

					// Maps the radio type to a label. For example, LTE and HSPAP both give "4G",
					// EDGE gives "2G", and any type not listed, such as NETWORK_TYPE_UNKNOWN,
					// gives "UnKnown".
					int networkType = telephoneManager.getNetworkType();
					switch (networkType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
						strnetworkType = "GPRS";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						strnetworkType = "2G";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						strnetworkType = "3G";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						strnetworkType = "HSPA";
						break;

					case TelephonyManager.NETWORK_TYPE_LTE:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						strnetworkType = "4G";
						break;
					default:
						strnetworkType = "UnKnown";
						break;
					}

					// Per the SharedPreferences contract, a null value, such as a missing line
					// number, removes that key instead of storing a string.
					user.putString("Number", number);
					user.putString("udid", deviceId);

					user.putString("subscriberId", SubscriberId);
					user.putString("simOperator", SimOperator);
					user.putString("operatorName", OperatorName);
					user.putString("networkOperatorName", NetworkOperatorName);
					user.putString("serialNumber", SerialNumber);
					user.putString("NetworkType", strnetworkType);
					user.putString("osVersion", osVersion);
					
					user.putString("sim2UdId", sim2DeviceId);
					user.putString("sim2OperatorName", sim2OperatorName);
					user.putString("sim2Number", sim2Number);

					// apply updates the in-memory preferences at once and writes them to disk in
					// the background.
					user.apply();
					// Here, as after the first grant, checkAppUpdate is the only thing that leads to
					// invokeRest and HomeActivity.
					checkAppUpdate();
				} catch (Exception e) {
					// A failure while reading or storing telephony data still runs the version
					// check, so the splash can move on to HomeActivity.
					e.printStackTrace();
					checkAppUpdate();
				}

				gcm_id = getSharedPreferences("user", MODE_PRIVATE).getString(
						"gcm_updated", "");
				// Play Services and GCM work start only after phone-state is granted, either here
				// or from the permission callback.
				startSplashScreenWork();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks Play Services, then passes the stored "gcm_updated" id to GAUninstall and starts
	 * GCMTask only when that id is empty. When Play Services is missing, checkPlayServices has
	 * already shown its error dialog or finished the activity, and this method only adds a toast.
	 */
	private void startSplashScreenWork() {
		try {
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this);
				gcm_id = getRegistrationId(context);
				gcm_id = getSharedPreferences("user", MODE_PRIVATE).getString(
						"gcm_updated", "");
				try {
					// Has its own try so a failure here does not skip the GCMTask check below.
					new GAUninstall(gcm_id, this).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (gcm_id.equalsIgnoreCase("")) {
					new GCMTask(context).execute();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						"You need to install a valid Google Play Services. Please install and try again.",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only grantResults[0], the READ_PHONE_STATE answer, decides the branch, and the two SMS
	 * answers are not checked. A grant repeats onCreate's telephony collection and GCM start. A
	 * denial shows a dialog whose OK button requests the permissions again, and any other request
	 * code shows "Permission denied" and finishes the activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try {
			switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_PHONE_STATE_AND_SMS: {
				// Per the Android contract, the result array is empty when the request is
				// interrupted, and the length check sends that case to the denial dialog.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The version check starts before the telephony values below are read and
					// saved.
					checkAppUpdate();

					SharedPreferences userDetails = getSharedPreferences(
							"user", MODE_PRIVATE);
					TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					deviceId = telephoneManager.getDeviceId();
					SubscriberId = telephoneManager.getSubscriberId();
					SimOperator = telephoneManager.getSimOperator();
					OperatorName = telephoneManager.getSimOperatorName();
					NetworkOperatorName = telephoneManager
							.getNetworkOperatorName();
					SerialNumber = telephoneManager.getSimSerialNumber();
					osVersion = android.os.Build.VERSION.RELEASE;
					
					int networkType = telephoneManager.getNetworkType();
					switch (networkType) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
						strnetworkType = "GPRS";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						strnetworkType = "2G";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						strnetworkType = "3G";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						strnetworkType = "HSPA";
						break;

					case TelephonyManager.NETWORK_TYPE_LTE:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						strnetworkType = "4G";
						break;
					default:
						strnetworkType = "UnKnown";
						break;
					}

					SharedPreferences.Editor user = userDetails.edit();

					number = telephoneManager.getLine1Number();
					user.putString("Number", number);
					user.putString("udid", deviceId);
					user.putString("subscriberId", SubscriberId);
					user.putString("simOperator", SimOperator);
					user.putString("operatorName", OperatorName);
					user.putString("networkOperatorName", NetworkOperatorName);
					user.putString("serialNumber", SerialNumber);
					user.putString("NetworkType", strnetworkType);
					user.putString("osVersion", osVersion);
					
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						try { 
							SubscriptionManager subscriptionManager = (SubscriptionManager) getSystemService(TELEPHONY_SUBSCRIPTION_SERVICE);
							final List<SubscriptionInfo> subInfoList = subscriptionManager
									.getActiveSubscriptionInfoList();
							// Any exception from these calls is caught and leaves the sim2 values
							// not yet set as they were, and those values are still stored below.
							sim2DeviceId = telephoneManager.getDeviceId(1);
							if (subInfoList != null && subInfoList.size() > 1) {
								SubscriptionInfo subInfo = subInfoList.get(1);
								sim2OperatorName = subInfo.getCarrierName()
										.toString();
								sim2Number = subInfo.getNumber();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					
					user.putString("sim2UdId", sim2DeviceId);
					user.putString("sim2OperatorName", sim2OperatorName);
					user.putString("sim2Number", sim2Number);
					// commit writes to disk before it returns, unlike apply in onCreate, so the
					// values are saved before startSplashScreenWork runs.
					user.commit();

					gcm_id = userDetails.getString("gcm_updated", "");
					startSplashScreenWork();

				} else {
					// Touching outside the dialog does not close it, so its OK button is the way
					// to continue. OK requests all three permissions again.
					final Dialog alertdialog = new Dialog(context,
							R.style.CustomDialogTheme);
					LayoutInflater inflater = LayoutInflater.from(context);
					View dialogView = inflater.inflate(
							R.layout.dialog_vas_deactivate, null);
					alertdialog.getWindow().setBackgroundDrawableResource(
							android.R.color.transparent);
					alertdialog.setContentView(dialogView);
					alertdialog.setCanceledOnTouchOutside(false);

					TextView txtmsg = (TextView) alertdialog
							.findViewById(R.id.title_dialog_id);
					TextView titleMsg = (TextView) alertdialog
							.findViewById(R.id.otp_message_id);
					txtmsg.setText(Application
							.getString("telenor", R.string.telenor));

					// Both branches set the same text.
					if (GlobalVariables.telenorscreen == 11)
						titleMsg.setText(Application.getString(
								"mandatory_alert_text",
								R.string.mandatory_alert_text));
					else
						titleMsg.setText(Application.getString(
								"mandatory_alert_text",
								R.string.mandatory_alert_text));
					dialogView.findViewById(R.id.alert_ok_button)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Sets the shared global to 11, the value tested above.
									GlobalVariables.telenorscreen = 11;
									alertdialog.dismiss();
									ActivityCompat
											.requestPermissions(SplashScreenActivity.this,
													new String[] {
															Manifest.permission.READ_PHONE_STATE,
															Manifest.permission.RECEIVE_SMS,
															Manifest.permission.READ_SMS },
													MY_PERMISSIONS_REQUEST_PHONE_STATE_AND_SMS);

								}
							});
					alertdialog.show();
				}
				break;
			}
			// Reached only for a request code other than the one this activity uses.
			default:
				Toast.makeText(getApplicationContext(), "Permission denied",
						Toast.LENGTH_LONG).show();
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs the Play Services check each time the activity returns to the foreground, for
		// example after the error dialog. The result is ignored, but an unrecoverable error still
		// finishes the activity.
		checkPlayServices();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Posts to a Handler bound to the calling thread's looper. After SPLASH_TIME_OUT it opens
	 * HomeActivity and finishes, so the splash is not left on the back stack.
	 */
	private void invokeRest() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(SplashScreenActivity.this,
						HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		}, SPLASH_TIME_OUT);
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. A user-recoverable error shows the Play
	 * Services dialog, any other error finishes the activity, and both return false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the stored id only when it is non-empty and was saved with the current versionCode.
	 * A missing saved version reads as Integer.MIN_VALUE, so it does not match the installed app's
	 * positive versionCode and "" is returned.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			registrationId = "";
			return registrationId;
		}
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			registrationId = "";
			return registrationId;
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(SplashScreenActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Looking up this app's own package is not expected to fail, so the checked exception is
	 * turned into a RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Restores a stored session from AppUpdateInfo.txt and validates it with
	 * the server.
	 * 
	 * @param params common request parameters
	 */
	private void checkAndValidateSession(Map<String, String> params) {

		try {
			boolean shouldValidate = true;
			BufferedReader reader= null;
			File file = null;
			String str = "";
			ApplicationInfo ai = getApplicationInfo();
			// Builds the app's private files directory under dataDir and creates it if missing
			// before the read below.
			file = new File(ai.dataDir + "/files");
			if (!file.exists()) {
				file.mkdir();
			}

			try {
				// Only the first line is read. A missing file throws here and turns validation
				// off.
				reader = new BufferedReader(new FileReader(file.getAbsoluteFile() + "/AppUpdateInfo.txt"));
				str = reader.readLine();
			} catch (Exception e) {
				e.printStackTrace();
				shouldValidate = false;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			try {
				
				// token, msisdn and customer id joined by "Telenor"
				String[] items = new String(Base64.decode(str, Base64.DEFAULT)).split("Telenor");
				// The decoded text must split on the fixed separator into exactly three non-blank
				// parts: token, msisdn and customer id. For example, a missing file leaves str as
				// "", which decodes to "" and splits into one part, so nothing is stored and no
				// request is sent. An empty file makes readLine return null, decode throws, and
				// the catch below also turns validation off.
				if (items.length == 3 && (items[0] != null && items[0].trim().length()>0) && (items[1] != null && items[1].trim().length()>0) && (items[2] != null && items[2].trim().length()>0) ) {
					String token = items[0];
					String msisdn = items[1];
					String customer_id = items[2];

					try {
						SharedPreferences prefs = getSharedPreferences("user",
								MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						// The same msisdn is stored under three keys, which other screens read.
						editor.putString("msidn", msisdn);
						editor.putString("session_token", token);
						editor.putString("customer_id", customer_id);
						editor.putString("selected_mobile_no", msisdn);
						editor.putString("platform", "mobile");
						editor.putString("logintelenornumber", msisdn);

						// commit saves the restored session to disk before the validation request
						// is built.
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					shouldValidate = true;
				} else {
					shouldValidate = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				shouldValidate = false;
			}
			if (shouldValidate) {
				// Sends the session validation with the params built in onCreate. The wait dialog
				// shown in onPreExecute is dismissed first thing in onTaskComplete, before the
				// response is read.
				new JsonTaskBase() {

					@Override
					protected void onPreExecute() {
						APIUtils.showDialog(SplashScreenActivity.this, Application.getString("plz_wait",
								R.string.plz_wait), "", false);
					}

					@Override
					protected void onTaskComplete(JSONObject response) {
						try {
							APIUtils.dismissDialog();
							String status = response.optString("status");
							if ("true".equalsIgnoreCase(status)) {
								SharedPreferences userDetails = getSharedPreferences(
										"user", MODE_PRIVATE);
								Map<String, String> params = APIUtils
										.getCommonParam(userDetails);
								String circle_id = userDetails.getString(
										"circle_id", "");
								if (circle_id != null
										&& circle_id.trim().length() > 0) {
									params.put("circle_id", circle_id);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}.execute("https://www.carrier.example/apiv7/registration/validatesession", 2, params);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the version check with the common params. A response with status "true" compares
	 * result.version with the installed versionName. A higher server version shows the
	 * forced-update dialog, and any other status, an equal or lower version, or any exception goes
	 * to invokeRest. For example, server "3.1" against installed "3.0.9" compares 3 with 3, then 1
	 * with 0, so compareVersions returns 1 and the dialog appears.
	 */
	public void checkAppUpdate() {
		SharedPreferences userDetails = getSharedPreferences("user",
				MODE_PRIVATE);
		Map<String, String> params = APIUtils.getCommonParam(userDetails);
		String constant = "";
		System.out.print(constant);

		JsonTaskBase task = new JsonTaskBase() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected void onTaskComplete(JSONObject response) {
				try {

					String status = response.getString("status");
					if (status.equalsIgnoreCase("true")) {
						JSONObject obj = response.getJSONObject("result");
						String version = obj.getString("version");
						PackageInfo pInfo = SplashScreenActivity.this.context
								.getPackageManager()
								.getPackageInfo(SplashScreenActivity.this.context.getPackageName(),
										0); /* getting version */
						// versionName and the server version are compared part by part as
						// integers, so "2.10" is higher than "2.5". A part that is not a number
						// throws, and the catch below continues to HomeActivity.
						if (compareVersions(version, pInfo.versionName) > 0) {
							fourceUpdateDailog(SplashScreenActivity.this);
						} else {
							invokeRest();
						}
					} else {
						invokeRest();
					}
				} catch (Exception e) {
					e.printStackTrace();
					invokeRest();
				}
			}
		};
		task.execute("https://www.carrier.example/apiv7/registration/validateappversion", 2, params);
	}

	/**
	 * Returns -1, 0 or 1 by comparing dot-separated parts left to right, with a missing part
	 * counted as 0. For example, "1.2" against "1.2.0" compares 1 with 1, 2 with 2 and 0 with 0,
	 * and returns 0.
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * The dialog cannot be cancelled and has only an UPDATE button. That button opens the store
	 * but never calls invokeRest, so HomeActivity is not opened from this path.
	 */
	public void fourceUpdateDailog(Context context) {
		try {
			AlertDialog.Builder alert_box = new AlertDialog.Builder(context);
			alert_box
					.setMessage("The App version you are using is out of date.We strongly recommend you to update the latest version of app.");
			alert_box.setCancelable(false);
			alert_box
					.setPositiveButton("UPDATE",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// package name of the app
									String appPackageName = getPackageName();
									try {
										// Tries the Play Store app first. If no activity handles
										// market: links, it falls back to the web store page for
										// the same package.
										startActivity(new Intent(
												Intent.ACTION_VIEW, Uri
														.parse("market://details?id="
																+ appPackageName)));
									} catch (ActivityNotFoundException anfe) {
										startActivity(new Intent(
												Intent.ACTION_VIEW, Uri
														.parse("https://play.google.com/store/apps/details?id="
																+ appPackageName)));
									}
								}
							});
			alert_box.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
