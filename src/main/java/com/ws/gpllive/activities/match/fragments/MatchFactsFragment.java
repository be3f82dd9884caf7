/*
 * Shows the facts tab for one match: date and time, tournament and round, stadium, referee, the
 * recent form of both teams, and the timeline of match events. The match id, status and both team
 * ids come from the fragment arguments. onCreateView binds the views and calls start, which waits
 * half a second and then sends a Volley POST to the match-facts endpoint. A successful reply with
 * a false "error" flag passes its "result" object to setUpMatchFacts, which clears and rebuilds
 * the form rows and the timeline on each call. The swipe gesture calls HTTPMatchFacts at once,
 * while the host activity's refreshData goes through start; the shared SILENT_MODE flag decides
 * whether the spinner and most error toasts are shown.
 */
package com.ws.gpllive.activities.match.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.ws.gpllive.R;
import com.ws.gpllive.activities.match.FixtureDetails;
import com.ws.gpllive.utils.Tools;
import com.ws.gpllive.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe listener and as the refresh callback that the host FixtureDetails activity
 * calls through refreshData.
 */
public class MatchFactsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FixtureDetails.RefreshFixtureData {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout homeTeamForm, awayTeamForm, timeline;
    private TextView matchDate, tournament, stadium, referee;
    private RequestQueue requestQueue;

    /**
     * Only AWAY_TEAM_ID gets the "" initializer; the other three stay null until onCreateView
     * reads them from the arguments. setUpMatchFacts calls STATUS.equals, so the "status" argument
     * has to be supplied.
     */
    private String ID,STATUS,HOME_TEAM_ID,AWAY_TEAM_ID = "";
    /**
     * Starts false and is set to true after the first reply reaches the response listener. After
     * that, start no longer turns the spinner on, and parse-error and connection-failure toasts in
     * HTTPMatchFacts are suppressed.
     */
    private Boolean SILENT_MODE = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_facts, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        matchDate = view.findViewById(R.id.match_date);
        tournament = view.findViewById(R.id.tournament);
        stadium = view.findViewById(R.id.stadium);
        referee = view.findViewById(R.id.referee);

        // The stadium row stays hidden until setUpMatchFacts gets a non-empty stadium name.
        stadium.setVisibility(View.GONE);

        homeTeamForm = view.findViewById(R.id.home_team_form);
        awayTeamForm = view.findViewById(R.id.away_team_form);
        timeline = view.findViewById(R.id.timeline);
        // The timeline stays hidden until setUpMatchFacts finds a live or finished status and at
        // least one event.
        timeline.setVisibility(View.GONE);

        // Clears anything left in the containers when the view is inflated again, for example
        // after the fragment returns from the back stack.
        timeline.removeAllViews();
        homeTeamForm.removeAllViews();
        awayTeamForm.removeAllViews();

        // The next statement registers this fragment with the host activity for refreshData. The
        // cast there requires the host to be a FixtureDetails.
        swipeRefreshLayout.setOnRefreshListener(this);

        ((FixtureDetails)getActivity()).setRefreshFixtureDataListener(this);

