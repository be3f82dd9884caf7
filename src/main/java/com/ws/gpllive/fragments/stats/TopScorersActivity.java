/*
 * Lists every top scorer from the JSON array text StatsFragment passes under the "data" extra, one
 * inflated row per scorer with rank, name, team, goals and team logo. onCreate styles the system
 * bar, enables the up button, clears the list layout and parses the extra; the up button finishes
 * the activity.
 */
package com.ws.gpllive.fragments.stats;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.ws.gpllive.R;
import com.ws.gpllive.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopScorersActivity extends AppCompatActivity {

    LinearLayout topScorerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_scorers);
        Tools.setSystemBarColor(this, R.color.white);
        Tools.setSystemBarLight(this);
        // getSupportActionBar() must be non-null, so the activity's theme has to provide an action
        // bar or this line throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        topScorerLayout = findViewById(R.id.top_scorers_layout);
        topScorerLayout.removeAllViews();

        Bundle bundle = getIntent().getExtras();

        // Without extras nothing is parsed and the list stays empty.
        if (bundle != null) {
            String data = bundle.getString("data");
            setUpScorers(data);
        }
    }

    private void setUpScorers(String data) {

        try {

            // Parsing stops at the first malformed entry, keeping the rows already added; text
            // that is not a JSON array adds none and shows the exception message.
            JSONArray topScorers = new JSONArray(data);

            for (int i = 0; i < topScorers.length(); i++) {

                JSONObject scorer = (JSONObject) topScorers.get(i);

                String player_name = scorer.getString("player_name");
                String goals_scored = scorer.getString("goals_scored");
                String team_name = scorer.getString("team_name");
                String team_logo = scorer.getString("team_logo");

                    LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View customView = mLayoutInflater.inflate(R.layout.custom_top_scorer_row, null);

                    ImageView team_logo_img = customView.findViewById(R.id.team_logo);
                    TextView name = customView.findViewById(R.id.name);
                    TextView rank = customView.findViewById(R.id.rank);
                    TextView team_name_txt = customView.findViewById(R.id.team_name);
                    TextView goals = customView.findViewById(R.id.goals);

                    name.setText(player_name);
                    // Unlike the card in StatsFragment there is no three-row limit; rank is index
                    // plus one, so the fifth entry shows 5.
                    rank.setText(String.valueOf(i + 1));
                    team_name_txt.setText(team_name);
                    goals.setText(goals_scored);
                    Picasso.with(this)
                            .load(team_logo)
                            .fit()
                            .error(R.drawable.team)
                            .placeholder(R.drawable.team)
                            .into(team_logo_img);

                    topScorerLayout.addView(customView);

            }
        } catch (JSONException e) {
            Log.e("Exception", e.getMessage());
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up arrow closes this screen, returning to the activity beneath it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
