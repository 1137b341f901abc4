/*
 * Builds the rows of a pinned-section font list from a list of NoteFontItem, picking one of six
 * layouts by each item's type: font rows, pinned section headers, a login prompt and three message
 * rows that share one layout. A font row shows either a locally installed font drawn in its own
 * typeface or a remote preview image. It then applies the highlight chosen through
 * setHighlightPosition, and finally any live download state found in DownloadManager's task map,
 * which goes through updateProgress. Share, delete and section manage taps are logged as analytics
 * events, then passed to the two listener interfaces or used to open FontManageActivity. The item
 * list is kept by reference, not copied, so the caller's changes appear on the next redraw.
 */
package me.myfont.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import me.myfont.fontsdk.bean.Font;
import me.myfont.show.R;
import me.myfont.show.model.NoteFontItem;
import me.myfont.show.ui.user.FontManageActivity;
import me.myfont.show.util.DownloadManager;
import me.myfont.show.util.Logger;
import me.myfont.show.util.TypefaceCache;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Serves PinnedSectionListView through isItemViewTypePinned, which tells the list which row types
 * stay pinned while scrolling.
 */
public class FontListAdapter2 extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;
    /**
     * Each item's type selects its row layout and has to lie between 0 and 5 to fit
     * getViewTypeCount.
     */
    private List<NoteFontItem> items;
    /**
     * Both listeners are called directly on taps with no null check, so each must be non-null
     * whenever its icon can be clicked.
     */
    private ItemDeleteListener deleteListener;
    private ItemShareListener shareListener;
    /**
     * Starts at -9 so no row matches as selected until setHighlightPosition is called with a real
     * position.
     */
    private int selectedPosition = -9;
    /**
     * Built once in the constructor and shared by every remote font preview so each image is
     * cropped to fill its view from the center.
     */
    private ImageOptions imageOptions;

    /**
     * Only stores the index, so nothing changes on screen until the caller triggers a redraw such
     * as notifyDataSetChanged. After that the row at this position gets the pink background, white
     * text and share icon, and a position that matches no row clears the highlight.
     */
    public void setHighlightPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * ListView expects getItemViewType to return values from 0 to this count minus one, so 6
     * covers exactly the types 0 through 5 handled in getView.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Returns the item's stored type unchecked, so any type below 0 or above 5 falls outside the
     * range declared by getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * Only type 1, the section header rows, is pinned.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1 ? true : false;
    }

    public FontListAdapter2(Context context, List<NoteFontItem> items, ItemDeleteListener deleteListener, ItemShareListener shareListener) {
        this.context = context;
        this.deleteListener = deleteListener;
        this.shareListener = shareListener;
        this.items = items;

        imageOptions = new ImageOptions.Builder()
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
    }

    public interface ItemDeleteListener {
        void onDelete(int position, View view);
    }

    public interface ItemShareListener {
        void onShare(int position, View view);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id shifts whenever items are inserted or
        // removed before it.
        return position;
    }

    /**
     * Each call inflates all four layouts afresh and returns only the one for the item's type; the
     * passed-in convertView is overwritten, never reused. For a type outside 0 to 5 no case
     * matches and the incoming convertView is returned unchanged, which may be null.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View convertViewItem = LayoutInflater.from(context).inflate(R.layout.note_font_list_item, null);
        View convertViewSection = LayoutInflater.from(context).inflate(R.layout.note_font_list_item_section, null);
        View convertViewNoLogin = LayoutInflater.from(context).inflate(R.layout.note_font_list_item_nologin, null);
        View convertViewNoData = LayoutInflater.from(context).inflate(R.layout.note_font_list_item_nodata, null);
        NoteFontItem item = items.get(position);
        Logger.error("aaa", "type:" + item.type);
        switch (item.type) {
            case 0:
                // A type-0 item without a font still returns the inflated item layout, left
                // unbound.
                final Font font = item.getFont();
                if (font != null) {
                    RelativeLayout bg = (RelativeLayout) convertViewItem.findViewById(R.id.note_font_bg);
                    TextView text = (TextView) convertViewItem.findViewById(R.id.note_font_text);
                    TextView uploadText = (TextView) convertViewItem.findViewById(R.id.note_font_upload_text);
                    ImageView uploadIcon = (ImageView) convertViewItem.findViewById(R.id.note_font_upload_icon);
                    ImageView shareIcon = (ImageView) convertViewItem.findViewById(R.id.note_font_share_icon);
                    ImageView delIcon = (ImageView) convertViewItem.findViewById(R.id.note_font_del_icon);
                    // position and convertViewItem are captured when the row is bound, so the
                    // listener receives the index and the exact row view this call built.
                    shareIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("on_click", "字体分享button");
                            MobclickAgent.onEvent(context, "list_of_fonts", map);
                            shareListener.onShare(position, convertViewItem);
                        }
                    });
                    delIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("on_click", "删除button");
                            MobclickAgent.onEvent(context, "list_of_fonts", map);
                            deleteListener.onDelete(position, convertViewItem);
                        }
                    });
                    ImageView iv = (ImageView) convertViewItem.findViewById(R.id.note_font_pic);
                    Logger.error("aaa", "font:" + font.getFontName() + "_" + font.isLocal());
                    // Local fonts hide the upload text, upload icon and preview image, and draw
                    // the font name in the typeface loaded from the font's local file path.
                    if (font.isLocal()) {
                        uploadText.setVisibility(View.GONE);
                        iv.setVisibility(View.GONE);
                        uploadIcon.setVisibility(View.GONE);
                        Typeface typeface = TypefaceCache.loadTypeface(font.getFontLocalPath());
                        text.setText(font.getFontName());
                        text.setTypeface(typeface);
                    } else {
                        // Remote fonts first apply the item's own stored state and progress, then
                        // show the preview image bound from the SDK picture URL.
                        updateProgress(convertViewItem, item.getProgress(), font, item.getFontState());
                        iv.setVisibility(View.VISIBLE);
                        x.image().bind(iv, font.getSdkShowPicUrl(), imageOptions);
                    }
                    // Runs after updateProgress, so for a remote font the highlight decides the
                    // share and delete icons over what the item's state set. The upload icon and
                    // upload text keep whatever updateProgress gave them.
                    if (selectedPosition == position) {
                        shareIcon.setVisibility(View.VISIBLE);
                        delIcon.setVisibility(View.GONE);
                        text.setTextColor(ContextCompat.getColor(context, R.color.white));
                        bg.setBackgroundColor(ContextCompat.getColor(context, R.color.pink_fd777e));
                    } else {
                        shareIcon.setVisibility(View.GONE);
                        delIcon.setVisibility(View.GONE);
                        text.setTextColor(ContextCompat.getColor(context, R.color.black));
                        bg.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    }
                    // Runs last, so a matching download task overrides both the item's own state
                    // and the highlight. States 1 to 5 all hide share and delete, so a highlighted
                    // row with an active task loses its share icon. Every value is cast to
                    // NoteFontItem and its font name is read for logging, so the map must hold
                    // only such items with non-null fonts, and getFontId must be non-null for
                    // equals.
                    for (String key : DownloadManager.getDownloadTasks().keySet()) {
                        NoteFontItem item2 = (NoteFontItem) DownloadManager.getDownloadTasks().get(key);
                        Logger.error("aaa", "item2" + item2.getFont().getFontName() + "_" + key + "_" + font.getFontName());
                        if (font.getFontId().equals(key)) {
                            Logger.error("aaa", "item2" + item2.getFontState());
                            updateProgress(convertViewItem, item2.getProgress(), font, item2.getFontState());
                        }
                    }

                }
                convertView = convertViewItem;
                break;
            case 1:
                // Kept final so the manage listener can read the header's current text at tap
                // time.
                final TextView sectionText = (TextView) convertViewSection.findViewById(R.id.note_font_text_section);
                TextView sectionTextManage = (TextView) convertViewSection.findViewById(R.id.note_font_text_section_manage);
                sectionTextManage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("on_click", "管理button");
                        MobclickAgent.onEvent(context, "list_of_fonts", map);
                        Intent intent = new Intent(context, FontManageActivity.class);
                        // The extra is 0 when the header text equals "我的字体" and 1 for any other
                        // text, read from the TextView when tapped, not when bound.
                        intent.putExtra("FONT_MANAGE", sectionText.getText().toString().equals("我的字体") ? 0 : 1);
                        context.startActivity(intent);
                    }
                });
                ImageView sectionImage = (ImageView) convertViewSection.findViewById(R.id.note_font_pic);
                // With no section name, the header keeps the layout's default icon and text, and
                // that default text then decides the manage extra.
                if (item.getSectionName() != null) {
                    if (item.getSectionName().equals("我的字体")) {
                        sectionImage.setImageResource(R.mipmap.ico_fontlist_zhaushu);
                    } else {
                        sectionImage.setImageResource(R.mipmap.ico_fontlist_geixng);
                    }
                    sectionText.setText(item.getSectionName());
                }
                convertView = convertViewSection;
                break;
            case 2:
                TextView textNoLogin = (TextView) convertViewNoLogin.findViewById(R.id.note_font_text_no_login);
                // Html.fromHtml turns the inline tags into an underlined, colored span within the
                // sentence.
                textNoLogin.setText(Html.fromHtml("您还没有登录,快去<u><font color=\"#FEA425\">登录</font></u>吧！"));
                convertView = convertViewNoLogin;
                break;
            case 3:
                // Types 3, 4 and 5 share the no-data layout and differ only in the message; type
                // 4's message has no markup.
                TextView text3 = (TextView) convertViewNoData.findViewById(R.id.note_font_text_no_data);
                text3.setText(Html.fromHtml("下载<u><font color=\"#FEA425\">手迹造字</font></u>即可创建属于自己的个性字体"));
                convertView = convertViewNoData;
                break;
            case 4:
                TextView text4 = (TextView) convertViewNoData.findViewById(R.id.note_font_text_no_data);
                text4.setText(Html.fromHtml("快去管理页面下载你的字体"));
                convertView = convertViewNoData;
                break;
            case 5:
                TextView text5 = (TextView) convertViewNoData.findViewById(R.id.note_font_text_no_data);
                text5.setText(Html.fromHtml("点击前往<u><font color=\"#FEA425\">手迹字体云</font></u>获取更多字体"));
                convertView = convertViewNoData;
                break;
        }
        return convertView;
    }

    // 按字体状态切换上传图标与进度文字的显示
    @SuppressLint("SetTextI18n")
    public void updateProgress(View convertView, int progress, Font font, int font_state) {
        // Looks up the four status views by id inside the given row and sets their visibility from
        // font_state; states 1 to 5 all hide the share and delete icons.
        Logger.error("aaa", "pro:" + font.getFontName() + "_" + progress);
        TextView uploadText = (TextView) convertView.findViewById(R.id.note_font_upload_text);
        ImageView uploadIcon = (ImageView) convertView.findViewById(R.id.note_font_upload_icon);
        ImageView shareIcon = (ImageView) convertView.findViewById(R.id.note_font_share_icon);
        ImageView delIcon = (ImageView) convertView.findViewById(R.id.note_font_del_icon);
        // These ids exist only in the font-row layout, so a view of another row type makes this a
        // no-op; any font_state outside 1 to 5 also leaves every view unchanged.
        if (uploadText != null && uploadIcon != null && shareIcon != null && delIcon != null) {
            switch (font_state) {
                // State 1 shows only the upload icon.
                case 1:
                    uploadIcon.setVisibility(View.VISIBLE);
                    shareIcon.setVisibility(View.GONE);
                    delIcon.setVisibility(View.GONE);
                    uploadText.setVisibility(View.GONE);
                    break;
                // State 2 hides all four status views.
                case 2:
                    uploadIcon.setVisibility(View.GONE);
                    shareIcon.setVisibility(View.GONE);
                    delIcon.setVisibility(View.GONE);
                    uploadText.setVisibility(View.GONE);
                    break;
                // State 3 shows the progress as pink text with a percent sign, for example
                // progress 42 becomes "42%"; the value is not range-checked.
                case 3:
                    uploadIcon.setVisibility(View.GONE);
                    shareIcon.setVisibility(View.GONE);
                    delIcon.setVisibility(View.GONE);
                    uploadText.setVisibility(View.VISIBLE);
                    uploadText.setTextColor(ContextCompat.getColor(context, R.color.pink_fd777e));
                    uploadText.setText(progress + "%");
                    break;
                // State 4 shows a gray "等待中..." label with no number.
                case 4:
                    uploadIcon.setVisibility(View.GONE);
                    shareIcon.setVisibility(View.GONE);
                    delIcon.setVisibility(View.GONE);
                    uploadText.setVisibility(View.VISIBLE);
                    uploadText.setTextColor(ContextCompat.getColor(context, R.color.gray_454545));
                    uploadText.setText("等待中...");
                    break;
                // State 5 uses the same gray style with "替换中..." instead.
                case 5:
                    uploadIcon.setVisibility(View.GONE);
                    shareIcon.setVisibility(View.GONE);
                    delIcon.setVisibility(View.GONE);
                    uploadText.setVisibility(View.VISIBLE);
                    uploadText.setTextColor(ContextCompat.getColor(context, R.color.gray_454545));
                    uploadText.setText("替换中...");
                    break;
            }
        }
    }

}
