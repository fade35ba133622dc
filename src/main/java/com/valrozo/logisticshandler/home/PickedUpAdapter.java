/*
 * Shows a flat list of PickedUpInfoModel rows in a RecyclerView. A row whose patient first name is
 * empty is drawn as a header with only the person's first and last name, and any other row as a
 * patient line with name and mobile number. Unless the list type is "delivered", each row shows a
 * cancel control. Tapping it asks for confirmation, and on "Yes" sends that row's patient booking
 * id and the stored token to the remove-from-picked-up endpoint. The response handler casts the
 * context to HomeActivity, so the context passed in must be one.
 */
package com.valrozo.logisticshandler.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.helperclasses.CMethods;
import com.valrozo.logisticshandler.helperclasses.Logger;
import com.valrozo.logisticshandler.helperclasses.PrefsManager;
import com.valrozo.logisticshandler.login.LoginActivity;
import com.valrozo.logisticshandler.model_objects.PickedUpInfoModel;
import com.valrozo.logisticshandler.retrofit.APIClient;
import com.valrozo.logisticshandler.retrofit.APIRequests;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PickedUpAdapter extends RecyclerView.Adapter<PickedUpAdapter.ViewHolder> {
    private Context context;
    private List<PickedUpInfoModel> pickedUpInfoModelList;
    private PrefsManager prefs;
    private Resources res;
    /**
     * List kind; only a value equal to "delivered" hides the cancel control on every row.
     */
    private String type;
    private String toDo = "toDo";
    private String pickedUp = "pickedUp";
    private String delivered = "delivered";
    /**
     * Overwritten on each bind with the row being bound; the click handler does not use it and
     * reads the row from the list by position instead.
     */
    private PickedUpInfoModel pickedUpInfoModel;

    /**
     * The list is kept by reference, so the fragment can clear and refill it in place and then
     * call notifyDataSetChanged.
     */
    public PickedUpAdapter(Context context, List<PickedUpInfoModel> pickedUpInfoModelList, String type) {
        this.pickedUpInfoModelList = pickedUpInfoModelList;
        this.type = type;
        this.context = context;
        this.res = context.getResources();
        // Used later to read the session token for the removal request.
        prefs = new PrefsManager(context);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlItemPatientInfo;
        /**
         * tvCancelBooking is the tap target that starts the removal flow; the other views hold
         * header or patient text.
         */
        private TextView tvPhelboName, tvPatientName, tvPatientMobNo, tvCancelBooking;

        public ViewHolder(View itemView) {
            super(itemView);
            rlItemPatientInfo = itemView.findViewById(R.id.rlItemPatientInfo);
            tvPhelboName = itemView.findViewById(R.id.tvPhelboName);
            tvPatientName = itemView.findViewById(R.id.tvPatientName);
            tvPatientMobNo = itemView.findViewById(R.id.tvPatientMobNo);
            tvCancelBooking = itemView.findViewById(R.id.tvCancelBooking);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_picked_up, viewGroup, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        pickedUpInfoModel = pickedUpInfoModelList.get(i);

        // Header rows are recognised by an empty patient first name; for example a row with first
        // name "A", last name "B" and no patient data shows "A B" and hides the patient block.
        if (pickedUpInfoModel.getPatientFirstName().equals("")) {
            viewHolder.tvPhelboName.setVisibility(View.VISIBLE);
            viewHolder.tvPhelboName.setText(pickedUpInfoModel.getFirstName() + " " +
                    pickedUpInfoModel.getLastName());
            viewHolder.rlItemPatientInfo.setVisibility(View.GONE);
        } else {
            viewHolder.tvPhelboName.setVisibility(View.GONE);
            viewHolder.rlItemPatientInfo.setVisibility(View.VISIBLE);
            // The hidden header text is still set on patient rows, so a recycled holder does not
            // carry an earlier row's name.
            viewHolder.tvPhelboName.setText(pickedUpInfoModel.getFirstName() + " "
                + pickedUpInfoModel.getLastName());

            viewHolder.tvPatientName.setText(pickedUpInfoModel.getPatientFirstName() + " "
                    + pickedUpInfoModel.getPatientLastName());
            viewHolder.tvPatientMobNo.setText(pickedUpInfoModel.getPatientMobNo());
        }

        // Both branches set visibility explicitly because holders are reused across rows and would
        // otherwise keep the previous state.
        if (type.equals(delivered)) {
            viewHolder.tvCancelBooking.setVisibility(View.GONE);
        } else {
            viewHolder.tvCancelBooking.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind and captures the bind position i, so a tap acts
        // on whatever model sits at that index when tapped.
        viewHolder.tvCancelBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model reaches the dialog through the view's tag rather than a field.
                view.setTag(pickedUpInfoModelList.get(i));
                showDialogForRemoval(view);
            }
        });

    }

    /**
     * Reads the model back from the tag set by the click listener. Only the Yes button calls
     * removeItemFromPickedUp; No just closes the dialog.
     */
    private void showDialogForRemoval(View view){
        final PickedUpInfoModel pickedUpInfoModel = (PickedUpInfoModel) view.getTag();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Move");
        builder.setMessage("Do you want to move this item to \"To Do\"?");

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeItemFromPickedUp(pickedUpInfoModel);
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        // display dialog
        dialog.show();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return pickedUpInfoModelList.size();
    }

    /**
     * Sends the removal asynchronously; the list is not changed here, and on success the whole
     * HomeActivity is restarted instead.
     */
    public void removeItemFromPickedUp(PickedUpInfoModel pickedUpInfoModel) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Please wait...");
        // Non-cancelable, so the user cannot tap again until onResponse or onFailure dismisses it.
        pd.setCancelable(false);
        pd.show();
        APIRequests apiService =
                APIClient.getClient().create(APIRequests.class);
        Logger.log("Remove Patient name ::: "+ pickedUpInfoModel.getPatientFirstName() + " " +
                pickedUpInfoModel.getPatientBookingId());
        // The token is read from preferences under the key named by prefs_token. Header rows carry
        // an empty booking id, as set by the fragment.
        Call<JsonObject> call = apiService.removeFromPickedUp(prefs.getStringField(res.getString(R.string.prefs_token)),
                pickedUpInfoModel.getPatientBookingId());
        call .enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The isShowing check keeps the dismissal harmless if the dialog is already gone.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // Only HTTP 200 parses the body; any other code is handed to
                // CMethods.errorResponse.
                if (response.code() == 200) {
                    String responseString = response.body().toString();
                    Logger.log("Remove From Picked UP " + responseString);
                    try {
                        JSONObject jo = new JSONObject(responseString);
                        // Status "1" means success. HomeActivity is launched again with
                        // FLAG_ACTIVITY_CLEAR_TOP and the current one finished, so the screen is
                        // recreated with fresh data.
                        if (jo.getString("status").equals("1")) {
                            Intent intent = new Intent(context, HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            ((HomeActivity) context).finish();
                        } else {
                            String message = jo.getString("msg");
                            // Only this exact message text logs the user out: login opens, all
                            // preferences including the token are cleared, and the home activity
                            // finishes. The message is still toasted after that.
                            if (message.equals("Authentication Failure!")) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                                prefs.clearAllPrefs();
                                ((HomeActivity) context).finish();
                            }
                            CMethods.ShowToast(context, message);
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; no message is shown and the screen
                        // stays as it was.
                        Logger.log(e.toString());
                    }
                } else {
                    CMethods.errorResponse(context, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network failure the progress dialog is dismissed and the error logged, with
                // nothing shown to the user.
                Log.e("products", t.toString());
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }
}
