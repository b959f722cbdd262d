/*
 * Fetches every user from users/all with the stored token and hands the list to UserListAdapter,
 * which renders the rows. The layout manager is attached before the call starts, so the adapter
 * set in the reply can lay out at once. The list loads only when the view is created, so it does
 * not refresh on resume.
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

import com.evlalin.minfulmachine.Adapter.UserListAdapter;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.UserDataInfo;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the users with their approval status; UserListAdapter approves or disapproves them.
 */
public class UserFragment extends Fragment {
    private RecyclerView rv_users;
    /**
     * Created in onViewCreated before getUserList reads the token from it.
     */
    private AppPreferences appPreferences;

    public UserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appPreferences = new AppPreferences(getContext());
        rv_users = view.findViewById(R.id.rv_users);
        rv_users.setLayoutManager(new LinearLayoutManager(getContext()));
        getUserList();
    }

    private void getUserList() {
        // The dialog is hidden in both callbacks, so it closes whether the call answers or fails.
        final CustomProgressDialog dialog = CommonUtils.showProgressDialog(getContext(), getString(R.string.gettingusers));
        ApiUtils.getHeaderAPIService(appPreferences.getUsertoken()).getAllUsers().enqueue(new Callback<List<UserDataInfo>>() {
            @Override
            public void onResponse(Call<List<UserDataInfo>> call, Response<List<UserDataInfo>> response) {
                CommonUtils.hideProgressDialog(dialog);
                if (response.isSuccessful()) {
                    // getActivity() serves as the adapter's context, and the decoded body goes in
                    // unchanged.
                    rv_users.setAdapter(new UserListAdapter(getActivity(), response.body()));
                } else {
                    // A non-2xx status passes its error body and code to the shared handler, and
                    // on a first load the list stays empty.
                    CommonUtils.unsuccessfull(response.errorBody(), response.code(), getContext());
                }
            }

            @Override
            public void onFailure(Call<List<UserDataInfo>> call, Throwable t) {
                // A network failure closes the dialog and logs, leaving the list as it was.
                Log.e("fail", call.toString());
                CommonUtils.hideProgressDialog(dialog);
            }
        });
    }
}
