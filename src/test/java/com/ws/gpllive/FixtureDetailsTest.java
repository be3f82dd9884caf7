/*
 * Robolectric tests of the match screen, opened with the same extras a fixture row passes and fed
 * by the local API stub that GplApiStub starts. They check the header before and after the timed
 * refresh, that leaving the screen stops further requests, the facts with date, venue, forms and
 * timeline icons, the table tab's highlighting of the two teams, and that tapping a team opens its
 * page. Answers arrive on Volley's threads, so each check waits through await, which idles the
 * main looper until the views change.
 */
package com.ws.gpllive;

import static com.ws.gpllive.GplApiStub.await;
import static com.ws.gpllive.GplApiStub.refreshThenLeave;
import static com.ws.gpllive.GplApiStub.openNext;
import static com.ws.gpllive.GplApiStub.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ws.gpllive.activities.match.FixtureDetails;
import com.ws.gpllive.activities.team.TeamActivity;
import com.ws.gpllive.volley.AppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A tall, wide screen lets the lists lay out every row and keeps views on screen, which texts
 * needs in order to read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h2400dp")
public class FixtureDetailsTest {

    @Before
    public void startStub() throws Exception {
        // start launches the stub only the first time, so one stub serves the whole test run.
        GplApiStub.start();
    }

    /**
     * Returns the activity itself once it is set up and visible.
     */
    private static FixtureDetails details(String matchId, String status, String home, String homeId, String away, String awayId) {
        return open(matchId, status, home, homeId, away, awayId).get();
    }

