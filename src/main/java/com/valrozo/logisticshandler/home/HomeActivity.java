/*
 * Hosts FragmentHome in the main_contents container and opens ProfileActivity from the profile
 * icon. It can also send a multipart upload whose result is only logged. onCreate builds an image
 * part from a file in the external storage root and a plain-text body.
 */
package com.valrozo.logisticshandler.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.helperclasses.Logger;
import com.valrozo.logisticshandler.profile.ProfileActivity;
import com.valrozo.logisticshandler.retrofit.APIClient;
import com.valrozo.logisticshandler.retrofit.APIRequests;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity {

    private ImageView ivUserProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        ivUserProfile = findViewById(R.id.ivProfile);

        /* Code to set the initial layout of the fragment */
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // The fragment is created by reflection from its class-name string, so renaming or moving
        // FragmentHome requires changing this string. The tag "HomeFragment" lets it be found
        // later with findFragmentByTag.
        Fragment f = Fragment.instantiate(this,"com.valrozo.logisticshandler.home.FragmentHome");
        tx.replace(R.id.main_contents, f, "HomeFragment");
        tx.commit();

        ivUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        File file = new File(Environment.getExternalStorageDirectory(), "tms.jpg");
        // OkHttp reads a file body only when the request is written, so a missing tms.jpg does not
        // fail at this point.
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

        MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        RequestBody.create(MediaType.parse("text/plain"), "upload_test");
    }

    public void requestUpload(MultipartBody.Part body, RequestBody name) {

        // Builds a fresh Retrofit service for each call and passes the part, the name body and a
        // fixed "12". The callbacks only log, so the user sees no result.
        Call<ResponseBody> call = APIClient.getClient().create(APIRequests.class).uploadFile(body, name, "12");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Logger.log(response.isSuccessful() ? "Upload success" : "Upload failed: " + response.code());
                String responseString = null;
                try {
                    // The body can be read only once; an HTTP error code's answer is in errorBody.
                    // If reading fails, responseString stays null and "upload: null" is logged.
                    responseString = (response.isSuccessful() ? response.body() : response.errorBody()).string();
                } catch (IOException e) {
                    Logger.log("upload: " + e.toString());
                }
                Logger.log("upload: " + responseString);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when no HTTP response arrived, e.g. a timeout or no network. The stack
                // trace goes to standard error and a one-line summary goes to Logger.
                t.printStackTrace();
                Logger.log("Upload failed: " + t.toString());
            }
        });
    }
}
