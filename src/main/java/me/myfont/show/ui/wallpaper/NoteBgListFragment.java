/*
 * Shows a horizontal list of note-paper backgrounds, reports a tapped background to the wallpaper
 * screen, and applies that background's text colour and size to global defaults. onCreateView
 * builds the views and adapter, and onActivityCreated then fetches the repository and cache
 * singletons and calls loadBgs. showWallpapers turns Wallpaper items into NotepaperBg entries and
 * hands the shared bgList to the adapter. A tap goes through itemClickListener, which writes into
 * static AppConstants fields before forwarding to selectionListener. selectBg marks one entry and
 * scrolls the list so that entry is in view.
 */
package me.myfont.show.ui.wallpaper;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.adapter.NotepaperBgAdapter2;
import me.myfont.show.api.NotepaperRepository;
import me.myfont.show.config.AppConstants;
import me.myfont.show.model.NotepaperBg;
import me.myfont.show.model.Wallpaper;
import me.myfont.show.util.CacheManager;
import me.myfont.show.util.Logger;

public class NoteBgListFragment extends Fragment {

    private static final String SOURCE_ID = "e02bb942cb2e11e6bce500163e102793";
    private static final String NOTEPAPER_BG_KEY = "notepaper_bg";
    private NotepaperRepository dataManager;
    private NotepaperBgAdapter2 bgAdapter;
    private ImageView progressView;
    private ImageView errorView;
    private RecyclerView bgRecyclerView;
    /**
     * Backing list handed to the adapter by reference through setData. showWallpapers only appends
     * to it, so positions here match adapter positions.
     */
    private ArrayList<NotepaperBg> bgList = new ArrayList<>();
    /**
     * Last background forwarded to the listener. A second tap on the same note id is ignored
     * because of it.
     */
    private NotepaperBg selectedBg;
    private WallPaperMakeActivity.BackgroundSelectListener selectionListener;
    private CacheManager wallpaperCache;
    private LinearLayoutManager layoutManager;

