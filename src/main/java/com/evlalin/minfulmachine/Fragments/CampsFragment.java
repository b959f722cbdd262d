/*
 * Shows all camps in a two-column grid, with a floating button that opens AddNewCampActivity and a
 * search field in the options menu. The camp list is requested in onViewCreated and again in every
 * onResume, so the grid reloads when the user returns from adding a camp. On first display both
 * calls run, so two requests are sent. Each successful response replaces the grid's adapter. The
 * search listeners do no filtering of their own.
 */
package com.evlalin.minfulmachine.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlalin.minfulmachine.Activities.AddNewCampActivity;
import com.evlalin.minfulmachine.Adapter.Camp_adapter;
import com.evlalin.minfulmachine.AppPrefrences.AppPreferences;
import com.evlalin.minfulmachine.Model.CampDetail;
import com.evlalin.minfulmachine.NetworkRetrofit.ApiUtils;
import com.evlalin.minfulmachine.R;
import com.evlalin.minfulmachine.Utility.CommonUtils;
import com.evlalin.minfulmachine.Utility.CustomProgressDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CampsFragment extends Fragment {
    private RecyclerView recyclerView;
    private List<CampDetail> campDetailList;
    private AppPreferences appPreferences;
    private Camp_adapter camp_adapter;
    private FloatingActionButton floating_action_button_add_camp;

    public CampsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed so that the fragment's onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_camps, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appPreferences = new AppPreferences(getContext());
        recyclerView = view.findViewById(R.id.rv_camp);
        // Span count 2 lays the camps out two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        floating_action_button_add_camp = view.findViewById(R.id.floating_action_button_add_camp);

        floating_action_button_add_camp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), AddNewCampActivity.class));
            }
        });
        // Together with the call in onResume, this means two requests when the fragment first
        // appears.
        getCampDetails();
    }

    /**
     * Fetches the camps with the token header and swaps in a new Camp_adapter over the returned
     * list on success.
     */
    public void getCampDetails() {
        final CustomProgressDialog dialog = CommonUtils.showProgressDialog(getContext(), getString(R.string.wait));
        ApiUtils.getHeaderAPIService(appPreferences.getUsertoken()).getCampDetails().enqueue(new Callback<List<CampDetail>>() {
            @Override
            public void onResponse(Call<List<CampDetail>> call, Response<List<CampDetail>> response) {
                CommonUtils.hideProgressDialog(dialog);
                if (response.isSuccessful()) {
                    campDetailList = response.body();
                    camp_adapter = new Camp_adapter(getContext(), campDetailList);
                    recyclerView.setAdapter(camp_adapter);


                } else {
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

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Camps");
        // Reloading here picks up camps added in AddNewCampActivity once the user returns.
        getCampDetails();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_home, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();

        // search_button and search_src_text are ids of the support SearchView's own child views,
        // looked up here to turn the icon and text black.
        ImageView searchImage = searchView.findViewById(R.id.search_button);
        searchImage.setColorFilter(Color.BLACK);
        SearchView.SearchAutoComplete editText = searchView.findViewById(R.id.search_src_text);
        editText.setHintTextColor(Color.BLACK);
        editText.setTextColor(Color.BLACK);

        searchView.setOnCloseListener(new android.support.v7.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the SearchView perform its default close behaviour.
                return false;
            }
        });
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks each text change as handled without acting on the text.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No items are handled here; all selections go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
