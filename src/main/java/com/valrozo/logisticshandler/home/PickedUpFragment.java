package com.valrozo.logisticshandler.home;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.helperclasses.CMethods;
import com.valrozo.logisticshandler.helperclasses.Logger;
import com.valrozo.logisticshandler.helperclasses.PrefsManager;
import com.valrozo.logisticshandler.model_objects.PickedUpInfoModel;
import com.valrozo.logisticshandler.retrofit.APIClient;
import com.valrozo.logisticshandler.retrofit.APIRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PickedUpFragment extends Fragment {
    private RecyclerView pickedUpRecyclerView;
    private RecyclerView.Adapter pickedUpAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private List<PickedUpInfoModel> pickedUpInfoModelList;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PrefsManager prefs;
    private String pickedUp = "pickedUp";
    private String toDo = "toDo";
    private String delivered = "delivered";
    /**
     * Decides which roster array a refresh loads and is passed to every adapter this fragment
     * creates.
     */
    private String type;
    private Resources res;
    private TextView tvNoData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sub_home, container, false);

        // Arguments must be set with an "items" JSON string and a "type"; getArguments returning
        // null would fail here.
        Bundle args = getArguments();
        String items = args.getString("items");
        type = args.getString("type");
        prefs = new PrefsManager(getActivity());
        res = getResources();
        tvNoData = rootView.findViewById(R.id.tvNoData);
        pickedUpRecyclerView = rootView.findViewById(R.id.recyclerview);
        pickedUpRecyclerView.setItemViewCacheSize(20);
        swipeRefreshLayout = rootView.findViewById(R.id.srlHome);

        // Created once and shared with the adapter; loadData only clears and refills it, never
        // replaces it.
        pickedUpInfoModelList = new ArrayList<>();
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        pickedUpRecyclerView.setLayoutManager(mLayoutManager);
        pickedUpAdapter = new PickedUpAdapter(getContext(), pickedUpInfoModelList, type);
        pickedUpRecyclerView.setAdapter(pickedUpAdapter);

        // The first content comes from the arguments; onResume then also requests it from the
        // server.
        loadData(items);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is stopped right away, before the asynchronous request has
                        // returned.
                        requestSampleCollection();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        return rootView;
    }

    /**
     * Clears the shared list and refills it from a JSON array string. For example, an item with
     * two patient_data entries yields three rows: the person row with all patient fields empty,
     * then two patient rows with all person fields empty. The adapter treats the empty patient
     * first name as the header marker.
     */
    public void loadData(String items){
        pickedUpInfoModelList.clear();
        try {
            final JSONArray itemsArray = new JSONArray(items);
            // The no-data text depends on the number of top-level items, not on the number of rows
            // produced.
            if (itemsArray.length() == 0) {
                tvNoData.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(View.GONE);
            }
            for (int i = 0; i < itemsArray.length(); i++) {
                PickedUpInfoModel pickedUpInfoModel = new PickedUpInfoModel();

                JSONObject itemObject = itemsArray.getJSONObject(i);

                pickedUpInfoModel.setId(itemObject.getString("id"));
                pickedUpInfoModel.setFirstName(itemObject.getString("first_name"));
                pickedUpInfoModel.setLastName(itemObject.getString("last_name"));
                pickedUpInfoModel.setGender(itemObject.getString("gender"));
                pickedUpInfoModel.setImageUrl(itemObject.getString("photo"));
                pickedUpInfoModel.setMobNo(itemObject.getString("mobileno"));
                pickedUpInfoModel.setTotalSample(itemObject.getString("total_sample"));

                // Blank patient fields mark this row as a person header for the adapter.
                pickedUpInfoModel.setPatientFirstName("");
                pickedUpInfoModel.setPatientMiddleName("");
                pickedUpInfoModel.setPatientLastName("");
                pickedUpInfoModel.setPatientMobNo("");
                pickedUpInfoModel.setPatientBookingId("");
                pickedUpInfoModelList.add(pickedUpInfoModel);

                // If patient_data is missing, getJSONArray throws, the remaining items are
                // skipped, and notifyDataSetChanged is not reached for this call.
                JSONArray patientDataArray = itemObject.getJSONArray("patient_data");

                for (int j = 0; j < patientDataArray.length(); j++) {
                    PickedUpInfoModel patientInfoModel = new PickedUpInfoModel();
                    // Person fields are blanked so the adapter draws this row with the patient
                    // block.
                    patientInfoModel.setId("");
                    patientInfoModel.setFirstName("");
                    patientInfoModel.setLastName("");
                    patientInfoModel.setGender("");
                    patientInfoModel.setImageUrl("");
                    patientInfoModel.setMobNo("");
                    patientInfoModel.setTotalSample("");

                    JSONObject patientJObject  = patientDataArray.getJSONObject(j);

                    patientInfoModel.setPatientFirstName(patientJObject.getString("first_name"));
                    patientInfoModel.setPatientMiddleName(patientJObject.getString("middle_name"));
                    patientInfoModel.setPatientLastName(patientJObject.getString("last_name"));
                    patientInfoModel.setPatientMobNo(patientJObject.getString("mobile"));
                    patientInfoModel.setPatientBookingId(patientJObject.getString("booking_id"));
                    pickedUpInfoModelList.add(patientInfoModel);
                }
            }
            pickedUpAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // Parse errors are only logged; rows added before the error stay in the list.
            Logger.log("json error Sub Fragment Home ::: "+e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so the list reloads from the server each time it
        // becomes visible.
        requestSampleCollection();
    }

    /**
     * Asynchronous: it only enqueues the call, and the list changes later in the callback.
     */
    public void requestSampleCollection() {
        APIRequests apiService =
                APIClient.getClient().create(APIRequests.class);

        Call<JsonObject> call = apiService.getSamples(prefs.getStringField(res.getString(R.string.prefs_token)));
        call .enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.code() == 200) {
                    JsonObject jo = response.body();
                    Logger.log(jo.toString());
                    // Status "1" means data.roster holds delivered, to_add and picked_up arrays;
                    // each is turned back into a string for loadData.
                    if (jo.get("status").getAsString().equals("1")) {
                        String deliveredArray, toAddArray, dataArray = "", pickedUpArray;
                        JsonObject jo_data = jo.get("data").getAsJsonObject();
                        JsonObject jo_roster = jo_data.get("roster").getAsJsonObject();

                        deliveredArray = jo_roster.get("delivered").getAsJsonArray().toString();
                        toAddArray = jo_roster.get("to_add").getAsJsonArray().toString();
                        pickedUpArray = jo_roster.get("picked_up").getAsJsonArray().toString();

                        if (type.equals(delivered)) {
                            dataArray = deliveredArray;
                        } else if(type.equals(toDo)){
                            dataArray = toAddArray;
                        } else if (type.equals(pickedUp)){
                            dataArray = pickedUpArray;
                        }
                        // loadData refills the shared list, then a new adapter over that same list
                        // replaces the old one on the RecyclerView.
                        loadData(dataArray);
                        pickedUpAdapter = new PickedUpAdapter(getContext(), pickedUpInfoModelList, type);
                        pickedUpRecyclerView.setAdapter(pickedUpAdapter);
                        pickedUpAdapter.notifyDataSetChanged();
                    } else {
                        String message = jo.get("msg").getAsString();
                        CMethods.ShowToast(getActivity(), message);
                    }
                } else {
                    // Non-200 codes are handed to CMethods.errorResponse with the hosting
                    // activity.
                    CMethods.errorResponse(getActivity(), response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Log error here since request failed
                Log.e("products", t.toString());
            }
        });
        // Runs right after enqueue, before any response, so it only redraws the rows already in
        // the list.
        pickedUpAdapter.notifyDataSetChanged();
    }
}
