/*
 * Shows the customer bookings for a chosen camp. On start it fetches the camp list with the stored
 * user token and fills a spinner with the camp names. Each spinner selection fetches that camp's
 * customer history and shows it either in a list or as an empty-state message. Camp names and ids
 * are kept in two parallel lists filled by the same loop, so a spinner position picks the matching
 * id. Both fetches run asynchronously through Retrofit, and each shows a progress dialog that its
 * callback hides.
 */
package com.evlalin.minfulmachine.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evlalin.minfulmachine.Adapter.CustomerDetailsAdpater;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.CampDetail;
import com.evlalin.minfulmachine.Model.CustomerHistoryDatum;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingHistoryActivity extends AppCompatActivity {

    private RecyclerView rv_booking_history;
    /**
     * Replaced wholesale by each successful non-empty history response; it starts as an empty
     * list, so it is never null.
     */
    private List<CustomerHistoryDatum> customerListData;
    private CustomerDetailsAdpater customerDetailsAdpater;
    private TextView nohistory;
    private Spinner spn_select_camp;
    private AppPreferences appPreferences;
    /**
     * Replaced by the camp response body; the two lists below are derived from it.
     */
    private List<CampDetail> campDetailList = new ArrayList<>();
    /**
     * Parallel to campidList: index i holds the name shown at spinner position i, and campidList
     * index i holds the id sent for it.
     */
    final ArrayList<String> campnamelist = new ArrayList<>();
    final ArrayList<String> campidList = new ArrayList<>();
    /**
     * Spinner adapter over campnamelist, built only once the camps arrive.
     */
    ArrayAdapter<String> adapter1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        appPreferences = new AppPreferences(this);
        spn_select_camp=findViewById(R.id.spn_select_camp);
        nohistory=findViewById(R.id.nohistory);
        customerListData = new ArrayList<>();
        rv_booking_history=findViewById(R.id.rv_booking_history);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Reverse layout plus stack-from-end draws item 0 at the bottom and the last item at the
        // top, anchored to the bottom edge; a list [A, B, C] shows C, B, A reading down.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        rv_booking_history.setLayoutManager(mLayoutManager);
        rv_booking_history.setItemAnimator(new DefaultItemAnimator());
        // Camps must load first; the customer list is only ever requested from the spinner
        // listener that this call's callback installs.
        getCampDetails();
    }
    /**
     * Requests the history for one camp id, without the token header used for camps. A successful
     * list with items gets a fresh adapter, an empty list hides the list and shows the empty
     * message, and a non-success status shows the server's message in a toast.
     */
    private void getCustomerList(String camp_id) {
        CustomProgressDialog progressDialog = CommonUtils.showProgressDialog(BookingHistoryActivity.this, getString(R.string.Loading_details));
        ApiUtils.getAPIService().getCustomerList(camp_id).enqueue(new Callback<List<CustomerHistoryDatum>>() {
            @Override
            public void onResponse(Call<List<CustomerHistoryDatum>> call, Response<List<CustomerHistoryDatum>> response) {
                CommonUtils.hideProgressDialog(progressDialog);
                if (response.isSuccessful()) {
                    // On an empty result the previous adapter is kept but its view is hidden, so
                    // rows from an earlier camp never appear under the new selection.
                    if(response.body().size()>0){
                        rv_booking_history.setVisibility(View.VISIBLE);
                        nohistory.setVisibility(View.GONE);
                        customerListData = response.body();
                        customerDetailsAdpater = new CustomerDetailsAdpater(BookingHistoryActivity.this, customerListData);
                        rv_booking_history.setAdapter(customerDetailsAdpater);}
                    else{
                        nohistory.setVisibility(View.VISIBLE);
                        rv_booking_history.setVisibility(View.GONE);
                    }

                } else {
                    Toast.makeText(BookingHistoryActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<List<CustomerHistoryDatum>> call, Throwable t) {
                // Logs the call, not the Throwable; the user sees the Throwable's message in the
                // toast.
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(progressDialog);
                Toast.makeText(BookingHistoryActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getCampDetails() {
        CustomProgressDialog progressDialog = CommonUtils.showProgressDialog(BookingHistoryActivity.this, getString(R.string.wait));
        // Sends the stored token as a header; a non-success status is handed to
        // CommonUtils.unsuccessfull with the error body and code.
        ApiUtils.getHeaderAPIService(appPreferences.getUsertoken()).getCampDetails().enqueue(new Callback<List<CampDetail>>() {
            @Override
            public void onResponse(Call<List<CampDetail>> call, Response<List<CampDetail>> response) {
                CommonUtils.hideProgressDialog(progressDialog);
                if (response.isSuccessful()) {

                    campDetailList = response.body();
                    // Filling both lists in the same loop keeps them in step: spinner position 2
                    // maps to campidList.get(2).
                    for (int i = 0; i < campDetailList.size(); i++) {
                            campnamelist.add(campDetailList.get(i).getCampName());
                            campidList.add(campDetailList.get(i).getId());

                    }
                        adapter1 = new ArrayAdapter<String>(BookingHistoryActivity.this, android.R.layout.simple_spinner_item, campnamelist);
                        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spn_select_camp.setAdapter(adapter1);

                        // The listener is attached after the adapter is set; Android normally also
                        // reports the initial selection, so the first camp's history loads without
                        // user action.
                        spn_select_camp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                                String camp_id = campidList.get(i);
                                getCustomerList(camp_id);
                                }
                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                } else {
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), BookingHistoryActivity.this);
                }
            }

            @Override
            public void onFailure(Call<List<CampDetail>> call, Throwable t) {
                Log.e("fail", call.toString());
                // On network failure only the dialog is removed; the spinner stays empty and no
                // history is requested.
                CommonUtils.hideProgressDialog(progressDialog);
            }
        });
    }
}
