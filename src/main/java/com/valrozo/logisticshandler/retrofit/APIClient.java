package com.valrozo.logisticshandler.retrofit;

import com.valrozo.logisticshandler.helperclasses.CValues;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit every screen uses. The base URL is read from CValues on each call, so a
 * change to CValues.API_BASE_URL takes effect on the next request.
 */
public class APIClient {

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(CValues.API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
