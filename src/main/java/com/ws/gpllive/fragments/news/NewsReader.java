/*
 * Shows one news article from values passed as intent extras: date, title, subtitle, category,
 * body text and an image URL, with the toolbar's up arrow closing it. No network call is made
 * here; everything on screen comes from the launching intent.
 */
package com.ws.gpllive.fragments.news;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.ws.gpllive.R;
import com.ws.gpllive.utils.Tools;

public class NewsReader extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_reader);
        Tools.setSystemBarColor(this, R.color.white);
        Tools.setSystemBarLight(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // Without extras every view keeps its layout default and no image is requested.
        if (bundle != null) {
            ((TextView) findViewById(R.id.date)).setText(bundle.getString("date"));
            ((TextView) findViewById(R.id.title)).setText(bundle.getString("title"));
            ((TextView) findViewById(R.id.sub_title)).setText(bundle.getString("sub_title"));
            ((TextView) findViewById(R.id.category)).setText(bundle.getString("category"));
            ((TextView) findViewById(R.id.content)).setText(bundle.getString("content"));

            // The placeholder drawable shows while the image loads and stays if loading fails.
            Picasso.with(this)
                    .load(bundle.getString("img_url"))
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .into((ImageView) findViewById(R.id.image));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up goes back by finishing this activity rather than starting a parent screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
