/*
 * Shows one match's detail screen: a header with both teams' logos and names, a status-dependent
 * score or kickoff line, and a two-tab pager with match-facts and table fragments. Initial values
 * come from the launching intent's extras. After that, a one-minute polling loop posts to the
 * match summary endpoint, overwrites status, goals and ongoing minute, redraws the header and
 * notifies an optional RefreshFixtureData listener. Each poll schedules the next one from its
 * response or error handler, so at most one delayed poll is pending until the activity is
 * destroyed.
 */
package com.ws.gpllive.activities.match;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.ws.gpllive.R;
import com.ws.gpllive.activities.match.fragments.MatchFactsFragment;
import com.ws.gpllive.activities.match.fragments.TableFragment;
import com.ws.gpllive.activities.team.TeamActivity;
import com.ws.gpllive.utils.Tools;
import com.ws.gpllive.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick handles the back button and all four team
 * views, switching on view id.
 */
public class FixtureDetails extends AppCompatActivity implements View.OnClickListener {

    private ImageButton back;
    private ImageView aIcon, hIcon;
    private TextView aTeam, hTeam, txtTime, txtDate, txtLive;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Match state is read from the extras in onCreate and partly overwritten by each poll; only
     * ONGOING_TIME has an initializer, so the others stay null when no extras arrive.
     */
    private String HDR_HOME_GOAL, HDR_AWAY_GOAL, HDR_DATE, HDR_TIME, H_TEAM_ID, A_TEAM_ID, STATUS, MATCH_ID,
            A_TEAM_LOGO, A_TEAM_NAME, H_TEAM_LOGO, H_TEAM_NAME, ONGOING_TIME = "";

