/*
 * Binds news items to row views in a RecyclerView and opens NewsReader when a row is tapped.
 * RecyclerView asks getItemViewType for each position, which returns the item's own layout type;
 * onCreateViewHolder inflates the same row layout for every type, while onBindViewHolder fills
 * text, image and click handler only when the type is LAYOUT_TYPE_NEWS. A tap copies seven fields
 * of the item into a Bundle and starts NewsReader from the context of a bound row.
 */
package com.ws.gpllive.fragments.news.childfragments.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ws.gpllive.R;
import com.ws.gpllive.fragments.news.NewsReader;
import com.ws.gpllive.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedRecylerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied, so the item count and bound rows follow the list the caller
     * passed in.
     */
    private List<NewsFeedItemObject> itemsData;
    private ArrayList<NewsFeedItemObject> listStorageFilter = null;
    /**
     * Taken from the most recently bound row and used by every click handler at click time; null
     * until the first bind.
     */
    private Context mContext;

    public NewsFeedRecylerViewAdapter(List<NewsFeedItemObject> items) {
        this.itemsData = items;
        listStorageFilter = new ArrayList<NewsFeedItemObject>(itemsData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // Both branches inflate the same row into a NewsViewHolder, so the cast in
        // onBindViewHolder holds whatever the view type.
        if (viewType == Tools.LAYOUT_TYPE_NEWS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_feed_row_item, parent, false);
            vh = new NewsViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_feed_row_item, parent, false);
            vh = new NewsViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Rows of any other layout type receive no text, image or click handler.
        if (getItemViewType(position) == Tools.LAYOUT_TYPE_NEWS) {
            NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
            mContext = newsViewHolder.title.getContext();
            newsViewHolder.title.setText(itemsData.get(position).getTitle());
            newsViewHolder.date.setText(itemsData.get(position).getDate());
            // Picasso shows the placeholder drawable while loading and the same drawable when the
            // URL fails.
            Picasso.with(mContext)
                    .load(itemsData.get(position).getImgURL())
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.placeholder)
                    .into(newsViewHolder.image);

            newsViewHolder.categoryId.setText(itemsData.get(position).getCategoryId());
            newsViewHolder.category.setText(itemsData.get(position).getCategory());
            newsViewHolder.subTitle.setText(itemsData.get(position).getSubTitle());
            newsViewHolder.content.setText(itemsData.get(position).getContent());
            // A new listener is set on every bind, replacing the one a recycled row carried; it
            // looks up the item at the bound position when clicked.
            newsViewHolder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, NewsReader.class);
                    // Bundle keys mirror the field names of the server reply parsed in
                    // NewsFeedFragment.
                    Bundle bundle = new Bundle();
                    bundle.putString("date", itemsData.get(position).getDate());
                    bundle.putString("img_url", itemsData.get(position).getImgURL());
                    bundle.putString("title", itemsData.get(position).getTitle());
                    bundle.putString("sub_title", itemsData.get(position).getSubTitle());
                    bundle.putString("category", itemsData.get(position).getCategory());
                    bundle.putString("category_id", itemsData.get(position).getCategoryId());
                    bundle.putString("content", itemsData.get(position).getContent());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemsData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type stored in the item; every item NewsFeedFragment builds returns
        // LAYOUT_TYPE_NEWS.
        return itemsData.get(position).getLayoutType();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Holds the eight views of one row, looked up once when the row is inflated so binding does
     * not repeat findViewById.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView date;
        private ImageView image;
        private LinearLayout row;
        private TextView category;
        private TextView categoryId;
        private TextView subTitle;
        private TextView content;

        NewsViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            image = itemView.findViewById(R.id.image);
            row = itemView.findViewById(R.id.row);

            category = itemView.findViewById(R.id.category);
            categoryId = itemView.findViewById(R.id.category_id);
            subTitle = itemView.findViewById(R.id.sub_title);
            content = itemView.findViewById(R.id.content);
        }
    }
}
