/*
 * Lists users with their approval status and one toggle button: approve for inactive users,
 * disapprove for active ones. Either tap calls saveUserData with the user's id and the new state.
 * saveUserData sends an isActive body with the stored user token, shows a matching toast and
 * reopens MainActivity with isFromUser set. appPreferences is assigned in onBindViewHolder and
 * read by saveUserData, so a bind always comes before any save.
 */
package com.evlalin.minfulmachine.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.evlalin.minfulmachine.Activities.MainActivity;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.UserDataInfo;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiService;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.MyViewHolder> {

    private List<UserDataInfo> userList;
    private Context context;
    /**
     * Set on each bind and read by saveUserData for the token; null until the first bind.
     */
    private AppPreferences appPreferences;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView user_name,status;
        private ImageView disapprove,approve;

        public MyViewHolder(View view) {
            super(view);
            user_name = view.findViewById(R.id.user_name);
            status = view.findViewById(R.id.status);
            approve = view.findViewById(R.id.approve);
            disapprove = view.findViewById(R.id.disapprove);

        }
    }

    public UserListAdapter(Context context, List<UserDataInfo> userList) {
        this.context = context;
        this.userList = userList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        appPreferences = new AppPreferences(context);
        holder.user_name.setText(userList.get(position).getFullname().toUpperCase());
        // getActive picks the status text and which button is shown. GONE removes the other button
        // from the layout entirely. Both branches set both buttons because holders are recycled,
        // and a reused holder would otherwise keep the previous user's buttons.
        if(userList.get(position).getActive()){
            holder.status.setText("Status : Approved");
            holder.approve.setVisibility(View.GONE);
            holder.disapprove.setVisibility(View.VISIBLE);
        }else {
            holder.status.setText("Status : Disapproved");
            holder.disapprove.setVisibility(View.GONE);
            holder.approve.setVisibility(View.VISIBLE);
        }
        holder.approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true approves, false disapproves; the same flag becomes the request body value
                // and picks the toast text.
                saveUserData(userList.get(position).getId(),true);
            }
        });
        holder.disapprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUserData(userList.get(position).getId(),false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * action is final so the asynchronous callback can read it to choose the toast.
     */
    private void saveUserData(String userid, final boolean action) {
        final CustomProgressDialog customProgressDialog = CommonUtils.showProgressDialog(context, context.getString(R.string.wait));
        ApiService profileService = ApiUtils.getHeaderAPIService(appPreferences.getUsertoken());
        JsonObject data = new JsonObject();
        // The body is a one-field JSON object, e.g. action false gives {"isActive":false}; the
        // user id travels as a separate argument.
        data.addProperty("isActive",action);
        Call<JsonObject> call = profileService.saveUserData(userid, data);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                CommonUtils.hideProgressDialog(customProgressDialog);
                if (response.isSuccessful()) {
                    if(action){
                        Toast.makeText(context,"Approved !!",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(context,"Disapproved !!",Toast.LENGTH_SHORT).show();
                    }
                    Intent intent=new Intent(context, MainActivity.class);
                    // The only launch of MainActivity in these adapters that carries an extra:
                    // isFromUser set to true.
                    intent.putExtra("isFromUser",true);
                    context.startActivity(intent);
                } else {
                    CommonUtils.unsuccessfull(response.errorBody(),response.code(),context);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure only the log entry and closing the dialog happen; no toast
                // is shown and no screen is started.
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(customProgressDialog);

            }
        });
    }
}
