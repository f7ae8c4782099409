/*
 * Binds the owner's list of TrendingApp items to grid cards that show the name and an icon loaded
 * with Glide. Tapping a card opens the item's link with an ACTION_VIEW intent. The list is held by
 * reference: the owner adds items and calls notifyDataSetChanged, and the adapter never changes
 * the list itself.
 */
package com.garrafen.boomerangvideoconverter_infinityvideolooper.splash_module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garrafen.boomerangvideoconverter_infinityvideolooper.R;

import java.util.ArrayList;

public class TrendingAppAdapter extends RecyclerView.Adapter<TrendingAppAdapter.TrendingAppViewHolder>{
    Context mContext;
    ArrayList<TrendingApp> mAppList;
    /**
     * Layout resource inflated for every card; it is set only by the three-argument constructor.
     */
    int layId;

    public TrendingAppAdapter(Context mContext, ArrayList<TrendingApp> mAppList){
        this.mContext=mContext;
        this.mAppList=mAppList;
    }

    public TrendingAppAdapter(Context mContext, ArrayList<TrendingApp> mAppList,int layId){
        this.mContext=mContext;
        this.mAppList=mAppList;
        this.layId=layId;
    }

    @NonNull
    @Override
    public TrendingAppViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent for layout parameters but not attached, since RecyclerView
        // attaches holder views itself.
        View view= LayoutInflater.from(mContext).inflate(layId,viewGroup,false);
        return new TrendingAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrendingAppViewHolder trendingAppViewHolder, final int i) {
        trendingAppViewHolder.appName.setText(mAppList.get(i).getName());
        // Glide loads the address asynchronously into the reused image view, replacing any earlier
        // request on it.
        Glide.with(mContext).load(mAppList.get(i).getImg()).into(trendingAppViewHolder.appLogo);
        trendingAppViewHolder.appCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's current position is read at the click, so items that moved since
                // the card was bound still open the app shown, and a card whose item is gone opens
                // nothing.
                int position = trendingAppViewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent i_search = new Intent(Intent.ACTION_VIEW);
                // The stored link is parsed as given; startActivity throws if no installed app can
                // handle it.
                i_search.setData(Uri.parse(mAppList.get(position).getUrl()));
                mContext.startActivity(i_search);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read from the shared list at call time, so items appended by the owner count after a
        // notify.
        return mAppList.size();
    }

    public static class TrendingAppViewHolder extends RecyclerView.ViewHolder{

        LinearLayout appCard;
        ImageView appLogo;
        TextView appName;

        /**
         * Each view is looked up once per holder, and rebinding reuses these references.
         */
        public TrendingAppViewHolder(@NonNull View itemView) {
            super(itemView);
            appCard=itemView.findViewById(R.id.app_card);
            appLogo=itemView.findViewById(R.id.trending_app_logo);
            appName=itemView.findViewById(R.id.trending_app_name);
        }
    }
}
