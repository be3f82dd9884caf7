package com.ws.gpllive;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start: runs the app's launcher activity under Robolectric against stubs/gpl_api.py and
 * prints the texts its screen shows once the settings and today's fixtures have arrived.
 * Named so that the test run skips it: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1600dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        GplApiStub.start();
        // visible() lays the views out; without it the pager and its list would have no children
        // to wait for.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // dates can be null until the layout exists. Waiting for a first row on the current date
        // page means today's fixtures are bound.
        GplApiStub.await(() -> {
            ViewPager dates = activity.findViewById(R.id.viewPager);
            return dates != null && ((RecyclerView) GplApiStub.page(dates).findViewById(R.id.recyclerView)).getChildCount() > 0;
        });
        for (String text : GplApiStub.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
