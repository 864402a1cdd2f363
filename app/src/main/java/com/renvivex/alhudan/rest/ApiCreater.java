/*
 * Holds the server's base and upload URLs and builds one shared Retrofit instance on first use,
 * with a Gson converter. Each getConnection() call makes an APIs implementation from that shared
 * instance.
 */
package com.renvivex.alhudan.rest;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiCreater {
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    /**
     * BASE_URL is read only when the Retrofit instance is first built, so changing it later does
     * not affect requests.
     */
    public static String BASE_URL = "https://api.service.example/";
    public static String IMG_URL = "https://api.service.example/uploads/category/";
    public static String NOTIFICATION_URL = "https://api.service.example/uploads/notification/";
    public static String USER_URL = "https://api.service.example/uploads/users/";
    public static final String API_URL2 = "https://api.service.example/";


    /**
     * Stays null until prepareConnection() first runs, then is reused for every later call.
     */
    static Retrofit retrofit;

    public static Retrofit prepareConnection() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
    public static APIs getConnection(){
        // create() returns a new APIs proxy on each call, but all of them share one Retrofit
        // configuration.
        return prepareConnection().create(APIs.class);
    }

}