    /**
     * Replaced on every silentUpdate call; onDestroy cancels whichever runnable was posted last.
     */
    private Handler handler;
    private Runnable runnable;
    private RequestQueue requestQueue;
    /**
     * Called after each successful poll once set through setRefreshFixtureDataListener; it may
     * stay null, so every use checks it first.
     */
    public RefreshFixtureData refreshFixtureData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixture_details);
        initToolbar();

        back = findViewById(R.id.back);
        hIcon = findViewById(R.id.h_logo);
        aIcon = findViewById(R.id.a_logo);
        aTeam = findViewById(R.id.a_team);
        hTeam = findViewById(R.id.h_team);
        viewPager = findViewById(R.id.viewPager);
        txtTime = findViewById(R.id.time);
        txtDate = findViewById(R.id.date);
        txtLive = findViewById(R.id.live);

        // A side's logo and its name lead to the same team screen in onClick.
        hIcon.setOnClickListener(this);
        aIcon.setOnClickListener(this);
        aTeam.setOnClickListener(this);
        hTeam.setOnClickListener(this);


        // The keys must match the ones the launching screen puts; a missing key gives a null
        // string.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            A_TEAM_LOGO = bundle.getString("a_icon");
            H_TEAM_LOGO = bundle.getString("h_icon");
            A_TEAM_NAME = bundle.getString("a_team");
            H_TEAM_NAME = bundle.getString("h_team");
            HDR_DATE = bundle.getString("date");
            HDR_TIME = bundle.getString("time");
            STATUS = bundle.getString("status");
            HDR_HOME_GOAL = bundle.getString("h_goals");
            HDR_AWAY_GOAL = bundle.getString("a_goals");
            MATCH_ID = bundle.getString("match_id");
            H_TEAM_ID = bundle.getString("h_team_id");
            A_TEAM_ID = bundle.getString("a_team_id");
            ONGOING_TIME = bundle.getString("ongoing_time");

            // Picasso shows the team drawable while the logo loads and if the URL fails.
            Picasso.with(this)
                    .load(H_TEAM_LOGO)
                    .fit()
                    .error(R.drawable.team)
                    .placeholder(R.drawable.team)
                    .into(hIcon);

            Picasso.with(this)
                    .load(A_TEAM_LOGO)
                    .fit()
                    .error(R.drawable.team)
                    .placeholder(R.drawable.team)
                    .into(aIcon);

            hTeam.setText(H_TEAM_NAME);
            aTeam.setText(A_TEAM_NAME);

            // This runs only after all the fields above are assigned, because headerData reads
            // STATUS, the goals, the date, the time and the ongoing minute.
            headerData();
        }


        // With two pages and an offscreen limit of one, both fragments stay alive once created.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMargin(10);
        // setViewPager reads MATCH_ID, the team ids and STATUS, so it must come after the extras
        // block.
        setViewPager();
        tabLayout = findViewById(R.id.tabLayout);
        // Tab labels come from the adapter's getPageTitle, so the two tabs show the strings passed
        // to addFragment.
        tabLayout.setupWithViewPager(viewPager);

        back.setOnClickListener(this);

        // This starts the polling loop; the first request goes out 60 seconds after creation, not
        // immediately.
        silentUpdate();


    }

    /**
     * Picks the header layout from STATUS: a finished or half-time match shows its label above the
     * score, a postponed one shows a dash, and a live one hides the date and shows the minute.
     */
    private void headerData() {
        if (STATUS.equals("FT")) {

            txtDate.setText(getResources().getString(R.string.full_time));
            // The score is built from the raw goal strings, so goals "2" and "1" display as "2 -
            // 1".
            String scr = HDR_HOME_GOAL + " - " + HDR_AWAY_GOAL;
            txtTime.setText(scr);
            txtDate.setVisibility(View.VISIBLE);
            txtLive.setVisibility(View.GONE);

        } else if (STATUS.equals("PP")) {

            txtDate.setText(getResources().getString(R.string.postponed));
            txtTime.setText("-");
            txtDate.setVisibility(View.VISIBLE);
            txtLive.setVisibility(View.GONE);

        } else if (STATUS.equals("HT")) {

            txtDate.setText(getResources().getString(R.string.half_time));
            String scr = HDR_HOME_GOAL + " - " + HDR_AWAY_GOAL;
            txtDate.setVisibility(View.VISIBLE);
            txtLive.setVisibility(View.GONE);
            txtTime.setText(scr);

        } else if (STATUS.equals("ONGOING")) {

            txtDate.setText("-");
            String scr = HDR_HOME_GOAL + " - " + HDR_AWAY_GOAL;
            txtTime.setText(scr);
            txtDate.setVisibility(View.GONE);
            txtLive.setVisibility(View.VISIBLE);

            // An ongoing minute of "67" displays as "67'".
            txtLive.setText(ONGOING_TIME + "'");
        } else {

            txtDate.setText(HDR_DATE);
            txtTime.setText(HDR_TIME);
            txtDate.setVisibility(View.VISIBLE);
            txtLive.setVisibility(View.GONE);
        }


    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Tools.setSystemBarColor(this, R.color.white);
        Tools.setSystemBarLight(this);
        getSupportActionBar().setTitle(getResources().getString(R.string.details));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Both tabs get the same keys, but each fragment has its own Bundle instance.
     */
    public void setViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        Bundle bundle1 = new Bundle();
        bundle1.putString("match_id", MATCH_ID);
        bundle1.putString("h_team_id", H_TEAM_ID);
        bundle1.putString("a_team_id", A_TEAM_ID);
        bundle1.putString("status", STATUS);
        MatchFactsFragment matchFactsFragment = new MatchFactsFragment();
        matchFactsFragment.setArguments(bundle1);
        adapter.addFragment(matchFactsFragment, getResources().getString(R.string.match_facts));

        Bundle bundle2 = new Bundle();
        bundle2.putString("match_id", MATCH_ID);
        bundle2.putString("h_team_id", H_TEAM_ID);
        bundle2.putString("a_team_id", A_TEAM_ID);
        bundle2.putString("status", STATUS);
        TableFragment tableFragment = new TableFragment();
        tableFragment.setArguments(bundle2);
        adapter.addFragment(tableFragment, getResources().getString(R.string.table));

        viewPager.setAdapter(adapter);

        // The listener's callbacks are all empty, so changing pages has no side effects here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The two lists are kept parallel by addFragment, so index i holds both a fragment and its tab
     * title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a fragment that was built in advance; a position at or beyond getCount would
            // throw.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onClick(View view) {
        // The intent is created for every click but started only for the four team views.
        Intent intent = new Intent(this, TeamActivity.class);
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.h_logo:
            case R.id.h_team:
                bundle.putString(Tools.EXTRAS_TEAM_NAME, H_TEAM_NAME);
                bundle.putString(Tools.EXTRAS_TEAM_LOGO, H_TEAM_LOGO);
                bundle.putString(Tools.EXTRAS_TEAM_ID, H_TEAM_ID);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.a_logo:
            case R.id.a_team:
                bundle.putString(Tools.EXTRAS_TEAM_NAME, A_TEAM_NAME);
                bundle.putString(Tools.EXTRAS_TEAM_LOGO, A_TEAM_LOGO);
                bundle.putString(Tools.EXTRAS_TEAM_ID, A_TEAM_ID);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow finishes the activity, just like the back button.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void HTTPMatchSummary() {
        // POSTs to the base URL plus the summary path plus "/" plus MATCH_ID; Volley delivers both
        // callbacks on the main thread, so they can touch views directly.
        StringRequest matchSummary = new StringRequest(Request.Method.POST, getResources().getString(R.string.http_base) + Tools.HTTP_MATCH_SUMMARY + "/" + MATCH_ID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An error of true schedules a retry, and an error of false hands the "result"
                    // object to successResult, which schedules the next poll itself.
                    if (jsonObject.has("error")) {
                        if ((jsonObject.getBoolean("error"))) {
                            jsonObject.getString("message");
                            silentUpdate();
                        } else {
                            JSONObject result = jsonObject.getJSONObject("result");
                            successResult(result);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("Exception", e.getMessage());
                    // A body that cannot be parsed still keeps the polling loop going.
                    silentUpdate();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This runs only while the activity is still attached to its application; a
                // network failure logs either Volley's message or the connection-failed string,
                // then reschedules.
                if (getApplication() != null) {
                    Log.e(Tools.TAG(FixtureDetails.this), (!TextUtils.isEmpty(error.getMessage())) ? error.getMessage() : getResources().getString(R.string.connection_failed));
                    silentUpdate();
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> data = new HashMap<>();
                // Sends the token from a string resource as the Authorization header on every
                // poll.
                data.put("Authorization", getResources().getString(R.string.gpl_api_token));
                return data;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley form-encodes these params into the POST body.
                params.put("app_version_code", String.valueOf(Tools.versionCode()));
                return params;
            }
        };
        // Tags the request with this activity's tag, so queued requests can be found by that tag.
        matchSummary.setTag(Tools.TAG(this));
        AppController.getmInstance().addToRequestQueue(matchSummary);
        requestQueue = AppController.getmInstance().getRequestQueue();
    }

    /**
     * Expects result.match_summary to hold ongoing_time, status, home_goals and away_goals; any
     * missing key throws before the header or the listener is touched.
     */
    private void successResult(JSONObject result) {
        try {
            JSONObject single_data = result.getJSONObject("match_summary");
            ONGOING_TIME = single_data.getString("ongoing_time");
            STATUS = single_data.getString("status");
            HDR_HOME_GOAL = single_data.getString("home_goals");
            HDR_AWAY_GOAL = single_data.getString("away_goals");
            headerData();

            if (refreshFixtureData != null) {
                refreshFixtureData.refreshData();
            }
            // Continues the loop; the next poll is counted from this response, so polls come about
            // 60 seconds plus request time apart.
            silentUpdate();

        } catch (JSONException e) {
            Log.e("Exception", e.getMessage());
            // A malformed summary is also shown to the user as a long toast before polling
            // resumes.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            silentUpdate();
        }
    }

    // Polls the match summary again after one minute.
    private void silentUpdate() {
        // A response that arrives after destruction would otherwise keep rescheduling polls for a
        // dead activity.
        if (isDestroyed()) return;
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                HTTPMatchSummary();
            }
        };
        handler.postDelayed(runnable, 60000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending poll; a request already in flight can still answer, but the
        // isDestroyed check in silentUpdate ends the chain there.
        handler.removeCallbacks(runnable);
    }

    /**
     * This is the hook that lets code outside this activity reload its own data each time a poll
     * succeeds.
     */
    public interface RefreshFixtureData {
        void refreshData();
    }

    public void setRefreshFixtureDataListener(RefreshFixtureData refreshFixtureData) {
        this.refreshFixtureData = refreshFixtureData;
    }
}
