/*
 * Sign-in screen for handlers. If the stored login flag is set, onCreate opens HomeActivity
 * directly. Otherwise the login button checks the mobile and password fields and calls
 * requestLogin. When the reply has status "1" and role "Logistics", requestLogin saves the token
 * and profile fields in PrefsManager, sets the login flag and opens home. The forgot-password link
 * asks for confirmation in a dialog, then requestForgotPassword sends the entered mobile number
 * and toasts the server's message. Each request shows a progress dialog that cannot be cancelled,
 * and both callbacks dismiss it.
 */
package com.valrozo.logisticshandler.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.helperclasses.CMethods;
import com.valrozo.logisticshandler.helperclasses.Logger;
import com.valrozo.logisticshandler.helperclasses.PrefsManager;
import com.valrozo.logisticshandler.home.HomeActivity;
import com.valrozo.logisticshandler.retrofit.APIClient;
import com.valrozo.logisticshandler.retrofit.APIRequests;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private EditText etMobile, etPassword;
    private Resources res;
    private PrefsManager spm;
    private TextView txt_login, tvForgotPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // setStatusBarColor exists only from Lollipop. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // set and the translucent flag cleared for the colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        res = getResources();
        txt_login = findViewById(R.id.txt_login);
        etMobile = findViewById(R.id.et_mobile);
        etPassword = findViewById(R.id.et_password);
        tvForgotPassword = findViewById(R.id.txt_forgotpassword);
        spm = new PrefsManager(this);

        // A handler who signed in before goes straight to home.
        if (spm.getBooleanField(res.getString(R.string.prefs_login))) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
            // Returning here skips wiring listeners on an activity that is already finishing.
            return;
        }

        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty mobile, then empty password, then length, so only the
                // first failing check shows a toast.
                if (TextUtils.isEmpty(etMobile.getText()))
                    Toast.makeText(LoginActivity.this, "Please enter registered mobile number", Toast.LENGTH_SHORT).show();
                else if (TextUtils.isEmpty(etPassword.getText())) {
                    Toast.makeText(LoginActivity.this, "Please enter your password", Toast.LENGTH_SHORT).show();
                } else if (etMobile.getText().toString().length() < 10) {
                    Toast.makeText(LoginActivity.this, "Please check entered mobile number, it should be 10 digits long", Toast.LENGTH_SHORT).show();
                } else {
                    // request login here
                    if (CMethods.isConnectedToInternet(LoginActivity.this)) {
                        requestLogin(etMobile.getText().toString(), etPassword.getText().toString());
                    }
                }
            }
        });
        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A mobile number is needed first, because requestForgotPassword reads etMobile
                // when it sends.
                if (TextUtils.isEmpty(etMobile.getText()))
                    Toast.makeText(LoginActivity.this, "Please enter registered mobile number", Toast.LENGTH_SHORT).show();
                else
                    showDialogForForgotPassword();
            }
        });
    }

    /**
     * Sends the credentials asynchronously; the outcome is handled only in the callbacks below.
     */
    public void requestLogin(String mobile_no, String password) {
        final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
        pd.setMessage("Please wait...");
        // Not cancellable, so the user cannot press login again while a request is pending.
        pd.setCancelable(false);
        pd.show();
        APIRequests apiService = APIClient.getClient().create(APIRequests.class);
        Call<JsonObject> call = apiService.login(mobile_no, password);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed first so the dialog closes on every response path, including errors.
                if (pd != null) pd.dismiss();
                if (response.code() == 200) {
                    JsonObject jo = response.body();
                    String message = "";
                    String token, id, first_name, last_name, gender, photo, mobile, age;
                    // On a status other than "1" the reply's "mobile_msg" is shown instead of
                    // "msg".
                    if (jo.get("status").getAsString().equals("1")) {
                        JsonObject jo_data = jo.get("data").getAsJsonObject();
                        // A valid account with any role other than "Logistics" gets the
                        // wrong-credentials alert and nothing is stored.
                        if (jo_data.get("role").getAsString().equals("Logistics")) {
                            // A JSON null becomes "" so that every preference stores a string.
                            // Each field below follows the same rule.
                            if (jo_data.get("token") == JsonNull.INSTANCE) token = "";
                            else token = jo_data.get("token").getAsString();
                            if (jo_data.get("id") == JsonNull.INSTANCE) id = "";
                            else id = jo_data.get("id").getAsString();
                            if (jo_data.get("first_name") == JsonNull.INSTANCE) first_name = "";
                            else first_name = jo_data.get("first_name").getAsString();
                            if (jo_data.get("last_name") == JsonNull.INSTANCE) last_name = "";
                            else last_name = jo_data.get("last_name").getAsString();
                            if (jo_data.get("gender") == JsonNull.INSTANCE) gender = "";
                            else gender = jo_data.get("gender").getAsString();
                            if (jo_data.get("photo") == JsonNull.INSTANCE) photo = "";
                            else photo = jo_data.get("photo").getAsString();
                            if (jo_data.get("mobile") == JsonNull.INSTANCE) mobile = "";
                            else mobile = jo_data.get("mobile").getAsString();
                            if (jo_data.get("age") == JsonNull.INSTANCE) age = "";
                            else age = jo_data.get("age").getAsString();

                            spm.setStringField(res.getString(R.string.prefs_token), token);
                            spm.setStringField(res.getString(R.string.prefs_id), id);
                            spm.setStringField(res.getString(R.string.prefs_first_name), first_name);
                            spm.setStringField(res.getString(R.string.prefs_last_name), last_name);
                            spm.setStringField(res.getString(R.string.prefs_gender), gender);
                            spm.setStringField(res.getString(R.string.prefs_photo), photo);
                            spm.setStringField(res.getString(R.string.prefs_mobile_no), mobile);
                            spm.setStringField(res.getString(R.string.prefs_age), age);
                            // The photo value is stored under both prefs_photo and
                            // prefs_image_url.
                            spm.setStringField(res.getString(R.string.prefs_image_url), photo);

                            // onCreate reads this flag to skip the login screen on later launches.
                            spm.setBooleanField(res.getString(R.string.prefs_login), true);
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen from the back stack, so Back from
                            // home does not return here.
                            finish();
                        } else
                            CMethods.showAlertDialogueOK(LoginActivity.this, "Wrong Credentials", "Your credentials are wrong");

                    } else {
                        message = jo.get("mobile_msg").getAsString();
                        CMethods.ShowToast(LoginActivity.this, message);
                    }
                } else {
                    // Non-200 responses go to the shared error handler, not to the status checks.
                    CMethods.errorResponse(LoginActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only logs and closes the dialog, with no message to the user.
                Log.e("registration", t.toString());
                if (pd != null) pd.dismiss();
            }
        });
    }

    /**
     * Sends whatever is in etMobile at this moment; the click handler has only checked that it is
     * not empty.
     */
    public void requestForgotPassword() {
        final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();
        APIRequests apiService = APIClient.getClient().create(APIRequests.class);
        Call<JsonObject> call = apiService.forgotPassword(etMobile.getText().toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The isShowing check avoids dismissing a dialog that is already closed.
                if (pd.isShowing()) pd.dismiss();
                if (response.code() == 200) {
                    try {
                        // For a 200 response errorBody is null, so the body branch is the one that
                        // runs.
                        if (response.errorBody() == null) {
                            JsonObject jo = response.body();
                            Logger.log("submit samples:" + jo.toString());
                            String message = jo.get("msg").getAsString();

                            // Both statuses show the same server "msg"; status only chooses the
                            // branch.
                            if (jo.get("status").getAsString().equals("1")) {
                                CMethods.ShowToast(LoginActivity.this, message);
                            } else {
                                CMethods.ShowToast(LoginActivity.this, message);
                            }
                        } else {
                            Logger.log(response.errorBody().string());
                        }
                    } catch (Exception e) {
                        Logger.log(e.toString());
                    }

                } else {
                    CMethods.errorResponse(LoginActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("registration", t.toString());
                if (pd.isShowing()) pd.dismiss();
            }
        });
    }

    /**
     * "Yes" starts requestForgotPassword; "Cancel" only closes the dialog.
     */
    private void showDialogForForgotPassword() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("Forgot Password");
        builder.setMessage("Forgot password? Select \"Yes\", to receive link to reset your password on your email.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestForgotPassword();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
