package com.evlalin.minfulmachine.NetworkRetrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiService. BASE_URL is the one setting that says where the REST server runs; by
 * default the server stand-in on this machine (see README).
 */
public class ApiUtils {

    public static String BASE_URL = "http://localhost:8080/api/";

    public static ApiService getAPIService() {
        return create(new OkHttpClient.Builder(), null);
    }

    /**
     * Every call sends the token as "Authorization: Bearer token".
     */
    public static ApiService getHeaderAPIService(String token) {
        return create(new OkHttpClient.Builder(), token);
    }

    /**
     * Same as getHeaderAPIService, with longer timeouts for the picture uploads.
     */
    public static ApiService getImageAPIService(String token) {
        return create(new OkHttpClient.Builder()
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES), token);
    }

    private static ApiService create(OkHttpClient.Builder client, final String token) {
        if (token != null) {
            client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "Bearer " + token).build()));
        }
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
