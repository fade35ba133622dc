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
import com.valrozo.logisticshandler.model_objects.ToDoInfoModel;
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

public class ToDoFragment extends Fragment {
    private View rootView;
    private RecyclerView toDoRecyclerView;
    private RecyclerView.Adapter toDoAdapter;
    private String type;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String toDo = "toDo";
    private String pickedUp = "pickedUp";
    private String delivered = "delivered";
    private List<ToDoInfoModel> toDoInfoModelList;
    private PrefsManager prefs;
    private Resources res;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView tvNoData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sub_home, container, false);
        // Requires arguments that carry "items" (a JSON array string) and "type". getString gives
        // null for a missing key, and a null type fails at the equals calls in the response
        // handler.
        final Bundle args = getArguments();
        final String items = args.getString("items");
        type = args.getString("type");
        prefs = new PrefsManager(getActivity());
        res = getResources();

        tvNoData = rootView.findViewById(R.id.tvNoData);
        toDoRecyclerView = rootView.findViewById(R.id.recyclerview);
        // Keeps up to 20 off-screen item views bound, so scrolling back does not rebind them.
        toDoRecyclerView.setItemViewCacheSize(20);
        swipeRefreshLayout = rootView.findViewById(R.id.srlHome);

        toDoInfoModelList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getActivity());
        toDoRecyclerView.setLayoutManager(mLayoutManager);
        toDoAdapter = new ToDoAdapter(getActivity(), toDoInfoModelList, type);
        toDoRecyclerView.setAdapter(toDoAdapter);

        // Shows the passed-in data at once; onResume then replaces it with fresh server data.
        loadData(items);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestSampleCollection();
                        // The request is asynchronous, so the spinner stops right away and the
                        // list updates later when the response arrives.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        return rootView;
    }

    public void loadData(String items) {
        // Cleared before parsing. If a JSONException occurs partway through, the items added so
        // far stay in the list and the adapter is not notified here.
        toDoInfoModelList.clear();
        try {
            JSONArray itemsArray = new JSONArray(items);
            // An empty array such as "[]" shows the no-data text; any entry hides it.
            if (itemsArray.length() == 0) tvNoData.setVisibility(View.VISIBLE);
            else tvNoData.setVisibility(View.GONE);

            for (int i = 0; i < itemsArray.length(); i++) {
                ToDoInfoModel toDoInfoModel = new ToDoInfoModel();
                JSONObject itemObject = itemsArray.getJSONObject(i);
                // Every field is read with getString, so a missing key throws and stops the loop
                // at that item.
                toDoInfoModel.setId(itemObject.getString("id"));
                toDoInfoModel.setFirstName(itemObject.getString("first_name"));
                toDoInfoModel.setLastName(itemObject.getString("last_name"));
                toDoInfoModel.setGender(itemObject.getString("gender"));
                toDoInfoModel.setImageUrl(itemObject.getString("photo"));
                toDoInfoModel.setMobNo(itemObject.getString("mobileno"));
                toDoInfoModel.setTotalSample(itemObject.getString("total_sample"));
                toDoInfoModelList.add(toDoInfoModel);
            }
            toDoAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Logger.log("json error Sub Fragment Home ::: " + e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen reloads current server state.
        requestSampleCollection();
    }

    public void requestSampleCollection() {
        APIRequests apiService = APIClient.getClient().create(APIRequests.class);
        // The token comes from the one LoginActivity stored under prefs_token.
        Call<JsonObject> call = apiService.getSamples(prefs.getStringField(res.getString(R.string.prefs_token)));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.code() == 200) {
                    String responseString = response.body().toString();
                    Logger.log("products Home: " + responseString);
                    try {
                        JSONObject jo = new JSONObject(responseString);
                        // Status "1" means success; any other status shows the server's "msg" as a
                        // toast.
                        if (jo.getString("status").equals("1")) {
                            JSONObject dataJSON = new JSONObject(jo.getString("data"));
                            JSONObject rosterJSON = new JSONObject(dataJSON.getString("roster"));
                            String dataArray = "";
                            if (type.equals(delivered)) {
                                dataArray = rosterJSON.getString("delivered");
                            } else if (type.equals(toDo)) {
                                dataArray = rosterJSON.getString("to_add");
                            } else if (type.equals(pickedUp)) {
                                dataArray = rosterJSON.getString("picked_up");
                            }
                            loadData(dataArray);
                            // After the reload a new adapter is attached over the same shared
                            // list.
                            toDoAdapter = new ToDoAdapter(getActivity(), toDoInfoModelList, type);
                            toDoRecyclerView.setAdapter(toDoAdapter);
                            toDoAdapter.notifyDataSetChanged();
                        } else {
                            String message = jo.getString("msg");
                            CMethods.ShowToast(getActivity(), message);
                        }
                    } catch (JSONException e) {
                        Logger.log(e.toString());
                    }
                } else {
                    // Any code other than 200 goes to CMethods.errorResponse.
                    CMethods.errorResponse(getActivity(), response);
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network failures are only logged, and the list keeps its current contents.
                Log.e("products", t.toString());
            }
        });
        toDoAdapter.notifyDataSetChanged();
    }
}
