/*
 * Shows a team's squad, grouped by playing role, on a pull-to-refresh screen. The team id comes
 * from the fragment arguments. Half a second after the view is created, and again on every pull,
 * HTTPTeamPlayers posts a form request through the app-wide Volley queue. A response whose error
 * flag is false hands its result object to setUpTeamPlayers. That method clears the squad
 * container and rebuilds it with a header and one row per player for each non-empty role group, or
 * a single placeholder when every group is empty.
 */
package com.ws.gpllive.activities.team.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ws.gpllive.R;
import com.ws.gpllive.utils.CountryFlags;
import com.ws.gpllive.utils.Tools;
import com.ws.gpllive.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener, so a pull gesture calls onRefresh directly. The class keeps no
 * parsed squad data, only view references and the team id, so the container's child views are the
 * only record of the last result.
 */
public class TeamPlayersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Container that setUpTeamPlayers empties and refills; children are appended in keeper,
     * defender, midfielder, attacker order, each group a header followed by its rows.
     */
    private LinearLayout squadLayout;
    /**
     * Appended after a slash as the last path segment of the request URL; stays empty when the
     * fragment was created without arguments.
     */
    private String TEAM_ID = "";
    private RequestQueue requestQueue;

    /**
     * Builds the view hierarchy, wires the refresh listener and reads the team id, then schedules
     * the first load instead of requesting at once, so the returned view exists before any
     * callback touches it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate Layout
        View rootView = inflater.inflate(R.layout.fragment_team_players, container, false);

        // Set Up Layout Variables
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        squadLayout = rootView.findViewById(R.id.squad_layout);

        // Set Squad Layout Invisible
        squadLayout.removeAllViews();
        // Hidden rather than gone, so the container keeps its space; it becomes visible only when
        // setUpTeamPlayers runs, which leaves it hidden after a failed first load.
        squadLayout.setVisibility(View.INVISIBLE);

        // Set On Swipe Refresh Listener
        swipeRefreshLayout.setOnRefreshListener(this);

        // Get Bundle Extras
        Bundle bundle = getArguments();
        // Without arguments TEAM_ID keeps its empty default and the request is still sent.
        if (bundle != null) {
            TEAM_ID = bundle.getString(Tools.EXTRAS_TEAM_ID);
        }

        // Get HTTP Team Players
        new Handler().postDelayed(
                new Runnable() {
                    // Runs on the thread that created the Handler, here the main thread, 500 ms
                    // after onCreateView.
                    public void run() {

                        // The fragment may have been detached during the delay; without an
                        // activity nothing is shown and no request is made.
                        if (getActivity() != null) {
                            // Setting the spinner in code does not fire onRefresh, so the request
                            // is started explicitly on the next line.
                            swipeRefreshLayout.setRefreshing(true);
                            HTTPTeamPlayers();
                        }

                    }
                },
                500);

        return rootView;
    }

    /**
     * Sends a POST to the base URL resource joined with the team-players path and the team id,
     * carrying a version form field and an Authorization header. The listeners below run on the
     * main thread, and each path stops the spinner as long as the fragment is attached.
     */
    private void HTTPTeamPlayers() {
        // Initialize a new StringRequest
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.http_base) + Tools.HTTP_TEAM_PLAYERS + "/" + TEAM_ID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Once detached, the response is dropped entirely, including the spinner
                        // reset and the log call.
                        if (getActivity() == null) return;
                        Log.e("Response", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A body without an "error" key shows nothing and leaves the current
                            // squad views untouched; only the spinner is stopped.
                            if (jsonObject.has("error")) {
                                if (jsonObject.getBoolean("error")) {
                                    String message = jsonObject.getString("message");
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                } else {
                                    // The result must be an object holding the four role arrays
                                    // that setUpTeamPlayers reads.
                                    JSONObject result = jsonObject.getJSONObject("result");
                                    setUpTeamPlayers(result);
                                }
                            }

                        } catch (JSONException e) {
                            // Malformed JSON, a non-boolean flag or a missing "message" or
                            // "result" all end here and surface the parser's message as a toast.
                            Log.e("Exception", e.getMessage());
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        // Placed after the try/catch so the spinner stops on success, on a
                        // server-reported error and on a parse failure alike.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() != null) {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
                            // Falls back to the connection-failed text for the log when Volley
                            // supplies no message, for example an empty one.
                            Log.e(Tools.TAG(getActivity()), (!TextUtils.isEmpty(error.getMessage())) ? error.getMessage() : getResources().getString(R.string.connection_failed));
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Header value is read from a string resource each time Volley asks for headers.
                headers.put("Authorization", getResources().getString(R.string.gpl_api_token));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as a form field in the POST body, the number converted to its decimal
                // string.
                params.put("app_version_code", String.valueOf(Tools.versionCode()));
                return params;
            }
        };

        // Add the request to the RequestQueue.
        stringRequest.setTag(Tools.TAG(getActivity()));
        // The request was tagged with the activity tag above, so Volley can match it by that tag
        // later. The queue reference is then stored in the field below.
        AppController.getmInstance().addToRequestQueue(stringRequest);
        requestQueue = AppController.getmInstance().getRequestQueue();
    }

    /**
     * Triggered by the pull gesture while the layout already shows its spinner. Repeated pulls can
     * issue overlapping requests; each response rebuilds the container from scratch, so the last
     * one to arrive wins.
     */
    public void onRefresh() {
        HTTPTeamPlayers();
    }

    // Set Up Team Players
    private void setUpTeamPlayers(JSONObject result) {

        // Every JSONException is caught here, after views may already have been added. If
        // "keepers" and "defenders" parse but "midfielders" is missing, the first two groups stay
        // on screen and a toast shows the parse error.
        try {

            if (getActivity() != null) {

                // Remove All Views
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Clearing first means a refresh replaces the squad instead of appending a second
                // copy below the first.
                squadLayout.removeAllViews();
                squadLayout.setVisibility(View.VISIBLE);

                // Set to false by any role group with at least one player, so the placeholder
                // appears only when all four arrays are empty.
                boolean isEmpty = true;

                // Setup Keepers
                JSONArray keepers = result.getJSONArray("keepers");
                // An empty group adds neither a header nor rows; a missing key throws instead.
                if (keepers.length() > 0) {
                    isEmpty = false;

                    // Setup Header
                    View view = inflater.inflate(R.layout.custom_team_player_header, null);
                    // Inflated with no parent, so the root's layout attributes from the XML are
                    // not applied and the container assigns its own defaults.
                    TextView squad_role_heading = view.findViewById(R.id.squad_role_heading);
                    squad_role_heading.setText(getResources().getString(R.string.keepers));
                    squadLayout.addView(view);

                    for (int i = 0; i < keepers.length(); i++) {
                        // Each element must be a JSON object for this cast to succeed.
                        JSONObject jsonKeeper = (JSONObject) keepers.get(i);
                        String player_name = jsonKeeper.getString("name");
                        // Joins the flag looked up from the country code, a space and the country
                        // name; a code with no flag still produces the leading space.
                        String country_name = CountryFlags.getCountryFlagByCountryCode(jsonKeeper.getString("country_code")) + " " + jsonKeeper.getString("country_name");
                        // On Android getString also converts numeric JSON values, so a number of 1
                        // arrives as the text "1".
                        String player_number = jsonKeeper.getString("player_number");
                        String field_position = jsonKeeper.getString("field_position");
                        // Appends a space and the localized years word to the raw age, so an age
                        // of 27 becomes "27 " followed by that word.
                        String player_age = jsonKeeper.getString("player_age") + " " + getResources().getString(R.string.years);

                        // Set Up Squad Player
                        View playerView = inflater.inflate(R.layout.custom_team_player_row, null);
                        // Each row is a fresh inflation; the five text views are filled in the
                        // same order as the fields read above.
                        TextView tv_player_name = playerView.findViewById(R.id.player_name);
                        TextView tv_country_name = playerView.findViewById(R.id.country_name);
                        TextView tv_player_number = playerView.findViewById(R.id.player_number);
                        TextView tv_position = playerView.findViewById(R.id.position);
                        TextView tv_age = playerView.findViewById(R.id.age);

                        tv_player_name.setText(player_name);
                        tv_country_name.setText(country_name);
                        tv_player_number.setText(player_number);
                        tv_position.setText(field_position);
                        tv_age.setText(player_age);
                        squadLayout.addView(playerView);
                    }
                }

                // Setup Defenders
                JSONArray defenders = result.getJSONArray("defenders");
                // Same header-then-rows pattern as the keepers block, with the defenders heading.
                if (defenders.length() > 0) {
                    isEmpty = false;

                    // Setup Header
                    View view = inflater.inflate(R.layout.custom_team_player_header, null);
                    TextView squad_role_heading = view.findViewById(R.id.squad_role_heading);
                    squad_role_heading.setText(getResources().getString(R.string.defenders));
                    squadLayout.addView(view);

                    for (int i = 0; i < defenders.length(); i++) {
                        JSONObject jsonDefenders = (JSONObject) defenders.get(i);
                        String player_name = jsonDefenders.getString("name");
                        String country_name = CountryFlags.getCountryFlagByCountryCode(jsonDefenders.getString("country_code")) + " " + jsonDefenders.getString("country_name");
                        String player_number = jsonDefenders.getString("player_number");
                        String field_position = jsonDefenders.getString("field_position");
                        String player_age = jsonDefenders.getString("player_age") + " " + getResources().getString(R.string.years);

                        // Set Up Squad Player
                        View playerView = inflater.inflate(R.layout.custom_team_player_row, null);
                        TextView tv_player_name = playerView.findViewById(R.id.player_name);
                        TextView tv_country_name = playerView.findViewById(R.id.country_name);
                        TextView tv_player_number = playerView.findViewById(R.id.player_number);
                        TextView tv_position = playerView.findViewById(R.id.position);
                        TextView tv_age = playerView.findViewById(R.id.age);

                        tv_player_name.setText(player_name);
                        tv_country_name.setText(country_name);
                        tv_player_number.setText(player_number);
                        tv_position.setText(field_position);
                        tv_age.setText(player_age);
                        squadLayout.addView(playerView);
                    }
                }

                // Setup Midfielders
                JSONArray midfielders = result.getJSONArray("midfielders");
                // Same header-then-rows pattern, with the midfielders heading.
                if (midfielders.length() > 0) {
                    isEmpty = false;

                    // Setup Header
                    View view = inflater.inflate(R.layout.custom_team_player_header, null);
                    TextView squad_role_heading = view.findViewById(R.id.squad_role_heading);
                    squad_role_heading.setText(getResources().getString(R.string.midfielders));
                    squadLayout.addView(view);

                    for (int i = 0; i < midfielders.length(); i++) {
                        JSONObject jsonMidfielder = (JSONObject) midfielders.get(i);
                        String player_name = jsonMidfielder.getString("name");
                        String country_name = CountryFlags.getCountryFlagByCountryCode(jsonMidfielder.getString("country_code")) + " " + jsonMidfielder.getString("country_name");
                        String player_number = jsonMidfielder.getString("player_number");
                        String field_position = jsonMidfielder.getString("field_position");
                        String player_age = jsonMidfielder.getString("player_age") + " " + getResources().getString(R.string.years);

                        // Set Up Squad Player
                        View playerView = inflater.inflate(R.layout.custom_team_player_row, null);
                        TextView tv_player_name = playerView.findViewById(R.id.player_name);
                        TextView tv_country_name = playerView.findViewById(R.id.country_name);
                        TextView tv_player_number = playerView.findViewById(R.id.player_number);
                        TextView tv_position = playerView.findViewById(R.id.position);
                        TextView tv_age = playerView.findViewById(R.id.age);

                        tv_player_name.setText(player_name);
                        tv_country_name.setText(country_name);
                        tv_player_number.setText(player_number);
                        tv_position.setText(field_position);
                        tv_age.setText(player_age);
                        squadLayout.addView(playerView);
                    }
                }

                // Setup Attackers
                JSONArray attackers = result.getJSONArray("attackers");
                // Same header-then-rows pattern, with the attackers heading.
                if (attackers.length() > 0) {
                    isEmpty = false;

                    // Setup Header
                    View view = inflater.inflate(R.layout.custom_team_player_header, null);
                    TextView squad_role_heading = view.findViewById(R.id.squad_role_heading);
                    squad_role_heading.setText(getResources().getString(R.string.attackers));
                    squadLayout.addView(view);

                    for (int i = 0; i < attackers.length(); i++) {
                        JSONObject jsonAttacker = (JSONObject) attackers.get(i);
                        String player_name = jsonAttacker.getString("name");
                        String country_name = CountryFlags.getCountryFlagByCountryCode(jsonAttacker.getString("country_code")) + " " + jsonAttacker.getString("country_name");
                        String player_number = jsonAttacker.getString("player_number");
                        String field_position = jsonAttacker.getString("field_position");
                        String player_age = jsonAttacker.getString("player_age") + " " + getResources().getString(R.string.years);

                        // Set Up Squad Player
                        View playerView = inflater.inflate(R.layout.custom_team_player_row, null);
                        TextView tv_player_name = playerView.findViewById(R.id.player_name);
                        TextView tv_country_name = playerView.findViewById(R.id.country_name);
                        TextView tv_player_number = playerView.findViewById(R.id.player_number);
                        TextView tv_position = playerView.findViewById(R.id.position);
                        TextView tv_age = playerView.findViewById(R.id.age);

                        tv_player_name.setText(player_name);
                        tv_country_name.setText(country_name);
                        tv_player_number.setText(player_number);
                        tv_position.setText(field_position);
                        tv_age.setText(player_age);
                        squadLayout.addView(playerView);
                    }
                }

                // No Squad Information Available
                if (isEmpty) {
                    // The placeholder becomes the container's only child, since the container was
                    // cleared and no group added anything.
                    View noneView = inflater.inflate(R.layout.custom_team_player_none, null);
                    squadLayout.addView(noneView);
                }
            }

        } catch (JSONException e) {
            // The catch sits outside the activity check, yet it is reached only from code inside
            // that check, so an activity is present when the toast is built.
            Log.e("Exception", e.getMessage());
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }
}
