/*
 * Starts the app from its splash screen on top of the operator server and reports the first real
 * screen it reaches. The intent the splash starts is replayed into HomeActivity. The test then
 * waits for either the login or the home fragment, prints the activity, the fragment and the
 * visible texts, and saves a PNG of the window. The server is stopped in finally, so it ends even
 * when a step throws.
 */
package com.talrimex.india;

import static com.talrimex.india.TestSupport.fragment;
import static com.talrimex.india.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.Home.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.operator.OperatorServer;

/**
 * The start (README: mvn -B test -Dtest=AppStart): the app from its launcher, SplashScreenActivity,
 * with the operator stand-in running; prints the screen it reaches and writes its picture to
 * target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        try {
            TestSupport.grantPermissions();
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // nextStarted idles the main looper in 500 ms steps so the splash's delay can pass,
            // then takes the intent the splash started.
            Intent next = TestSupport.nextStarted(splash);
            // Building HomeActivity from that intent keeps whatever extras the splash put on it.
            Activity screen = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            waitUntil(() -> fragment(screen, "loginFragment") != null || fragment(screen, "homeFragment") != null);
            // One more second of looper time lets work posted to the main thread run before the
            // screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            String tag = fragment(screen, "homeFragment") != null ? "homeFragment" : "loginFragment";
            System.out.println("Activity: " + screen.getClass().getName());
            System.out.println("Fragment: " + fragment(screen, tag).getClass().getName());
            StringBuilder text = new StringBuilder();
            collectText(screen.getWindow().getDecorView(), text);
            System.out.println("Visible text:" + text);

            View root = screen.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so each side is held to at least 1
            // pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            OperatorServer.stop();
        }
    }

    /**
     * Walks the view tree depth first in child order. It appends each visible TextView's text, or
     * its hint in brackets when the text is empty; an empty field with the hint "Mobile" adds
     * "[Mobile]".
     */
    private static void collectText(View view, StringBuilder text) {
        // A hidden or off-screen view also ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (value.length() > 0) {
                text.append("\n  ").append(value);
            } else if (hint != null && hint.length() > 0) {
                text.append("\n  [").append(hint).append("]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
