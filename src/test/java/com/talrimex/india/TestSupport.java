package com.talrimex.india;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.talrimex.india.db.DBService;
import com.talrimex.india.db.SQLiteDBHelper;
import com.talrimex.india.screens.Home.HomeActivity;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.operator.OperatorServer;
import stub.operator.OperatorState;

/** Shared steps of the tests: waiting for the server calls, and the login job. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * A fresh start for a test: the operator stand-in with its seed state, and no database left
     * by an earlier test (DBService and its helper keep the first context they get for the process).
     */
    public static void startServer() throws Exception {
        for (Class<?> holder : new Class<?>[]{DBService.class, SQLiteDBHelper.class}) {
            for (Field field : holder.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        playServices();
        OperatorServer.start();
    }

    /**
     * The device's Play services and Play Store, as a phone has them: installed, enabled, at the
     * client library's version and signed with the certificate that library checks.
     */
    public static void playServices() throws Exception {
        Field certs = Class.forName("com.google.android.gms.common.zzd").getDeclaredField("zzbg");
        certs.setAccessible(true);
        Object cert = Array.get(certs.get(null), 0);
        Method bytes = cert.getClass().getMethod("getBytesWrapped");
        bytes.setAccessible(true);
        Signature signature = new Signature((byte[]) ObjectWrapper.unwrap((IObjectWrapper) bytes.invoke(cert)));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{signature};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // they serve no advertising id here: binding its service fails
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /** Runs the main looper until the condition holds (the app's server calls run on background threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the given one starts, letting its delays (the splash's) pass meanwhile. */
    public static Intent nextStarted(Activity activity) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The app's wait dialog (APIUtils.showDialog) is gone: the answer it waited for was handled. */
    public static boolean waitDialogGone() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
    }

    /** Grants what the splash screen asks for. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
    }

    /** The field the user typed in last holds the focus (Robolectric keeps the activity's own). */
    public static void focus(Activity activity, View view) {
        view.requestFocus();
        shadowOf(activity).setCurrentFocus(view);
    }

    public static Fragment fragment(Activity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The login job, as a user does it: HomeActivity with no session shows the login screen; the
     * number is typed (an OTP is sent), then the OTP, the T&C tick and Login; the dashboard follows.
     */
    public static HomeActivity login(String mobile) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> fragment(home, "loginFragment") != null && fragment(home, "loginFragment").getView() != null);
        View login = fragment(home, "loginFragment").getView();
        ((EditText) login.findViewById(R.id.enter_name_id)).setText("Asha");
        ((EditText) login.findViewById(R.id.enter_mobi_no)).setText(mobile);
        waitUntil(() -> OperatorState.otpFor(mobile) != null && fragment(home, "Dialog Fragment") != null);
        EditText otp = (EditText) login.findViewById(R.id.enter_otp_id);
        otp.setText(OperatorState.otpFor(mobile));
        focus(home, otp);
        login.findViewById(R.id.checkBox).performClick();
        login.findViewById(R.id.login_btn_id).performClick();
        waitUntil(() -> fragment(home, "homeFragment") != null && fragment(home, "homeFragment").getView() != null);
        assertNotNull(home.getSharedPreferences("user", 0).getString("session_token", null));
        return home;
    }
}
