/*
 * Shows the splash screen, fetches the backend base URL and opens OrganizationActivity after two
 * events. One event is the 1.5 s timer; the other is either the end of the sync started after a
 * successful fetch or a failed fetch. timerCount counts these events, and checkEndSplash navigates
 * only when it equals 2.
 */
package com.dalretia.cronometratge.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.dalretia.cronometratge.BaseSyncActivity;
import com.dalretia.cronometratge.Managers.DataManager;
import com.dalretia.cronometratge.Managers.NetworkManager;
import com.dalretia.cronometratge.R;
import com.dalretia.cronometratge.Utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseSyncActivity {

    int timerCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ((TextView)findViewById(R.id.version)).setText("v1.0.3");

        // On success the URL is kept in DataManager and saved for later, then a sync starts; its
        // syncEnded callback counts as the second event.
        NetworkManager.getService().getUrl("https://config.example/config/endpoint.php").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    DataManager.BASE_URL = object.optString("url");
                    Utils.saveEndpoint(object.optString("url"));
                    syncronize(false, true, false, false, false);
                }catch (Exception e){
                    // A response that cannot be parsed falls back to the last saved endpoint and
                    // counts immediately, with no sync.
                    DataManager.BASE_URL = Utils.loadEndpoint();
                    timerCount++;
                    checkEndSplash();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                DataManager.BASE_URL = Utils.loadEndpoint();
                timerCount++;
                checkEndSplash();
            }
        });

        // Keeps the splash on screen for at least 1.5 s, even when the URL step finishes first.
        new Handler().postDelayed(() -> {
            timerCount++;
            checkEndSplash();
        }, 1500);
    }

    @Override
    public void syncEnded(int what){
        super.syncEnded(what);
        timerCount++;
        checkEndSplash();
    }

    private void checkEndSplash(){
        // Exact equality means navigation happens once, and any extra increment is ignored.
        if(timerCount == 2) {
            Intent mainIntent = new Intent(SplashActivity.this, OrganizationActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

}