        Bundle bundle = this.getArguments();
        // Without arguments, ID stays null, so the request URL ends in "/null", and STATUS stays
        // null for the status check in setUpMatchFacts.
        if (bundle != null) {
            ID = bundle.getString("match_id");
            STATUS = bundle.getString("status");
            HOME_TEAM_ID = bundle.getString("h_team_id");
            AWAY_TEAM_ID = bundle.getString("a_team_id");
        }
        start();
        return view;
    }

    private void start() {
        // Handler() with no argument binds to the current thread's looper. Here that is the main
        // thread, so the runnable runs on the UI thread 500 ms later.
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          // The fragment may have been detached during the delay.
                                          // In that case nothing is shown and no request is sent.
                                          if (getActivity() != null) {
                                              // Only the first automatic load shows the spinner.
                                              // Once SILENT_MODE is true, refreshes started by the
                                              // activity run without a visible indicator.
                                              if(!SILENT_MODE) {
                                                  swipeRefreshLayout.setRefreshing(true);
                                              }
                                              HTTPMatchFacts();
                                          }
                                      }
                                  }, 500);
    }

    private void HTTPMatchFacts() {
        // POST to the base URL from resources, plus the match-facts path and "/" plus the match
        // id. The body carries only the form parameters from getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.http_base) + Tools.HTTP_MATCH_FACTS + "/" + ID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Returns before touching any views if the fragment is detached. The spinner state
                // and SILENT_MODE are then left as they were.
                if (getActivity() == null) return;
                Log.e("Response", response);
                try {
                    JSONObject result = new JSONObject(response);
                    // A reply with no "error" key renders nothing. It still reaches the lines
                    // below, so the spinner stops and silent mode turns on.
                    if (result.has("error")) {
                        if (result.getBoolean("error")) {
                            String errorMessage = result.getString("message");
                            // The server's error message is shown even in silent mode, because
                            // only the parse-error and connection-failure toasts check
                            // SILENT_MODE.
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        } else {
                            JSONObject matchFacts = result.getJSONObject("result");

                            setUpMatchFacts(matchFacts);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Exception", e.getMessage());
                    if(!SILENT_MODE) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                // Runs for every reply handled while attached: success, server error or parse
                // failure.
                swipeRefreshLayout.setRefreshing(false);

                // Set only after a reply arrives. A connection failure leaves the flag unchanged,
                // so a failed first load keeps showing the spinner and toasts on later attempts.
                SILENT_MODE = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the spinner only when attached. A failure after detaching is ignored.
                if (getActivity() != null) {
                    swipeRefreshLayout.setRefreshing(false);

                    if(!SILENT_MODE) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
                    }
                    // Logs Volley's message, or the generic connection-failed text when the error
                    // has no message.
                    Log.e(Tools.TAG(getActivity()), (!TextUtils.isEmpty(error.getMessage())) ? error.getMessage() : getResources().getString(R.string.connection_failed));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization",getResources().getString(R.string.gpl_api_token));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_version_code",String.valueOf(Tools.versionCode()));

                return params;
            }
        };
        // Tags the request with the activity tag from Tools, so the shared queue can identify it
        // by that tag.
        stringRequest.setTag(Tools.TAG(getActivity()));
        AppController.getmInstance().addToRequestQueue(stringRequest);
        requestQueue = AppController.getmInstance().getRequestQueue();
    }

    @Override
    public void onRefresh() {
        HTTPMatchFacts();
    }

    /**
     * Any missing key makes getJSONObject or getString throw, which jumps to the catch at the end.
     * Views added before the failing key stay on screen.
     */
    private void setUpMatchFacts(JSONObject matchFacts) {
        try {
            JSONObject mf = matchFacts.getJSONObject("match_facts");
            String date = mf.getString("match_date") + ", " + mf.getString("match_time");

            final String TOURNAMENT = mf.getString("tournament_name");
            // An empty round drops the suffix. For example, tournament "Cup" with round "5" gives
            // "Cup - Round 5", and with round "" gives just "Cup".
            String round = mf.getString("round");

            String t;
            if(!TextUtils.isEmpty(round)) {
                t = TOURNAMENT + " - Round " + round;
            }else{
                t = TOURNAMENT;
            }

            String s = mf.getString("stadium_name");
            String r = mf.getString("referee_name");

            matchDate.setText(date);
            tournament.setText(t);
            stadium.setText(s);
            referee.setText(r);

            // Referee and stadium are made visible only when non-empty. Nothing here hides them
            // again if a later refresh returns an empty value.
            if(!TextUtils.isEmpty(r)){
                referee.setVisibility(View.VISIBLE);
            }

            if(!TextUtils.isEmpty(s)){
                stadium.setVisibility(View.VISIBLE);
            }

            // Clears the previous chips so that repeated refreshes do not pile up duplicates.
            homeTeamForm.removeAllViews();
            awayTeamForm.removeAllViews();

            JSONObject tForm = matchFacts.getJSONObject("team_form");
            JSONArray hTeam = tForm.getJSONArray("home_team");
            for (int i = 0; i < hTeam.length(); i++) {
                // Each entry is one earlier match of the home team. All twelve fields are read up
                // front and captured as finals for the click listener.
                JSONObject f = (JSONObject) hTeam.get(i);
                String result = f.getString("match_result");
                final String a_icon = f.getString("away_team_logo");
                final String h_icon = f.getString("home_team_logo");
                final String a_team = f.getString("away_team");
                final String h_team = f.getString("home_team");
                final String time = f.getString("match_time");
                final String date1 = f.getString("match_date");
                final String status = f.getString("status");
                final String h_goals = f.getString("home_goals");
                final String a_goals = f.getString("away_goals");
                final String match_id = f.getString("match_id");
                final String a_team_id = f.getString("away_team_id");
                final String h_team_id = f.getString("home_team_id");

                if (getActivity() != null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View myView = null;
                    // Only "W", "L" and "D" produce a chip. Any other result is skipped, so a
                    // non-empty list of unknown results shows nothing, not even the placeholder.
                    if (result.equals("W")) {
                        myView = inflater.inflate(R.layout.custom_form_win, null);
                    } else if (result.equals("L")) {
                        myView = inflater.inflate(R.layout.custom_form_loss, null);
                    } else if (result.equals("D")) {
                        myView = inflater.inflate(R.layout.custom_form_draw, null);
                    }

                    if (myView != null) {
                        ImageButton form = myView.findViewById(R.id.form);
                        form.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens another FixtureDetails screen for the tapped past match,
                                // passing the values captured from that entry as extras.
                                Intent i = new Intent(getContext(), FixtureDetails.class);
                                Bundle args = new Bundle();
                                args.putString("a_icon", a_icon);
                                args.putString("h_icon", h_icon);
                                args.putString("a_team", a_team);
                                args.putString("h_team", h_team);
                                args.putString("time", time);
                                args.putString("date", date1);
                                args.putString("status", status);
                                args.putString("h_goals", h_goals);
                                args.putString("a_goals", a_goals);
                                args.putString("match_id", match_id);
                                args.putString("a_team_id", a_team_id);
                                args.putString("h_team_id", h_team_id);
                                i.putExtras(args);
                                getActivity().startActivity(i);
                            }
                        });
                        // Each chip is inserted at index 0, which reverses the array order. For
                        // example, entries [A, B, C] end up shown as C, B, A.
                        homeTeamForm.addView(myView, 0);
                    }
                }
            }

            // An empty list gets a single "no form" placeholder instead of chips.
            if (hTeam.length() < 1) {
                if (getActivity() != null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View myView = inflater.inflate(R.layout.custom_form_none, null);
                    homeTeamForm.addView(myView, 0);
                }
            }

            // Same processing as the home list, with chips going into the away container.
            JSONArray aTeam = tForm.getJSONArray("away_team");
            for (int i = 0; i < aTeam.length(); i++) {
                JSONObject f = (JSONObject) aTeam.get(i);
                String result = f.getString("match_result");
                final String a_icon = f.getString("away_team_logo");
                final String h_icon = f.getString("home_team_logo");
                final String a_team = f.getString("away_team");
                final String h_team = f.getString("home_team");
                final String time = f.getString("match_time");
                final String date1 = f.getString("match_date");
                final String status = f.getString("status");
                final String h_goals = f.getString("home_goals");
                final String a_goals = f.getString("away_goals");
                final String match_id = f.getString("match_id");
                final String a_team_id = f.getString("away_team_id");
                final String h_team_id = f.getString("home_team_id");

                if (getActivity() != null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View myView = null;
                    // Same W, L and D mapping as above; unknown results are skipped.
                    if (result.equals("W")) {
                        myView = inflater.inflate(R.layout.custom_form_win, null);
                    } else if (result.equals("L")) {
                        myView = inflater.inflate(R.layout.custom_form_loss, null);
                    } else if (result.equals("D")) {
                        myView = inflater.inflate(R.layout.custom_form_draw, null);
                    }

                    if (myView != null) {
                        ImageButton form = myView.findViewById(R.id.form);
                        form.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(getContext(), FixtureDetails.class);
                                Bundle args = new Bundle();
                                args.putString("a_icon", a_icon);
                                args.putString("h_icon", h_icon);
                                args.putString("a_team", a_team);
                                args.putString("h_team", h_team);
                                args.putString("time", time);
                                args.putString("date", date1);
                                args.putString("status", status);
                                args.putString("h_goals", h_goals);
                                args.putString("a_goals", a_goals);
                                args.putString("match_id", match_id);
                                args.putString("a_team_id", a_team_id);
                                args.putString("h_team_id", h_team_id);
                                i.putExtras(args);
                                getActivity().startActivity(i);
                            }
                        });
                        // Inserted at index 0 as well, so the away chips are also in reverse array
                        // order.
                        awayTeamForm.addView(myView, 0);
                    }
                }
            }

            // Same empty-list placeholder as for the home team.
            if (aTeam.length() < 1) {
                if (getActivity() != null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View myView = inflater.inflate(R.layout.custom_form_none, null);
                    awayTeamForm.addView(myView, 0);
                }
            }

            timeline.removeAllViews();
            final JSONArray events = matchFacts.getJSONArray("timeline");

            // STATUS is the value from the fragment arguments, not from this reply. With "HT" and
            // 3 events the timeline shows; with any other status it stays hidden. The event rows
            // below are still built either way.
            if((STATUS.equals("FT") || STATUS.equals("ONGOING") || STATUS.equals("HT")) && events.length() > 0){
                timeline.setVisibility(View.VISIBLE);
            }else{
                timeline.setVisibility(View.GONE);
            }

            for (int i = 0; i < events.length(); i++) {
                // Events are appended in array order, unlike the form chips.
                JSONObject tie = (JSONObject) events.get(i);
                String team_id = tie.getString("team_id");
                String player_name = tie.getString("player_name");
                String time = tie.getString("time");
                String event = tie.getString("event");
                String goal_type = tie.getString("goal_type");

                if(getActivity() != null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View myView = null;
                    // The home id is checked first, so an event is drawn on the home side when
                    // both ids match. Events whose team id matches neither team are left out.
                    if (team_id.equals(HOME_TEAM_ID)) {
                        myView = inflater.inflate(R.layout.custom_match_timeline_home, null);
                    } else if (team_id.equals(AWAY_TEAM_ID)) {
                        myView = inflater.inflate(R.layout.custom_match_timeline_away, null);
                    }

                    if (myView != null) {
                        TextView timeT = myView.findViewById(R.id.time);
                        TextView player = myView.findViewById(R.id.player_name);
                        ImageView icon = myView.findViewById(R.id.icon);

                        timeT.setText(time);
                        player.setText(player_name);

                        // Only own goals ("OG") get a separate goal icon. Unrecognised event names
                        // fall through to the fn drawable.
                        if (event.equals("GOAL")) {
                            if (goal_type.equals("OG")){
                                icon.setImageResource(R.drawable.goal_og);
                            }else{
                                icon.setImageResource(R.drawable.goal);
                            }
                        } else if (event.equals("YELLOW_CARD")) {
                            icon.setImageResource(R.drawable.yellow_card);
                        } else if (event.equals("YELLOW_RED_CARD")) {
                            icon.setImageResource(R.drawable.yellow_red);
                        } else if (event.equals("RED_CARD")) {
                            icon.setImageResource(R.drawable.red_card);
                        } else {
                            icon.setImageResource(R.drawable.fn);
                        }

                        timeline.addView(myView);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("Exception", e.getMessage());
            // This toast ignores SILENT_MODE, so a malformed payload is reported even during
            // background refreshes.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void refreshData() {
        // Uses start, not HTTPMatchFacts, so refreshes from the activity keep the 500 ms delay and
        // the SILENT_MODE spinner rule.
        if (getActivity() != null) {
            start();
        }
    }
}
