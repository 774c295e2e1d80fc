package com.dalrelin.playervd;

import android.app.Application;

import com.dalrelin.playervd.net.ApiService;
import com.dalrelin.playervd.net.YouTubeHost;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application; holds the one Retrofit service of the app.
 */
public class AppController extends Application {

    private static ApiService apiService;

    /**
     * Built on first use. Every request's address passes through YouTubeHost.resolve when it is
     * sent; responses are read with Gson and reported on the main thread.
     */
    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            final OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .url(YouTubeHost.resolve(chain.request().url().toString()))
                            .build()))
                    .build();

            apiService = new Retrofit.Builder()
                    .baseUrl("https://www.googleapis.com/youtube/v3/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}
