package com.valrozo.logisticshandler.submit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.helperclasses.CMethods;
import com.valrozo.logisticshandler.helperclasses.Logger;
import com.valrozo.logisticshandler.helperclasses.PrefsManager;
import com.valrozo.logisticshandler.home.HomeActivity;
import com.valrozo.logisticshandler.login.LoginActivity;
import com.valrozo.logisticshandler.model_objects.ToDoInfoModel;
import com.valrozo.logisticshandler.retrofit.APIClient;
import com.valrozo.logisticshandler.retrofit.APIRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SubmitActivity extends AppCompatActivity {

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Resources res;
    private PrefsManager prefs;
    private ToDoInfoModel toDoInfoModel;
    private TextView tvToolbar, tvTotal, tvNoData, tvSubmit;
    private SubmitAdapter submitAdapter;
    private RecyclerView recyclerview;
    private ImageView ivBack;
    private CheckBox cbSelectAll;
    private String type;
    /**
     * Tracks the select-all box's own on/off state so its click listener knows which way to toggle
     * the adapter; it starts false to match the unchecked box.
     */
    private boolean selectAllState = false;
    private List<CollectionModel> infoModelList;
    /**
     * These three strings are the possible values of the "type" extra, which requestData maps to
     * the status names the API expects.
     */
    private String toDo = "toDo";
    private String pickedUp = "pickedUp";
    private String delivered = "delivered";
    /**
     * Booking ids currently chosen for submission; the contains checks before each add keep
     * duplicates out.
     */
    ArrayList<String> arraySelectedBookingIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);
        prefs = new PrefsManager(this);
        toDoInfoModel = (ToDoInfoModel) getIntent().getSerializableExtra("toDoInfoModel");
        type = getIntent().getStringExtra("type");
        res = getResources();
        tvNoData = findViewById(R.id.tvNoData);
        recyclerview = findViewById(R.id.recyclerview);
        tvToolbar = findViewById(R.id.tvToolbarTitle);
        tvTotal = findViewById(R.id.tvTotal);
        ivBack = findViewById(R.id.ivBack);
        cbSelectAll = findViewById(R.id.cbSelectAll);
        tvSubmit = findViewById(R.id.tvSubmit);

        tvToolbar.setText(toDoInfoModel.getFirstName() + " " + toDoInfoModel.getLastName());
        tvTotal.setText(toDoInfoModel.getTotalSample());

        // The list starts empty, so this first adapter shows nothing until requestData fills the
        // list and installs a fresh adapter.
        infoModelList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(mLayoutManager);
        mAdapter = new SubmitAdapter(SubmitActivity.this, infoModelList);
        recyclerview.setAdapter(mAdapter);
        submitAdapter = (SubmitAdapter) mAdapter;

        // On Back button
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // When checked, every loaded booking id is added once; when unchecked, the whole selection
        // is dropped, including ids picked one row at a time.
        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // add all booking_ids to Selected Array
                    for (int i = 0; i < infoModelList.size(); i++) {
                        String bookingid = infoModelList.get(i).getBookingId();
                        if (!arraySelectedBookingIds.contains(bookingid)) {
                            arraySelectedBookingIds.add(bookingid);
                        }
                    }
                } else {
                    arraySelectedBookingIds.clear();
                    // remove all booking_ids from Selected Array
                }
            }
        });

        // A user click runs this listener as well as the checked-change one; this one updates the
        // adapter's map so every row checkbox redraws to match.
        cbSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectAllState) {
                    submitAdapter.toggleAllSelection(false);
                    selectAllState = false;
                } else {
                    submitAdapter.toggleAllSelection(true);
                    selectAllState = true;
                }
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with ids "12" and "15" selected, ja.toString() gives ["12","15"], sent
                // as the booking_id field while "[]" goes as booking_status.
                if (arraySelectedBookingIds.size() > 0) {
                    JSONArray ja = new JSONArray();
                    for (int i = 0; i < arraySelectedBookingIds.size(); i++) {
                        ja.put(arraySelectedBookingIds.get(i)); // add elements to your ja
                    }
                    submitData(ja.toString(), "[]");
                } else {
                    CMethods.showAlertDialogueOK(SubmitActivity.this, "Message", "Please select atleast one sample and Submit");
                }
            }
        });

        requestData();
    }


    /**
     * Called by the adapter when a row checkbox is clicked; it flips membership, so a second click
     * on the same row removes the id the first added, and unticking one row after select-all
     * removes just that id.
     */
    public void updateSelectedArray(String bookingid) {
        if (arraySelectedBookingIds.contains(bookingid)) {
            arraySelectedBookingIds.remove(bookingid);
        } else {
            arraySelectedBookingIds.add(bookingid);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return to the screen so the checkboxes reflect the adapter's current
        // map.
        mAdapter.notifyDataSetChanged();
    }

    public void requestData() {

        // Clearing first keeps a repeat call from appending the fetched patients to the old ones.
        infoModelList.clear();

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();

        // Maps the screen type to the server's status name, e.g. "pickedUp" becomes "pickedup"; an
        // unmatched type leaves the status empty.
        String apiType = "";
        if (type.equals(toDo)) {
            apiType = "to_do";
        } else if (type.equals(pickedUp)) {
            apiType = "pickedup";
        } else if (type.equals(delivered)) {
            apiType = "delivered";
        }

        APIRequests apiService = APIClient.getClient().create(APIRequests.class);
        // The token saved under the prefs_token key is read from preferences and sent as the
        // header.
        Call<JsonObject> call = apiService.getCollection(prefs.getStringField(res.getString(R.string.prefs_token)), toDoInfoModel.getId(), apiType);
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // Only HTTP 200 reads the body, other codes go to CMethods.errorResponse, and a
                // 200 whose status is not "1" shows the server's msg as a toast.
                if (response.code() == 200) {
                    JsonObject jo = response.body();
                    Logger.log(jo.toString());
                    if (jo.get("status").getAsString().equals("1")) {
                        // Every patient field is read with getAsString, so each object must carry
                        // first_name, middle_name, last_name, mobile and booking_id.
                        JsonArray ja_patients = jo.get("data").getAsJsonObject().get("patient").getAsJsonArray();

                        for (int i = 0; i < ja_patients.size(); i++) {
                            CollectionModel cModel = new CollectionModel();
                            JsonObject patientObj = ja_patients.get(i).getAsJsonObject();
                            cModel.setFirstName(patientObj.get("first_name").getAsString());
                            cModel.setMiddleName(patientObj.get("middle_name").getAsString());
                            cModel.setLastName(patientObj.get("last_name").getAsString());
                            cModel.setMobileNo(patientObj.get("mobile").getAsString());
                            cModel.setBookingId(patientObj.get("booking_id").getAsString());
                            infoModelList.add(cModel);
                        }

                        // A new adapter is built because SubmitAdapter fills its selection map
                        // only in its constructor; the first one, made over the empty list, has no
                        // entries for these positions.
                        mAdapter = new SubmitAdapter(SubmitActivity.this, infoModelList);
                        recyclerview.setAdapter(mAdapter);
                        submitAdapter = (SubmitAdapter) mAdapter;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        String message = jo.get("msg").getAsString();
                        CMethods.ShowToast(SubmitActivity.this, message);
                    }
                } else {
                    CMethods.errorResponse(SubmitActivity.this, response);
                }
            }

            // Here the dialog is closed and the error logged, but the user gets no message and the
            // list stays empty.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Log error here since request failed
                Log.e("products", t.toString());
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
        // enqueue returns at once, so this runs before any response arrives, redrawing the list
        // that was just cleared.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends bookingIdJSON as the booking_id field and selectionJSON as booking_status, with the
     * same saved token as header.
     */
    public void submitData(String bookingIdJSON, String selectionJSON) {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();

        APIRequests apiService = APIClient.getClient().create(APIRequests.class);
        Call<JsonObject> call = apiService.submitData(prefs.getStringField(res.getString(R.string.prefs_token)), bookingIdJSON, selectionJSON);
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                if (response.code() == 200) {
                    // The Gson body is turned back into text and reparsed with org.json; a
                    // JSONException from a missing status or msg is only logged, with the dialog
                    // already closed.
                    String responseString = response.body().toString();
                    Logger.log("submit : " + responseString);
                    try {
                        JSONObject jo = new JSONObject(responseString);
                        if (jo.getString("status").equals("1")) {
                            CMethods.ShowToast(SubmitActivity.this, "Data Submitted Successfully");

                            Intent intent = new Intent(SubmitActivity.this, HomeActivity.class);
                            // CLEAR_TOP, when HomeActivity is already in the back stack, removes
                            // the activities above it, this one included.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            String message = jo.getString("msg");
                            // Only this exact message text triggers logout: LoginActivity is
                            // started, preferences are wiped and this screen finishes, and the
                            // message is still shown as a toast afterwards.
                            if (message.equals("Authentication Failure!")) {
                                Intent intent = new Intent(SubmitActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                prefs.clearAllPrefs();
                                finish();
                            }
                            CMethods.ShowToast(SubmitActivity.this, message);
                        }
                    } catch (JSONException e) {
                        Logger.log(e.toString());
                    }
                } else {
                    CMethods.errorResponse(SubmitActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Log error here since request failed
                Log.e("products", t.toString());
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // Unlike requestData, a network failure here also tells the user through a toast.
                CMethods.ShowToast(SubmitActivity.this, "Something went wrong please try again");
            }
        });
    }
}
