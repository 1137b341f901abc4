/*
 * RecyclerView adapter listing fonts for a note, with each row wrapping a Font from a
 * NoteFontItem. A local font is shown as its name in its own typeface; a remote font is shown as a
 * preview image from its URL. A state label appears while the font id is a key in
 * DownloadManager's task map. Tapping a row with no state label clears every selection flag, marks
 * the tapped font selected and calls the listener. The adapter itself does not redraw, so the
 * highlight changes only when the list is rebound.
 */
package me.myfont.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.show.R;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.util.DownloadManager;
import me.myfont.show.util.Logger;
import me.myfont.show.util.TypefaceCache;

public class NoteFontAdapter extends RecyclerView.Adapter {

    private OnFontSelectedListener listener;
    private List<NoteFontItem> fonts = new ArrayList<>();
    private Context context;

    /**
     * Copies the items into the adapter's own list without notifying.
     */
    public void setFonts(List<NoteFontItem> fonts) {
        this.fonts.clear();
        this.fonts.addAll(fonts);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        bindItem((FontItemViewHolder) holder, position);
    }

    /**
     * The listener and context are used without null checks, so both must be non-null.
     */
    public NoteFontAdapter(OnFontSelectedListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public FontItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fontlist_detail_item, parent, false);
        return new FontItemViewHolder(view);
    }

    public void bindItem(final FontItemViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Font font = fonts.get(position).getFont();
        holder.rootView.setTag(position);
        holder.nameText.setText(font.getFontName());
        // The tag label is hidden on every bind, so its text is never shown.
        holder.tagText.setVisibility(View.GONE);
        holder.tagText.setText("个性");

        // The background is set in both branches, so a recycled holder does not keep another row's
        // highlight.
        if (font.isSelected()) {
            holder.fontLayout.setBackgroundResource(R.drawable.font_edit_tag_bg);
        }else {
            holder.fontLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        // Local fonts show their name in the loaded typeface; remote ones show only the preview
        // image.
        if (font.isLocal()) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.logoImage.setVisibility(View.GONE);
            Typeface typeface = TypefaceCache.loadTypeface(font.getFontLocalPath());
            holder.nameText.setTypeface(typeface);
        } else {
            holder.logoImage.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);
            Picasso.with(context).load(font.getSdkShowPicUrl()).into(holder.logoImage);
        }

        // Reset first; the loop below shows them again only for a font that has a download task.
        holder.progressLayout.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.GONE);
        // Task map keys are compared with font ids, and every value is cast to NoteFontItem, so a
        // value of another type would throw ClassCastException.
        for (String s : DownloadManager.getDownloadTasks().keySet()){
            Font localFont = ((NoteFontItem) DownloadManager.getDownloadTasks().get(s)).getFont();
            NoteFontItem fontItem = (NoteFontItem) DownloadManager.getDownloadTasks().get(s);
            if (font.getFontId().equals(s)) {
                Logger.error("aaa", "change:" + localFont);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.stateText.setVisibility(View.VISIBLE);
                // 状态5为替换中
                if (fontItem.getFontState() == 5){
                    holder.stateText.setText("替换中");
                } else {
                    holder.stateText.setText("下载中");
                }
            }
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible state label marks a font in a download or replace task, and such rows
                // ignore taps.
                if (holder.stateText.getVisibility() != View.VISIBLE) {
                    for (NoteFontItem item : fonts) {
                        item.getFont().setSelected(false);
                    }
                    // Selection uses the position captured when this row was bound.
                    fonts.get(position).getFont().setSelected(true);
                    listener.onFontSelected(position, font.getFontId(), font);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public interface OnFontSelectedListener {

        void onFontSelected(int position, String fontId, Font font);
    }

    class FontItemViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        View rootView;
        ImageView logoImage;
        RelativeLayout frameLayout;
        RelativeLayout fontLayout;
        public TextView tagText;
        RelativeLayout progressLayout;
        TextView stateText;

        FontItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            frameLayout = (RelativeLayout) rootView.findViewById(R.id.fontlist_item_frame_rl);
            fontLayout = (RelativeLayout) rootView.findViewById(R.id.fontlist_item_font_rl);
            nameText = (TextView) rootView.findViewById(R.id.fontlist_item_name_tv);
            logoImage = (ImageView) rootView.findViewById(R.id.fontlist_item_logo_iv);
            tagText = (TextView) rootView.findViewById(R.id.fontlist_item_tag_tv);
            progressLayout = (RelativeLayout) rootView.findViewById(R.id.fontlist_item_procestate_rl);
            stateText = (TextView) rootView.findViewById(R.id.font_change_state);
        }
    }
}
