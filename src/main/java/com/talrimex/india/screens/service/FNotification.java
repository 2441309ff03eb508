/*
 * Shows the text passed in the launching intent's "message" extra and logs only whether a Firebase
 * instance token is available.
 */
package com.talrimex.india.screens.service;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.talrimex.india.R;

public class FNotification extends AppCompatActivity{
    TextView textview;
@Override
    protected void onCreate(Bundle b){
        super.onCreate(b);
        try {
            setContentView(R.layout.activity_fnotification);
            textview=(TextView)findViewById(R.id.textview);
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            // Only presence is logged, never the token value, so the log reveals nothing about the
            // token itself.
            Log.d("tokenIdd", refreshedToken != null ? "token available" : "token missing");
            String message=getIntent().getStringExtra("message");
            if(message!=null){
                textview.setText(message);
            }
        }catch(Exception e){
            // Any failure during setup is printed and swallowed, which leaves the screen blank.
            e.printStackTrace();
        }
    }

}
