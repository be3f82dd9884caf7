/*
 * Shows league statistics on one screen: a card of up to three top scorers, a league goals card
 * and a match stats card, all filled from one Volley POST. onCreateView hides the cards, wires the
 * view-all link and posts a half-second delayed first load; swipe-to-refresh repeats the same
 * request through onRefresh. A reply with error false passes its "result" object to setUpStats,
 * which also keeps the whole top scorer array as JSON text in TOPSCORERS_ARRAY. The view-all link
 * hands that text to TopScorersActivity, so the full list shown there is whatever the latest reply
 * contained.
 */
package com.ws.gpllive.fragments.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;
import com.ws.gpllive.R;
import com.ws.gpllive.utils.Tools;
import com.ws.gpllive.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RequestQueue requestQueue;

    /**
     * JSON text of the latest top_scorers array, empty until setUpStats runs; sent to
     * TopScorersActivity under the "data" key.
     */
    String TOPSCORERS_ARRAY = "";

    SwipeRefreshLayout swipeRefreshLayout;

    LinearLayout topScorerCard, topScorerLayout,leagueGoalsCard,matchStatsCard;
    LinearLayout viewMoreTopScorers;
    TextView totalGoals,homeGoals,awayGoals,penaltyGoals,ownGoals, homeWins,awayWins,draws;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats,container,false);

        topScorerCard = view.findViewById(R.id.top_scorers_card);
        topScorerLayout = view.findViewById(R.id.top_scorers_layout);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        viewMoreTopScorers = view.findViewById(R.id.view_all_scorers);

        totalGoals = view.findViewById(R.id.total_goals);
        homeGoals = view.findViewById(R.id.home_goals);
        awayGoals = view.findViewById(R.id.away_goals);
        penaltyGoals = view.findViewById(R.id.penalty_goals);
        ownGoals = view.findViewById(R.id.own_goals);
        leagueGoalsCard = view.findViewById(R.id.league_goals_card);
        matchStatsCard = view.findViewById(R.id.match_stats_card);

        homeWins = view.findViewById(R.id.home_wins);
        awayWins = view.findViewById(R.id.away_wins);
        draws = view.findViewById(R.id.draws);

        // Both cards stay hidden until setUpStats reads their sections, so a failed or error reply
        // on first load leaves them hidden.
        leagueGoalsCard.setVisibility(View.GONE);
        matchStatsCard.setVisibility(View.GONE);

        swipeRefreshLayout.setOnRefreshListener(this);
        // Scorer rows are added only by setUpStats, so the list starts empty with its card and
        // view-all link hidden.
        topScorerLayout.removeAllViews();
        topScorerCard.setVisibility(View.GONE);
        viewMoreTopScorers.setVisibility(View.GONE);

        // Sends the JSON text stored by the latest setUpStats call; the link becomes visible only
        // after a reply with more than three scorers.
        viewMoreTopScorers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TopScorersActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("data", TOPSCORERS_ARRAY );
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });

        // The first load waits 500 ms and is skipped if the fragment has no activity by then,
        // since HTTPStats reads resources and the refresh layout.
        new Handler().postDelayed(
                new Runnable( ) {
                    public void run( ) {
                        if(getActivity() != null){
                            swipeRefreshLayout.setRefreshing(true);
                            HTTPStats();
                        }
                    }
                },500);

        return view;
    }

    private void HTTPStats() {

        // Unlike the news request, the URL carries no id: it is the base string resource followed
        // by the stats path constant.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.http_base) + Tools.HTTP_STATS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response arriving after the fragment lost its activity is dropped
                        // without touching any view.
                        if(getActivity() == null) return;

                        Log.e("Response", response);

                        try {

                            JSONObject mainObject = new JSONObject(response);

                            // A reply without an "error" key, or with error true, changes no card;
                            // only error false reaches setUpStats.
                            if(mainObject.has("error")) {
                                boolean isError = mainObject.getBoolean("error");
                                if(isError) {
                                    String message = mainObject.getString("message");
                                    Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
                                }
                                else{
                                    JSONObject stats = mainObject.getJSONObject("result");

                                    setUpStats(stats);

                                }
                            }

                        } catch (JSONException e) {
                            Log.e("Exception", e.getMessage());
                            Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // Stops the spinner after success, an error reply or a JSON failure alike.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(getActivity() != null){
                    // A network failure leaves the previous cards and text in place; only the
                    // spinner, a toast and a log line change.
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(),getResources().getString(R.string.connection_failed),Toast.LENGTH_LONG).show();
                    Log.e(Tools.TAG(getActivity()),TextUtils.isEmpty(error.getMessage()) ? getResources().getString(R.string.connection_failed): error.getMessage());
                }
            }
        }) {
            // Same token header and version-code form field as every other request of this kind.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Authorization", getResources().getString(R.string.gpl_api_token));
                return params;
            }

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_version_code", String.valueOf(Tools.versionCode()));
                return params;
            }
        };
        stringRequest.setTag(Tools.TAG(getActivity()));
        AppController.getmInstance().addToRequestQueue(stringRequest);
        requestQueue = AppController.getmInstance().getRequestQueue();

    }

    @Override
    public void onRefresh() {
        HTTPStats();
    }


    /**
     * Fills the three sections in a fixed order: top scorers, league goals, then match stats. A
     * JSONException in one section ends the method, so later sections keep their previous text and
     * visibility; for example a reply missing "league_goals" still updates the scorers but leaves
     * the goals and match cards as they were.
     */
    private void setUpStats(JSONObject stats) {
        if(getActivity() != null) {
            try {

                JSONArray topScorers = stats.getJSONArray("top_scorers");
                // Stored before the length check, so an empty array also replaces any earlier list
                // passed to TopScorersActivity.
                TOPSCORERS_ARRAY = topScorers.toString();
                // Old rows are removed only when the new array is non-empty; an empty array hides
                // the card and leaves its old rows and the link visibility unchanged.
                if(topScorers.length() > 0) {
                    topScorerCard.setVisibility(View.VISIBLE);
                    topScorerLayout.removeAllViews();

                    // The link appears only when there are more scorers than the card shows: 5
                    // scorers give rows 1 to 3 plus the link, exactly 3 hide it.
                    if(topScorers.length() > 3) {
                        viewMoreTopScorers.setVisibility(View.VISIBLE);
                    }
                    else{
                        viewMoreTopScorers.setVisibility(View.GONE);
                    }
                }
                else{
                    topScorerCard.setVisibility(View.GONE);
                }

                // Every scorer is parsed, so a malformed entry past the third still aborts
                // setUpStats, although only indices 0 to 2 get a row.
                for (int i = 0; i < topScorers.length(); i++) {

                    JSONObject scorer = (JSONObject) topScorers.get(i);

                    String player_name = scorer.getString("player_name");
                    String goals_scored = scorer.getString("goals_scored");
                    String team_name = scorer.getString("team_name");
                    String team_logo = scorer.getString("team_logo");

                    // Only the first three scorers are shown on the card
                    if(getActivity() != null && i <=2) {
                        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View customView = mLayoutInflater.inflate(R.layout.custom_top_scorer_row, null);

                        ImageView team_logo_img = customView.findViewById(R.id.team_logo);
                        TextView name = customView.findViewById(R.id.name);
                        TextView rank = customView.findViewById(R.id.rank);
                        TextView team_name_txt = customView.findViewById(R.id.team_name);
                        TextView goals = customView.findViewById(R.id.goals);

                        name.setText(player_name);
                        // Rank is the array index plus one, so the server's order decides the
                        // ranking.
                        rank.setText(String.valueOf(i+1));
                        team_name_txt.setText(team_name);
                        goals.setText(goals_scored);
                        // fit() scales the logo to the ImageView's bounds; the team drawable shows
                        // while loading and on failure.
                        Picasso.with(getActivity())
                                .load(team_logo)
                                .fit()
                                .error(R.drawable.team)
                                .placeholder(R.drawable.team)
                                .into(team_logo_img);

                        topScorerLayout.addView(customView);
                    }

                }

                JSONObject leagueGoals = stats.getJSONObject("league_goals");
                // The card becomes visible as soon as "league_goals" exists, before its nested
                // "goals" and "types" values are read, so a missing nested key leaves it visible
                // with its previous text.
                leagueGoalsCard.setVisibility(View.VISIBLE);

                String homeGoals_val = leagueGoals.getJSONObject("goals").getString("home_goals");
                String awayGoals_val = leagueGoals.getJSONObject("goals").getString("away_goals");
                String totalGoals_val = leagueGoals.getJSONObject("goals").getString("total_goals");
                String ownGoals_val = leagueGoals.getJSONObject("types").getString("own_goals");
                String penaltyGoals_val = leagueGoals.getJSONObject("types").getString("penalty_goals");

                if(getActivity() != null) {
                    homeGoals.setText(homeGoals_val);
                    awayGoals.setText(awayGoals_val);
                    totalGoals.setText(totalGoals_val);
                    ownGoals.setText(ownGoals_val);
                    penaltyGoals.setText(penaltyGoals_val);
                }

                // Read from the nested "team" object; as with the goals card, visibility changes
                // before the values are read.
                JSONObject matchStats = stats.getJSONObject("match_stats");
                matchStatsCard.setVisibility(View.VISIBLE);

                String homeWins_val = matchStats.getJSONObject("team").getString("home_wins");
                String awayWins_val = matchStats.getJSONObject("team").getString("away_wins");
                String draws_val = matchStats.getJSONObject("team").getString("draws");

                if(getActivity() != null) {
                    homeWins.setText(homeWins_val);
                    awayWins.setText(awayWins_val);
                    draws.setText(draws_val);
                }

            } catch (JSONException e) {
                // Any missing key in any section lands here, after the cards handled before the
                // failure have already been updated.
                Log.e("Exception", e.getMessage());
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
