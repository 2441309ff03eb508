/*
 * Robolectric opens FNotification with a "message" extra and checks that the text view with id
 * textview shows exactly that string.
 */
package com.talrimex.india.screens.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.talrimex.india.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push message screen shows the message it is opened with. */
@RunWith(RobolectricTestRunner.class)
public class FNotificationTest {

    @Test
    public void theMessageIsShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FNotification.class).putExtra("message", "Your recharge is due");
        // setup() takes the activity through create, start and resume, so its views are filled
        // before findViewById runs.
        FNotification activity = Robolectric.buildActivity(FNotification.class, intent).setup().get();
        assertEquals("Your recharge is due", ((TextView) activity.findViewById(R.id.textview)).getText().toString());
    }
}
