/*
 * Shows the league table with the current team's row flagged, loaded by a POST request and
 * refreshed by swipe. onCreateView attaches an empty adapter and starts the first load 500 ms
 * later through HTTPTable. The response listener parses each "result" row into a
 * LeagueTableItemObject and replaces the adapter with one over the new list. TEAM_ID is not sent;
 * it only decides which row is flagged.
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

public class TableTeamFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView recyclerView;
    private LeagueTableRecylerViewAdapter leagueTableRecylerViewAdapter;
    private List<LeagueTableItemObject> items;
    private RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Id of the team whose row is flagged; it stays null without arguments, and then no row
     * matches.
     */
    private String TEAM_ID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inf = inflater.inflate(R.layout.fragment_table_team, container, false);
        recyclerView = inf.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefreshLayout = inf.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        Bundle b = this.getArguments();
        if(b != null) TEAM_ID = b.getString(Tools.EXTRAS_TEAM_ID);

        // An empty adapter is attached at once so the list has an adapter before the first
        // response arrives.
        items = new ArrayList<>();
        leagueTableRecylerViewAdapter = new LeagueTableRecylerViewAdapter(items);
        recyclerView.setAdapter(leagueTableRecylerViewAdapter);

        // Deferred first load; the attachment check stops it from touching views after the
        // fragment has been detached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity()!= null) {
                    swipeRefreshLayout.setRefreshing(true);
                    HTTPTable();
                }
            }
        }, 500);


        return inf;
    }

    /**
     * Requests the whole league table; unlike the overview request, the URL carries no team id.
     */
    private void HTTPTable(){
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.http_base) + Tools.HTTP_LEAGUE_TABLE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(getActivity() == null) return;
                        Log.e("Response", response);

                        try {
                            // A fresh list for this response; the adapter on screen keeps its own
                            // list until a successful parse replaces it, so an error reply leaves
                            // the previous table showing.
                            items = new ArrayList<>();
                            JSONObject jo = new JSONObject(response);
                            if(jo.has("error")){
                                boolean error = jo.getBoolean("error");
                                if(error){
                                    String message = jo.getString("message");
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                                else{
                                    JSONArray lo = jo.getJSONArray("result");
                                    for(int i = 0; i < lo.length(); i++){
                                        JSONObject o = (JSONObject) lo.get(i);
                                        final String team_id = o.getString("team_id");
                                        String team_logo = o.getString("team_logo");
                                        String team_name = o.getString("team_name");
                                        String matches = o.getString("matches_played");
                                        String won = o.getString("wins");
                                        String draw = o.getString("draws");
                                        String loss = o.getString("losses");
                                        String goals_for = o.getString("goals_for");
                                        String goals_against = o.getString("goals_against");
                                        String goal_difference = o.getString("goal_difference");
                                        String pts = o.getString("points");

                                        // JSON nulls arrive as the text "null" and are shown as
                                        // "0", so a team with no goals data reads "0-0" with
                                        // difference "0".
                                        goals_for = goals_for.equals("null") ? "0" : goals_for;
                                        goals_against = goals_against.equals("null") ? "0" : goals_against;
                                        goal_difference = goal_difference.equals("null") ? "0" : goal_difference;

                                        // String comparison with TEAM_ID; a null TEAM_ID never
                                        // matches, so no row is flagged.
                                        boolean isTeam = team_id.equals(TEAM_ID);

                                        // The position is the array index plus one, so the table
                                        // relies on the server's row order: the third entry is
                                        // shown as "3". Goals are joined as "for-against", e.g. 12
                                        // and 5 give "12-5".
                                        items.add(new LeagueTableItemObject(team_logo, String.valueOf(i + 1), team_name, matches, won, draw, loss, goals_for + "-" + goals_against, goal_difference, pts, isTeam, team_id));
                                    }
                                    // A new adapter over the complete list is set in one step, so
                                    // the view never shows a half-built table.
                                    leagueTableRecylerViewAdapter = new LeagueTableRecylerViewAdapter(items);
                                    recyclerView.setAdapter(leagueTableRecylerViewAdapter);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("Exception", e.getMessage());
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        // Runs after success, after a server error message and after a parse
                        // failure alike, so the spinner always stops once a reply arrives while
                        // the fragment is attached.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(getActivity() != null) {
                            swipeRefreshLayout.setRefreshing(false);

                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
                            Log.e(Tools.TAG(getActivity()), !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : getResources().getString(R.string.connection_failed));
                        }
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", getResources().getString(R.string.gpl_api_token));
                return params;
            }

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("app_version_code", String.valueOf(Tools.versionCode()));
                return params;
            }
        };

        // Tags the request with the activity's tag so it can be matched by that tag in the shared
        // queue.
        stringRequest.setTag(Tools.TAG(getActivity()));
        AppController.getmInstance().addToRequestQueue(stringRequest);
        requestQueue = AppController.getmInstance().getRequestQueue();
    }

    @Override
    public void onRefresh() {
        HTTPTable();
    }
}
