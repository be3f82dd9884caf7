/*
 * Binds LeagueTableItemObject rows into the league table row layout for a RecyclerView. Each bind
 * fills the text columns, loads the team logo with Picasso using the team drawable as placeholder
 * and error image, sets or clears the highlight background, and attaches a click listener that
 * opens TeamActivity with the team name, logo URL and id as extras. The adapter reads the list it
 * was built with, so the fragment makes a new adapter for each loaded table.
 */
package com.ws.gpllive.fragments.table;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.ws.gpllive.R;
import com.ws.gpllive.activities.team.TeamActivity;
import com.ws.gpllive.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class LeagueTableRecylerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from the bound view on each bind and used for image loading, drawable lookup and
     * starting the team screen.
     */
    private Context mContext;
    /**
     * The list given at construction, read by position for every bind and for the item count.
     */
    private List<LeagueTableItemObject> itemsData;
    private ArrayList<LeagueTableItemObject> listStorageFilter = null;

    public LeagueTableRecylerViewAdapter(List<LeagueTableItemObject> itemsData) {
        this.itemsData = itemsData;
        listStorageFilter = new ArrayList<>(itemsData);
        //saving everything for filter
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_league_table_row_item, parent, false);

        return new LTableViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LTableViewHolder viewHolder = (LTableViewHolder) holder;

        // Any bound view's context works here, since it is only used to load images and start
        // activities.
        mContext = viewHolder.position.getContext();

        viewHolder.position.setText(itemsData.get(position).getPosition());
        viewHolder.teamName.setText(itemsData.get(position).getTeamName());

        // The team drawable shows while loading and stays when the URL is empty or fails to load.
        Picasso.with(mContext).load(itemsData.get(position).getImgURL()).error(R.drawable.team).placeholder(R.drawable.team).into(viewHolder.teamIcon);
        viewHolder.pl.setText(itemsData.get(position).getPl());
        viewHolder.w.setText(itemsData.get(position).getW());
        viewHolder.l.setText(itemsData.get(position).getL());
        viewHolder.d.setText(itemsData.get(position).getD());
        viewHolder.gfga.setText(itemsData.get(position).getGfga());
        viewHolder.gd.setText(itemsData.get(position).getGd());
        viewHolder.pts.setText(itemsData.get(position).getPts());
        // The logo URL is also written into a text view of the row.
        viewHolder.imgUrl.setText(itemsData.get(position).getImgURL());

        // The else branch clears the background because holders are recycled; without it a reused
        // row would keep a previous highlight.
        if(itemsData.get(position).isHighlight())
        {
            viewHolder.bg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_rect_highlight));
        }
        else
        {
            viewHolder.bg.setBackground(null);
        }

        // A new listener replaces the one left on a recycled holder, and it reads the row at the
        // position captured during this bind.
        viewHolder.row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent i = new Intent(mContext, TeamActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(Tools.EXTRAS_TEAM_NAME, itemsData.get(position).getTeamName());
                bundle.putString(Tools.EXTRAS_TEAM_LOGO, itemsData.get(position).getImgURL());
                bundle.putString(Tools.EXTRAS_TEAM_ID, itemsData.get(position).getTeamId());
                i.putExtras(bundle);
                mContext.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, leaving the fragment's empty panel as the only content.
        return itemsData.size();
    }


    /**
     * Looks up every column view once per inflated row so binds only set values.
     */
    class LTableViewHolder extends RecyclerView.ViewHolder{

        private TextView position;
        private TextView teamName;
        private TextView pl;
        private TextView w;
        private TextView l;
        private TextView d;
        private TextView gfga;
        private TextView gd;
        private TextView pts;
        private LinearLayout bg;
        private TextView imgUrl;
        private LinearLayout row;

        private ImageView teamIcon;

        LTableViewHolder(View view) {
            super(view);

            position = view.findViewById(R.id.position);
            teamName = view.findViewById(R.id.teamName);
            pl = view.findViewById(R.id.pl);
            bg = view.findViewById(R.id.bg);
            w = view.findViewById(R.id.w);
            l = view.findViewById(R.id.l);
            d = view.findViewById(R.id.d);
            gfga = view.findViewById(R.id.gfga);
            gd = view.findViewById(R.id.gd);
            pts = view.findViewById(R.id.pts);
            imgUrl = view.findViewById(R.id.icon_url);

            teamIcon = view.findViewById(R.id.teamIcon);
            row = view.findViewById(R.id.row);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
