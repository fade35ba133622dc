/*
 * Shows the signed-in handler's name, mobile number, gender and age as saved in prefs, and sends
 * password changes to the API. onCreate reads the prefs once and wires the back and change
 * buttons. The change button checks that the three fields are filled and the device is online,
 * then requestChangePassword posts the saved token with the three passwords. The server's message
 * is toasted, and an authentication failure also clears prefs and returns to LoginActivity.
 */
package com.valrozo.logisticshandler.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.helperclasses.CMethods;
import com.valrozo.logisticshandler.helperclasses.Logger;
import com.valrozo.logisticshandler.helperclasses.PrefsManager;
import com.valrozo.logisticshandler.login.LoginActivity;
import com.valrozo.logisticshandler.retrofit.APIClient;
import com.valrozo.logisticshandler.retrofit.APIRequests;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the profile LoginActivity saved to prefs and changes the password.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * prefs and res are set in onCreate and read again in requestChangePassword for the token, so
     * that method relies on onCreate having run.
     */
    private PrefsManager prefs;
    private Resources res;
    private EditText etPassword, etNewPassword, etConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        prefs = new PrefsManager(this);
        res = getResources();

        TextView tvName = findViewById(R.id.tvName);
        TextView tvMobNo = findViewById(R.id.tvMobNo);
        TextView tvGender = findViewById(R.id.tvGender);
        TextView tvAge = findViewById(R.id.tvAge);
        ImageView ivBack = findViewById(R.id.ivBack);
        TextView tvChangePassword = findViewById(R.id.tvChangePassword);
        etPassword = findViewById(R.id.etPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        // The values are read once here, so a profile saved while this screen is open does not
        // show until the screen is created again.
        tvName.setText(prefs.getStringField(res.getString(R.string.prefs_first_name)) + " "
                + prefs.getStringField(res.getString(R.string.prefs_last_name)));
        tvMobNo.setText(prefs.getStringField(res.getString(R.string.prefs_mobile_no)));
        tvGender.setText(prefs.getStringField(res.getString(R.string.prefs_gender)));
        tvAge.setText(prefs.getStringField(res.getString(R.string.prefs_age)));

        // On Back button
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The server checks the current password and that the two new ones match.
        tvChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks stop at the first empty field, so one tap toasts at most one missing
                // field.
                if (TextUtils.isEmpty(etPassword.getText()))
                    Toast.makeText(ProfileActivity.this, "Please enter your current password", Toast.LENGTH_SHORT).show();
                else if (TextUtils.isEmpty(etNewPassword.getText()))
                    Toast.makeText(ProfileActivity.this, "Please enter a new password", Toast.LENGTH_SHORT).show();
                else if (TextUtils.isEmpty(etConfirmPassword.getText()))
                    Toast.makeText(ProfileActivity.this, "Please confirm the new password", Toast.LENGTH_SHORT).show();
                else if (CMethods.isConnectedToInternet(ProfileActivity.this)) {
                    requestChangePassword(etPassword.getText().toString(), etNewPassword.getText().toString(),
                            etConfirmPassword.getText().toString());
                }
            }
        });
    }

    public void requestChangePassword(String password, String newPassword, String confirmPassword) {
        // The dialog cannot be cancelled, so the screen stays blocked until onResponse or
        // onFailure dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();

        APIRequests apiService = APIClient.getClient().create(APIRequests.class);
        // The token LoginActivity saved goes first, then the current, new and confirmed passwords
        // in that order.
        Call<JsonObject> call = apiService.updatePassword(prefs.getStringField(res.getString(R.string.prefs_token)),
                password, newPassword, confirmPassword);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // Only HTTP 200 is parsed. Its status and msg decide between logout and a plain
                // toast, and every other code goes to CMethods.errorResponse.
                if (response.code() == 200) {
                    JsonObject jo = response.body();
                    Logger.log("change password : " + jo.toString());
                    String message = jo.get("msg").getAsString();
                    // Only this exact msg text forces logout, as on the other screens.
                    if (!jo.get("status").getAsString().equals("1") && message.equals("Authentication Failure!")) {
                        // For a logout, LoginActivity starts with CLEAR_TOP so activities above an
                        // existing one are closed. Prefs are then cleared, which drops the token
                        // and login flag, and this screen finishes.
                        Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        prefs.clearAllPrefs();
                        finish();
                    }
                    // This toast runs in both branches. A logout therefore also shows the server's
                    // text, such as Authentication Failure!, and a success shows its own, such as
                    // Password changed successfully.
                    CMethods.ShowToast(ProfileActivity.this, message);
                } else {
                    CMethods.errorResponse(ProfileActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("change password", t.toString());
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }
}
