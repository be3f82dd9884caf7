/*
 * Shows a list of news items for the id passed in the fragment arguments, fetched with a Volley
 * POST and displayed through NewsFeedRecylerViewAdapter. onCreateView wires the views and an empty
 * adapter, then posts a half-second delayed first load that turns on the refresh spinner and calls
 * HTTPNews. A swipe gesture calls HTTPNews again through onRefresh. The response listener rebuilds
 * the item list from the "result" array, installs a fresh adapter, stops the spinner and shows the
 * not-available panel when the list is empty. The error listener stops the spinner, shows a toast
 * and logs the failure.
 */
package com.ws.gpllive.fragments.news.childfragments.news;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ws.gpllive.R;
import com.ws.gpllive.utils.Tools;
import com.ws.gpllive.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RequestQueue requestQueue;
    /**
     * Read from the "id" argument and appended as the last path segment of the news URL.
     */
    private String ID;

    private LinearLayout not_available;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout loader;

    /**
     * Rows most recently parsed; replaced by a new list at the start of every response and checked
     * afterwards to decide whether the not-available panel shows.
     */
    private List<NewsFeedItemObject> items;
    private RecyclerView recyclerView;
    private NewsFeedRecylerViewAdapter newsFeedRecylerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_feed,container,false);
        // getArguments() must be non-null and carry an "id" string; a fragment created without
        // arguments throws a NullPointerException here.
        ID = getArguments().getString("id");

        loader = view.findViewById(R.id.loader);
        recyclerView = view.findViewById(R.id.recyclerView);
        not_available = view.findViewById(R.id.not_available);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both panels start hidden; the not-available panel is shown only after a response leaves
        // the item list empty.
        not_available.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // An empty adapter gives the RecyclerView something to lay out before data arrives; the
        // response handler later replaces it.
        items = new ArrayList<>();
        newsFeedRecylerViewAdapter = new NewsFeedRecylerViewAdapter(items);
        recyclerView.setAdapter(newsFeedRecylerViewAdapter);

        // The first load waits 500 ms; the getActivity() check skips it if the fragment has been
        // detached by then, because setRefreshing and getResources() in HTTPNews need an attached
        // fragment.
        new Handler().postDelayed(
                new Runnable( ) {
                    public void run( ) {
                        if(getActivity() != null){
                            swipeRefreshLayout.setRefreshing(true);
                            HTTPNews();
                        }
                    }
                },500);

        return view;
    }

    private void HTTPNews() {

        // The URL is the base string resource, the news path constant, a slash and the id; for id
        // "7" it ends in HTTP_NEWS + "/7".
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.http_base) + Tools.HTTP_NEWS + "/" +ID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response arriving after the fragment lost its activity is dropped, so
                        // no views or toasts are touched.
                        if(getActivity() == null) return;

                        Log.e("Response", response);

                        try {

                            // The list is reset before parsing, so an error reply, a reply without
                            // an "error" key or a body that is not JSON all leave it empty and the
                            // not-available panel appears below.
                            items = new ArrayList<>();
                            JSONObject mainObject = new JSONObject(response);

                            // Only error false reaches the "result" array; error true shows the
                            // server's message instead.
                            if(mainObject.has("error")) {
                                boolean isError = mainObject.getBoolean("error");
                                if(isError) {
                                    String message = mainObject.getString("message");
                                    Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
                                }
                                else{
                                    JSONArray resultArray = mainObject.getJSONArray("result");
                                    // Each element must be an object with all seven fields; a
                                    // missing field throws JSONException and stops the loop,
                                    // leaving the rows added so far in items without installing a
                                    // new adapter.
                                    for(int i=0;i<resultArray.length();i++) {
                                        JSONObject feed = (JSONObject) resultArray.get(i);
                                        String title = feed.getString("title");
                                        String img_url = feed.getString("img_url");
                                        String date = feed.getString("date");
                                        String category = feed.getString("category");
                                        String category_id = feed.getString("category_id");
                                        String sub_title = feed.getString("sub_title");
                                        String content = feed.getString("content");
                                        // Every row is tagged LAYOUT_TYPE_NEWS, the only view type
                                        // the adapter binds.
                                        items.add(new NewsFeedItemObject(Tools.LAYOUT_TYPE_NEWS, img_url, title, date, category_id, category,sub_title,content));
                                    }

                                    // A new adapter is built over the new list rather than
                                    // notifying the old one, since the old adapter still holds the
                                    // previous list object.
                                    newsFeedRecylerViewAdapter = new NewsFeedRecylerViewAdapter(items);
                                    recyclerView.setAdapter(newsFeedRecylerViewAdapter);
                                }
                            }

                        } catch (JSONException e) {
                            Log.e("Exception", e.getMessage());
                            Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // Runs after both a parsed reply and a JSON failure, so the spinner stops
                        // once any response body arrives.
                        swipeRefreshLayout.setRefreshing(false);
                        if(items.isEmpty()) {
                            not_available.setVisibility(View.VISIBLE);
                        } else {
                            not_available.setVisibility(View.GONE);
                        }
                    }
                },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(getActivity() != null){
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(),getResources().getString(R.string.connection_failed),Toast.LENGTH_LONG).show();
                    // The log text falls back to the connection-failed string when the Volley
                    // error message is null or empty.
                    Log.e(Tools.TAG(getActivity()),TextUtils.isEmpty(error.getMessage()) ? getResources().getString(R.string.connection_failed): error.getMessage());
                }
            }
        }) {
            // Every call, refreshes included, sends the token string resource as the Authorization
            // header and the app version code as a POST form field.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Authorization", getResources().getString(R.string.gpl_api_token));
                return params;
            }

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_version_code", String.valueOf(Tools.versionCode()));
                return params;
            }
        };
        // Tagging with the activity's tag lets Volley cancel these requests as a group through the
        // shared queue.
        stringRequest.setTag(Tools.TAG(getActivity()));
        AppController.getmInstance().addToRequestQueue(stringRequest);
        requestQueue = AppController.getmInstance().getRequestQueue();

    }

    /**
     * Swipe-to-refresh reuses the same request; the layout shows its own spinner and both
     * listeners clear it.
     */
    @Override
    public void onRefresh() {
        HTTPNews();
    }

}
