/*
 * Feeds a list whose first row is a caller-supplied header and whose later rows each show one
 * ModelRecomendList, so list position p shows items[p - 1]. Each row has sixteen font previews and
 * two theme images. Eight previews come from the response's good products and eight from its new
 * products, and all are loaded with Glide. When the data is complete, taps open FontDetailActivity
 * or ThemeDetailActivity. Rows reuse recycled views through a ViewHolder kept in each view's tag.
 * The item list is held by reference and can be replaced, appended to or cleared in place.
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
import me.myfont.fontsdk.bean.open.prase.ModelRecomendList;
import me.myfont.show.R;
import me.myfont.show.ui.store.FontDetailActivity;
import me.myfont.show.ui.store.ThemeDetailActivity;
import me.myfont.show.util.Logger;

/**
 * 推荐列表适配器，第 0 项为头部视图
 */

public class RecommendAdapter extends BaseAdapter {

    private Context  context;
    /**
     * Held by reference and may be null, in which case only the header row is shown.
     */
    private List<ModelRecomendList> items;
    /**
     * Returned as is for position 0; it is never inflated or bound here.
     */
    private View                       header;
    private LayoutInflater             inflater;

    public RecommendAdapter(Context context,
                            List<ModelRecomendList> items, View header) {
        this.header = header;
        this.context = context;
        this.items = items;
        // Created once so every getView call reuses the same inflater.
        inflater = LayoutInflater.from(context);

    }

