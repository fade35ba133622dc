/*
 * Holds the relative paths, resolved against the Retrofit base URL, that APIRequests names in its
 * annotations, which is why they must stay compile-time constants.
 */
package com.valrozo.logisticshandler.retrofit;

public class EndPoints {

    public static final String LOGIN = "staff/login";
    public static final String FORGOT_PASSWORD = "phlebotomist/forgotPassword";
    public static final String UPLOAD_FILE = "task/image_upload/{task_id}";
    public static final String CHANGE_PASSWORD = "phlebotomist/resetPassword";
    public static final String SAMPLE_COLLECTION = "handler/listing";
    public static final String GET_COLLECTION = "handler/getCollection";
    public static final String REMOVE_FROM_PICKED_UP = "handler/removeFromPickedUp";
    public static final String SUBMIT_DATA = "handler/sampleUpdate";
}
