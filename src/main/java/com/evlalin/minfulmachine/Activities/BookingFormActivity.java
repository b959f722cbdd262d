/*
 * Booking form that saves one customer for a camp together with the vaccines chosen for them. The
 * camp list, the camp id and an optional vaccine list arrive as Intent extras; the vaccine field
 * opens SelectVaccineActivity with the camp list and id. When a vaccine list is present, the
 * checked entries are listed, their prices summed and a ten percent token amount computed once.
 * Save builds a CreateCustomer from those amounts, the matching camp's id, the typed fields and
 * the checked vaccine ids, posts it, and on success returns to MainActivity. Typed text survives
 * recreation through instance state.
 */
package com.evlalin.minfulmachine.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.CampDetail;
import com.evlalin.minfulmachine.Model.CreateCustomer;
import com.evlalin.minfulmachine.Model.Vaccine;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiService;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingFormActivity extends AppCompatActivity {

    private TextView tv_save, vaccine_name;
    private EditText et_name, et_address, et_customer_id, et_mobile;
    private TextView amount,collected_amount;
    private LinearLayout amountcollected, total_amount;
    private List<CampDetail> campDetailList;
    private List<Vaccine> vaccineList = new ArrayList<>();
    private ArrayList<String> vaccinenameList = new ArrayList<>();
    private ArrayList<Integer> vaccinePrice = new ArrayList<>();
    private AppPreferences appPreferences;
    /**
     * Both are set once in onCreate from the checked prices and stay 0 when nothing is checked.
     */
    int remaining_amount;
    int collectedamount;
    private List<String> selected_vaccineList = new ArrayList<>();
    private CheckBox chkbox_tokenamount;
    private String camp_id;
    /**
     * Resolved in createCustomerList from camp_id and sent as the customer's camp.
     */
    private  String  campid;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_form);

        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_white));

        appPreferences = new AppPreferences(this);

        if (getIntent() != null){
            // getParcelableArrayListExtra returns null when an extra is absent; a null vaccineList
            // skips the whole token block below.
            campDetailList = getIntent().getParcelableArrayListExtra("camp_detail");
            vaccineList = getIntent().getParcelableArrayListExtra("vaccine");
            camp_id = getIntent().getStringExtra("camp_id");
        }

        tv_save = findViewById(R.id.tv_save);
        et_name = findViewById(R.id.et_name);
        et_address = findViewById(R.id.et_address);
        et_customer_id = findViewById(R.id.et_customer_id);
        et_mobile = findViewById(R.id.et_mobile);
        vaccine_name = findViewById(R.id.vaccine_name);
        collected_amount = findViewById(R.id.collected_amount);
        total_amount = findViewById(R.id.total_amount);
        chkbox_tokenamount = findViewById(R.id.chkbox_tokenamount);
        amountcollected = findViewById(R.id.amountcollected);

        amount = findViewById(R.id.amount);

        vaccine_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the camp list and id are forwarded; this form is not finished here.
                Intent intent = new Intent(BookingFormActivity.this, SelectVaccineActivity.class);
                intent.putParcelableArrayListExtra("camp_detail",(ArrayList<? extends Parcelable>) campDetailList);
                intent.putExtra("camp_id",camp_id);
                startActivity(intent);
            }
        });
        //  token amount
        if(vaccineList!=null){
            total_amount.setVisibility(View.VISIBLE);
            chkbox_tokenamount.setVisibility(View.VISIBLE);

            // get vaccine name and its price
            for(int i =0; i< vaccineList.size();i++){
                // getIsChecked yields a Boolean that may be null; null counts as unchecked and the
                // outer check avoids unboxing it.
                if(vaccineList.get(i).getIsChecked()!=null){
                    if(vaccineList.get(i).getIsChecked()){
                        vaccinenameList.add( vaccineList.get(i).getProductName() + " Rs - " + vaccineList.get(i).getPrice());
                        selected_vaccineList.add(vaccineList.get(i).getId());
                        // Prices are strings parsed as whole numbers; text that is not an integer
                        // throws NumberFormatException here.
                        vaccinePrice.add(Integer.valueOf(vaccineList.get(i).getPrice()));
                    }
                }
            }

            // set Vaccine name and its price
            if(vaccinenameList.size()!=0){
                String vaccinenameandprice = "";
                for (String vaccines: vaccinenameList){
                    // Every entry is followed by a newline and a comma separator.
                    vaccinenameandprice+=vaccines +"\n"+", ";
                }
                vaccine_name.setText(vaccinenameandprice);
            }

            // sum of price
            int sumofprice = 0;
            if(vaccinePrice.size()!=0){
                for(int i=0;i<vaccinePrice.size();i++){
                    sumofprice += vaccinePrice.get(i);
                }
                float amounttotal = sumofprice;
                // Example: checked prices 1000 and 255 give a sum of 1255, ten percent is 125.5,
                // the int cast truncates to 125 and remaining_amount is 1130.
                float tenpercentamount = amounttotal/100*10;
                collectedamount = (int) tenpercentamount;
                amount.setText("Total amount - " + sumofprice + " (Token amount Rs " + collectedamount +")");
                remaining_amount = sumofprice - collectedamount;
            }

        }

        chkbox_tokenamount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The message shows while the box is ticked; the token amount is saved only then.
                if(b){
                    collected_amount.setText("Rs - "+ collectedamount + " is collected as token amount.");
                } else {
                    collected_amount.setText("");
                }
            }
        });



        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCustomerList();
            }
        });
    }

    private void createCustomerList(){
        final CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(this, getString(R.string.saving_details));
        ApiService apiService = ApiUtils.getHeaderAPIService(appPreferences.getUsertoken());

        final CreateCustomer customer = new CreateCustomer();
        // With the example totals, a ticked box sends collected 125 and amount 1130; an unticked
        // one sends collected 0 and amount 1255.
        customer.setCollectedAmount(chkbox_tokenamount.isChecked() ? collectedamount : 0);
        // amount carries what is still due: after the token when it is collected, else the full total.
        customer.setAmount(String.valueOf(chkbox_tokenamount.isChecked() ? remaining_amount : remaining_amount + collectedamount));

        for (int i = 0; i < campDetailList.size(); i++) {
            // String.matches treats each camp's campId as a regular expression that must match all
            // of camp_id, which is plain equality for ids without regex characters. The last
            // matching camp wins, and with no match campid keeps its earlier value, null on the
            // first save.
            if (camp_id.matches(campDetailList.get(i).getCampId())) {
                campid = campDetailList.get(i).getId();
            }
        }
        customer.setCamp(campid);
        customer.setCustomerName(et_name.getText().toString());
        customer.setCustomerAddress(et_address.getText().toString());
        customer.setCustomerMobile(et_mobile.getText().toString());
        customer.setNotes("no notes");
        customer.setProduct(selected_vaccineList);

        apiService.saveCustomer(customer).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                CommonUtils.hideProgressDialog(customProgressDialog);

                if (response.isSuccessful()){
                    Toast.makeText(BookingFormActivity.this, "Booking Form saved successfully", Toast.LENGTH_SHORT).show();
                    // The flag tells MainActivity that it was reached from this form; finish
                    // removes the form from the back stack.
                    Intent intent = new Intent(BookingFormActivity.this, MainActivity.class);
                    intent.putExtra("isBookingFormActivity", true);
                    startActivity(intent);
                    finish();
                }else{
                    // A non-2xx reply shows only the HTTP reason message.
                    Toast.makeText(BookingFormActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("fail" , call.toString());
                Toast.makeText(BookingFormActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                CommonUtils.hideProgressDialog(customProgressDialog);
            }
        });
    }

    // keeps the entered form fields across activity recreation
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("name", et_name.getText().toString());
        outState.putString("address", et_address.getText().toString());
        outState.putString("customerid", et_customer_id.getText().toString());
        outState.putString("mobile", et_mobile.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the saved text replaces whatever the views held when the
        // activity was recreated.
        et_name.setText(savedInstanceState.getString("name"));
        et_address.setText(savedInstanceState.getString("address"));
        et_customer_id.setText(savedInstanceState.getString("customerid"));
        et_mobile.setText(savedInstanceState.getString("mobile"));
    }

}
