/*
 * Backs a list of app promotions. Each row shows one ad's image, loaded by Glide from its
 * application URL. Tapping a row opens DiscoveryDetailActivity with the ad passed as the "app_ad"
 * extra. The ad list is held by reference, so setAds shares the caller's list, and addAds and
 * clearAds then modify that same list.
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

import me.myfont.show.R;
import me.myfont.show.model.AppAd;
import me.myfont.show.ui.user.DiscoveryDetailActivity;

public class AppAdAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<AppAd> ads;

    public AppAdAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context) ;
    }

    public void setAds(List<AppAd> ads) {
        this.ads = ads;
        notifyDataSetChanged();
    }

    public void addAds(List<AppAd> ads) {
        // Creates a list on first use so ads can be appended before setAds; a null argument still
        // throws in addAll.
        if (this.ads == null) {
            this.ads = new ArrayList<AppAd>();
        }
        this.ads.addAll(ads);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without calling notifyDataSetChanged; the shown rows change only at the
     * next notify.
     */
    public void clearAds() {
        if (ads != null) {
            ads.clear();
        }
    }

    @Override
    public int getCount() {
        return ads == null ? 0 : ads.size();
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
        AppAdViewHolder holder;

        // Recycled rows reuse the holder stored in the view tag; new rows inflate the layout and
        // store their holder there.
        if (convertView != null) {
            holder = (AppAdViewHolder) convertView.getTag();
        } else {
            holder = new AppAdViewHolder();
            convertView = inflater.inflate(R.layout.discovery_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv1);
            convertView.setTag(holder);
        }

        // Rows are requested only for positions below getCount, so ads is non-null here.
        final AppAd ad = ads.get(position);

        // The disk cache keeps the original download; the same fallback image is shown while
        // loading and on failure.
        Glide.with(this.context)
                .load(ad.getApplicationUrl()).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.mipmap.font_theme_error).error(R.mipmap.font_theme_error).into(holder.icon);

        // A new listener is set on every bind, so a recycled row opens the ad it now shows rather
        // than its earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DiscoveryDetailActivity.class);
                intent.putExtra("app_ad", ad);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class AppAdViewHolder {
        ImageView icon;
    }
}
