/*
 * Robolectric tests that start the API stub before each test and open TeamActivity with a team id
 * and name in its extras. Each test picks a tab of the ViewPager, waits until that tab's page
 * shows the stub's data, and then compares texts, drawables or backgrounds. The helpers build on
 * one another: open creates the visible activity, team switches it to a tab and waits for the
 * selection, and page returns the view of the current tab. Expected dates are worked out from
 * today, so the stub's fixtures must also be relative to the current date.
 */
package com.ws.gpllive;

import static com.ws.gpllive.GplApiStub.await;
import static com.ws.gpllive.GplApiStub.refreshThenLeave;
import static com.ws.gpllive.GplApiStub.openNext;
import static com.ws.gpllive.GplApiStub.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ws.gpllive.activities.match.FixtureDetails;
import com.ws.gpllive.activities.team.TeamActivity;
import com.ws.gpllive.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h2400dp")
public class TeamActivityTest {

    @Before
    public void startStub() throws Exception {
        // Runs before every test, so each test opens its activity with the stub already running.
        GplApiStub.start();
    }

    /** TeamActivity opened with the extras a league table row gives it. */
    private static ActivityController<TeamActivity> open(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(Tools.EXTRAS_TEAM_ID, id);
        bundle.putString(Tools.EXTRAS_TEAM_NAME, name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamActivity.class).putExtras(bundle);
        // setup drives the activity through create, start and resume, and visible attaches its
        // window so views get laid out and can take clicks.
        return Robolectric.buildActivity(TeamActivity.class, intent).setup().visible();
    }

    /** TeamActivity on one of its tabs. */
    private static TeamActivity team(String id, String name, int tab) throws InterruptedException {
        TeamActivity team = open(id, name).get();
        ((ViewPager) team.findViewById(R.id.viewPager)).setCurrentItem(tab, false);
        // setCurrentItem changes the pager, but the tab strip may update later, so this waits
        // until it reports the tab before the caller reads the page.
        await(() -> ((TabLayout) team.findViewById(R.id.tabLayout)).getSelectedTabPosition() == tab);
        return team;
    }

    private static View page(TeamActivity team) {
        // The current page is looked up again on each call instead of being held, so the await
        // lambdas always see the page that exists now.
        return GplApiStub.page(team.findViewById(R.id.viewPager));
    }

    @Test
    public void overviewShowsTheNextMatchTheFormAndTheStadium() throws Exception {
        TeamActivity team = team("1", "Hearts of Oak", 0);
        // Waiting for the stadium block to turn visible means the overview data has been bound
        // before any of its texts are read.
        await(() -> page(team).findViewById(R.id.stadium_layout).getVisibility() == View.VISIBLE);
        View overview = page(team);
        // The next match is dated one day after today, so its date text is tomorrow's ISO date,
        // for example 2 plus 1 giving the 3rd.
        assertEquals(Arrays.asList("Next match", "Asante Kotoko", LocalDate.now().plusDays(1).toString(), "16:00",
                "Hearts of Oak"), texts(overview.findViewById(R.id.next_match_layout)));
        LinearLayout form = overview.findViewById(R.id.form_container);
        List<Integer> results = new ArrayList<>();
        for (int i = 0; i < form.getChildCount(); i++) {
            // getCreatedFromResId yields the drawable's resource id, so the form is checked by
            // which circle drawable each result shows, not by pixels.
            results.add(shadowOf(((ImageView) form.getChildAt(i).findViewById(R.id.result)).getDrawable()).getCreatedFromResId());
        }
        assertEquals(Arrays.asList(R.drawable.circle_draw, R.drawable.circle_win, R.drawable.circle_win,
                R.drawable.circle_draw, R.drawable.circle_win), results);
        assertEquals(Arrays.asList("Stadium", "Accra Sports Stadium", "Accra", "40000"),
                texts(overview.findViewById(R.id.stadium_layout)));

        // Clicking the next-match row should start FixtureDetails, and openNext returns that
        // started activity.
        overview.findViewById(R.id.next_match_row).performClick();
        FixtureDetails next = openNext(FixtureDetails.class);
        assertEquals("21", next.getIntent().getStringExtra("match_id"));
        assertEquals(Arrays.asList(LocalDate.now().plusDays(1).toString()), texts(next.findViewById(R.id.date)));
        assertEquals(Arrays.asList("16:00"), texts(next.findViewById(R.id.time)));
        // The live marker stays hidden for a match dated tomorrow.
        assertEquals(View.GONE, next.findViewById(R.id.live).getVisibility());
    }

