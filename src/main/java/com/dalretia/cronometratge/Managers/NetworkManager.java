/*
 * Shares one Retrofit client for the race server, built on first use. Every method takes its
 * address through @Url, which Retrofit resolves against the builder's base URL, so an absolute
 * address replaces that base. The callback executor posts results to the main looper, where
 * activities may touch their views and Realm.
 */
package com.dalretia.cronometratge.Managers;

import android.os.Handler;
import android.os.Looper;

import com.dalretia.cronometratge.Models.Calendari;
import com.dalretia.cronometratge.Models.Dispositiu;
import com.dalretia.cronometratge.Models.Organitzador;
import com.dalretia.cronometratge.Models.Pilot;
import com.dalretia.cronometratge.Models.SyncAPI;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class NetworkManager {

    public interface Service {
        @GET
        Call<ResponseBody> getUrl(@Url String url);

        @GET
        Call<ResponseBody> deleteAll(@Url String url, @Query("Parametre") String parametre);

        @POST
        Call<ResponseBody> sendDispositiu(@Url String url, @Body List<Dispositiu> dispositius);

        @GET
        Call<List<Organitzador>> getOrganitzadors(@Url String url);

        @GET
        Call<List<Calendari>> getCalendaris(@Url String url);

        @GET
        Call<List<Pilot>> getPilots(@Url String url, @Query("IdCursa") int idCursa);

        @POST
        Call<ResponseBody> sendCronos(@Url String url, @Body SyncAPI sync);
    }

    private static Service service;

    public static Service getService() {
        if (service == null) {
            // Gson turns the JSON answers into the model lists and the request bodies into JSON.
            service = new Retrofit.Builder()
                    .baseUrl("http://localhost/")
                    .callbackExecutor(task -> new Handler(Looper.getMainLooper()).post(task))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Service.class);
        }
        return service;
    }
}
