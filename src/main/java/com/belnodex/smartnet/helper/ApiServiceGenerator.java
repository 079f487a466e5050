package com.belnodex.smartnet.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit services for the recharge gateway. Its address is the "gateway.url" setting
 * (a system property), by default the gateway stand-in on this machine.
 */
public class ApiServiceGenerator {

    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8090/";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static <S> S createService(Class<S> serviceClass) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("gateway.url", DEFAULT_BASE_URL))
                .client(CLIENT)
                // Callbacks update views, so they always run on the main thread.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        return retrofit.create(serviceClass);
    }
}
