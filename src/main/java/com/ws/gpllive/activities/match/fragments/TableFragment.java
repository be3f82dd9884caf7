/*
 * Shows a league table for a match screen and highlights the two teams playing in that match.
 * onCreateView reads the match and team ids from the arguments, attaches an empty adapter and
 * calls start, which waits briefly and then posts the table request. The response is parsed into
 * rows, and a fresh adapter replaces the old one. Reloads come from a swipe (onRefresh) or from
 * the hosting FixtureDetails activity through refreshData. SILENT_MODE is shared state: once a
 * response is handled it turns true, so later reloads skip the spinner and most toasts.
 */
package com.ws.gpllive.activities.match.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ws.gpllive.R;
import com.ws.gpllive.activities.match.FixtureDetails;
import com.ws.gpllive.fragments.table.LeagueTableItemObject;
import com.ws.gpllive.fragments.table.LeagueTableRecylerViewAdapter;
import com.ws.gpllive.utils.Tools;
import com.ws.gpllive.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FixtureDetails.RefreshFixtureData {

    private RecyclerView recyclerView;
    private RequestQueue requestQueue;
    private List<LeagueTableItemObject> items;
    private LeagueTableRecylerViewAdapter leagueTableRecylerViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Team ids come from the arguments; A_TEAM_ID starts empty and H_TEAM_ID null, and a missing
     * key leaves either one null, which never equals a team_id, so no row is highlighted for it.
     */
    private String ID, A_TEAM_ID = "", H_TEAM_ID;
    /**
     * False until the first response is handled; after that, start shows no spinner, and JSON or
     * connection failures are only logged, not toasted.
     */
    private Boolean SILENT_MODE = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_table, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        ((FixtureDetails) getActivity()).setRefreshFixtureDataListener(this);

        // The keys "match_id", "a_team_id" and "h_team_id" must match the ones used when the
        // arguments were built.
        Bundle b = getArguments();
        if (b != null) {
            ID = b.getString("match_id");
            A_TEAM_ID = b.getString("a_team_id");
            H_TEAM_ID = b.getString("h_team_id");
        }

        // An empty list and adapter are attached first, so the RecyclerView has an adapter before
        // the network reply arrives.
        items = new ArrayList<>();
        leagueTableRecylerViewAdapter = new LeagueTableRecylerViewAdapter(items);
        recyclerView.setAdapter(leagueTableRecylerViewAdapter);
        start();
        return view;
    }

    private void start() {
        // The 500 ms delay runs on the main looper because onCreateView runs there; the
        // getActivity check drops the load if the fragment was detached in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    // Skipped in silent mode, so reloads triggered through refreshData don't flash
                    // the spinner.
                    if (!SILENT_MODE)
                        swipeRefreshLayout.setRefreshing(true);
                    HTTPTable();
                }
            }
        }, 500);
    }

    private void HTTPTable() {
        // POSTs to the base URL resource plus Tools.HTTP_LEAGUE_TABLE; the body carries only the
        // app version code and the header carries the API token.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.http_base) + Tools.HTTP_LEAGUE_TABLE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The fragment may have been detached while the request was in flight, and the
                // toasts and getResources below need an attached activity.
                if (getActivity() == null) return;
                Log.e("Response", response);
                try {
                    items = new ArrayList<>();
                    JSONObject obj = new JSONObject(response);
                    // Only a reply with an "error" key is handled: true shows the server message
                    // even in silent mode, false builds the table, and a reply without the key
                    // shows nothing.
                    if (obj.has("error")) {
                        if (obj.getBoolean("error")) {
                            String message = obj.getString("message");
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        } else {
                            JSONArray array = obj.getJSONArray("result");
                            // Rank is the array index plus one, so the server's order is the table
                            // order: the third object becomes position "3".
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject m = (JSONObject) array.get(i);
                                String team_id = m.getString("team_id");
                                String team_logo = m.getString("team_logo");
                                String team_name = m.getString("team_name");
                                String mp = m.getString("matches_played");
                                String wins = m.getString("wins");
                                String draws = m.getString("draws");
                                String losses = m.getString("losses");
                                String goal_for = m.getString("goals_for");
                                String goal_against = m.getString("goals_against");
                                String goal_diff = m.getString("goal_difference");
                                String points = m.getString("points");
                                // org.json's getString turns a JSON null into the text "null", so
                                // missing goal figures are shown as 0.
                                if (goal_for.equals("null")) {
                                    goal_for = "0";
                                }
                                if (goal_against.equals("null")) {
                                    goal_against = "0";
                                }
                                if (goal_diff.equals("null")) {
                                    goal_diff = "0";
                                }
                                Boolean highlight = team_id.equals(H_TEAM_ID) || team_id.equals(A_TEAM_ID);
                                // Goals are joined into one string, e.g. goals_for 12 and
                                // goals_against 7 give "12-7".
                                items.add(new LeagueTableItemObject(team_logo, String.valueOf(i + 1), team_name, mp, wins, draws, losses, goal_for + "-" + goal_against, goal_diff, points, highlight, team_id));
                            }
                            // A new adapter is set on the new list, because items now points to a
                            // different list from the one the old adapter holds.
                            leagueTableRecylerViewAdapter = new LeagueTableRecylerViewAdapter(items);
                            recyclerView.setAdapter(leagueTableRecylerViewAdapter);
                        }
                    }
                } catch (JSONException e) {
                    // A missing field or malformed reply lands here, and none of the rows parsed
                    // so far are shown, because the adapter is only replaced after the loop.
                    Log.e("Exception", e.getMessage());
                    if (!SILENT_MODE)
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Runs after both success and JSON failure; setting SILENT_MODE here means any
                // reply, even a server error message, silences later loads, while a connection
                // failure does not.
                swipeRefreshLayout.setRefreshing(false);
                SILENT_MODE = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (!SILENT_MODE)
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
                    // Falls back to the connection_failed text when Volley's error carries an
                    // empty or null message.
                    Log.e(Tools.TAG(getActivity()), !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : getResources().getString(R.string.connection_failed));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getResources().getString(R.string.gpl_api_token));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app_version_code", String.valueOf(Tools.versionCode()));
                return params;
            }
        };
        // The activity's tag lets this request be cancelled together with others carrying the same
        // tag through the queue.
        stringRequest.setTag(Tools.TAG(getActivity()));
        AppController.getmInstance().addToRequestQueue(stringRequest);
        requestQueue = AppController.getmInstance().getRequestQueue();
    }

    @Override
    public void onRefresh() {
        // The swipe gesture already shows its own spinner, so this skips start's delay and its
        // SILENT_MODE check.
        HTTPTable();
    }

    @Override
    public void refreshData() {
        // refreshData may be called after detach; this check avoids scheduling a load then, and
        // start checks again after its delay.
        if (getActivity() != null) {
            start();
        }
    }
}
