/*
 * Shows wallpaper groups as an endless run of cards in a RecyclerView, cycling through the group
 * list and letting CardAnimHelper set up each card on create and bind. Each card's image carries
 * its group and wrapped index as view tags, which the one shared click listener reads back to
 * report the tapped group.
 */
package me.myfont.show.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.model.WallpaperGroup;
import me.myfont.show.util.ImageLoader2;
import me.myfont.show.view.speedrecyclerview.CardAnimHelper;

public class WallpaperGroupAdapter extends RecyclerView.Adapter<WallpaperGroupAdapter.CardViewHolder> {

    private ArrayList<WallpaperGroup> groups = new ArrayList<>();
    /**
     * Receives every created item view and every bind together with the full item count, so it can
     * shape and place each card.
     */
    private CardAnimHelper cardAnimHelper = new CardAnimHelper();
    private Context context;

    public WallpaperGroupAdapter(ArrayList<WallpaperGroup> groups, Context context) {
        // Keeps the caller's list itself in place of the empty default.
        this.groups = groups;
        this.context = context;
    }

    private OnGroupClickListener listener;

    public void setListener(OnGroupClickListener l) {
        listener = l;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_item, parent, false);
        cardAnimHelper.onCreateViewHolder(parent, itemView);
        return new CardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        cardAnimHelper.onBindViewHolder(holder.itemView, position, getItemCount());
        // Wraps the huge adapter position into the group list, so with 4 groups position 10 shows
        // index 2; the list must hold at least one group.
        int pos = position % groups.size();
        WallpaperGroup mWallpaperGroup = groups.get(pos);
        // The wrapped index, not the adapter position, is stored so the listener receives a real
        // index into the group list.
        holder.image.setTag(R.id.Wallpaper_group, mWallpaperGroup);
        holder.image.setTag(R.id.Wallpaper_group_position, pos);
        ImageLoader2.loadSourceWithPlaceholder(context, holder.image, mWallpaperGroup.getWpGroupUrl(), R.mipmap.notepager_bg_item_default);
        holder.image.setOnClickListener(itemClickListener);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WallpaperGroup group = (WallpaperGroup) v.getTag(R.id.Wallpaper_group);
            // Ignores taps while no listener is set or when the view carries no group tag.
            if (listener != null && group != null) {
                int position = (int) v.getTag(R.id.Wallpaper_group_position);
                listener.onGroupClick(group, position);
            }
        }
    };

    @Override
    public int getItemCount() {
        // Effectively endless; positions wrap around the group list
        return Integer.MAX_VALUE;
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        public CardViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    public interface OnGroupClickListener{
        void onGroupClick(WallpaperGroup group, int position);
    }

}
