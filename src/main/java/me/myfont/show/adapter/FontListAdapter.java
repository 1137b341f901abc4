/*
 * List adapter whose first row is a fixed AllFontHeader and whose later rows show font preview
 * images. Position 0 always returns the header, with its rank view wired to open FontRankActivity.
 * Position n returns font n - 1, which opens FontDetailActivity with that font's id. getCount
 * therefore reports one more than the font count.
 */
package me.myfont.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.show.R;
import me.myfont.show.ui.store.FontDetailActivity;
import me.myfont.show.ui.store.FontRankActivity;
import me.myfont.show.util.Logger;
import me.myfont.show.view.AllFontHeader;

public class FontListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Font> fonts;
    private AllFontHeader header;

    /**
     * Leaves fonts null, so the list shows only the header until setFonts or addData runs.
     */
    public FontListAdapter(Context context, AllFontHeader header) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context) ;
        this.header = header;
    }

    public FontListAdapter(Context context, List<Font> fonts, AllFontHeader header) {
        this.context = context;
        this.fonts = fonts;
        this.inflater = LayoutInflater.from(this.context) ;
        this.header = header;
    }

    public void setFonts(List<Font> fonts) {
        this.fonts = fonts;
        notifyDataSetChanged();
    }

    /**
     * Starts a new list when none is held; otherwise it appends to the list set earlier, which may
     * be the caller's own.
     */
    public void addData(List<Font> fonts) {
        if (this.fonts == null) {
            this.fonts = new ArrayList<Font>();
        }
        this.fonts.addAll(fonts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Header plus fonts: three fonts give 4 rows, and position 2 shows fonts.get(1).
        return fonts == null ? 1 : fonts.size() + 1;
    }

    /**
     * Clears the list in place without notifying.
     */
    public void clearData() {
        if (fonts != null) {
            fonts.clear();
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Logs every requested position through the error-level call.
        Logger.error("", "position=" + position);
        // 排行榜
        if (position == 0) {
            // The same header view is returned on every request, so its listener is simply
            // replaced each time.
            header.getRankView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FontRankActivity.class);
                    context.startActivity(intent);
                }
            });
            return header;
        }
        else {
            // A convertView without a FontViewHolder tag yields null here, and a fresh row is
            // inflated.
            FontViewHolder holder = convertView != null ? (FontViewHolder) convertView.getTag() : null;
            if(holder == null) {
                holder = new FontViewHolder();
                convertView = inflater.inflate(R.layout.item_newlist, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv1);
                convertView.setTag(holder);
            }
            final Font font = fonts.get(position - 1);
            // Any exception from building the Glide request is printed, and the row is returned
            // without a new image.
            try {
                Glide.with(context).load(font.showPicUrl).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.mipmap.loading_fail_font_list).into(holder.icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FontDetailActivity.class);
                    intent.putExtra("font_id", font.getFontId());
                    context.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    protected static class FontViewHolder {

        ImageView icon;
    }
}
