/*
 * Shows the league standings in a pull-to-refresh list, filled from an authorised POST request.
 * onCreateView wires the views to an empty adapter, then starts the first load after 500 ms with
 * the spinner shown; a pull gesture runs the same load through onRefresh. HTTPTable queues the
 * request in the app-wide Volley queue. On success it parses the "result" array into
 * LeagueTableItemObject rows, swaps in a new adapter, stops the spinner and shows the "not
 * available" panel when no rows were parsed. Each delivered response rebuilds items from scratch,
 * while the adapter is replaced only when the server reports no error.
 */
package com.ws.gpllive.fragments.table;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.ws.gpllive.utils.Tools;
import com.ws.gpllive.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnRefreshListener lets the pull gesture call onRefresh on this fragment.
 */
public class LeagueTableFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * The rows from the latest response; after each response its emptiness decides whether the
     * "not available" panel shows.
     */
    private List<LeagueTableItemObject> items;
    private RecyclerView recyclerView;
    private LeagueTableRecylerViewAdapter leagueTableRecylerViewAdapter;

    private RequestQueue requestQueue;

    private RelativeLayout loader;
    private LinearLayout not_available;
    private SwipeRefreshLayout swipeRefreshLayout;

    public LeagueTableFragment(){
        //Fragment constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_league_table, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        loader = view.findViewById(R.id.loader);
        not_available = view.findViewById(R.id.not_available);
        //we need a layout manager now
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Both start hidden; progress is shown through the swipe refresh spinner, and the loader
        // view is never made visible in this class.
        not_available.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // An empty adapter is attached at once so the list has an adapter before any data arrives.
        items = new ArrayList<>();
        leagueTableRecylerViewAdapter = new LeagueTableRecylerViewAdapter(items);
        recyclerView.setAdapter(leagueTableRecylerViewAdapter);

        // The delayed first load checks getActivity because the fragment may have been detached
        // within the 500 ms. setRefreshing(true) is needed because only a user swipe shows the
        // spinner by itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    swipeRefreshLayout.setRefreshing(true);
                    HTTPTable();
                }
            }}, 500);

        return view;
    }

    /**
     * Posts to http_base plus the league table path, sending the Authorization header and app
     * version code defined below; Volley calls both listeners on the main thread.
     */
    private void HTTPTable(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.http_base)+Tools.HTTP_LEAGUE_TABLE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops before any Toast or view work once the fragment is detached, since
                        // there is no activity context to use.
                        if (getActivity() == null) return;

                        Log.e("Response", response);

                        try {
                            // Reset before parsing, so an error response or a parse failure leaves
                            // the list empty and the panel below is shown.
                            items = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(response);
                            // A response without an "error" key adds no rows and shows no message.
                            if(jsonObject.has("error")){

                                if(!jsonObject.getBoolean("error")){

                                    JSONArray result = jsonObject.getJSONArray("result");

                                    // Rows keep server order and the rank is index plus one, so
                                    // the third element gets position "3".
                                    for(int i = 0; i < result.length(); i++){

                                        JSONObject obj = (JSONObject) result.get(i);
                                        String team_id = obj.getString("team_id");
                                        String team_logo = obj.getString("team_logo");
                                        String team_name = obj.getString("team_name");
                                        String played = obj.getString("matches_played");
                                        String win = obj.getString("wins");
                                        String draw = obj.getString("draws");
                                        String lost = obj.getString("losses");
                                        String gf = obj.getString("goals_for");
                                        String ga = obj.getString("goals_against");
                                        String gd = obj.getString("goal_difference");
                                        String pts = obj.getString("points");

                                        // getString returns the text "null" for a JSON null, so
                                        // such goal values become "0"; goals_for null and
                                        // goals_against 4 give "0-4".
                                        if("null".equals(gf))
                                            gf = "0";
                                        if("null".equals(ga))
                                            ga = "0";
                                        if("null".equals(gd))
                                            gd = "0";

                                        // No row is highlighted here; goals for and against are
                                        // joined into one "for-against" string.
                                        items.add(new LeagueTableItemObject(team_logo,String.valueOf(i+1),team_name,played,win,draw,lost,gf+"-"+ga,gd,pts, false, team_id));

                                    }

                                    // A new adapter is needed because items now refers to a new
                                    // list that the old adapter does not hold.
                                    leagueTableRecylerViewAdapter = new LeagueTableRecylerViewAdapter(items);
                                    recyclerView.setAdapter(leagueTableRecylerViewAdapter);

                                }else{

                                    //Show failed notification
                                    String message = jsonObject.getString("message");
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                                }

                            }
                        }catch (JSONException e){
                            // A missing key or a wrong type ends parsing here, and the exception
                            // message is shown as a toast.
                            Log.e("Exception", e.getMessage());
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // Every delivered response stops the spinner, whether parsing succeeded or
                        // not.
                        swipeRefreshLayout.setRefreshing(false);

                        if(items.isEmpty()){

                            not_available.setVisibility(View.VISIBLE);

                        }else{

                            not_available.setVisibility(View.GONE);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only stops the spinner and shows a toast; the current rows and
                // the panel stay as they were.
                if (getActivity() != null) {

                    swipeRefreshLayout.setRefreshing(false);

                    Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed), Toast.LENGTH_LONG).show();

                    // Falls back to the connection_failed text when the Volley error carries no
                    // message.
                    Log.e(Tools.TAG(getActivity()), (!TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : getResources().getString(R.string.connection_failed)));

                }
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The Authorization value comes from a string resource and goes with every table
                // request.
                headers.put("Authorization", getResources().getString(R.string.gpl_api_token));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Form body of the POST, holding only the app version code.
                Map<String, String> params = new HashMap<>();
                params.put("app_version_code", String.valueOf(Tools.versionCode()));
                return params;
            }

        };

        // Tagged with the same value the error listener uses as its log tag.
        stringRequest.setTag(Tools.TAG(getActivity()));
        AppController.getmInstance().addToRequestQueue(stringRequest);
        requestQueue = AppController.getmInstance().getRequestQueue();

    }

    @Override
    public void onRefresh() {
        // The pull gesture already shows the spinner, so only the request needs starting.
        HTTPTable();
    }
}
