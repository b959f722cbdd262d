/*
 * Displays one booking's details passed in as intent extras: it colours the status bar white,
 * reads six string extras and writes each one into a labelled TextView.
 */
package com.evlalin.minfulmachine.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evlalin.minfulmachine.R;

public class BookingHistoryDetails extends AppCompatActivity {

    private String camp_name,name_user,user_address,amount,token_amount,mobile_no;
    private TextView campname,username,address,mobile,totalamount,token_amount_tv;

    /**
     * setStatusBarColor is an API 21 call, and the annotation silences lint about it; clearing the
     * translucent flag and adding the bar-background flag are needed for the colour to take
     * effect.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_history_details);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.color_white));
         campname=findViewById(R.id.camp_name);
         username=findViewById(R.id.username);
         address=findViewById(R.id.address);
         mobile=findViewById(R.id.mobile);
         token_amount_tv=findViewById(R.id.token_amount);
         totalamount=findViewById(R.id.show_total_amount);
         // Extras absent from the intent come back null, and string concatenation below then shows
         // the literal text, e.g. "Mobile no - null".
         if(getIntent()!=null)
         {
             camp_name=getIntent().getStringExtra("camp_name");
             name_user=getIntent().getStringExtra("username");
             user_address=getIntent().getStringExtra("user_address");
             amount=getIntent().getStringExtra("amount");
             token_amount=getIntent().getStringExtra("token_amount");
             mobile_no=getIntent().getStringExtra("user_mobile");
         }

        campname.setText("Camp Name - "+camp_name);
        // This is the one line that needs the "username" extra to be present: toUpperCase on a
        // null name throws a NullPointerException and the screen fails to open.
        username.setText("Name - "+name_user.toUpperCase());
        address.setText("Address - "+user_address);
        mobile.setText("Mobile no - "+mobile_no);
        // Amounts are shown exactly as received, with no number formatting: "500" becomes "Amount
        // to be paid - Rs 500".
        totalamount.setText("Amount to be paid - Rs "+amount);
        token_amount_tv.setText("Token Amount : Rs "+token_amount);


    }
}