    /** FixtureDetails opened with the extras a fixture row gives it. */
    private static ActivityController<FixtureDetails> open(String matchId, String status, String home, String homeId, String away, String awayId) {
        Bundle bundle = new Bundle();
        bundle.putString("match_id", matchId);
        bundle.putString("status", status);
        bundle.putString("h_team", home);
        bundle.putString("h_team_id", homeId);
        bundle.putString("a_team", away);
        bundle.putString("a_team_id", awayId);
        bundle.putString("date", "Today");
        bundle.putString("time", "15:00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FixtureDetails.class).putExtras(bundle);
        // setup runs create, start, postCreate and resume; visible attaches the window so views
        // get laid out and count as shown.
        return Robolectric.buildActivity(FixtureDetails.class, intent).setup().visible();
    }

    private static List<String> forms(LinearLayout form) {
        List<String> results = new ArrayList<>();
        for (int i = 0; i < form.getChildCount(); i++) {
            View entry = form.getChildAt(i).findViewById(R.id.form);
            // An entry with a form view gives its content description, a letter such as W, D or L;
            // an entry without one is read as plain text, which is how the dash for no form is
            // picked up.
            results.add(entry == null ? texts(form.getChildAt(i)).get(0) : entry.getContentDescription().toString());
        }
        return results;
    }

    @Test
    public void summaryUpdatesTheHeaderAMinuteLater() throws Exception {
        // With a status of TBD the header shows the date and kick-off time until the summary
        // answers.
        FixtureDetails match = details("16", "TBD", "Nations FC", "8", "Hearts of Oak", "1");
        assertEquals(Arrays.asList("Today"), texts(match.findViewById(R.id.date)));
        assertEquals(Arrays.asList("15:00"), texts(match.findViewById(R.id.time)));

        // Advances the clock a minute so the screen's timed summary request goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await(() -> match.findViewById(R.id.live).getVisibility() == View.VISIBLE);
        // The live minute carries a trailing quote, and the time view now holds the score as home
        // - away.
        assertEquals(Arrays.asList("67'"), texts(match.findViewById(R.id.live)));
        assertEquals(Arrays.asList("1 - 1"), texts(match.findViewById(R.id.time)));
        assertEquals(View.GONE, match.findViewById(R.id.date).getVisibility());
    }

    @Test
    public void leavingAMatchBeforeItsAnswersStopsItsUpdates() throws Exception {
        // Refreshes tab 0 and leaves while its answer is pending, so the answer lands on a
        // destroyed screen.
        refreshThenLeave(open("99", "ONGOING", "Nobody", "98", "Hearts of Oak", "1"), 0);
        List<String> asked = new ArrayList<>();
        // Registered only after leaving, so only requests made from then on are counted.
        AppController.getmInstance().getRequestQueue().addRequestEventListener((request, event) -> asked.add(request.getUrl()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // An empty list means no request of any kind was queued in the minute after the screen
        // closed.
        assertEquals(Arrays.asList(), asked);
    }

    @Test
    public void matchFactsShowTheMatchTheFormsAndTheTimeline() throws Exception {
        FixtureDetails match = details("18", "FT", "Legon Cities", "7", "Bechem United", "6");
        LinearLayout timeline = match.findViewById(R.id.timeline);
        // Waiting for all six events makes sure the facts answer is fully drawn before the other
        // views are read.
        await(() -> timeline.getChildCount() == 6);
        // The stub dates the match relative to the day the test runs, so the expected text is
        // built from today.
        assertEquals(Arrays.asList(LocalDate.now() + ", 13:00"), texts(match.findViewById(R.id.match_date)));
        assertEquals(Arrays.asList("Ghana Premier League - Round 8"), texts(match.findViewById(R.id.tournament)));
        assertEquals(Arrays.asList("El Wak Stadium"), texts(match.findViewById(R.id.stadium)));
        assertEquals(Arrays.asList("Eric Ofori"), texts(match.findViewById(R.id.referee)));
        // The forms helper reads one letter per recent match for each team.
        assertEquals(Arrays.asList("D", "D", "L", "L", "D"), forms(match.findViewById(R.id.home_team_form)));
        assertEquals(Arrays.asList("L", "L", "D", "D", "W"), forms(match.findViewById(R.id.away_team_form)));

        List<String> events = new ArrayList<>();
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < timeline.getChildCount(); i++) {
            events.addAll(texts(timeline.getChildAt(i)));
            // getCreatedFromResId tells which drawable resource each event's icon was set from.
            icons.add(shadowOf(((ImageView) timeline.getChildAt(i).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList("11'", "Yaw Frimpong", "30'", "Kwesi Darko", "64'", "Eric Asamoah", "70'", "Musah Abdul",
                "80'", "Kwame Baah", "85'", "Nii Armah"), events);
        // Icons pair with the events in order: goal, yellow card, own goal, goal, second yellow,
        // red card.
        assertEquals(Arrays.asList(R.drawable.goal, R.drawable.yellow_card, R.drawable.goal_og, R.drawable.goal,
                R.drawable.yellow_red, R.drawable.red_card), icons);

        ((LinearLayout) match.findViewById(R.id.home_team_form)).getChildAt(0).findViewById(R.id.form).performClick();
        // Tapping a form entry starts the match screen for that earlier game; openNext builds it
        // from the started intent.
        FixtureDetails former = openNext(FixtureDetails.class);
        // That earlier match was a finished goalless game, so its header shows Full time and 0 -
        // 0.
        assertEquals(Arrays.asList("Legon Cities", "Medeama SC", "Full time", "0 - 0"),
                Arrays.asList(texts(former.findViewById(R.id.h_team)).get(0), texts(former.findViewById(R.id.a_team)).get(0),
                        texts(former.findViewById(R.id.date)).get(0), texts(former.findViewById(R.id.time)).get(0)));

        // A live match whose home team has no past results yet.
        FixtureDetails live = details("16", "ONGOING", "Nations FC", "8", "Hearts of Oak", "1");
        LinearLayout nationsForm = live.findViewById(R.id.home_team_form);
        await(() -> nationsForm.getChildCount() > 0);
        // A team with no form gets a single dash entry instead of letters.
        assertEquals(Arrays.asList("-"), forms(nationsForm));
        assertEquals(Arrays.asList("D", "W", "W", "D", "W"), forms(live.findViewById(R.id.away_team_form)));
    }

    @Test
    public void tableHighlightsBothTeamsOfTheMatch() throws Exception {
        FixtureDetails match = details("18", "FT", "Legon Cities", "7", "Bechem United", "6");
        ((TabLayout) match.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting tab 1 above shows the league table, whose list is read here.
        RecyclerView table = match.findViewById(R.id.recyclerView);
        // Eight rows, one per team in the stub's table.
        await(() -> table.getChildCount() == 8);
        List<String> highlighted = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // A highlighted row is one whose bg view has a background; the others have none.
            if (table.getChildAt(i).findViewById(R.id.bg).getBackground() != null) {
                highlighted.add(((TextView) table.getChildAt(i).findViewById(R.id.teamName)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Legon Cities", "Bechem United"), highlighted);

        // Position 2 holds one of this match's teams, so its holder starts highlighted.
        RecyclerView.ViewHolder legon = table.findViewHolderForAdapterPosition(2);
        // Rebinding that holder with position 0, a team not in this match, checks that a reused
        // row drops the highlight.
        table.getAdapter().bindViewHolder(legon, 0);
        assertNull(legon.itemView.findViewById(R.id.bg).getBackground());
    }

    @Test
    public void headerTeamOpensTheTeamPage() throws Exception {
        FixtureDetails match = details("18", "FT", "Legon Cities", "7", "Bechem United", "6");
        // The away team's name in the header is tappable.
        match.findViewById(R.id.a_team).performClick();
        TeamActivity team = openNext(TeamActivity.class);
        assertEquals(Arrays.asList("Bechem United"), texts(team.findViewById(R.id.team_name)));
        // Four tabs, matching the pages TeamActivity adds.
        assertEquals(4, ((TabLayout) team.findViewById(R.id.tabLayout)).getTabCount());
    }
}
