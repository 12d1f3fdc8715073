/*
 * Builds one shared Retrofit instance against a base URL read from string resources. init must run
 * before the first getDWIClient call, because the builder reads baseUrl at that point. The built
 * instance is then cached for the life of the process, so a later init changes the field but not
 * the existing client.
 */
package talritra.superimpose.doubleexposure.photo.editing.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import talritra.superimpose.doubleexposure.photo.editing.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    private static String baseUrl;
    private static Retrofit retrofit;

    public static void init(Context context) {
        baseUrl = context.getString(R.string.api_base_url);
    }

    public static Retrofit getDWIClient() {
        if (retrofit == null) {
            // Scalars is registered before Gson, so Call<String> responses come back as raw text
            // while list types are parsed as JSON.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // Callbacks touch views, so they run on the main thread, as Retrofit does on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
