/*
 * Shows one team's page: the toolbar and header carry the team name and logo from the launching
 * intent, and four tabs (overview, matches, table, players) are paged below. Each tab fragment
 * gets only the team id, through arguments that teamFragment sets, so the extras must be read
 * before the adapter is filled.
 */
package com.ws.gpllive.activities.team;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.ws.gpllive.R;
import com.ws.gpllive.activities.team.fragments.MatchesFragment;
import com.ws.gpllive.activities.team.fragments.OverviewFragment;
import com.ws.gpllive.activities.team.fragments.TableTeamFragment;
import com.ws.gpllive.activities.team.fragments.TeamPlayersFragment;
import com.ws.gpllive.utils.Tools;
import com.ws.gpllive.utils.ViewPagerAdapter;

public class TeamActivity extends AppCompatActivity {

    /**
     * All three stay null when the activity is started without extras.
     */
    private String TEAM_ID, TEAM_NAME, TEAM_LOGO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A white status bar needs light-bar mode so its icons draw dark and stay visible against
        // it.
        Tools.setSystemBarColor(this, R.color.white);
        Tools.setSystemBarLight(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            TEAM_ID = bundle.getString(Tools.EXTRAS_TEAM_ID);
            TEAM_NAME = bundle.getString(Tools.EXTRAS_TEAM_NAME);
            TEAM_LOGO = bundle.getString(Tools.EXTRAS_TEAM_LOGO);
        }

        getSupportActionBar().setTitle(TEAM_NAME);
        ((TextView) findViewById(R.id.team_name)).setText(TEAM_NAME);
        // fit() sizes the image to the view's bounds, which defers loading until the view is
        // measured; the team drawable shows while loading and on failure.
        Picasso.with(this)
                .load(TEAM_LOGO)
                .fit()
                .error(R.drawable.team)
                .placeholder(R.drawable.team)
                .into((ImageView) findViewById(R.id.team_logo));

        ViewPager viewPager = findViewById(R.id.viewPager);
        // Keeps one page on each side of the current one alive, so moving between neighbouring
        // tabs reuses their fragments.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMargin(10);
        // The order of the adds sets the tab order: Overview, Matches, Table, Players.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(teamFragment(new OverviewFragment()), getResources().getString(R.string.overview));
        adapter.addFragment(teamFragment(new MatchesFragment()), getResources().getString(R.string.matches));
        adapter.addFragment(teamFragment(new TableTeamFragment()), getResources().getString(R.string.table));
        adapter.addFragment(teamFragment(new TeamPlayersFragment()), getResources().getString(R.string.players));
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Tab titles come from the adapter's getPageTitle, so the titles passed to addFragment are
        // what the tabs show.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Replaces any arguments the fragment had with a bundle holding only the team id.
     */
    private Fragment teamFragment(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString(Tools.EXTRAS_TEAM_ID, TEAM_ID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the page, going back to whichever screen opened it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
