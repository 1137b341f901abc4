/*
 * Shows notepaper backgrounds in a RecyclerView as square thumbnails with names, with at most one
 * marked selected. setData copies entries into the adapter's own list, and each bound row is
 * tagged with its NotepaperBg. One shared click listener reads that tag, makes the tapped entry
 * the only selected one, requests a redraw and reports the choice through OnBgClickListener. The
 * context is taken from the first parent view if none is set, and the view holders rely on it to
 * size their thumbnails.
 */
package me.myfont.show.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.model.NotepaperBg;
import me.myfont.show.util.DensityUtil2;
import me.myfont.show.util.ImageLoader2;

public class NotepaperBgAdapter extends RecyclerView.Adapter {

    private Context                  context;
    /**
     * Owned by the adapter; setData replaces its contents but never the list object itself.
     */
    private ArrayList<NotepaperBg>   bgs = new ArrayList<NotepaperBg>();
    private OnBgClickListener        listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createBgViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((BgViewHolder) viewHolder, i);
    }

    public interface OnBgClickListener {
        public void onBgClick(NotepaperBg bg);
    }

    /**
     * Copies the references from data, so later changes to the caller's list have no effect here.
     * It does not call notifyDataSetChanged, so the RecyclerView keeps showing the old rows until
     * something else notifies it; a null argument throws in addAll.
     */
    public void setData(ArrayList<NotepaperBg> data) {
        bgs.clear();
        bgs.addAll(data);
    }

    public void setListener(OnBgClickListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, taps do nothing and the selection stays as it was. Every flag is
     * cleared before the tapped one is set, which keeps at most one entry selected, and the redraw
     * is requested before the listener is told.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  NotepaperBg bg = (NotepaperBg) v
                                                          .getTag();
                                                  if (bg != null
                                                          && listener != null) {
                                                      for (NotepaperBg temp : bgs) {
                                                          temp.setSelected(false);
                                                      }
                                                      bg.setSelected(true);
                                                      notifyDataSetChanged();
                                                      listener.onBgClick(bg);
                                                  }
                                              }
                                          };

    /**
     * Sets the context on first use; BgViewHolder's constructor needs it for the screen size and
     * dp conversion, so this must run before any holder is built.
     */
    public BgViewHolder createBgViewHolder(ViewGroup parent, int position) {
        if (context == null) {
            context = parent.getContext();
        }
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.notepaper_bg_item, null);
        BgViewHolder holder = new BgViewHolder(convertView);
        return holder;
    }

    public void bindItem(BgViewHolder holder, int position) {
        NotepaperBg bg = bgs.get(position);
        holder.rootView.setTag(bg);
        holder.nameText.setText(bg.getNoteName());
        String url = bg.getNoteThumUrl();
        // Falls back to the full background URL when the thumbnail URL is null or empty.
        if (TextUtils.isEmpty(url)) {
            url = bg.getNoteBackUrl();
        }
        ImageLoader2.loadSourceWithPlaceholder(context, holder.thumbView, url,
                R.mipmap.notepager_bg_item_default);
        // The background drawable follows the selected flag kept by the click listener, so the
        // highlight moves to the new entry on the next redraw.
        if (bg.isSelected()) {
            holder.thumbView
                    .setBackgroundResource(R.drawable.notepaper_bg_item_bg_selected);
        } else {
            holder.thumbView
                    .setBackgroundResource(R.drawable.notepaper_bg_item_bg_normal);
        }
    }

    /**
     * An inner, non-static class so it can use the adapter's context and shared click listener.
     */
    class BgViewHolder extends RecyclerView.ViewHolder {
        View      rootView;
        TextView  nameText;
        ImageView thumbView;

        BgViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameText = (TextView) itemView
                    .findViewById(R.id.notepaper_bg_item_tv);
            thumbView = (ImageView) itemView
                    .findViewById(R.id.notepaper_bg_item_iv);
            // 缩略图为正方形，边长为屏幕高度减去 481dp
            Point point = DensityUtil2.getScreenSize(context);
            // For example, on a screen 1920 pixels tall where dip2px turns 481 dp into 1443 pixels
            // at density 3, each thumbnail is 477 by 477 pixels.
            int thumbSize = point.y - DensityUtil2.dip2px(context, 481.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
            thumbView.setLayoutParams(params);
            itemView.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return bgs.size();
    }
}
