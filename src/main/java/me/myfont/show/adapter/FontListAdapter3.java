/*
 * Feeds a ListView whose first row is a supplied header view and whose other rows each show two
 * font preview images from a list of Font pairs. getView maps each later position to the pair one
 * index earlier, loads both previews with Glide, marks the first data row with new badges and
 * wires each image to open FontDetailActivity with that font's id. setData replaces the list and
 * addData appends to it, and both redraw the list right away.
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
import me.myfont.show.util.Logger;
import me.myfont.show.view.ThemeDetailHeader;

public class FontListAdapter3 extends BaseAdapter {
	private Context context;

	private LayoutInflater inflater;
	/**
	 * Each element holds the fonts of one row; the second slot may be null when the row shows a
	 * single font.
	 */
	private List<Font[]> fonts;
	/**
	 * Returned as the row for position 0 on every call, so it is never inflated or filled here.
	 */
	private ThemeDetailHeader header;

	public FontListAdapter3(Context context, List<Font[]> fonts,
			ThemeDetailHeader header) {
		this.header = header;
		this.context = context;
		this.fonts = fonts;
		this.inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Keeps the given list itself rather than copying it, so later additions through addData go
	 * into the caller's list.
	 */
	public void setData(ArrayList<Font[]> fonts) {
		this.fonts = fonts;
		notifyDataSetChanged();
	}

	public void addData(List<Font[]> fonts) {
		this.fonts.addAll(fonts);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra row for the header at position 0
		return fonts == null ? 1 : fonts.size() + 1;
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
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		Logger.error("", "position=" + position);
		View row = null;
		if (position == 0) {
			row = header;
		} else {
			// A recycled row is reused only when it carries a FontViewHolder tag; otherwise a new
			// row is inflated and its four image views are cached in its tag.
			FontViewHolder holder = (row = convertView) == null ? null
					: (FontViewHolder) row.getTag();
			if (holder == null) {
				holder = new FontViewHolder();
				row = inflater.inflate(R.layout.item_themedetailfontlist, null);
				holder.pic1 = (ImageView) row.findViewById(R.id.iv1);
				holder.pic2 = (ImageView) row.findViewById(R.id.iv2);
				holder.newBadge1 = (ImageView) row.findViewById(R.id.iv_new1);
				holder.newBadge2 = (ImageView) row.findViewById(R.id.iv_new2);
				row.setTag(holder);
			}
			// Only the first data row, fonts index 0, shows both badges; every other row hides
			// them, which also clears badges left on a recycled row.
			if (position == 1) {
				holder.newBadge1.setVisibility(View.VISIBLE);
				holder.newBadge2.setVisibility(View.VISIBLE);
			} else {
				holder.newBadge1.setVisibility(View.GONE);
				holder.newBadge2.setVisibility(View.GONE);
			}
			// Row positions are offset by one for the header: position 1 maps to fonts index 0.
			// The last pair of an odd count holds one font; its empty slot is hidden, so its
			// click listener cannot fire.
			final Font[] pair = fonts.get(position - 1);
			try {
				Glide.with(context)
						.load(pair[0].showPicUrl).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.error(R.mipmap.loading_fail_recommend_font).into(holder.pic1);
				// With no second font, the second image becomes INVISIBLE rather than GONE so the
				// row keeps its two-column spacing, and its badge is dropped even on row 1.
				if (pair[1] != null) {
					holder.pic2.setVisibility(View.VISIBLE);
					Glide.with(context)
							.load(pair[1].showPicUrl).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.error(R.mipmap.loading_fail_recommend_font).into(holder.pic2);
				} else {
					holder.pic2.setVisibility(View.INVISIBLE);
					holder.newBadge2.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Listeners are set again on every bind so a recycled row opens the fonts of its
			// current pair, not the pair it showed before.
			holder.pic1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							FontDetailActivity.class);
					intent.putExtra("font_id", pair[0].getFontId());
					context.startActivity(intent);
				}
			});

			holder.pic2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							FontDetailActivity.class);
					intent.putExtra("font_id", pair[1].getFontId());
					context.startActivity(intent);
				}
			});

		}
		return row;
	}

	protected static class FontViewHolder {
		ImageView pic1;
		ImageView pic2;
		ImageView newBadge1;
		ImageView newBadge2;
	}
}
