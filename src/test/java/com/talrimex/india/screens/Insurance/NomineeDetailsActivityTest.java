/*
 * Tests the nominee form of an insured user. Setup logs in the insured number through
 * InsuranceActivityTest.open, clicks edit nominee on the status tab and builds
 * NomineeDetailsActivity from the recorded intent. That intent is kept so the form's result can be
 * handed back. save fills the name and number, presses save and returns the latest toast, letting
 * one test walk the refusals in order and another follow a valid save through the stub.
 */
package com.talrimex.india.screens.Insurance;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.db.DBService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;

/** The nominee of an insured user: the form, its refusals, and the save through the status tab. */
@RunWith(RobolectricTestRunner.class)
public class NomineeDetailsActivityTest {

    /**
     * The screen the form was started from; it receives the form's result.
     */
    private InsuranceActivity insurance;
    /**
     * The request intent, needed again to deliver the result to insurance.
     */
    private Intent edit;
    private NomineeDetailsActivity form;

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
        insurance = InsuranceActivityTest.open("9000200002");
        // Edit nominee sits on the status tab, which this insured number opens on.
        InsuranceActivityTest.tab(insurance, 0).getView().findViewById(R.id.edit_nominee).performClick();
        edit = shadowOf(insurance).getNextStartedActivity();
        form = Robolectric.buildActivity(NomineeDetailsActivity.class, edit).setup().get();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    private String save(String name, String mobile) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.quick_recharge_no_enter_id)).setText(mobile);
        form.findViewById(R.id.save_button).performClick();
        // If the save raises no toast, the text of an earlier one is returned.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aNomineeIsSavedForTheInsuredNumber() throws Exception {
        form.findViewById(R.id.relationship).performClick();
        // Row 4 of the relationship list is the one sent as "Son".
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.relationship_list_id)).performItemClick(4);
        // Ticks the terms box, without which the save is refused.
        form.findViewById(R.id.checkBox).performClick();
        save("Ravi Rao", "9000000003");
        // A fragment tagged "Nominee" appears once the save went through.
        waitUntil(() -> form.getFragmentManager().findFragmentByTag("Nominee") != null);
        TestSupport.focus(form, form.findViewById(R.id.name));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_button).performClick();
        // Pressing OK sets RESULT_OK on the form.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The result goes back to the insurance screen by hand, which then saves the nominee alone
        // through insuranceoptin with nomineeFlag saveNomineeOnly.
        shadowOf(insurance).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitUntil(() -> DBService.getInstance(form).getHomePageResponse(null).getRespone().toString().contains("Ravi Rao"));
        assertEquals("saveNomineeOnly", OperatorServer.lastCall("insuranceoptin").getString("nomineeFlag"));
        assertEquals("Son", OperatorServer.lastCall("insuranceoptin").getString("nomineeRelation"));
    }

    @Test
    public void anIncompleteOrWrongNomineeIsRefused() {
        form.findViewById(R.id.relationship).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.relationship_list_id)).performItemClick(2);
        // a name with a digit is not taken at all
        assertEquals("Please enter your details", save("Ann2", "9000000003"));
        // A nine-digit number and ten zeros are both refused as numbers.
        assertEquals("Please enter a valid number", save("Ann", "900000000"));
        assertEquals("Please enter a valid number", save("Ann", "0000000000"));
        // The terms box is still unticked, so a valid name and number stop here.
        assertEquals("Please accept the terms and conditions", save("Ann", "9000000003"));
        form.findViewById(R.id.checkBox).performClick();
        // With the terms ticked, the insured user's own number is refused as nominee.
        assertEquals("The nominee's number must differ from your own", save("Ann", "9000200002"));
        // No refusal set a result on the form.
        assertEquals(null, shadowOf(form).getResultIntent());
    }
}
