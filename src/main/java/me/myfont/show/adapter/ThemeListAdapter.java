/*
 * Shows one theme picture per ListView row and opens ThemeDetailActivity for the tapped theme. The
 * list may start null, which gives an empty list, and addData creates it on first use. setData and
 * addData redraw the view, while clear only empties the list.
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

import me.myfont.fontsdk.bean.open.prase.ModelThemeDetail;
import me.myfont.show.R;
import me.myfont.show.ui.store.ThemeDetailActivity;
import me.myfont.show.util.Logger;

public class ThemeListAdapter extends BaseAdapter {
	private Context context;

	private LayoutInflater inflater;
	private List<ModelThemeDetail.ThemeDetailInfo> themes;

	/**
	 * Leaves the theme list null until setData or addData supplies one, and getCount reports 0
	 * until then.
	 */
	public ThemeListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public ThemeListAdapter(Context context,
			List<ModelThemeDetail.ThemeDetailInfo> themes2) {
		this.context = context;
		this.themes = themes2;
		this.inflater = LayoutInflater.from(this.context);
	}

	public void setData(List<ModelThemeDetail.ThemeDetailInfo> themes) {
		this.themes = themes;
		notifyDataSetChanged();
	}

	public void addData(List<ModelThemeDetail.ThemeDetailInfo> fonts) {
		if (this.themes == null) {
			this.themes = new ArrayList<ModelThemeDetail.ThemeDetailInfo>();
		}
		this.themes.addAll(fonts);
		notifyDataSetChanged();
	}

	/**
	 * Empties the list in place without notifying, so the screen changes only after a later
	 * setData, addData or notifyDataSetChanged.
	 */
	public void clear() {
		if (themes != null) {
			themes.clear();
		}
	}

	@Override
	public int getCount() {
		return themes == null ? 0 : themes.size();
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
		// A recycled row is reused when it carries a ThemeViewHolder tag; otherwise a new row is
		// inflated and its image view is cached in the tag.
		ThemeViewHolder holder = (row = convertView) == null ? null
				: (ThemeViewHolder) row.getTag();
		if (holder == null) {
			holder = new ThemeViewHolder();
			row = inflater.inflate(R.layout.item_themelist, null);
			holder.pic = (ImageView) row.findViewById(R.id.iv1);
			row.setTag(holder);
		}
		final ModelThemeDetail.ThemeDetailInfo info = themes.get(position);
		try {
			// The same image serves as the placeholder while loading and as the fallback when
			// loading fails.
			Glide.with(context).load(info.picUrl)
					.dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.mipmap.font_theme_error)
					.error(R.mipmap.font_theme_error).into(holder.pic);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set on each bind so a recycled row opens the theme it now shows; the extra carries the
		// theme's subId under the key themeid.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ThemeDetailActivity.class);
				intent.putExtra("themeid", info.subId);
				context.startActivity(intent);
			}
		});
		return row;
	}

	protected static class ThemeViewHolder {
		ImageView pic;
	}
}
