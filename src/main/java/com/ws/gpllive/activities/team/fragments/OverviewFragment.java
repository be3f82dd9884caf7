/*
 * Shows one team's overview: the next match, the recent form strip and the stadium details, all
 * loaded from a single POST request and refreshed by swipe. onCreateView hides the three sections
 * and reads the team id, then starts the first load 500 ms later. HTTPTeamOverview sends the
 * request through the shared Volley queue, and its listener hands the "result" object to
 * setUpTeamOverview, which fills and shows each section. Tapping the next match or a form entry
 * opens FixtureDetails with that match's fields as string extras. The spinner is stopped in both
 * the success and the failure callbacks.
 */
package com.ws.gpllive.activities.team.fragments;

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
import com.ws.gpllive.activities.match.FixtureDetails;
import com.ws.gpllive.utils.Tools;
import com.ws.gpllive.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverviewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Team id appended to the request URL; it stays empty when the fragment has no arguments, so
     * the URL then ends with a slash.
     */
    private String TEAM_ID = "";
    private LinearLayout nextMatchLayout;
    private LinearLayout nextMatchRow;

    private TextView nmTxtTime;
    private TextView nmTxtDate;
    private TextView nmTxtHomeTeam;
    private TextView nmTxtAwayTeam;
    private ImageView nmImgHomeLogo;
    private ImageView nmImgAwayLogo;
    private LinearLayout formLayout;
    private LinearLayout formContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout stadiumLayout;

    private TextView stadium;
    private TextView city;
    private TextView capacity;

    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inf = inflater.inflate(R.layout.fragment_overview, container, false);

        formLayout = inf.findViewById(R.id.form);
        formContainer = inf.findViewById(R.id.form_container);
        swipeRefreshLayout = inf.findViewById(R.id.swipeRefreshLayout);
        stadiumLayout = inf.findViewById(R.id.stadium_layout);

        stadium = inf.findViewById(R.id.stadium);
        city = inf.findViewById(R.id.city);
        capacity = inf.findViewById(R.id.capacity);

        nextMatchLayout = inf.findViewById(R.id.next_match_layout);
        nextMatchRow = inf.findViewById(R.id.next_match_row);
        nmTxtTime = inf.findViewById(R.id.nm_time);
        nmTxtDate = inf.findViewById(R.id.nm_date);
        nmTxtHomeTeam = inf.findViewById(R.id.nm_home_team);
        nmTxtAwayTeam = inf.findViewById(R.id.nm_away_team);
        nmImgHomeLogo = inf.findViewById(R.id.nm_home_logo);
        nmImgAwayLogo = inf.findViewById(R.id.nm_away_logo);

        // The three sections start hidden and are only shown by setUpTeamOverview, so a failed
        // first load leaves no empty headers on screen.
        nextMatchLayout.setVisibility(View.GONE);

        formContainer.removeAllViews();
        formLayout.setVisibility(View.GONE);

        swipeRefreshLayout.setOnRefreshListener(this);
        stadiumLayout.setVisibility(View.GONE);

        Bundle b = this.getArguments();
        // Bundle.getString gives null when the key is absent, and that null replaces the empty
        // default.
        if(b != null) TEAM_ID = b.getString(Tools.EXTRAS_TEAM_ID);

        // The first load is deferred by 500 ms; the fragment may be detached by then, so
        // getActivity is checked before touching the spinner or starting the request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null) {
                    swipeRefreshLayout.setRefreshing(true);
                    HTTPTeamOverview();
                }
            }
        }, 500);

        return inf;
    }

    /**
     * Builds and queues the overview POST for TEAM_ID; the response arrives on the main thread
     * through the listener below, which renders it or shows a toast.
     */
    private void HTTPTeamOverview(){
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.http_base) + Tools.HTTP_TEAM_OVERVIEW + "/" + TEAM_ID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response that arrives after the fragment is detached is dropped,
                        // because getActivity and getResources are unusable then.
                        if(getActivity() == null) return;
                        Log.e("Response", response);

                        try {
                            JSONObject jo = new JSONObject(response);
                            // A body without an "error" key renders nothing and only stops the
                            // spinner; "error" true shows the server message, false renders
                            // "result".
                            if(jo.has("error")){
                                boolean error = jo.getBoolean("error");
                                if(error){
                                    String message = jo.getString("message");
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                                else{
                                    JSONObject ro = jo.getJSONObject("result");
                                    setUpTeamOverview(ro);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("Exception", e.getMessage());
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        // Reached after both a normal parse and a JSONException, so the spinner
                        // never stays on after a reply.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(getActivity() != null) {
                            swipeRefreshLayout.setRefreshing(false);

                            Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
                            // Logs the Volley message, or the connection_failed text when the
                            // error has no message.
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
            // Form fields sent as the POST body; only the app version code is sent, and the team
            // id travels in the URL path.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("app_version_code", String.valueOf(Tools.versionCode()));
                return params;
            }
        };

        // Tags the request with the activity's tag so requests can be matched by that tag in the
        // shared queue.
        stringRequest.setTag(Tools.TAG(getActivity()));
        AppController.getmInstance().addToRequestQueue(stringRequest);
        requestQueue = AppController.getmInstance().getRequestQueue();
    }

    /**
     * Swipe gesture: the layout shows its own spinner, so this only re-sends the request, and the
     * reply redraws every section.
     */
    @Override
    public void onRefresh() {
        HTTPTeamOverview();
    }

    /**
     * Fills the three sections from the "result" object in order: next match, form, stadium. A
     * JSONException at any step skips the remaining sections and shows a toast; sections filled
     * before it keep their new content.
     */
    private void setUpTeamOverview(JSONObject ro){

        try {
            LayoutInflater li;

            JSONObject nextMatchResult = ro.getJSONObject("next_match");
            // An empty "next_match" object means no upcoming fixture, so the section is hidden
            // rather than filled with missing keys.
            if(nextMatchResult.length() > 0) {
                nextMatchLayout.setVisibility(View.VISIBLE);

                final String nmTime = nextMatchResult.getString("time");
                final String nmHome = nextMatchResult.getString("home_team");
                final String nmAway = nextMatchResult.getString("away_team");
                final String nmAwayLogo = nextMatchResult.getString("away_team_logo");
                final String nmHomeLogo = nextMatchResult.getString("home_team_logo");
                final String nmMatchDate = nextMatchResult.getString("match_date");
                final String nmStatus = nextMatchResult.getString("status");
                // org.json returns a JSON null as the text "null", so missing goals become empty
                // strings before being passed to FixtureDetails.
                final String nmHomeGoals = nextMatchResult.getString("home_goals").equals("null") ? "" : nextMatchResult.getString("home_goals");
                final String nmAwayGoals = nextMatchResult.getString("away_goals").equals("null") ? "" : nextMatchResult.getString("away_goals");
                final String nmMatchId = nextMatchResult.getString("match_id");
                final String nmHomeTeamId = nextMatchResult.getString("home_team_id");
                final String nmAwayTeamId = nextMatchResult.getString("away_team_id");

                nmTxtTime.setText(nmTime);
                nmTxtHomeTeam.setText(nmHome);
                nmTxtAwayTeam.setText(nmAway);
                nmTxtDate.setText(nmMatchDate);

                Picasso.with(getActivity())
                        .load(nmAwayLogo)
                        .fit()
                        .error(R.drawable.team)
                        .placeholder(R.drawable.team)
                        .into(nmImgAwayLogo);
                Picasso.with(getActivity())
                        .load(nmHomeLogo)
                        .fit()
                        .error(R.drawable.team)
                        .placeholder(R.drawable.team)
                        .into(nmImgHomeLogo);

                // The click listener captures the final strings above, so each refresh replaces it
                // with one bound to the latest next match.
                nextMatchRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), FixtureDetails.class);
                        Bundle b = new Bundle();
                        b.putString("a_icon", nmAwayLogo);
                        b.putString("h_icon", nmHomeLogo);
                        b.putString("a_team", nmAway);
                        b.putString("h_team", nmHome);
                        b.putString("time", nmTime);
                        b.putString("date", nmMatchDate);
                        b.putString("status", nmStatus);
                        b.putString("h_goals", nmHomeGoals);
                        b.putString("a_goals", nmAwayGoals);
                        b.putString("match_id", nmMatchId);
                        b.putString("h_team_id", nmHomeTeamId);
                        b.putString("a_team_id", nmAwayTeamId);
                        i.putExtras(b);
                        getActivity().startActivity(i);
                    }
                });
            }
            else{
                nextMatchLayout.setVisibility(View.GONE);
            }


            // Cleared before refilling so a refresh does not append a second copy of the form
            // strip.
            formContainer.removeAllViews();
            JSONArray lo = ro.getJSONArray("team_form");
            if(lo.length() > 0){
                formLayout.setVisibility(View.VISIBLE);

                for(int i = 0; i < lo.length(); i++){
                    JSONObject o = (JSONObject) lo.get(i);

                    final String opponentLogo = o.getString("opponent_logo");
                    String matchResult = o.getString("match_result");
                    final String a_icon = o.getString("away_team_logo");
                    final String h_icon = o.getString("home_team_logo");
                    final String opponent = o.getString("opponent");
                    final String a_team = o.getString("away_team");
                    final String h_team = o.getString("home_team");
                    final String time = o.getString("match_time");
                    final String date = o.getString("match_date");
                    final String status = o.getString("status");
                    final String h_goals = o.getString("home_goals");
                    final String a_goals = o.getString("away_goals");
                    final String match_id = o.getString("match_id");
                    final String a_team_id = o.getString("away_team_id");
                    final String h_team_id = o.getString("home_team_id");

                    // Items are skipped while the fragment is detached, since no inflater is
                    // available then.
                    if(getActivity() != null) {
                        li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View form_item = li.inflate(R.layout.custom_overview_form_layout, null);
                        // Width 0 with weight 1 gives every form item an equal share of the row,
                        // e.g. five items take a fifth each.
                        form_item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

                        ImageView imgOpponentLogo = form_item.findViewById(R.id.opponent_logo);
                        ImageView imgResult = form_item.findViewById(R.id.result);
                        LinearLayout formMatch = form_item.findViewById(R.id.match);

                        Picasso.with(getActivity())
                                .load(opponentLogo)
                                .fit()
                                .error(R.drawable.team)
                                .placeholder(R.drawable.team) // optional
                                .into(imgOpponentLogo);

                        // Only "W", "L" and "D" set an image; any other result leaves the result
                        // view without one.
                        if(matchResult.equals("W")) imgResult.setImageResource(R.drawable.circle_win);
                        else if(matchResult.equals("L")) imgResult.setImageResource(R.drawable.circle_loss);
                        else if(matchResult.equals("D")) imgResult.setImageResource(R.drawable.circle_draw);

                        formMatch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(getContext(), FixtureDetails.class);
                                Bundle b = new Bundle();
                                b.putString("a_icon", a_icon);
                                b.putString("h_icon", h_icon);
                                b.putString("a_team", a_team);
                                b.putString("h_team", h_team);
                                b.putString("time", time);
                                b.putString("date", date);
                                b.putString("status", status);
                                b.putString("h_goals", h_goals);
                                b.putString("a_goals", a_goals);
                                b.putString("match_id", match_id);
                                b.putString("a_team_id", a_team_id);
                                b.putString("h_team_id", h_team_id);
                                i.putExtras(b);
                                getActivity().startActivity(i);
                            }
                        });

                        // Inserting at index 0 reverses the array order: entries A, B, C are
                        // displayed as C, B, A.
                        formContainer.addView(form_item, 0);
                    }
                }
            }
            else{
                formLayout.setVisibility(View.GONE);
            }

            // Made visible before the "stadium" key is read, so if that read fails the section
            // shows whatever text it held before.
            stadiumLayout.setVisibility(View.VISIBLE);
            JSONObject stadiumResult = ro.getJSONObject("stadium");

            final String stadiumName = stadiumResult.getString("name");
            final String stadiumCity = stadiumResult.getString("city");
            final String stadiumCapacity = stadiumResult.getString("capacity");

            // A JSON null for name, city or capacity arrives as the text "null" and is displayed
            // as "-".
            stadium.setText(stadiumName.equals("null") ? "-" : stadiumName);
            city.setText(stadiumCity.equals("null") ? "-" : stadiumCity);
            capacity.setText(stadiumCapacity.equals("null") ? "-" : stadiumCapacity);

        } catch (JSONException e) {
            Log.e("Exception", e.getMessage());
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
