/*
 * Shows a horizontal list of notepaper backgrounds from NotepaperRepository and restyles the
 * activity's preview text when one is picked. loadBgList requests the list and falls back to the
 * CacheManager copy if the request fails. It selects the first entry by calling the click listener
 * directly. The click path writes text colors and sizes into shared AppConstants fields, swaps the
 * preview background, rebuilds the highlight spans and notifies the activity. Background images
 * download on a worker thread through Glide and come back through the Handler, which applies them
 * only if they still match the current selection.
 */
package me.myfont.show.ui.notepaper;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import me.myfont.show.R;
import me.myfont.show.adapter.NotepaperBgAdapter;
import me.myfont.show.api.NotepaperRepository;
import me.myfont.show.config.AppConstants;
import me.myfont.show.model.NotepaperBg;
import me.myfont.show.model.NotepaperLightText;
import me.myfont.show.util.CacheManager;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.AutoAdaptTextView;

public class NotepaperBgFragment extends Fragment {
    /**
     * Cache key for the last fetched list, which onFailure reads back when the request fails.
     */
    private static final String NOTEPAPER_BG_KEY = "notepaper_bg";
    /**
     * A background with this id gets a plain white preview instead of a downloaded image.
     */
    private static final String DEFAULT_NOTE_ID = "e02bb942cb2e11e6bce500163e102793";
    /**
     * Message code posted from the loadBgImage worker thread once a file is on disk.
     */
    private static final int MSG_BG_LOADED = 1;
    private RecyclerView bgRecycler;
    private ImageView loadingView;
    private ImageView errorView;
    private AutoAdaptTextView previewText;
    private CacheManager dataCache;
    private NotepaperRepository bgRepository;
    private NotepaperBgAdapter bgAdapter;
    /**
     * Backing list handed to the adapter; BgItemDecoration reads its size to find the last item,
     * and each successful load or cache fallback appends to it.
     */
    private ArrayList<NotepaperBg> bgList = new ArrayList<>();
    /**
     * Current selection, compared by note id in the click listener to ignore repeat clicks and in
     * the handler to drop stale images.
     */
    private NotepaperBg selectedBg;
    private NotepaperActivity.BgChangeListener listener;
    private ArrayList<NotepaperLightText> lightTexts;
    /**
     * Bound to the looper of the thread that creates the fragment, so results from the download
     * thread are handled there, not on the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_BG_LOADED:
                    NotepaperBg notepaperBg = (NotepaperBg) msg.obj;
                    // Downloads can finish out of order: if the user taps A and then B, and A's
                    // file arrives last, its id no longer matches selectedBg and it is ignored.
                    if (notepaperBg != null && selectedBg != null
                            && selectedBg.getNoteId().equals(notepaperBg.getNoteId())) {
                        String localPath = notepaperBg.getLocalPath();
                        if (!TextUtils.isEmpty(localPath)) {
                            previewText.setBackgroundDrawable(Drawable.createFromPath(localPath));
                        }
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Runs for real taps and for the programmatic selection of the first item in loadBgList.
     */
    private NotepaperBgAdapter.OnBgClickListener adapterListener = new NotepaperBgAdapter.OnBgClickListener() {
        @Override
        public void onBgClick(NotepaperBg notepaperBg) {
            // Tapping the background that is already selected does nothing, so styles and
            // callbacks fire only on a change.
            if (selectedBg == null || !selectedBg.getNoteId().equals(notepaperBg.getNoteId())) {
                selectedBg = notepaperBg;
                String textColor = notepaperBg.getTextColor();
                String hlTextColor = notepaperBg.getHlTextColor();
                String textSize = notepaperBg.getTextSize();
                String hlTextSize = notepaperBg.getHlTextSize();
                if (!TextUtils.isEmpty(textColor)) {
                    try {
                        // Both colors are parsed in one try block; if textColor parses but
                        // hlTextColor does not, DEFAULT_COLOR_BLACK is already updated while the
                        // theme color and preview color stay unchanged.
                        int i = Color.parseColor(textColor);
                        AppConstants.DEFAULT_COLOR_BLACK = i;
                        AppConstants.DEFAULT_THEME_COLOR = Color.parseColor(hlTextColor);
                        previewText.setTextColor(AppConstants.DEFAULT_COLOR_BLACK);
                    } catch (Exception e) {
                        Logger.error(NotepaperBgFragment.class.getSimpleName(), "parse lightColor fail ,textColor:" + textColor);
                    }
                }
                if (!TextUtils.isEmpty(textSize)) {
                    // hlTextSize is stored as DEFAULT_LINE_SPACING, which applyLightTextStyle uses
                    // as the size of highlighted characters; it is read only when textSize is
                    // present.
                    AppConstants.DEFAULT_TEXT_SIZE = Float.parseFloat(textSize);
                    if (!TextUtils.isEmpty(hlTextSize)) {
                        AppConstants.DEFAULT_LINE_SPACING = Float.parseFloat(hlTextSize);
                    }
                    previewText.setTextSize(AppConstants.DEFAULT_TEXT_SIZE);
                }

                if (DEFAULT_NOTE_ID.equals(notepaperBg.getNoteId())) {
                    previewText.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    // The placeholder image shows while the real one downloads; the handler
                    // replaces it when the matching file arrives.
                    previewText.setBackgroundResource(R.mipmap.notepaper_bg_image_default);
                    loadBgImage(notepaperBg);
                }
                // The highlight spans read the AppConstants values set above, so they must be
                // rebuilt after those values change.
                applyLightTextStyle();
                // Assumes the host activity is a NotepaperActivity; any other host fails at this
                // cast.
                NotepaperActivity na = (NotepaperActivity) getActivity();
                na.notifyCallback();
                if (listener != null) {
                    listener.onBgSelected(notepaperBg);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_bg, container, false);
        loadingView = (ImageView) view.findViewById(R.id.pro_iv);
        errorView = (ImageView) view.findViewById(R.id.net_error);
        // Starts hidden; the loadBgList callbacks show it when no list can be displayed.
        errorView.setVisibility(View.GONE);

        bgRecycler = (RecyclerView) view.findViewById(R.id.fragment_note_bg_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bgRecycler.setLayoutManager(linearLayoutManager);
        bgRecycler.addItemDecoration(new BgItemDecoration());
        bgAdapter = new NotepaperBgAdapter();
        bgAdapter.setListener(adapterListener);
        bgRecycler.setAdapter(bgAdapter);

        // Tapping the error image retries the request and hides the image until the result comes
        // back.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBgList();
                errorView.setVisibility(View.GONE);
            }
        });
        return view;
    }

