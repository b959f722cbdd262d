/*
 * Lists money requests with the requester's name and amount, and offers accept and reject buttons
 * only for requests still undecided. A tap calls acceptRequest or rejectRequest with the request
 * id. Each method shows a progress dialog, calls the server through a service that carries the
 * stored user token, and on success reopens MainActivity. Server errors go to
 * CommonUtils.unsuccessfull, and network failures show the exception message. The token comes from
 * the AppPreferences created in onBindViewHolder, so a row must be bound before either call can
 * run.
 */
package com.evlalin.minfulmachine.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.evlalin.minfulmachine.Activities.MainActivity;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.RequestMoney.Datum;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiService;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.MyViewHolder> {

    private List<Datum> requestList;
    /**
     * Assigned on each bind; both network methods read the user token from it, so it stays null
     * until the first bind.
     */
    private AppPreferences appPreferences;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        private LinearLayout accept, reject;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            accept = view.findViewById(R.id.accept);
            reject = view.findViewById(R.id.reject);


        }
    }

    public RequestAdapter(Context context, List<Datum> requestList) {
        this.context = context;
        this.requestList = requestList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.request_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        appPreferences = new AppPreferences(context);
        // Two-line label: the upper-cased full name, then on the next line the R.string.rs text
        // and the amount inside parentheses.
        holder.name.setText(requestList.get(position).getRequestedBy().getFullname().toUpperCase()+"\n ( "+context.getResources().getString(R.string.rs)+" "+requestList.get(position).getAmount()+" )");

        // A request that is accepted or rejected hides both buttons; INVISIBLE keeps their space
        // so row layout does not shift. The else branch is needed because holders are recycled,
        // and a holder reused from a decided request would otherwise keep its buttons hidden.
        if(requestList.get(position).getIsAccepted() || requestList.get(position).getIsRejected()){
            holder.accept.setVisibility(View.INVISIBLE);
            holder.reject.setVisibility(View.INVISIBLE);
        } else {
            holder.accept.setVisibility(View.VISIBLE);
            holder.reject.setVisibility(View.VISIBLE);
        }

        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the request id is sent; whether it is an accept or a reject is chosen by
                // which endpoint is called.
                acceptRequest(requestList.get(position).getId());
            }
        });
        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rejectRequest(requestList.get(position).getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return requestList.size();
    }

    private void acceptRequest(String requestId) {
        // Shown before the call and hidden first in both callbacks, so it closes whatever the
        // outcome.
        final CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(context, context.getString(R.string.accept));
        // A service carrying the current token is built for each call rather than kept in a field.
        ApiService apiService = ApiUtils.getHeaderAPIService(appPreferences.getUsertoken());
        Call<JsonObject> call = apiService.acceptRequest(requestId);
        // enqueue returns at once; Retrofit on Android runs these callbacks on the main thread, so
        // the Toast and startActivity below may touch the UI directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                CommonUtils.hideProgressDialog(customProgressDialog);
                if (response.isSuccessful()) {
                    Toast.makeText(context, "Accepted", Toast.LENGTH_SHORT).show();
                    // The adapter's list is not updated here; the decided state appears only once
                    // MainActivity loads again.
                    context.startActivity(new Intent(context, MainActivity.class));
                } else {
                    // The shared handler shows the server's reason, such as insufficient funds.
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), context);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Logs the Call object, not the Throwable; the user sees only t.getMessage().
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(customProgressDialog);
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as acceptRequest.
     */
    private void rejectRequest(String requestId) {
        final CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(context, context.getString(R.string.reject));
        ApiService apiService = ApiUtils.getHeaderAPIService(appPreferences.getUsertoken());
        // Differs from acceptRequest only in this endpoint, the R.string.reject dialog label and
        // the "Rejected" toast.
        Call<JsonObject> call = apiService.rejectRequest(requestId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                CommonUtils.hideProgressDialog(customProgressDialog);
                if (response.isSuccessful()) {
                    Toast.makeText(context, "Rejected", Toast.LENGTH_SHORT).show();
                    context.startActivity(new Intent(context, MainActivity.class));
                } else {
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), context);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(customProgressDialog);
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
