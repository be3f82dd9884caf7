/*
 * Lists the matches of one team, fetched from the server by team id. onCreateView reads the id
 * from the arguments, attaches an empty adapter and, after a 500 ms delay, shows the spinner and
 * calls HTTPfixtures; onRefresh calls it again on a swipe. Each reply rebuilds the fixture rows
 * and replaces the adapter, and every failure path clears the spinner and shows a toast.
 */
package com.ws.gpllive.activities.team.fragments;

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
import com.ws.gpllive.fragments.fixtures.childfragments.fixture.FixtureItemObject;
import com.ws.gpllive.fragments.fixtures.childfragments.fixture.FixtureRecylerViewAdapter;
import com.ws.gpllive.utils.Tools;
import com.ws.gpllive.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private RequestQueue requestQueue;
    private List<FixtureItemObject> items;
    private FixtureRecylerViewAdapter fixtureRecylerViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts empty, so without arguments the URL ends in "/"; a bundle lacking
     * Tools.EXTRAS_TEAM_ID sets it to null, which string concatenation writes into the URL as
     * "null".
     */
    private String TEAM_ID = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_matches, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefreshLayout.setOnRefreshListener(this);

        Bundle b = getArguments();
        if (b != null) {
            TEAM_ID = b.getString(Tools.EXTRAS_TEAM_ID);
        }

        // The empty adapter is set now, so the list is attached before the reply arrives.
        items = new ArrayList<>();
        fixtureRecylerViewAdapter = new FixtureRecylerViewAdapter(items);
        recyclerView.setAdapter(fixtureRecylerViewAdapter);

        // Runs on the main looper after 500 ms; the getActivity check skips the load if the
        // fragment has left its activity meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    swipeRefreshLayout.setRefreshing(true);
                    HTTPfixtures();
                }
            }
        }, 500);
        return view;
    }

    private void HTTPfixtures() {
        // The team id is a path segment: with id 42 the URL is the base plus
        // Tools.HTTP_TEAM_MATCHES plus "/42"; the POST body carries only the app version code.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.http_base) + Tools.HTTP_TEAM_MATCHES + "/" + TEAM_ID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Guards against a reply that arrives after detach, when the toasts and
                // getResources would have no activity.
                if (getActivity() == null) return;
                Log.e("Response", response);
                try {
                    // items is replaced rather than cleared, so the adapter still on screen keeps
                    // its old list until a new adapter is set.
                    items = new ArrayList<>();
                    JSONObject obj = new JSONObject(response);
                    // Only replies with an "error" key are used: true toasts the server message,
                    // false builds rows, and a reply without the key leaves the screen as it was.
                    if (obj.has("error")) {
                        if (obj.getBoolean("error")) {
                            String message = obj.getString("message");
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        } else {
                            JSONArray array = obj.getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject m = (JSONObject) array.get(i);
                                // getString throws JSONException if any of these fields is
                                // missing, which aborts the whole list, not just that match.
                                String game_status = m.getString("status");
                                String match_date = m.getString("match_date");
                                String match_id = m.getString("match_id");
                                String competition_name = m.getString("competition_name");
                                String home_team = m.getString("home_team");
                                String away_team = m.getString("away_team");
                                String home_team_score = m.getString("home_goals");
                                String away_team_score = m.getString("away_goals");
                                String match_time = m.getString("time");
                                String country = m.getString("country");
                                String competition_id = m.getString("competition_id");
                                String competition_logo = m.getString("competition_logo");
                                String home_team_logo = m.getString("home_team_logo");
                                String away_team_logo = m.getString("away_team_logo");
                                String away_team_id = m.getString("away_team_id");
                                String home_team_id = m.getString("home_team_id");
                                String ongoing_match_timer = m.getString("ongoing_time");
                                // Scores are only shown for finished matches
                                if (home_team_score.equals("null") || !game_status.equals("FT"))
                                    home_team_score = "";
                                // Same rule for the away side: status "FT" with away_goals "2"
                                // keeps "2", while any other status, or a JSON null read as
                                // "null", gives an empty string.
                                if (away_team_score.equals("null") || !game_status.equals("FT"))
                                    away_team_score = "";

                                items.add(new FixtureItemObject(Tools.LAYOUT_TYPE_FIXTURE, competition_name, home_team, away_team, home_team_score, away_team_score, match_time, home_team_logo, away_team_logo, competition_logo, match_date, match_id, game_status, home_team_id, away_team_id, ongoing_match_timer, true));
                            }
                            // A new adapter is built on the new list, because the old one still
                            // holds the previous list.
                            fixtureRecylerViewAdapter = new FixtureRecylerViewAdapter(items);
                            recyclerView.setAdapter(fixtureRecylerViewAdapter);
                        }
                    }
                } catch (JSONException e) {
                    // The toast appears on every load, including swipe refreshes, because this
                    // fragment has no silent mode.
                    Log.e("Exception", e.getMessage());
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Reached after both success and JSON failure, so the spinner is turned off in
                // either case.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    // The spinner is cleared inside the attached check, because a detached
                    // fragment has no screen to update.
                    swipeRefreshLayout.setRefreshing(false);

                    Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
                    // Logs Volley's message, or the connection_failed text when that message is
                    // empty or null.
                    Log.e(Tools.TAG(getActivity()), !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : getResources().getString(R.string.connection_failed));
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The API token from the resources goes in the Authorization header of each
                // request.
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
        // The activity's tag lets the queue cancel this request together with others that share
        // the tag.
        stringRequest.setTag(Tools.TAG(getActivity()));
        AppController.getmInstance().addToRequestQueue(stringRequest);
        requestQueue = AppController.getmInstance().getRequestQueue();
    }

    @Override
    public void onRefresh() {
        // A swipe reloads directly, without the delay, because the layout already shows its own
        // spinner.
        HTTPfixtures();
    }
}
