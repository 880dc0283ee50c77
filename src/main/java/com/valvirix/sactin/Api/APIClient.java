package com.valvirix.sactin.Api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valvirix.sactin.BuildConfig;
import com.valvirix.sactin.Common.SharedPrefManager;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client. The server comes from the "sactin.server" system property, else
 * BuildConfig.BASE_URL; the file bucket lives under it at /bucket/.
 */
public class APIClient {
    /**
     * Read once when the class loads; setting the property later has no effect.
     */
    private static final String SERVER = System.getProperty("sactin.server", BuildConfig.BASE_URL);
    public static final String BASE_URL = SERVER + "/";
    public static final String BUCKET_URL = SERVER + "/bucket/";
    // Kotlin callers use both APIClient.instance and APIClient.getInstance()
    public static final APIClient instance = new APIClient();

    public static APIClient getInstance() {
        return instance;
    }

    public Retrofit getClient(Context context) {
        // The interceptor holds the application context, not the caller's. The token is read on
        // every request, so a new sign-in takes effect without a new client.
        final Context app = context.getApplicationContext();
        // Every request carries the signed-in user's token
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Bearer " + SharedPrefManager.getInstance(app).getUser().token).build())).build();
        Handler main = new Handler(Looper.getMainLooper());
        // Callbacks run on the main thread, so they may touch views.
        return new Retrofit.Builder().baseUrl(BASE_URL).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post).build();
    }
}
