/*
 * Shows the vaccines fetched from the server in a vertical list for the camp passed in by the
 * caller. onCreate reads the camp details and camp id from the intent, prepares the RecyclerView
 * and starts the fetch. On success, the vaccines, tv_select, the camp details and the camp id are
 * all handed to VaccineAdpater, which is then bound to the list.
 */
package com.evlalin.minfulmachine.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.evlalin.minfulmachine.Adapter.VaccineAdpater;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.CampDetail;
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

public class SelectVaccineActivity extends AppCompatActivity {

    private AppPreferences appPreferences;
    private RecyclerView rv_Vaccine;
    /**
     * Starts empty and is replaced by the response body; only the replaced list reaches the
     * adapter.
     */
    private List<Vaccine> vaccinelist;
    private VaccineAdpater vaccineAdpater;
    private TextView tv_select;
    private List<CampDetail> campDetailList;
    private String camp_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vaccine);
        // Missing extras leave campDetailList and camp_id null, and they reach the adapter as
        // null.
        if (getIntent() != null) {
            campDetailList = getIntent().getParcelableArrayListExtra("camp_detail");
            camp_id = getIntent().getStringExtra("camp_id");
        }
        appPreferences = new AppPreferences(SelectVaccineActivity.this);
        tv_select = findViewById(R.id.tv_select);
        rv_Vaccine = findViewById(R.id.rv_Vaccine);
        vaccinelist = new ArrayList<>();
        // A LinearLayoutManager with default settings lays the items out vertically.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_Vaccine.setLayoutManager(mLayoutManager);
        rv_Vaccine.setItemAnimator(new DefaultItemAnimator());

        getVaccineList();

    }


    /**
     * Fetches the vaccine list with the stored token under a progress dialog that is hidden on
     * every outcome.
     */
    private void getVaccineList() {

        final CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(SelectVaccineActivity.this, getString(R.string.loadingvaccinens));

        ApiService apiService = ApiUtils.getHeaderAPIService(appPreferences.getUsertoken());
        final Call<List<Vaccine>> call = apiService.getVaccineList();
        call.enqueue(new Callback<List<Vaccine>>() {
            @Override
            public void onResponse(Call<List<Vaccine>> call, Response<List<Vaccine>> response) {
                CommonUtils.hideProgressDialog(customProgressDialog);
                if (response.isSuccessful()) {
                    //List vaccine data
                    vaccinelist = response.body();

                    // The adapter is created only on a successful response. On error or network
                    // failure the RecyclerView stays empty and a message says why.
                    vaccineAdpater = new VaccineAdpater(SelectVaccineActivity.this, vaccinelist, tv_select,campDetailList,camp_id);
                    rv_Vaccine.setAdapter(vaccineAdpater);

                } else {
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), SelectVaccineActivity.this);
                }

            }

            @Override
            public void onFailure(Call<List<Vaccine>> call, Throwable t) {
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(customProgressDialog);
                // The throwable's own message is used as the toast text.
                Toast.makeText(SelectVaccineActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