    /**
     * Swaps in the given list object without copying it and requests a redraw.
     */
    public void setData(ArrayList<ModelRecomendList> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list object, which is the caller's own list from the constructor or
     * setData, so the caller sees the new entry too. A null list throws here.
     */
    public void setData(ModelRecomendList item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Adds one row for the header, so a null or empty list still gives a count of 1 and
        // position 1 maps to the first item.
        return items == null ? 1 : (items.size() + 1);
    }

    /**
     * Empties the list in place, which also empties the caller's list object, but requests no
     * redraw; after the next notifyDataSetChanged only the header is shown.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than the ModelRecomendList, so row data
        // cannot be fetched through getItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Logger.error("", "position=" + position);
        // Position 0 always returns the header and skips the holder logic.
        if (position == 0) {
            return convertView = header;
        }

        ViewHolder holder = null;
        // A recycled view is reused only if it carries a tag; a null convertView or an untagged
        // view leads to a fresh inflation and tagging below.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_recomendlist, null);
            holder.oneLeft = (ImageView) convertView
                    .findViewById(R.id.iv_oneleft); // 精品字
            holder.oneRight = (ImageView) convertView
                    .findViewById(R.id.iv_oneright);
            holder.twoLeft = (ImageView) convertView
                    .findViewById(R.id.iv_twoleft);
            holder.twoRight = (ImageView) convertView
                    .findViewById(R.id.iv_tworight);
            holder.threeLeft = (ImageView) convertView
                    .findViewById(R.id.iv_threeleft); // 最新
            holder.threeRight = (ImageView) convertView
                    .findViewById(R.id.iv_threeright);
            holder.fourLeft = (ImageView) convertView
                    .findViewById(R.id.iv_fourleft);
            holder.fourRight = (ImageView) convertView
                    .findViewById(R.id.iv_fourright);

            holder.twoOneLeft = (ImageView) convertView
                    .findViewById(R.id.iv_twooneleft); // 精品字
            holder.twoOneRight = (ImageView) convertView
                    .findViewById(R.id.iv_twooneright);
            holder.twoTwoLeft = (ImageView) convertView
                    .findViewById(R.id.iv_twotwoleft);
            holder.twoTwoRight = (ImageView) convertView
                    .findViewById(R.id.iv_twotworight);
            holder.twoThreeLeft = (ImageView) convertView
                    .findViewById(R.id.iv_twothreeleft); // 最新
            holder.twoThreeRight = (ImageView) convertView
                    .findViewById(R.id.iv_twothreeright);
            holder.twoFourLeft = (ImageView) convertView
                    .findViewById(R.id.iv_twofourleft);
            holder.twoFourRight = (ImageView) convertView
                    .findViewById(R.id.iv_twofourright);
            holder.themeTwo = (ImageView) convertView
                    .findViewById(R.id.iv_twotheme);
            holder.themeOne = (ImageView) convertView
                    .findViewById(R.id.iv_theme);
            convertView.setTag(holder);
        }
        // Offset by one because the header takes position 0.
        final ModelRecomendList item = items.get(position - 1);
        // All eighteen loads share one try block, so the first failing lookup stops the rest. For
        // example, if goodProductBos holds 5 entries, good 0 to 3, new 0 to 3, the first theme and
        // good 4 load, then get(5) throws. Every later slot then keeps whatever image the recycled
        // row showed before. Each load turns off the fade-in, caches the source data on disk and
        // falls back to font_list_error.
        try {
            Glide.with(context).load(item.responseData.goodProductBos.get(0).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.oneLeft);
            Glide.with(context).load(item.responseData.goodProductBos.get(1).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.oneRight);
            Glide.with(context).load(item.responseData.goodProductBos.get(2).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.twoLeft);
            Glide.with(context).load(item.responseData.goodProductBos.get(3).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.twoRight);

            Glide.with(context).load(item.responseData.newProductBos.get(0).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.threeLeft);
            Glide.with(context).load(item.responseData.newProductBos.get(1).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.threeRight);
            Glide.with(context).load(item.responseData.newProductBos.get(2).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.fourLeft);
            Glide.with(context).load(item.responseData.newProductBos.get(3).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.fourRight);

            // Theme images also show the error image as a placeholder while loading.
            Glide.with(context).load(item.responseData.subjectPicBos.get(0).picUrl).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.font_theme_error)
                    .error(R.mipmap.font_theme_error).into(holder.themeOne);

            Glide.with(context).load(item.responseData.goodProductBos.get(4).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.twoOneLeft);
            Glide.with(context).load(item.responseData.goodProductBos.get(5).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.twoOneRight);
            Glide.with(context).load(item.responseData.goodProductBos.get(6).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.twoTwoLeft);
            Glide.with(context).load(item.responseData.goodProductBos.get(7).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.twoTwoRight);

            Glide.with(context).load(item.responseData.newProductBos.get(4).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.twoThreeLeft);
            Glide.with(context).load(item.responseData.newProductBos.get(5).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.twoThreeRight);
            Glide.with(context).load(item.responseData.newProductBos.get(6).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.twoFourLeft);
            Glide.with(context).load(item.responseData.newProductBos.get(7).showPicUrl)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.mipmap.font_list_error).into(holder.twoFourRight);

            Glide.with(context).load(item.responseData.subjectPicBos.get(1).picUrl).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.font_theme_error)
                    .error(R.mipmap.font_theme_error).into(holder.themeTwo);

        } catch (Exception e) {
            // The exception is only printed; click binding below still runs and the row is still
            // returned.
            e.printStackTrace();
        }

        // Font click targets are set only when both lists are non-null and hold exactly eight
        // fonts. Otherwise this call sets none, and a recycled row keeps the listeners from its
        // earlier binding. responseData is read here outside the try, so it must be non-null.
        if (item.responseData.goodProductBos != null
                && item.responseData.newProductBos != null
                && item.responseData.goodProductBos.size() == 8
                && item.responseData.newProductBos.size() == 8) {

            // Each slot takes the same index it was loaded with above, so a tap opens the font
            // whose picture it shows.
            bindFontClick(holder.oneLeft, item.responseData.goodProductBos
                    .get(0));
            bindFontClick(holder.oneRight, item.responseData.goodProductBos
                    .get(1));
            bindFontClick(holder.twoLeft, item.responseData.goodProductBos
                    .get(2));
            bindFontClick(holder.twoRight, item.responseData.goodProductBos
                    .get(3));
            bindFontClick(holder.threeLeft, item.responseData.newProductBos
                    .get(0));
            bindFontClick(holder.threeRight, item.responseData.newProductBos
                    .get(1));
            bindFontClick(holder.fourLeft, item.responseData.newProductBos
                    .get(2));
            bindFontClick(holder.fourRight, item.responseData.newProductBos
                    .get(3));

            bindFontClick(holder.twoOneLeft, item.responseData.goodProductBos
                    .get(4));
            bindFontClick(holder.twoOneRight, item.responseData.goodProductBos
                    .get(5));
            bindFontClick(holder.twoTwoLeft, item.responseData.goodProductBos
                    .get(6));
            bindFontClick(holder.twoTwoRight, item.responseData.goodProductBos
                    .get(7));
            bindFontClick(holder.twoThreeLeft, item.responseData.newProductBos
                    .get(4));
            bindFontClick(holder.twoThreeRight, item.responseData.newProductBos
                    .get(5));
            bindFontClick(holder.twoFourLeft, item.responseData.newProductBos
                    .get(6));
            bindFontClick(holder.twoFourRight, item.responseData.newProductBos
                    .get(7));

        }

        // Checks subjectPicBos at tap time rather than bind time and does nothing if it is null or
        // empty.
        holder.themeOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item.responseData.subjectPicBos == null
                        || item.responseData.subjectPicBos.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(context,
                        ThemeDetailActivity.class);
                intent.putExtra("themeid",
                        item.responseData.subjectPicBos.get(0).subId);
                context.startActivity(intent);

            }
        });

        holder.themeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second theme needs at least two entries before it opens anything.
                if (item.responseData.subjectPicBos == null
                        || item.responseData.subjectPicBos.size() < 2) {
                    return;
                }
                Intent intent = new Intent(context,
                        ThemeDetailActivity.class);
                intent.putExtra("themeid",
                        item.responseData.subjectPicBos.get(1).subId);
                context.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Captures the font when the listener is set; each tap opens FontDetailActivity with that
     * font's id as the "font_id" extra.
     */
    private void bindFontClick(View view, final Font font) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        FontDetailActivity.class);
                intent.putExtra("font_id", font.getFontId());
                context.startActivity(intent);
            }
        });
    }


    /**
     * Static, so it holds no reference to the adapter; each inflated row keeps one instance in its
     * tag.
     */
    protected static class ViewHolder {

        /**
         * Upper block: good products 0 to 3, then new products 0 to 3.
         */
        ImageView oneLeft;
        ImageView oneRight;
        ImageView twoLeft;
        ImageView twoRight;
        ImageView threeLeft;
        ImageView threeRight;
        ImageView fourLeft;
        ImageView fourRight;

        /**
         * Lower block: good products 4 to 7, then new products 4 to 7.
         */
        ImageView twoOneLeft;
        ImageView twoOneRight;
        ImageView twoTwoLeft;
        ImageView twoTwoRight;
        ImageView twoThreeLeft;
        ImageView twoThreeRight;
        ImageView twoFourLeft;
        ImageView twoFourRight;

        /**
         * themeOne shows subjectPicBos entry 0 and themeTwo entry 1.
         */
        ImageView themeOne;
        ImageView themeTwo;

    }
}