    @Test
    public void matchesShowScoresOfFinishedMatchesOnly() throws Exception {
        TeamActivity team = team("1", "Hearts of Oak", 1);
        // Waiting for exactly eight rows guarantees that children 5 to 7 exist before they are
        // read.
        await(() -> ((RecyclerView) page(team).findViewById(R.id.recyclerView)).getChildCount() == 8);
        RecyclerView matches = page(team).findViewById(R.id.recyclerView);
        LocalDate today = LocalDate.now();
        // Only the finished match of yesterday shows FT and both scores, while today's and
        // tomorrow's rows show a kickoff time and no score.
        assertEquals(Arrays.asList("Ghana Premier League", today.minusDays(1).toString(), "FT", "Hearts of Oak", "2",
                "Medeama SC", "2"), texts(matches.getChildAt(5)));
        assertEquals(Arrays.asList("Ghana Premier League", today.toString(), "15:00", "Nations FC", "Hearts of Oak"),
                texts(matches.getChildAt(6)));
        assertEquals(Arrays.asList("Ghana Premier League", today.plusDays(1).toString(), "16:00", "Asante Kotoko",
                "Hearts of Oak"), texts(matches.getChildAt(7)));
    }

    @Test
    public void tableHighlightsTheTeam() throws Exception {
        TeamActivity team = team("7", "Legon Cities", 2);
        await(() -> ((RecyclerView) page(team).findViewById(R.id.recyclerView)).getChildCount() == 8);
        RecyclerView table = page(team).findViewById(R.id.recyclerView);
        List<String> highlighted = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // A row counts as highlighted when its bg view has any background, so only the opened
            // team's row may carry one.
            if (table.getChildAt(i).findViewById(R.id.bg).getBackground() != null) {
                highlighted.add(((TextView) table.getChildAt(i).findViewById(R.id.teamName)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Legon Cities"), highlighted);
    }

    @Test
    public void playersAreGroupedWithTheirFlagsOrNoneShown() throws Exception {
        TeamActivity hearts = team("1", "Hearts of Oak", 3);
        await(() -> ((LinearLayout) page(hearts).findViewById(R.id.squad_layout)).getChildCount() > 0);
        List<String> squad = texts(page(hearts).findViewById(R.id.squad_layout));
        // The first nine texts are the keepers' header, their count, the first keeper's details,
        // then the defenders' header, count and first name.
        assertEquals(Arrays.asList("Keepers", "1", "Kofi Mensah", "Goalkeeper", "\uD83C\uDDEC\uD83C\uDDED Ghana", "28 years",
                "Defenders", "3", "Emmanuel Nettey"), squad.subList(0, 9));
        // Exactly four group headers must appear across the whole squad.
        assertEquals(4, squad.stream().filter(Arrays.asList("Keepers", "Defenders", "Midfielders", "Attackers")::contains).count());

        TeamActivity nations = team("8", "Nations FC", 3);
        await(() -> ((LinearLayout) page(nations).findViewById(R.id.squad_layout)).getChildCount() > 0);
        // A team with no players shows only the no_players string in the squad layout.
        assertEquals(Arrays.asList(nations.getString(R.string.no_players)), texts(page(nations).findViewById(R.id.squad_layout)));
    }

    @Test
    public void anUnknownTeamShowsTheApiMessageUnlessTheUserHasLeft() throws Exception {
        team("99", "Nobody", 0);
        // For an unknown id, the message from the stub's response reaches the user as a toast.
        await(() -> "Team not found".equals(ShadowToast.getTextOfLatestToast()));

        // Each array lists tabs for refreshThenLeave, and its first entry is made current before
        // the call.
        for (int[] tabs : new int[][] {{0, 1}, {3}}) {
            ActivityController<TeamActivity> left = open("99", "Nobody");
            ((ViewPager) left.get().findViewById(R.id.viewPager)).setCurrentItem(tabs[0], false);
            refreshThenLeave(left, tabs);
        }
    }
}
