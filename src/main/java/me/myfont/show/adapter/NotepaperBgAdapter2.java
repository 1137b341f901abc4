/*
 * Lists notepaper backgrounds as thumbnails in a RecyclerView and lets the user pick one. Each
 * bind tags the item view with its NotepaperBg, sizes and offsets the image by selection state,
 * and loads either a remote thumbnail or a local photo. One shared click listener reads that tag
 * back, moves the selected flag to the tapped item, redraws and reports the choice with its index
 * to the registered listener.
 */
package me.myfont.show.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.model.NotepaperBg;
import me.myfont.show.util.BitmapUtils2;
import me.myfont.show.util.DensityUtil2;
import me.myfont.show.util.ImageLoader2;

public class NotepaperBgAdapter2 extends RecyclerView.Adapter<NotepaperBgAdapter2.BgViewHolder> {

    /**
     * Taken from the first parent seen in onCreateViewHolder, so it stays null until a view holder
     * has been created.
     */
    private Context context;
    private ArrayList<NotepaperBg> bgs = new ArrayList<>();
    private OnBgSelectedListener listener;

    public NotepaperBgAdapter2() {
    }

    /**
     * Copies the entries into the adapter's own list but does not notify, so the caller must
     * trigger a refresh for the change to show.
     */
    public void setData(ArrayList<NotepaperBg> list) {
        bgs.clear();
        bgs.addAll(list);
    }

    public void setListener(OnBgSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public BgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.notepaper_bg_item2, null);
        return new BgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BgViewHolder holder, int position) {
        NotepaperBg bg = bgs.get(position);
        holder.root.setTag(bg);
        String mNoteThumUrl = bg.getNoteThumUrl();
        // Falls back to the full background URL when no thumbnail URL is set.
        if (TextUtils.isEmpty(mNoteThumUrl))
            mNoteThumUrl = bg.getNoteBackUrl();
        // Both states use a 50 by 80 dp image; the unselected one gets a 28 dp top margin, so the
        // selected item sits 28 dp higher than the others.
        if (bg.isSelected()) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DensityUtil2.dip2px(context, 50), DensityUtil2.dip2px(context, 80));
            p.setMargins(0, DensityUtil2.dip2px(context, 0), 0, 0);
            holder.image.setLayoutParams(p);
            holder.root.setBackgroundResource(R.drawable.notepaper_bg_item_bg_selected2);
        } else {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(DensityUtil2.dip2px(context, 50), DensityUtil2.dip2px(context, 80));
            p.setMargins(0, DensityUtil2.dip2px(context, 28), 0, 0);
            holder.image.setLayoutParams(p);
            holder.root.setBackgroundResource(R.drawable.notepaper_bg_item_bg_normal2);
        }

        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // An empty photo path means a stock background loaded from its URL; any other path is
        // decoded from that file by BitmapUtils2.
        if (bg.getPhotoPath().equals("")) {
            ImageLoader2.loadSourceWithPlaceholder(context, holder.image, mNoteThumUrl, R.mipmap.notepager_bg_item_default);

        } else {
            Bitmap bitmap = BitmapUtils2.decodeRgb565File(bg.getPhotoPath());
            holder.image.setImageBitmap(bitmap);
        }
    }

    @Override
    public int getItemCount() {
        return bgs.size();
    }

    class BgViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView image;

        BgViewHolder(View view) {
            super(view);
            root = view;
            image = (ImageView) view.findViewById(R.id.notepaper_bg_item_iv);
            // Every holder shares one listener, which finds its item through the tag set in
            // onBindViewHolder.
            view.setOnClickListener(itemClickListener);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotepaperBg bg = (NotepaperBg) v.getTag();
            // A tap on the item that is already selected does nothing, and nothing changes while
            // no listener is set.
            if (!bg.isSelected() && bg != null && listener != null) {
                int pos = 0;
                // Clears every flag first and only then selects the tapped item, since the tag
                // holds the same object as the list entry and the reverse order would unselect it
                // again. pos is the index whose noteId matches, so tapping the third item gives 2;
                // it stays 0 if no id matches.
                for (int i = 0; i < bgs.size(); i++) {
                    NotepaperBg b = bgs.get(i);
                    b.setSelected(false);
                    if (b.getNoteId().equals(bg.getNoteId())) {
                        pos = i;
                    }
                }
                bg.setSelected(true);
                notifyDataSetChanged();
                listener.onBgSelected(bg, pos);
            }
        }
    };


    public interface OnBgSelectedListener {
        void onBgSelected(NotepaperBg bg, int position);
    }
}