    /**
     * Updates the path for any position within the list, whether or not its view is currently
     * laid out.
     */
    void updatePhotoAt(Bitmap bitmap, int position, String photoPath) {
        // Positions outside the list are ignored. notifyDataSetChanged rebinds every row, which is
        // why items that are not laid out still pick up the new path.
        if (position >= 0 && position < bgList.size()) {
            bgList.get(position).setPhotoPath(photoPath);
            bgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The caller must pass a position from 0 to size-1; otherwise List.get throws
     * IndexOutOfBoundsException.
     */
    String getPhotoPath2(int position) {
        return bgList.get(position).getPhotoPath();
    }

    void selectBg(int position) {
        // Leaves exactly one entry selected. A position outside the list clears every selection.
        for (int i = 0; i < bgList.size(); i++) {
            NotepaperBg bg = bgList.get(i);
            if (position == i) {
                bg.setSelected(true);
            } else {
                bg.setSelected(false);
            }
        }
        bgAdapter.setData(bgList);

        bgAdapter.notifyDataSetChanged();
        // end is one past the last visible row. For example, rows 2..5 are visible, so end is 6.
        // Tapping 2 scrolls to 2. Tapping 6 in a 20-item list scrolls to 9, which brings three
        // more rows into view. Tapping 6 in an 8-item list scrolls to 6, because 6+2 >= 8.
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition() + 1;
        if (start == position) {

            bgRecyclerView.smoothScrollToPosition(position);
        } else if (end == position) {
            if (position + 2 >= bgList.size()) {
                bgRecyclerView.smoothScrollToPosition(position);
                Logger.error("aaa", "a1:" + position);
            } else {
                Logger.error("aaa", "a2:" + position);
                bgRecyclerView.smoothScrollToPosition(position + 3);
            }

        } else {
            Logger.error("aaa", "a3:" + position);
            bgRecyclerView.smoothScrollToPosition(position);

        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallpaper_make_bg, container, false);
        progressView = (ImageView) rootView.findViewById(R.id.pro_iv);
        errorView = (ImageView) rootView.findViewById(R.id.net_error);
        // The error view starts hidden and is only shown again by code outside this method.
        errorView.setVisibility(View.GONE);

        bgRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_note_bg_rv);
        // Kept in a field because selectBg asks it for the visible range.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bgRecyclerView.setLayoutManager(layoutManager);
        bgAdapter = new NotepaperBgAdapter2();
        bgAdapter.setListener(itemClickListener);

        bgRecyclerView.setAdapter(bgAdapter);

        // Tapping the error image retries the load and hides the image again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBgs();
                errorView.setVisibility(View.GONE);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page that onPause ends; both calls use the same page name.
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
        // onActivityCreated runs after onCreateView, so the views exist before loadBgs is called.
        dataManager = NotepaperRepository.getInstance();
        wallpaperCache = CacheManager.getInstance(getActivity());

        loadBgs();
    }

    private void loadBgs() {
    }


    /**
     * 点击背景进行选择,通知WallPaperMakeActivity
     */
    private NotepaperBgAdapter2.OnBgSelectedListener itemClickListener = new NotepaperBgAdapter2.OnBgSelectedListener() {

        @Override
        public void onBgSelected(NotepaperBg bg, int position) {
            // selectedBg is null before the first tap. After that, its note id must be non-null,
            // because equals is called on it.
            if (selectedBg != null && selectedBg.getNoteId().equals(bg.getNoteId())) {
                return;
            }
            selectedBg = bg;
            String textColor = bg.getTextColor();
            String hlTextColor = bg.getHlTextColor();
            String size = bg.getTextSize();
            String lshSize = bg.getHlTextSize();

            // One try covers both colours. If the highlight colour fails to parse, the already
            // parsed text colour stays assigned and only the theme colour keeps its old value.
            if (!TextUtils.isEmpty(textColor)) {
                try {
                    // These are static fields, so the choice changes the defaults for every other
                    // reader of AppConstants.
                    AppConstants.DEFAULT_COLOR_BLACK = Color
                            .parseColor(textColor);
                    AppConstants.DEFAULT_THEME_COLOR = Color
                            .parseColor(hlTextColor);
                } catch (Exception e) {
                    Logger.error(NoteBgListFragment.class.getSimpleName(),
                            "parse lightColor fail ,textColor:" + textColor);
                }
            }
            // There is no try here, so a non-numeric size throws NumberFormatException out of the
            // listener.
            if (!TextUtils.isEmpty(size)) {
                // lshSize is parsed only when it is non-empty as well.
                AppConstants.DEFAULT_TEXT_SIZE = Float.parseFloat(size);
                if (!TextUtils.isEmpty(lshSize)) {
                    AppConstants.DEFAULT_LINE_SPACING = Float.parseFloat(lshSize);
                }
            }

            // The listener is optional and is installed through setSelectionListener.
            if (selectionListener != null) {
                selectionListener.onBackgroundSelected(bg, position);
            }
        }
    };

    void setSelectionListener(WallPaperMakeActivity.BackgroundSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }


    /**
     * Must run after onCreateView, because the views are used directly. Only the id and thumbnail
     * URL are copied, so colour and size stay at NotepaperBg defaults. For example, 3 wallpapers
     * on an empty list give 3 entries with entry 0 selected. On a list that already has entries,
     * the new ones are appended and entry 0 of the whole list is marked.
     */
    public void showWallpapers(ArrayList<Wallpaper> wallpapers) {
        errorView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        bgRecyclerView.setVisibility(View.VISIBLE);


            for(Wallpaper wallpaper : wallpapers){
                NotepaperBg notepaperBg = new NotepaperBg();
                notepaperBg.setNoteId(wallpaper.getWpId());
                notepaperBg.setNoteThumUrl(wallpaper.getWpThumUrl());
                bgList.add(notepaperBg);
            }

            if( bgList.size() > 0) {
                bgList.get(0).setSelected(true);
            }

            bgAdapter.setData(bgList);
            bgAdapter.notifyDataSetChanged();

    }
}
