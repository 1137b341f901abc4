/*
 * Binds a list of fonts to rows of the item_fontlist_style layout, loading each font's preview
 * image with Picasso and reporting row clicks to the supplied Handler. It has two presentations,
 * chosen by comparing sourceName with the FontRankActivity simple name. In rank mode rows 0 to 2
 * get a medal image and a tinted background, and later rows show their 1-based rank. Otherwise
 * only row 0 shows the header title. updateFonts and addFonts change the data and call
 * notifyDataSetChanged, so the list asks again for getCount and getView.
 */
package me.myfont.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.show.R;
import me.myfont.show.ui.store.FontRankActivity;
import me.myfont.show.util.Logger;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FontListStyleAdapter extends BaseAdapter {
    private static final String TAG = FontListStyleAdapter.class.getSimpleName();

    private Context context;
    private List<Font> fonts;
    private LayoutInflater inflater;
    /**
     * Receives one Message per row click, and it must be set by the time a row is tapped.
     */
    private Handler handler;
    //FontRankActivity
    private String sourceName;

    /**
     * fonts may be null, and getCount then reports zero rows; each font is logged once for
     * tracing.
     */
    public FontListStyleAdapter(Context context, List<Font> fonts, Handler handler,String sourceName) {
        this.context = context;
        this.fonts = fonts;
        this.handler = handler;
        this.sourceName = sourceName;

        this.inflater = LayoutInflater.from(this.context);

        for (int i = 0; fonts != null && i < this.fonts.size(); i++) {
            Logger.info(TAG, "FontListStyleAdapter|Font|" + this.fonts.get(i));
        }
    }

    /**
     * Keeps the given list itself rather than a copy, so later edits the caller makes to that list
     * show up here after the next refresh.
     */
    public void updateFonts(List<Font> fonts){
        this.fonts = fonts;

        for (int i = 0; fonts != null && i < this.fonts.size(); i++) {
            Logger.info(TAG, "notifydatasetchanged|Font|" + this.fonts.get(i));
        }

        notifyDataSetChanged();
    }

    /**
     * Appends into the list object currently held, which is the caller's own list, so that list
     * grows as well; the held list must be non-null here.
     */
    public void addFonts(List<Font> fonts) {
        this.fonts.addAll(fonts);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fonts == null ? 0 : fonts.size();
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
        Logger.error("","position="+position);
        ViewHolder holder = null;
        // Rows are recycled, so the holder is built once per inflated view and kept in its tag;
        // every branch below resets visibility and backgrounds because a recycled row still shows
        // its previous binding.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_fontlist_style, null);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Font font = fonts.get(position);

        Logger.info(TAG, "getView|font|" + font.getFontName()+"|"+font.showPicUrl);
        Logger.info(TAG, "getView|position|" + position + "|font|" + font);

        // A new Picasso request on the same ImageView replaces any pending one, so a recycled row
        // does not end up with the previous font's picture.
        Picasso.with(context).load(font.showPicUrl).into(holder.picView);
        // The font's name. In rank mode, rows 0 to 2 hide this view and later rows overwrite it
        // with the rank.
        holder.nameView.setText(font.getFontName());

        // sourceName must be non-null; rank mode is used only when it exactly equals the
        // FontRankActivity simple name.
        if (sourceName.equals(FontRankActivity.class.getSimpleName())) {
            switch (position){
                case 0:
                    holder.promptView.setVisibility(View.VISIBLE);
                    holder.promptView.setBackgroundResource(R.mipmap.rank_item_1);
                    holder.rootLayout.setBackgroundResource(R.color.white_fffbe9);
                    holder.nameView.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.promptView.setVisibility(View.VISIBLE);
                    holder.promptView.setBackgroundResource(R.mipmap.rank_item_2);
                    holder.rootLayout.setBackgroundResource(R.color.white_fff2e6);
                    holder.nameView.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.promptView.setVisibility(View.VISIBLE);
                    holder.promptView.setBackgroundResource(R.mipmap.rank_item_3);
                    holder.rootLayout.setBackgroundResource(R.color.white_f0feff);
                    holder.nameView.setVisibility(View.GONE);
                    break;
                default:
                    holder.promptView.setVisibility(View.GONE);
                    holder.rootLayout.setBackgroundResource(R.drawable.store_framelayout_bg);
                    holder.nameView.setVisibility(View.VISIBLE);
                    // Rank text is 1-based, so position 3 shows "4".
                    holder.nameView.setText(""+(position+1));
                    break;
            }

            holder.headerView.setVisibility(View.GONE);
        }else{
            holder.promptView.setVisibility(View.GONE);
            if(position == 0){
                holder.headerView.setVisibility(View.VISIBLE);
            }else{
                holder.headerView.setVisibility(View.GONE);
            }
        }

        // The listener is replaced on every bind and captures the final position, so a click
        // always reports the row currently shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 316: item click message for the handler
                sendClickMessage(316, position);
            }
        });
        return convertView;
    }

    /**
     * Message.obtain takes a message from the shared pool; the position travels in arg1 and the
     * Handler receives it asynchronously on its own thread.
     */
    private void sendClickMessage(final int messageCode, final int position) {
        Message moreFontsMessage = Message.obtain();
        moreFontsMessage.what = messageCode;
        moreFontsMessage.arg1 = position;
        handler.sendMessage(moreFontsMessage);
    }

    /**
     * Each field is filled by xUtils from the matching view id when the holder is constructed.
     */
    public class ViewHolder {
        @ViewInject(R.id.fontlist_style_cotent_rl)
        RelativeLayout rootLayout;

        @ViewInject(R.id.fontlist_style_pic_rl)
        ImageView picView;

        @ViewInject(R.id.fontlist_style_name_tv)
        TextView nameView;

        @ViewInject(R.id.fontlist_style_prompt_iv)
        ImageView promptView;

        @ViewInject(R.id.header_style_title_tv)
        TextView headerView;

        public ViewHolder(View layout) {
            x.view().inject(this, layout);
        }
    }
}
