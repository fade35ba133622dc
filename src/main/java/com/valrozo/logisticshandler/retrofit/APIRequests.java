/*
 * Declares the HTTP calls the app makes, as a Retrofit interface that a Retrofit instance turns
 * into a working service through create(). Each method returns a Call that callers run with
 * enqueue, and every path comes from an EndPoints constant.
 */
package com.valrozo.logisticshandler.retrofit;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIRequests {
    @POST(EndPoints.LOGIN)
    @FormUrlEncoded
    Call<JsonObject> login(@Field("username") String username,
                           @Field("password") String password);
    @POST(EndPoints.FORGOT_PASSWORD)
    @FormUrlEncoded
    Call<JsonObject> forgotPassword(@Field("mobile") String mobile);

    /**
     * Sends the session token as a "token" header and the three password values as form-encoded
     * fields.
     */
    @POST(EndPoints.CHANGE_PASSWORD)
    @FormUrlEncoded
    Call<JsonObject> updatePassword(@Header("token") String token,
                                    @Field("password") String password,
                                    @Field("new_password") String new_password,
                                    @Field("confirm_password") String confirm_password);

    @GET(EndPoints.SAMPLE_COLLECTION)
    Call<JsonObject> getSamples(@Header("token") String token);

    @GET(EndPoints.GET_COLLECTION)
    Call<JsonObject> getCollection(@Header("token") String token,
                                   @Query("id") String id,
                                   @Query("status") String status);

    @GET(EndPoints.REMOVE_FROM_PICKED_UP)
    Call<JsonObject> removeFromPickedUp(@Header("token") String token,
                                        @Query("booking_id") String booking_id);

    @POST(EndPoints.SUBMIT_DATA)
    @FormUrlEncoded
    Call<JsonObject> submitData(@Header("token") String token,
                                @Field("booking_id") String booking_id,
                                @Field("booking_status") String booking_status);

    /**
     * The task_id argument fills the {task_id} placeholder in the path, the file and a name part
     * form the multipart body, and the raw ResponseBody comes back instead of parsed JSON.
     */
    @Multipart
    @POST(EndPoints.UPLOAD_FILE)
    Call<ResponseBody> uploadFile(@Part MultipartBody.Part file,
                                  @Part("name") RequestBody name,
                                  @Path("task_id") String task_id);
}