        @Override
    public void onResume() {
        super.onResume();
            MobclickAgent.onPageStart("NoteBgFragment");
        }
        @Override
    public void onPause() {
            super.onPause();
            MobclickAgent.onPageEnd("NoteBgFragment");
        }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The preview view belongs to the activity's layout, so it is looked up here, after the
        // activity's views exist, rather than in onCreateView.
        previewText = (AutoAdaptTextView) getActivity().findViewById(R.id.activity_notepaper_tv);
        bgRepository = NotepaperRepository.getInstance();
        dataCache = CacheManager.get(getActivity());
        // The load must start after previewText, the repository and the cache are set, because a
        // result selects the first item and styles the preview.
        loadBgList();
    }

    public void setListener(NotepaperActivity.BgChangeListener listener) {
        this.listener = listener;
    }


    /**
     * 设置高亮样式。
     */
    private void applyLightTextStyle() {
        // Reads the highlight list stored on the preview's tag; with no tag or an empty list, the
        // preview text is left as it is.
        lightTexts = (ArrayList<NotepaperLightText>) previewText.getTag();
        if (lightTexts != null && lightTexts.size() > 0) {

            StringBuilder sb = new StringBuilder();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // Span styling applies only to the first character (0 to 1) of each word entry.
            // Selected entries get DEFAULT_THEME_COLOR at DEFAULT_LINE_SPACING dip, and others get
            // DEFAULT_COLOR_BLACK at DEFAULT_TEXT_SIZE dip; the int cast truncates, so 18.7
            // becomes 18. Non-word entries are appended as plain text.
            for (NotepaperLightText lightText : lightTexts) {
                String str = String.valueOf(lightText.getName2());
                sb.append(str);
                if (lightText.isWord()){
                SpannableString spanString = lightText.getSpanString();
                   if (lightText.isSelected()) {
                        ForegroundColorSpan span = new ForegroundColorSpan(AppConstants.DEFAULT_THEME_COLOR);
                        spanString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan((int) (AppConstants.DEFAULT_LINE_SPACING), true);

                        spanString.setSpan(absoluteSizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        ForegroundColorSpan span = new ForegroundColorSpan(AppConstants.DEFAULT_COLOR_BLACK);
                        spanString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan((int) (AppConstants.DEFAULT_TEXT_SIZE), true);
                        spanString.setSpan(absoluteSizeSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                spannableStringBuilder.append(spanString);
                }else {
                    spannableStringBuilder.append(str);
                }
            }
            previewText.setAdaptText(spannableStringBuilder);
        }
    }

    private void loadBgImage(final NotepaperBg bg) {
        // future.get() blocks until the download ends, so the work runs on its own thread and
        // hands its result to the handler.
        new Thread() {
            @Override
            public void run() {
                // Skips the download if the fragment has lost its activity or the activity is
                // finishing, since Glide.with needs that activity.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    String noteBackUrl = bg.getNoteBackUrl();
                    if (TextUtils.isEmpty(noteBackUrl)) {
                        // Falls back to the thumbnail URL when the background has no full image
                        // URL.
                        noteBackUrl = bg.getNoteThumUrl();
                    }
                    FutureTarget<File> future = Glide.with(getActivity()).load(noteBackUrl)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    try {
                        String localPath = future.get().getAbsolutePath();
                        // The path is stored on the model so the handler can read it from the
                        // message object.
                        bg.setLocalPath(localPath);
                        Message message = handler.obtainMessage();
                        message.what = MSG_BG_LOADED;
                        message.obj = bg;
                        message.sendToTarget();
                    } catch (InterruptedException |

                            ExecutionException e

                            ) {
                        // If the download fails, no message is sent and the preview keeps the
                        // placeholder image.
                        e.printStackTrace();
                    }
                }
            }

        }.

                start();
    }

    private void loadBgList() {
        loadingView.setVisibility(View.VISIBLE);
        // The loading_more drawable must be an AnimationDrawable for the cast below; it is set
        // first so getBackground returns it.
        loadingView.setBackgroundResource(R.drawable.loading_more);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
        animationDrawable.start();
        bgRepository.loadNotepaperBackgrounds(1, new NotepaperRepository.NotepaperCallback() {
            @Override
            public void onSuccess(ArrayList<NotepaperBg> list) {
                errorView.setVisibility(View.GONE);
                // Views are updated only while the fragment is attached.
                if (!isDetached()) {
                    loadingView.setVisibility(View.GONE);
                    bgRecycler.setVisibility(View.VISIBLE);
                    if (list.size() > 0) {
                        NotepaperBg bg = list.get(0);
                        bg.setSelected(true);
                        // Going through the click listener applies the first background's colors,
                        // sizes and image exactly as a tap would.
                        adapterListener.onBgClick(bg);
                        String hlTextColor = bg.getHlTextColor();
                        // Sets the theme color again from hlTextColor on its own, so it is updated
                        // even if onBgClick skipped it because textColor was empty or failed to
                        // parse.
                        if (!TextUtils.isEmpty(hlTextColor)) {
                            try {
                                int i = Color.parseColor(hlTextColor);
                                AppConstants.DEFAULT_THEME_COLOR = i;
                            } catch (Exception e) {
                                Logger.error(NotepaperBgFragment.class.getSimpleName(), "parse lightColor fail ,hlTextColor:" + hlTextColor);
                            }
                        }
                    } else {
                        bgRecycler.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                    bgList.addAll(list);
                    // The whole accumulated list is cached, so a later failed request can show it.
                    dataCache.put(NOTEPAPER_BG_KEY, bgList);
                    bgAdapter.setData(bgList);
                    bgAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(String msg) {
                // While detached only the list and error views are toggled; otherwise the cached
                // copy is tried.
                if (isDetached()) {
                    bgRecycler.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    bgRecycler.setVisibility(View.VISIBLE);
                    // Reads the list that onSuccess stored under NOTEPAPER_BG_KEY; a null or empty
                    // result falls through to the error view.
                    ArrayList<NotepaperBg> catchList = (ArrayList<NotepaperBg>) dataCache.getAsObject(NOTEPAPER_BG_KEY);
                    if (catchList != null && catchList.size() > 0) {
                        NotepaperBg bg = catchList.get(0);
                        bg.setSelected(true);
                        adapterListener.onBgClick(bg);
                        bgList.addAll(catchList);
                        bgAdapter.setData(bgList);
                        bgAdapter.notifyDataSetChanged();
                    } else {
                        bgRecycler.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);

                        // The toast needs a context, which is gone once the activity is detached.
                        if (getActivity() != null) {
                            ToastUtils.showResId(getActivity(), R.string.get_network_data_fail);
                        }
                    }


                }
            }
        });
    }
    /**
     * The first item gets the edge margin on its left and the center margin on its right, the last
     * gets the edge margin on its right, and the others get the center margin on the right. For
     * three items this gives edge, A, center, B, center, C, edge. With a single item the
     * position-0 branch wins, so no right edge margin is added.
     */
    class BgItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.set(getResources().getDimensionPixelSize(R.dimen.notepaper_bg_item_divider_edge), 0,
                        getResources().getDimensionPixelSize(R.dimen.notepaper_bg_item_divider_center), 0);
            } else if (position == bgList.size() - 1) {
                outRect.set(0, 0, getResources().getDimensionPixelSize(R.dimen.notepaper_bg_item_divider_edge), 0);
            } else {
                outRect.set(0, 0, getResources().getDimensionPixelSize(R.dimen.notepaper_bg_item_divider_center), 0);
            }
        }
    }
}
