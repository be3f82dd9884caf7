/*
 * Holds the shared constants (intent extra keys, API paths appended to the http_base resource,
 * list view types and preference names) and small static helpers for tags, the app version, the
 * status bar and the live minute. versionCode relies on the application instance that
 * AppController records.
 */
package com.ws.gpllive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.ws.gpllive.volley.AppController;

public class Tools {

    // Intent extras
    public static final String EXTRAS_TEAM_NAME = "team_name";
    public static final String EXTRAS_TEAM_LOGO = "team_logo";
    public static final String EXTRAS_TEAM_ID = "team_id";

    // GPL API paths, appended to http_base
    public static final String HTTP_SETTINGS = "settings";
    public static final String HTTP_FIXTURE = "fixtures";
    public static final String HTTP_MATCH_SUMMARY = "match/summary";
    public static final String HTTP_MATCH_FACTS = "match/facts";
    public static final String HTTP_LEAGUE_TABLE = "table";
    public static final String HTTP_TEAM_OVERVIEW = "team/overview";
    public static final String HTTP_TEAM_MATCHES = "team/matches";
    public static final String HTTP_TEAM_PLAYERS = "team/players";
    public static final String HTTP_NEWS = "news";
    public static final String HTTP_STATS = "stats";

    // Recycler view layout types
    public static final int LAYOUT_TYPE_FIXTURE = 0;
    public static final int LAYOUT_TYPE_COMPETITION = 1;
    public static final int LAYOUT_TYPE_NEWS = 2;

    // Shared preferences
    public static final String SP_SETTINGS = "settings";
    public static final String SP_SETTINGS_DATA = "settings_data";

    /**
     * Gives the simple class name, e.g. MainActivity for the main screen, used both as a log tag
     * and as the Volley request tag.
     */
    public static String TAG(Context context) {
        return context.getClass().getSimpleName();
    }

    /**
     * Reads the app's own package info, so the application must already be created; returns 0 if
     * the package can't be found.
     */
    public static int versionCode() {
        AppController app = AppController.getmInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void setSystemBarColor(Activity act, int color) {
        Window window = act.getWindow();
        // The status bar colour only takes effect with system bar backgrounds drawn and the
        // translucent flag cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(act, color));
    }

    public static void setSystemBarLight(Activity act) {
        View view = act.getWindow().getDecorView();
        // ORs the flag into the current visibility so the other system UI flags already set are
        // kept.
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    // The live minute as the fixture row shows it: "67", "67.0" or "67.5" becomes "67'".
    public static String cleanNumber(String minute) {
        // The first replace drops a trailing decimal part, the second every character but digits
        // and plus: 45+2 stays 45+2 and gets a quote, while a text status such as HT empties out
        // and gives an empty string.
        String number = minute.replaceAll("\\.[0-9]*$", "").replaceAll("[^0-9+]", "");
        return number.isEmpty() ? "" : number + "'";
    }
}
