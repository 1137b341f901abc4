/*
 * Header view for a list: inflates a fixed layout into this LinearLayout when constructed and
 * exposes its rank section.
 */
package me.myfont.show.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import me.myfont.show.R;

/**
 * ListView Header
 */
public class AllFontHeader extends LinearLayout {

    private View headerView;
    private View rankView;  //排行榜
    private View seriesView; //合辑

    private Context context;

    public AllFontHeader(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public View getSeriesView() {
        return seriesView;
    }

    /**
     * Ready as soon as construction returns, since both constructors call initView.
     */
    public View getRankView() {
        return rankView;
    }

    public AllFontHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // Inflated without a parent, so layout attributes on the layout's root are ignored and
        // addView gives it default LinearLayout parameters.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_allfont_header, null);
        rankView = headerView.findViewById(R.id.all_font_ll);
        addView(headerView);
    }


}
