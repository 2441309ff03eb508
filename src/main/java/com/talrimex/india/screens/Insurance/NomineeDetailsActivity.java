/*
 * Android screen that collects an insurance nominee's name, relationship and mobile number, checks
 * them when Save is tapped, and hands the resulting nominee back to the calling screen as a
 * RESULT_OK extra. Two side screens are opened through startActivityForResult, a contact picker
 * and the terms screen, and onActivityResult routes their answers by request code into the mobile
 * field and the consent flag. The consent flag is shared: both the checkbox tap and an accepted
 * terms screen change it, and the Save handler reads it. The nominee object is built only by a
 * successful Save, so takeActionOnResponse must not run before it or it returns a null nominee.
 */
package com.talrimex.india.screens.Insurance;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.SelectRelationAdapter;
import com.talrimex.india.model.InsuranceNominee;
import com.talrimex.india.screens.Dialog.GenericDialog;
import com.talrimex.india.screens.Home.TandCActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.ResponseHandler;
import com.talrimex.india.utils.Util;

public class NomineeDetailsActivity extends AppCompatActivity implements ResponseHandler {

    private EditText edMobileNumber;
    /**
     * Mirrors the checkbox image (tick or empty_tick); Save refuses to continue while this is
     * false.
     */
    private boolean ischecked = false;
    private ImageView checkbox;
    /**
     * Stays null until every Save check passes; takeActionOnResponse puts it into the result
     * intent.
     */
    private InsuranceNominee nominee;
    /**
     * Last relation picked from the dialog, null until the first pick; it is passed to the adapter
     * each time the dialog is rebuilt.
     */
    private String selectedRelation;
    /**
     * The two request codes must differ so onActivityResult can tell a contact pick from a terms
     * result.
     */
    private final int PICK_CONTACT = 1;
    private final int T_AND_C_ACTION = 1000;
    private TextView terms_conditions_insurance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_nominee_details);
        // All view setup sits in one try, so an exception here is only printed, and any listeners
        // after the failing line are never attached.
        try {
            Toolbar toolbar = APIUtils.setPageTitle(this, Application.getString("edit_nominee_title", R.string.edit_nominee_title));
            setSupportActionBar(toolbar);
            // The toolbar's first child acts as the back control and uses the same path as the
            // system back key.
            toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            final EditText edName = (EditText) findViewById(R.id.name);
            edName.setHint(Application.getString("name", R.string.name));

            ((TextView)findViewById(R.id.title_nominee)).setText(Application.getString("enter_nominee_title", R.string.enter_nominee_title));

            final TextView edRelationship = (TextView) findViewById(R.id.relationship);
            edRelationship.setHint(Application.getString("relationship", R.string.relationship));

            edMobileNumber = (EditText) findViewById(R.id.quick_recharge_no_enter_id);
            edMobileNumber.setHint(Application.getString("mobile_num", R.string.mobile_num));


            checkbox = (ImageView) findViewById(R.id.checkBox);
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ischecked) {
                        checkbox.setImageResource(R.drawable.tick);
                        ischecked = true;
                    } else {
                        checkbox.setImageResource(R.drawable.empty_tick);
                        ischecked = false;
                    }
                }
            });

            ((TextView)findViewById(R.id.checkBoxtext)).setText(Application.getString("i_have_read_and_agree", R.string.i_have_read_and_agree));

            terms_conditions_insurance = (TextView) findViewById(R.id.terms_conditions_insurance);
            terms_conditions_insurance.setText(Html.fromHtml(Application.getString("terms_insurance", R.string.terms_insurance)));
            terms_conditions_insurance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     Intent i = new Intent(NomineeDetailsActivity.this, TandCActivity.class);
                        startActivityForResult(i, T_AND_C_ACTION);
                }
            });

            // Caps the name at 29 characters, then runs a second filter that keeps only letters
            // and spaces.
            edName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(29), new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Each inserted chunk is checked as a whole: typing "a" passes, but pasting
                    // "Ann2" returns "", so none of it is inserted; an empty source, as when
                    // deleting, is left alone.
                    if (!source.equals("") && !source.toString().matches("[a-zA-Z ]+")){
                        return "";
                    }
                    return source;
                }
            }});
            ImageView imageView = (ImageView) findViewById(R.id.contact_list);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    // Narrowing the pick to phone rows means the returned URI points at a row that
                    // has a Phone.NUMBER column, which onActivityResult reads.
                    contactPickerIntent.setType("vnd.android.cursor.dir/phone_v2");
                    startActivityForResult(contactPickerIntent, PICK_CONTACT);
                }
            });
            Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/TelenorFont/Telenor-Bold_1.otf");
            TextView textView = (TextView) findViewById(R.id.title_nominee);
            textView.setTypeface(myCustomFont);

            // The dialog is built fresh on each tap, so nothing from an earlier opening is reused
            // except selectedRelation.
            if( edRelationship != null ){
                edRelationship.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(NomineeDetailsActivity.this, R.style.CustomDialogTheme);
                        final View alertLayout = LayoutInflater.from(NomineeDetailsActivity.this).inflate(R.layout.dialog_select_relation, null);

                        TextView textTitle = (TextView) alertLayout.findViewById(R.id.dialog_title);
                        textTitle.setText(Application.getString("relationship", R.string.relationship));

                        ListView listview = (ListView) alertLayout.findViewById(R.id.relationship_list_id);


                        final SelectRelationAdapter arrayAdapter = new SelectRelationAdapter(getApplicationContext(), R.layout.row_dialog_generic_store_layout, selectedRelation);
                        listview.setAdapter(arrayAdapter);
                        dialog.setContentView(alertLayout);
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                Log.i("NomineeDetailsActivity","onItemClick clicked listview selected");
                                // The clicked position indexes straight into getAllRelation(), so
                                // that array's order must match the rows the adapter shows.
                                String selectedGateway = arrayAdapter.getAllRelation()[position];
                                if (edRelationship != null) {
                                    edRelationship.setText(selectedGateway);
                                    selectedRelation = selectedGateway;
                                }
                                dialog.dismiss();
                            }
                        });

                        alertLayout.findViewById(R.id.id_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // Makes the window background transparent so only the inflated layout's
                        // own background shows.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.show();
                    }
                });
            }

            Button button = (Button) findViewById(R.id.save_button);
            button.setText(Application.getString("save_nominee", R.string.save_nominee));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.trackProductEvent(NomineeDetailsActivity.this,"Edit Nominee screen","Click on Save Nominee Button","Save Nominee");
                    String mobileNumber = edMobileNumber.getText().toString().trim();
                    // Checks run in this order: all three fields non-empty, then number format,
                    // then consent, then the number must differ from the user's own; each failure
                    // shows a single toast and stops.
                    if (edName != null && edName.getText().toString().trim().length() != 0 && edRelationship != null && edRelationship.getText().toString().trim().length() != 0 && edMobileNumber != null && mobileNumber.length() != 0) {
                        // A trimmed number must be exactly 10 characters and not all zeros; for
                        // example "98765" (length 5) gets the invalid-number toast.
                        if (mobileNumber.length() != 10 || mobileNumber.equalsIgnoreCase("0000000000")) {
                            Toast.makeText(getBaseContext(), Application.getString("plz_enter_valid_no", R.string.plz_enter_valid_no), Toast.LENGTH_SHORT).show();
                        } else {
                            if(!ischecked){
                                Toast.makeText(NomineeDetailsActivity.this,Application.getString("plz_accept_tnc", R.string.plz_accept_tnc),Toast.LENGTH_SHORT).show();
                            } else {
                                String nomineeNo = edMobileNumber.getText().toString().trim();
                                // The user's own number is read from the "user" preferences under
                                // "msidn" so that the user cannot name themselves as nominee.
                                String responseStr = getSharedPreferences("user", MODE_PRIVATE).getString("msidn", "");
                                if (responseStr != null) {
                                    if (nomineeNo.trim().equalsIgnoreCase(responseStr)) {
                                        Toast.makeText(NomineeDetailsActivity.this,Application.getString("nominee_text", R.string.nominee_text),Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Fields are re-read and trimmed here, so the stored
                                        // nominee never carries the spaces typed around the
                                        // values.
                                        nominee = new InsuranceNominee();
                                        nominee.setMobile(edMobileNumber.getText().toString().trim());
                                        nominee.setName(edName.getText().toString().trim());
                                        nominee.setRelation(edRelationship.getText().toString().trim());
                                        // Saving only shows the confirmation dialog; the caller
                                        // gets the nominee when takeActionOnResponse runs.
                                        GenericDialog.newInstance(NomineeDetailsActivity.this, Application.getString("congo", R.string.congo), Application.getString("details_updated", R.string.details_updated)).
                                                show(getFragmentManager(), Application.getString("insurance_nominee", R.string.insurance_nominee));
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(NomineeDetailsActivity.this, Application.getString("plzentr_details", R.string.plzentr_details), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports a cancel with an empty intent, so the caller gets no nominee, and hides the
        // keyboard if a view still has focus.
        setResult(RESULT_CANCELED, new Intent());
        View focused = getCurrentFocus();
        if (focused != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
        finish();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            // The contact result only fills the mobile field; the number is still checked later by
            // the Save handler.
            case (PICK_CONTACT):
                if (resultCode == RESULT_OK) {
                    // Get the URI and query the content provider for the phone number
                    String projection[] = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Uri contactUri = data.getData();
                    Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    // If the query returns no rows, the number is null and the field is left
                    // unchanged.
                    String number = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                    cursor.close();
                    if (number != null) {
                        // Spaces are removed and a leading "+91" is stripped: "+91 98765 43210"
                        // becomes "+919876543210", then "9876543210", which passes the
                        // 10-character check.
                        number = number.trim().replaceAll(" ", "");
                        if (number.startsWith("+91")) {
                            number = number.substring(3);
                        }
                        edMobileNumber.setText(number);
                    }
                }
                break;
            case (T_AND_C_ACTION):
                // An accepted terms screen ticks the box, while a cancel leaves the current state
                // as it is, so it never unticks.
                if (resultCode == RESULT_OK) {
                    checkbox.setImageResource(R.drawable.tick);
                    ischecked = true;
                }
                break;
        }
    }

    @Override
    public void takeActionOnResponse() {
        Intent intent = new Intent();
        // Passes the nominee built by the last successful Save back to the caller under the key
        // "InsuranceNominee".
        intent.putExtra("InsuranceNominee", nominee);
        setResult(RESULT_OK, intent);
        View focused = getCurrentFocus();
        if (focused != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
