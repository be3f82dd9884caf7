/*
 * Robolectric tests of the main screen against the local API stub: the settings call at start, the
 * fixtures of each date tab and the match headers they open, the league table, the news categories
 * and reader, the stats section with its full scorer list, and the connection-failed toast when
 * the API is down. Each test starts through launch or its own start call, switches sections
 * through the bottom navigation, and reads screens through texts, which only sees views that are
 * on screen.
 */
package com.ws.gpllive;

import static com.ws.gpllive.GplApiStub.await;
import static com.ws.gpllive.GplApiStub.openNext;
import static com.ws.gpllive.GplApiStub.page;
import static com.ws.gpllive.GplApiStub.texts;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ws.gpllive.activities.match.FixtureDetails;
import com.ws.gpllive.activities.team.TeamActivity;
import com.ws.gpllive.fragments.news.NewsReader;
import com.ws.gpllive.fragments.stats.TopScorersActivity;
import com.ws.gpllive.utils.Tools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The tall screen keeps every list row laid out and visible so texts can read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h2400dp")
public class MainActivityTest {

    /**
     * The activity under test, set anew by each test.
     */
    private MainActivity main;

    /**
     * The home section's pager exists only after the settings answer arrives, so waiting for it
     * waits for start-up to finish.
     */
    private void launch() throws Exception {
        GplApiStub.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        await(() -> main.findViewById(R.id.viewPager) != null);
    }

    private void section(int item) throws InterruptedException {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
        // The condition is already true, so this only idles the main looper for await's first 600
        // ms, letting the new section's delayed loads start; later waits check for their answers.
        await(() -> true);
    }

