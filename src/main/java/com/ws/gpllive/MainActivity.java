/*
 * Opens the app by posting for the app settings, saving the answer's result object to shared
 * preferences, and only then wiring the bottom navigation and showing the fixtures section. Each
 * navigation tap replaces whatever sits in the container with a new instance of the chosen
 * section. The settings request is tagged with this activity's class name and goes through the
 * app-wide Volley queue, and onDestroy asks that queue to cancel requests under the same tag.
 */
package com.ws.gpllive;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ws.gpllive.fragments.fixtures.HomeFragment;
import com.ws.gpllive.fragments.news.NewsFragment;
import com.ws.gpllive.fragments.stats.StatsFragment;
import com.ws.gpllive.fragments.table.LeagueTableFragment;
import com.ws.gpllive.utils.Tools;
import com.ws.gpllive.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept as a field because the listener is attached inside the settings response, after
     * onCreate has returned.
     */
    private BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigation = findViewById(R.id.navigation);
        // No section is shown here; the first one appears only once the settings answer succeeds,
        // so a failed or refused answer leaves the container empty.
        HTTPSettings();
    }

    private void HTTPSettings() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.http_base) + Tools.HTTP_SETTINGS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An answer without an error key falls through both branches: nothing is
                    // saved, no toast shows and the navigation stays unwired.
                    if (jsonObject.has("error")) {
                        if (jsonObject.getBoolean("error")) {
                            String message = jsonObject.getString("message");
                            // The server's own message is shown as it is whenever it reports an
                            // error.
                            Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                        } else {
                            // Saved before the first section is shown, so the fragments can read
                            // the settings when they start; apply writes to disk later but updates
                            // the in-memory preferences at once.
                            getSharedPreferences(Tools.SP_SETTINGS, Context.MODE_PRIVATE).edit()
                                    .putString(Tools.SP_SETTINGS_DATA, jsonObject.getJSONObject("result").toString())
                                    .apply();
                            navigation.setOnNavigationItemSelectedListener(MainActivity.this);
                            // commitAllowingStateLoss lets this run when the answer comes after
                            // the activity has been stopped, where commit would throw;
                            // MainActivityTest checks that the dates then appear on return.
                            showSection(new HomeFragment());
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON, error is not a boolean, or message or
                    // result is missing or of the wrong type.
                    Log.e("Exception", e.getMessage());
                    Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
                // Volley errors such as timeouts can carry no message, so the connection-failed
                // text stands in for a null or empty one.
                Log.e(Tools.TAG(MainActivity.this), !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : getResources().getString(R.string.connection_failed));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Sent on the settings call; the value comes from a string resource.
                headers.put("Authorization", getResources().getString(R.string.gpl_api_token));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as a form field of the POST body; versionCode gives 0 if the package info
                // can't be read.
                params.put("app_version_code", String.valueOf(Tools.versionCode()));
                return params;
            }
        };
        // The tag lets onDestroy cancel this request if the activity goes away before the answer.
        stringRequest.setTag(Tools.TAG(this));
        AppController.getmInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true marks the tapped item selected; every tap, even on the current item,
        // builds a fresh fragment.
        switch (item.getItemId()) {
            case R.id.navigation_fixtures:
                showSection(new HomeFragment());
                return true;
            case R.id.navigation_news:
                showSection(new NewsFragment());
                return true;
            case R.id.navigation_table:
                showSection(new LeagueTableFragment());
                return true;
            case R.id.navigation_stats:
                showSection(new StatsFragment());
                return true;
        }
        // Unknown ids return false, so the bar keeps its current selection.
        return false;
    }

    private void showSection(Fragment fragment) {
        // replace removes whatever fragments the container held before adding the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled request never reaches the listeners above, which would otherwise act on a
        // destroyed activity.
        AppController.getmInstance().getRequestQueue().cancelAll(Tools.TAG(this));
    }
}
