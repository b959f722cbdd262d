/*
 * Shows the wallet balance and the list of money requests, and opens SendMoneyActivity or
 * RequestMoneyActivity from two buttons. Views and listeners are bound once in onViewCreated,
 * which the fragment lifecycle runs before onResume, so both loads find their views ready. Each
 * resume starts two independent authenticated calls, users/me for the balance and requests for the
 * list, and each has its own progress dialog. Their replies may arrive in either order.
 */
package com.evlalin.minfulmachine.Fragments;

import android.content.Intent;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evlalin.minfulmachine.Activities.RequestMoneyActivity;
import com.evlalin.minfulmachine.Activities.SendMoneyActivity;
import com.evlalin.minfulmachine.Adapter.RequestAdapter;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.RequestMoney.Datum;
import com.evlalin.minfulmachine.Model.User;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wallet balance, the ways into sending and requesting money, and the money requests made to the
 * signed-in user. Both load on every resume, so a return from a transfer shows the new balance.
 */
public class TransactionFragment extends Fragment {
    /**
     * send_money and request_money are plain text views that act as buttons.
     */
    private TextView wallet_amt, send_money, request_money;
    private RecyclerView rv_requests;
    private AppPreferences appPreferences;

    public TransactionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appPreferences = new AppPreferences(getContext());
        wallet_amt = view.findViewById(R.id.wallet_amt);
        send_money = view.findViewById(R.id.send_money);
        request_money = view.findViewById(R.id.request_money);
        rv_requests = view.findViewById(R.id.rv_requests);
        // The layout manager is set before any adapter arrives, because a RecyclerView without one
        // lays out no rows.
        rv_requests.setLayoutManager(new LinearLayoutManager(getContext()));
        send_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), SendMoneyActivity.class));
            }
        });
        request_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), RequestMoneyActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume also does the initial load, which is why onViewCreated starts none.
        getUserData();
        getRequestList();
    }

    private void getUserData() {
        // Held in a final local so this callback hides its own dialog and not the one
        // getRequestList opens at the same time.
        final CustomProgressDialog dialog = CommonUtils.showProgressDialog(getContext(), getString(R.string.wait));
        ApiUtils.getHeaderAPIService(appPreferences.getUsertoken()).getUserdetails().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                CommonUtils.hideProgressDialog(dialog);
                if (response.isSuccessful()) {
                    // Decoded into a local because only the wallet is used and nothing else in the
                    // fragment keeps the user. For a wallet of 120 the label reads "Current wallet
                    // amount is Rs 120".
                    User user = new Gson().fromJson(response.body().get("user").getAsJsonObject().toString(), User.class);
                    wallet_amt.setText("Current wallet amount is Rs " + user.getWallet());
                } else {
                    // An error reply leaves the previous balance text in place.
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), getContext());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(dialog);
            }
        });
    }

    private void getRequestList() {
        final CustomProgressDialog dialog = CommonUtils.showProgressDialog(getContext(), getString(R.string.Loading_details));
        // The list call carries the same bearer token, and its reply is a bare JSON array decoded
        // into Datum objects.
        ApiUtils.getHeaderAPIService(appPreferences.getUsertoken()).getRequestList().enqueue(new Callback<List<Datum>>() {
            @Override
            public void onResponse(Call<List<Datum>> call, Response<List<Datum>> response) {
                CommonUtils.hideProgressDialog(dialog);
                if (response.isSuccessful()) {
                    // Each successful reply builds a new adapter, which replaces the one from the
                    // previous resume rather than merging the lists.
                    rv_requests.setAdapter(new RequestAdapter(getActivity(), response.body()));
                } else {
                    // On an error reply, the list from the last successful load stays on screen.
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), getContext());
                }
            }

            @Override
            public void onFailure(Call<List<Datum>> call, Throwable t) {
                // A failure only closes this call's dialog; the balance call is unaffected.
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(dialog);
            }
        });
    }
}