    /**
     * Reads each tab's title in tab order.
     */
    private static List<String> tabs(TabLayout tabLayout) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) titles.add(tabLayout.getTabAt(i).getText().toString());
        return titles;
    }

    @Test
    public void startStoresTheSettingsAndShowsSevenDatesFromToday() throws Exception {
        launch();
        // The stored settings are the result object from the settings answer, as MainActivity
        // saved it.
        JSONObject settings = new JSONObject(main.getSharedPreferences(Tools.SP_SETTINGS, Context.MODE_PRIVATE)
                .getString(Tools.SP_SETTINGS_DATA, ""));
        LocalDate today = LocalDate.now();
        // The stub's TODAY entry carries today's ISO date, so the check holds on any day.
        assertEquals(today.toString(), settings.getJSONObject("dates").getJSONObject("TODAY").getString("date"));
        // The pattern gives the short weekday, a two-digit day and the short month, in English
        // whatever the device locale.
        DateTimeFormatter day = DateTimeFormatter.ofPattern("EEE dd MMM", Locale.ENGLISH);
        TabLayout dates = main.findViewById(R.id.tabLayout);
        // Seven dates from three days back to three ahead, with the middle three named rather than
        // dated.
        assertEquals(Arrays.asList(today.minusDays(3).format(day), today.minusDays(2).format(day), "Yesterday", "Today",
                "Tomorrow", today.plusDays(2).format(day), today.plusDays(3).format(day)), tabs(dates));
        // Today, at index 3, is preselected.
        assertEquals(3, dates.getSelectedTabPosition());
    }

    @Test
    public void settingsThatComeWhileTheAppIsAwayShowTheDatesOnReturn() throws Exception {
        GplApiStub.start();
        // The activity is paused and stopped before the settings answer can arrive.
        ActivityController<MainActivity> away = Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop();
        // A fragment in the container shows the answer was handled, and its section committed,
        // while the activity was stopped.
        await(() -> away.get().getSupportFragmentManager().findFragmentById(R.id.container) != null);
        // Restarting the same controller brings the activity back, where the home section's dates
        // should now be.
        main = away.start().resume().visible().get();
        await(() -> main.findViewById(R.id.viewPager) != null);
        assertEquals(7, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void fixturesOfADayOpenTheirMatchWithTheHeaderOfItsStatus() throws Exception {
        launch();
        ViewPager dates = main.findViewById(R.id.viewPager);
        // Waits for the today page's fixtures; page gives the view of the page currently shown.
        await(() -> ((RecyclerView) page(dates).findViewById(R.id.recyclerView)).getChildCount() > 0);
        RecyclerView today = page(dates).findViewById(R.id.recyclerView);
        // One competition header, then five fixtures, one per status: finished, postponed, live,
        // half time and not started. Postponed and not started rows show no scores.
        assertEquals(Arrays.asList("Ghana Premier League",
                "FT", "Legon Cities", "2", "Bechem United", "1",
                "PP", "Aduana Stars", "Dreams FC",
                "67'", "Nations FC", "1", "Hearts of Oak", "1",
                "HT", "Asante Kotoko", "0", "Aduana Stars", "1",
                "18:00", "Medeama SC", "Dreams FC"), texts(today));

        List<List<String>> headers = new ArrayList<>();
        // Starts at 1 to skip the competition header row.
        for (int i = 1; i < today.getChildCount(); i++) {
            today.getChildAt(i).findViewById(R.id.row).performClick();
            // Each tap starts one match screen; openNext takes that started intent and checks it
            // targets FixtureDetails.
            FixtureDetails details = openNext(FixtureDetails.class);
            List<String> header = new ArrayList<>(texts(details.findViewById(R.id.date)));
            header.addAll(texts(details.findViewById(R.id.time)));
            header.addAll(texts(details.findViewById(R.id.live)));
            headers.add(header);
        }
        // Finished and half-time matches show a label and the score, postponed shows a dash, a
        // live match shows the score and minute with the date hidden, and one not started shows
        // its day and kick-off.
        assertEquals(Arrays.asList(Arrays.asList("Full time", "2 - 1"), Arrays.asList("Postponed", "-"),
                Arrays.asList("1 - 1", "67'"), Arrays.asList("Half time", "0 - 1"), Arrays.asList("Today", "18:00")), headers);

        // Index 5 is two days ahead, a date the stub has no fixtures for.
        dates.setCurrentItem(5);
        await(() -> page(dates) != null && page(dates).findViewById(R.id.not_available).getVisibility() == View.VISIBLE);
        // The list stays empty when the not-available view shows.
        assertEquals(0, ((RecyclerView) page(dates).findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void leagueTableRanksTheTeamsAndOpensTheirPage() throws Exception {
        launch();
        section(R.id.navigation_table);
        RecyclerView table = main.findViewById(R.id.recyclerView);
        // Eight teams make up the league.
        await(() -> table.getChildCount() == 8);
        // Columns are position, name, played, won, drawn, lost, goals for-against, goal difference
        // and points: 3 wins and 3 draws give 3×3 + 3×1 = 12 points, and 9 scored against 5
        // conceded give a difference shown as 4.
        assertEquals(Arrays.asList("1", "Hearts of Oak", "6", "3", "3", "0", "9-5", "4", "12"), texts(table.getChildAt(0)));
        // 1 win, 3 draws and 2 losses give 3 + 3 = 6 points, and 6-8 gives -2.
        assertEquals(Arrays.asList("3", "Legon Cities", "6", "1", "3", "2", "6-8", "-2", "6"), texts(table.getChildAt(2)));
        // A team with no games shows zeros throughout, including 0-0.
        assertEquals(Arrays.asList("8", "Nations FC", "0", "0", "0", "0", "0-0", "0", "0"), texts(table.getChildAt(7)));

        // Tapping a row opens that team's page.
        table.getChildAt(0).performClick();
        TeamActivity team = openNext(TeamActivity.class);
        assertEquals(Arrays.asList("Hearts of Oak"), texts(team.findViewById(R.id.team_name)));
        assertEquals(Arrays.asList("Overview", "Matches", "Table", "Players"), tabs(team.findViewById(R.id.tabLayout)));
    }

    @Test
    public void newsOfACategoryOpenInTheReader() throws Exception {
        launch();
        section(R.id.navigation_news);
        // Three category tabs, in the order the news section adds them.
        assertEquals(Arrays.asList("Transfers", "Match Reports", "Club News"), tabs(main.findViewById(R.id.tabLayout)));
        ViewPager categories = main.findViewById(R.id.viewPager);
        // The first category's page lists two articles.
        await(() -> ((RecyclerView) page(categories).findViewById(R.id.recyclerView)).getChildCount() == 2);
        RecyclerView news = page(categories).findViewById(R.id.recyclerView);
        String yesterday = LocalDate.now().minusDays(1).toString();
        // A row shows category, title, subtitle and date, the date being yesterday's ISO date as
        // the stub gives it.
        assertEquals(Arrays.asList("Transfers", "Kotoko complete signing of Moussa Traoré",
                "The Burkinabe winger joins on a two-year deal", yesterday), texts(news.getChildAt(0)));

        news.getChildAt(0).performClick();
        NewsReader reader = openNext(NewsReader.class);
        // The reader shows the same four texts plus the body, read in layout order from the
        // content root.
        assertEquals(Arrays.asList("Transfers", "Kotoko complete signing of Moussa Traoré",
                "The Burkinabe winger joins on a two-year deal", yesterday,
                "Asante Kotoko have completed the signing of winger Moussa Traoré. The 25-year-old arrives from Burkina Faso"
                        + " and has been handed the number 7 shirt. He is expected to be available for the trip to Dreams FC."),
                texts(reader.findViewById(android.R.id.content)));
    }

    @Test
    public void statsShowThreeScorersAndViewAllShowsEveryScorer() throws Exception {
        launch();
        section(R.id.navigation_stats);
        LinearLayout scorers = main.findViewById(R.id.top_scorers_layout);
        // Waits until the scorer rows have been added.
        await(() -> scorers.getChildCount() > 0);
        // The stats section shows only the top three, each as rank, name, team and goals.
        assertEquals(Arrays.asList("1", "Kwabena Owusu", "Hearts of Oak", "5", "2", "Musah Abdul", "Bechem United", "4",
                "3", "Yaw Frimpong", "Legon Cities", "4"), texts(scorers));
        // subList(1, 11) skips the card's title and keeps five label and value pairs; home and
        // away goals add up to the total, 23 + 20 = 43.
        assertEquals(Arrays.asList("Home goals", "23", "Away goals", "20", "Total goals", "43", "Penalty goals", "3",
                "Own goals", "3"), texts(main.findViewById(R.id.league_goals_card)).subList(1, 11));
        assertEquals(Arrays.asList("Match stats", "Home wins", "5", "Away wins", "4", "Draws", "8"),
                texts(main.findViewById(R.id.match_stats_card)));

        assertEquals(View.VISIBLE, main.findViewById(R.id.view_all_scorers).getVisibility());
        main.findViewById(R.id.view_all_scorers).performClick();
        // View all opens the full scorer list in its own activity.
        TopScorersActivity all = openNext(TopScorersActivity.class);
        LinearLayout allScorers = all.findViewById(R.id.top_scorers_layout);
        // Every scorer gets a row, nineteen in the stub's data.
        assertEquals(19, allScorers.getChildCount());
        // Index 3 is the fourth row, so its rank reads 4.
        assertEquals(Arrays.asList("4", "Ebenezer Kumi", "Asante Kotoko", "3"), texts(allScorers.getChildAt(3)));
    }

    @Test
    public void apiDownShowsConnectionFailed() throws Exception {
        // start does nothing while the stub already runs, so starting and then stopping leaves the
        // API down whatever earlier tests did.
        GplApiStub.start();
        GplApiStub.stop();
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            String failed = main.getString(R.string.connection_failed);
            // The error listener's connection-failed toast is the visible sign of the failure.
            await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarts the stub so tests after this one find the API up, even when the assertion
            // failed.
            GplApiStub.start();
        }
    }
}
