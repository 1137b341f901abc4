/*
 * Feeds a PinnedSectionListView with rows of four kinds chosen by NoteFontItem.type: 0 is a font
 * row, 1 a pinned section header, 2 a not-logged-in prompt and 3 a no-data prompt. A local font
 * row shows the name in its own typeface loaded through TypefaceCache. Other font rows show a
 * preview image and an upload or progress state. getFontSelect picks a mode: 1 routes through
 * updateProgress, while 2 and 3 show one of two marker images and clear any highlight.
 * selectedPosition highlights one local row and reveals its share and delete icons, and those taps
 * go to the listeners with the position and the row view. Running download tasks in
 * DownloadManager whose key equals the font id override a mode-1 row's progress.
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

public class NoteFontAdapter2 extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private ImageOptions imageOptions;
    private OnDeleteListener deleteListener;
    private OnShareListener shareListener;
    /**
     * Positions start at 0, so -9 matches no row and nothing is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition = -9;

    private Context context;
    private List<NoteFontItem> items;

    public NoteFontAdapter2(Context context, List<NoteFontItem> items,OnDeleteListener deleteListener,OnShareListener shareListener) {
        this.context = context;
        this.deleteListener = deleteListener;
        this.shareListener = shareListener;
        this.items = items;

        imageOptions = new ImageOptions.Builder().setCrop(true).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
    }

    /**
     * Does not refresh the list itself; the caller must call notifyDataSetChanged for the
     * highlight to move.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getViewTypeCount() {
        // The ListView uses the type as an index into its recycling pools, so every item's type
        // must be between 0 and 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    // section headers (type 1) are pinned
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getCount() {
        // items must be non-null; an empty list gives an empty view.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates all four layouts fresh, ignores convertView and returns only the one
        // matching the item's type, so no state carries over from another row.
        View view=LayoutInflater.from(context).inflate(R.layout.manage_font_list_item, null);
        final View sectionlistView = LayoutInflater.from(context).inflate(R.layout.note_font_list_item_section,null);
        View noLoginlistView = LayoutInflater.from(context).inflate(R.layout.note_font_list_item_nologin,null);
        View nodatalistView = LayoutInflater.from(context).inflate(R.layout.note_font_list_item_nodata,null);
        NoteFontItem item= items.get(position);
        Logger.error("aaa","type:"+item.type);
        switch (item.type){
            case 0: // font item
                // A type-0 item with a null font returns the blank inflated row.
                final Font font=item.getFont();
                if(font!=null)
                {

                    final RelativeLayout rl_bg=(RelativeLayout)view.findViewById(R.id.note_font_bg);
                    final TextView font_text=(TextView)view.findViewById(R.id.note_font_text);
                    final TextView upload_text=(TextView)view.findViewById(R.id.note_font_upload_text);
                    final ImageView font_upload_icon=(ImageView)view.findViewById(R.id.note_font_upload_icon);
                    final ImageView font_share_icon=(ImageView)view.findViewById(R.id.note_font_share_icon);
                    final ImageView font_del_icon=(ImageView)view.findViewById(R.id.note_font_del_icon);
                    ImageView font_manage_s=(ImageView)view.findViewById(R.id.font_manage_s);
                    // Final alias of the row so the click listeners can hand the whole row view to
                    // the delete and share callbacks.
                    final View font_layout_item=view;
                    font_share_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HashMap<String,String> map = new HashMap<String, String>();
                            // Logs an analytics event through Umeng with a click label before
                            // passing the share to shareListener.
                            map.put("on_click","字体分享button");
                            MobclickAgent.onEvent(context,"list_of_fonts",map);
                            shareListener.onShare(position,font_layout_item);
                        }
                    });
                    font_del_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteListener.onDelete(position,font_layout_item);
                        }
                    });
                    ImageView font_pic=(ImageView)view.findViewById(R.id.note_font_pic);
                    Logger.error("aaa","font:"+font.getFontName()+"_"+font.isLocal());
                    // Local fonts need no download controls; the name is drawn in the typeface
                    // loaded from the font's local file.
                    if(font.isLocal())
                    {
                        upload_text.setVisibility(View.GONE);
                        font_pic.setVisibility(View.GONE);
                        font_upload_icon.setVisibility(View.GONE);
                        Typeface typeface = TypefaceCache.loadTypeface(font.getFontLocalPath());
                        font_text.setText(font.getFontName());
                        font_text.setTypeface(typeface);

                    }else {
                        // In mode 1 the item's own progress and state drive the status views; in
                        // any other mode only the upload icon is shown.
                        if(item.getFontSelect()==1) {
                            updateProgress(font_layout_item, item.getProgress(), font,item.getFontState(),item.getFontSelect());
                        }
                        else {
                            font_upload_icon.setVisibility(View.VISIBLE);
                            font_share_icon.setVisibility(View.GONE);
                            font_del_icon.setVisibility(View.GONE);
                            upload_text.setVisibility(View.GONE);
                        }
                        font_pic.setVisibility(View.VISIBLE);
                        // xUtils loads the preview into the ImageView, center-cropped by the
                        // options built in the constructor.
                        x.image().bind(font_pic, font.getSdkShowPicUrl(), imageOptions);

                    }
                    // The highlight applies only to a local font; a selected non-local row keeps
                    // the state set above.
                    if(selectedPosition==position) {
                        if (font.isLocal()) {
                            font_share_icon.setVisibility(View.VISIBLE);
                            // When getFrom() is 1 the share icon shows but the delete icon stays
                            // hidden.
                            if(font.getFrom() == 1){
                                font_del_icon.setVisibility(View.GONE);
                            }else {
                                font_del_icon.setVisibility(View.VISIBLE);
                            }
                            font_text.setTextColor(ContextCompat.getColor(context, R.color.white));
                            rl_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.pink_fd777e));
                        }
                    }
                    else {
                        font_share_icon.setVisibility(View.GONE);
                        font_del_icon.setVisibility(View.GONE);
                        font_text.setTextColor(ContextCompat.getColor(context, R.color.black));
                        rl_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    }
                    // Runs after the selection step, so modes 2 and 3 undo any highlight and show
                    // marker s1 or s2, while mode 1 only hides the marker.
                    if(item.getFontSelect()==1)
                    {
                        font_manage_s.setVisibility(View.GONE);
                    }
                    else if(item.getFontSelect()==2)
                    {
                        font_share_icon.setVisibility(View.GONE);
                        font_del_icon.setVisibility(View.GONE);
                        font_text.setTextColor(ContextCompat.getColor(context, R.color.black));
                        rl_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                        font_manage_s.setImageResource(R.mipmap.font_manage_s1);
                        font_manage_s.setVisibility(View.VISIBLE);
                    }
                    else if(item.getFontSelect()==3)
                    {
                        font_share_icon.setVisibility(View.GONE);
                        font_del_icon.setVisibility(View.GONE);
                        font_text.setTextColor(ContextCompat.getColor(context, R.color.black));
                        rl_bg.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                        font_manage_s.setImageResource(R.mipmap.font_manage_s2);
                        font_manage_s.setVisibility(View.VISIBLE);
                    }
                    // A task keyed by this font's id overrides the item's own values passed at the
                    // earlier updateProgress call. For example, item progress 0 with a task at
                    // progress 40 in state 3 ends up showing "40%".
                    for(String fontId:DownloadManager.getDownloadTasks().keySet())
                    {
                        NoteFontItem item2=DownloadManager.getDownloadTasks().get(fontId);
                        Logger.error("aaa","item2"+item2.getFont().getFontName()+"_"+fontId+"_"+font.getFontName());
                        // getFontId must be non-null because equals is called on it; the check is
                        // repeated for every task key.
                        if(font.getFontId().equals(fontId)&&item.getFontSelect()==1) {
                            Logger.error("aaa","item2"+item2.getFontState());
                            updateProgress(view, item2.getProgress(), font, item2.getFontState(),item.getFontSelect());
                        }
                    }
                }

                return view;
            case 1: // section header
                final TextView sectionTextView = (TextView) sectionlistView.findViewById(R.id.note_font_text_section);
                TextView sesction_manage = (TextView) sectionlistView.findViewById(R.id.note_font_text_section_manage);
                sesction_manage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context, FontManageActivity.class);
                        // The extra is 0 when the header text equals the first section-name
                        // literal, otherwise 1; the text is read at click time.
                        intent.putExtra("FONT_MANAGE",sectionTextView.getText().toString().equals("我的字体")?0:1);
                        context.startActivity(intent);
                    }
                });
                ImageView section_pic = (ImageView)sectionlistView.findViewById(R.id.note_font_pic);

                // A null section name leaves the layout's default icon and text.
                if (item.getSectionName() != null) {
                    if(item.getSectionName().equals("我的字体")){
                        section_pic.setImageResource(R.mipmap.ico_fontlist_zhaushu);
                    }else {
                        section_pic.setImageResource(R.mipmap.ico_fontlist_geixng);
                    }
                    sectionTextView.setText(item.getSectionName());
                }
                return sectionlistView;
            case 2: // not logged in
                TextView tv_nologin=(TextView)noLoginlistView.findViewById(R.id.note_font_text_no_login);
                // Html.fromHtml turns the inline underline and font-color markup into a styled
                // span inside the prompt.
                tv_nologin.setText(Html.fromHtml("您还没有登录,快去<u><font color=\"#FEA425\">登录</font></u>吧！"));
                return noLoginlistView;
            case 3: // no data
                TextView tv_nodata=(TextView)nodatalistView.findViewById(R.id.note_font_text_no_data);
                tv_nodata.setText(Html.fromHtml("下载<u><font color=\"#FEA425\">手迹造字</font></u>即可创建属于自己的个性字体"));
                return nodatalistView;

        }

        // Types outside 0 to 3 fall through and return convertView as passed in.
        return convertView;
    }


    /**
     * Receives the adapter position and the row view of the tapped font row.
     */
    public interface OnDeleteListener
    {
        void onDelete(int position,View view);
    }

    /**
     * Receives the adapter position and the row view of the tapped font row.
     */
    public interface OnShareListener
    {
        void onShare(int position,View view);
    }
    /**
     * Public so a caller can refresh a visible row's download status without rebinding it. It acts
     * only when select is 1 and looks up the four views inside the given view; if any is missing,
     * such as for a header row, nothing changes.
     */
    @SuppressLint("SetTextI18n")
    public void updateProgress(View view, int progress, Font font, int state,int select)
    {
        Logger.error("aaa","pro:"+font.getFontName()+"_"+progress+"_"+select);
        if(select==1) {
            TextView font_text = (TextView) view.findViewById(R.id.note_font_upload_text);
            ImageView font_upload_icon = (ImageView) view.findViewById(R.id.note_font_upload_icon);
            ImageView font_share_icon = (ImageView) view.findViewById(R.id.note_font_share_icon);
            ImageView font_del_icon = (ImageView) view.findViewById(R.id.note_font_del_icon);
            if (font_text != null && font_upload_icon != null && font_share_icon != null && font_del_icon != null) {
                // 1 shows the upload icon, 2 hides everything, 3 shows progress, 4 waiting, 5 replacing
                switch (state) {
                    case 1:
                        font_upload_icon.setVisibility(View.VISIBLE);
                        font_share_icon.setVisibility(View.GONE);
                        font_del_icon.setVisibility(View.GONE);
                        font_text.setVisibility(View.GONE);
                        break;
                    case 2:
                        font_upload_icon.setVisibility(View.GONE);
                        font_share_icon.setVisibility(View.GONE);
                        font_del_icon.setVisibility(View.GONE);
                        font_text.setVisibility(View.GONE);
                        break;
                    case 3:
                        font_upload_icon.setVisibility(View.GONE);
                        font_share_icon.setVisibility(View.GONE);
                        font_del_icon.setVisibility(View.GONE);
                        font_text.setVisibility(View.VISIBLE);
                        font_text.setTextColor(ContextCompat.getColor(context, R.color.pink_fd777e));
                        font_text.setText(progress + "%");
                        break;
                    case 4:
                        font_upload_icon.setVisibility(View.GONE);
                        font_share_icon.setVisibility(View.GONE);
                        font_del_icon.setVisibility(View.GONE);
                        font_text.setVisibility(View.VISIBLE);
                        font_text.setTextColor(ContextCompat.getColor(context, R.color.gray_454545));
                        font_text.setText("等待中...");
                        break;
                    case 5:
                        font_upload_icon.setVisibility(View.GONE);
                        font_share_icon.setVisibility(View.GONE);
                        font_del_icon.setVisibility(View.GONE);
                        font_text.setVisibility(View.VISIBLE);
                        font_text.setTextColor(ContextCompat.getColor(context, R.color.gray_454545));
                        font_text.setText("替换中...");
                        break;
                    default:
                        break;
                }
            }
        }

    }

}
