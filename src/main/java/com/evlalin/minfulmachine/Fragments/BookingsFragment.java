/*
 * Shows a spinner of camps, the booking history for the chosen camp and the user's wallet amount.
 * When the view is created it issues two requests with the saved token: one for the camp list and
 * one for the user details, and each shows its own progress dialog. When the camp list arrives,
 * the spinner is filled and a selection listener is attached. Each selection, including the
 * initial one the spinner reports, calls getCustomerList with that camp's id, and the result
 * replaces the list adapter or shows the empty-history text.
 */
package com.evlalin.minfulmachine.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evlalin.minfulmachine.Adapter.CustomerDetailsAdpater;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.CampDetail;
import com.evlalin.minfulmachine.Model.CustomerHistoryDatum;
import com.evlalin.minfulmachine.Model.User;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingsFragment extends Fragment {
    private Spinner spn_select_camp;
    private TextView nohistory,wallet_amt;
    private RecyclerView rv_booking_history;
    private AppPreferences appPreferences;
    private List<CampDetail> campDetailList = new ArrayList<>();
    private List<CustomerHistoryDatum> customerListData;
    /**
     * These two lists run in parallel: index i in each belongs to the same camp, which is how a
     * spinner position is turned into a camp id.
     */
    final ArrayList<String> campnamelist = new ArrayList<>();
    final ArrayList<String> campidList = new ArrayList<>();
    private CustomerDetailsAdpater customerDetailsAdpater;
    ArrayAdapter<String> adapter1;
    public BookingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_bookings, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh AppPreferences is built on each view creation; this also replaces the static
        // editor shared by every instance.
        appPreferences = new AppPreferences(getContext());
        spn_select_camp = view.findViewById(R.id.spn_select_camp);
        nohistory = view.findViewById(R.id.nohistory);
        wallet_amt = view.findViewById(R.id.wallet_amt);
        customerListData = new ArrayList<>();
        rv_booking_history = view.findViewById(R.id.rv_booking_history);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv_booking_history.setLayoutManager(linearLayoutManager);

        // Both requests are in flight at the same time, so two progress dialogs may be open at
        // once.
        getCampDetails();
        getUserData();
    }


    /**
     * Fetches the bookings for one camp with the token header. A non-empty list gets a new
     * adapter, an empty list shows nohistory instead, and an unsuccessful response shows its
     * status message in a toast.
     */
    private void getCustomerList(String campId) {
        final CustomProgressDialog dialog = CommonUtils.showProgressDialog(getContext(), getString(R.string.Loading_details));
        ApiUtils.getHeaderAPIService(appPreferences.getUsertoken()).getCustomerList(campId).enqueue(new Callback<List<CustomerHistoryDatum>>() {
            @Override
            public void onResponse(Call<List<CustomerHistoryDatum>> call, Response<List<CustomerHistoryDatum>> response) {

                CommonUtils.hideProgressDialog(dialog);
                if (response.isSuccessful()) {

                    // Expects a successful response to carry a list body; a size of 0 switches to
                    // the no-history text.
                    if (response.body().size()>0) {
                        rv_booking_history.setVisibility(View.VISIBLE);
                        nohistory.setVisibility(View.GONE);
                        customerListData = response.body();
                        // A new adapter is built for each selected camp instead of updating the
                        // old one.
                        customerDetailsAdpater = new CustomerDetailsAdpater(getContext(),customerListData);
                        rv_booking_history.setAdapter(customerDetailsAdpater);
                    } else {
                        nohistory.setVisibility(View.VISIBLE);
                        rv_booking_history.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getContext(),response.message(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<CustomerHistoryDatum>> call, Throwable t) {
                // On failure only the dialog is closed, so whatever list or placeholder was shown
                // before stays visible.
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(dialog);
            }
        });
    }

    /**
     * Loads all camps, fills the spinner and wires each selection to a booking request.
     */
    public void getCampDetails() {


        final CustomProgressDialog dialog = CommonUtils.showProgressDialog(getContext(), getString(R.string.wait));
        ApiUtils.getHeaderAPIService(appPreferences.getUsertoken()).getCampDetails().enqueue(new Callback<List<CampDetail>>() {
            @Override
            public void onResponse(Call<List<CampDetail>> call, Response<List<CampDetail>> response) {
                CommonUtils.hideProgressDialog(dialog);
                if (response.isSuccessful()) {


                    campDetailList = response.body();
                    // Names and ids are appended in the same order, so spinner position i matches
                    // campidList.get(i). A view created again loads them afresh.
                    campnamelist.clear();
                    campidList.clear();
                    for (int i = 0; i < campDetailList.size(); i++) {
                        campnamelist.add(campDetailList.get(i).getCampName());
                        campidList.add(campDetailList.get(i).getId());
                    }
                    adapter1 = new ArrayAdapter<String>(getContext(),
                            android.R.layout.simple_spinner_item, campnamelist);
                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spn_select_camp.setAdapter(adapter1);
                    // Attached after the adapter; each successful camp response installs a new
                    // listener over the refreshed lists.
                    spn_select_camp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                        {
                            // The spinner position indexes the parallel id list, so position 2
                            // selects the third camp's id.
                            String selectedCampId = campidList.get(position);
                            getCustomerList(selectedCampId);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent)
                        {
                        }
                    });


                } else {
                    // Error bodies and codes are handled by the shared CommonUtils routine.
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(),getContext());
                }
            }

            @Override
            public void onFailure(Call<List<CampDetail>> call, Throwable t) {
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(dialog);
            }
        });
    }

    /**
     * Reads the user details and shows the wallet; for example a wallet of 250 is shown as
     * "Current wallet amount is Rs 250".
     */
    private void getUserData() {
        final CustomProgressDialog dialog = CommonUtils.showProgressDialog(getContext(), getString(R.string.wait));
        ApiUtils.getHeaderAPIService(appPreferences.getUsertoken()).getUserdetails().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                CommonUtils.hideProgressDialog(dialog);
                if (response.isSuccessful()) {

                    final Gson gson = new Gson();
                    // Expects the body to contain a "user" object, which is turned back into text
                    // and parsed into User with Gson.
                    final User user = gson.fromJson(response.body().get("user").getAsJsonObject().toString(), User.class);
                    wallet_amt.setText("Current wallet amount is Rs "+user.getWallet());

                } else {
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(),getContext());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(dialog);
            }
        });
    }
}
