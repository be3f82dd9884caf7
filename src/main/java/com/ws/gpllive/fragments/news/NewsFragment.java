/*
 * Builds the news screen as a row of swipeable tabs, with one NewsFeedFragment page for each
 * category in the settings JSON saved in shared preferences. onCreateView reads that saved text,
 * adds one page per entry of its "news_categories" array, and only then attaches the pager to the
 * tab strip.
 */
package com.ws.gpllive.fragments.news;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ws.gpllive.R;
import com.ws.gpllive.fragments.news.childfragments.news.NewsFeedFragment;
import com.ws.gpllive.utils.Tools;
import com.ws.gpllive.utils.ViewPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate Layout
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        // If no data has been saved or it is not valid JSON, the catch below shows the error and
        // the pager gets no pages.
        String DATA = getActivity().getSharedPreferences(Tools.SP_SETTINGS, Context.MODE_PRIVATE).getString(Tools.SP_SETTINGS_DATA, "");

        // One tab per news category
        ViewPager viewPager = rootView.findViewById(R.id.viewPager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        try {
            JSONArray categories = new JSONObject(DATA).getJSONArray("news_categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                Bundle bundle = new Bundle();
                // Each page gets only its category id, under the key "id". The category name is
                // used only as the tab title.
                bundle.putString("id", category.getString("id"));
                NewsFeedFragment newsFeedFragment = new NewsFeedFragment();
                newsFeedFragment.setArguments(bundle);
                viewPagerAdapter.addFragment(newsFeedFragment, category.getString("name"));
            }
        } catch (JSONException e) {
            // A bad entry stops the loop, so the pages added before it stay in place.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // The adapter is set even after an error, so the screen still shows any pages it managed
        // to build.
        viewPager.setAdapter(viewPagerAdapter);

        // Set Up Tab Layout
        TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);
        // Tabs are created from the adapter's pages, so this call must come after setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }
}
