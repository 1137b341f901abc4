/*
 * Drives the font store's screens under Robolectric: the recommend page and its banner, the
 * all-fonts and theme tabs, the rank list and search. Each screen is built from the intent the
 * previous one started. Lists load in the background, so each check polls with waitUntil or runs
 * the main looper for a set time before it reads adapter counts and row views. A tap that opens a
 * font is checked by assertDetailOf against the started intent, without running the detail screen.
 * SdkConfig.fontCacheEnabled is switched off where a test needs a load turned away.
 */
package me.myfont.show.store;

import static me.myfont.show.AppTestSupport.nextStarted;
import static me.myfont.show.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import me.myfont.fontsdk.config.SdkConfig;
import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.ui.store.AllFontFragment;
import me.myfont.show.ui.store.FontDetailActivity;
import me.myfont.show.ui.store.FontRankActivity;
import me.myfont.show.ui.store.FontStoreMainActivity;
import me.myfont.show.ui.store.FontThemeFragment;
import me.myfont.show.ui.store.SearchActivity;
import me.myfont.show.ui.store.ThemeDetailActivity;
import me.myfont.show.ui.user.MineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The font store's screens: the recommend page, all fonts, themes, the rank list and search. */
@RunWith(RobolectricTestRunner.class)
public class FontStoreTest {

    @Before
    public void setUp() {
        // Behind the app-key check the stand-in always refuses (see StoreSupport.freshPhone).
        StoreSupport.freshPhone();
    }

    @Test
    public void theStoreShowsBannersAllFontsAndThemesEachOpeningItsPage() {
        FontStoreMainActivity store = openStore();
        // iv_oneleft is only found once the recommend page has loaded, so this wait comes before
        // all banner checks.
        waitUntil(() -> store.findViewById(R.id.iv_oneleft) != null);
        ViewGroup pager = (ViewGroup) ((ViewGroup) store.findViewById(R.id.banner)).getChildAt(0);
        // The banner's first child is its pager, holding two pages.
        assertEquals(2, pager.getChildCount());
        pager.getChildAt(0).performClick();
        assertDetailOf("104", nextStarted(store));
        store.findViewById(R.id.iv_oneleft).performClick();
        assertDetailOf("101", nextStarted(store));

        // Tab 1 is all fonts and tab 2 themes.
        tab(store, 1);
        ListView allFonts = list(store, AllFontFragment.class);
        waitUntil(() -> allFonts.getAdapter() != null && allFonts.getChildCount() > 2);
        // count - 2 leaves 11 rows: the rank header plus 10 fonts from page 1.
        assertEquals(1 + 10, allFonts.getAdapter().getCount() - 2); // the rank header row and page 1
        // Child 2 is the first font row and opens font 101.
        allFonts.getChildAt(2).performClick();
        assertDetailOf("101", nextStarted(store));

        tab(store, 2);
        ListView themes = list(store, FontThemeFragment.class);
        waitUntil(() -> themes.getAdapter().getCount() - 2 == 2);
        themes.getChildAt(2).performClick();
        Intent themeIntent = nextStarted(store);
        // The theme is passed by the themeid extra, not through assertDetailOf.
        assertEquals("202", themeIntent.getStringExtra("themeid"));
        ThemeDetailActivity theme = Robolectric.buildActivity(ThemeDetailActivity.class, themeIntent).setup().get();
        ListView themeFonts = theme.findViewById(R.id.listview_fontlist);
        waitUntil(() -> themeFonts.getAdapter() != null);
        assertEquals("Headlines", ((TextView) theme.findViewById(R.id.head_mine_title_rl)).getText().toString());
        assertEquals(3, themeFonts.getAdapter().getCount() - 3); // six fonts two by two, below the header
        // iv2 is the second font of that row and opens font 106.
        themeFonts.getChildAt(2).findViewById(R.id.iv2).performClick();
        assertDetailOf("106", nextStarted(theme));
    }

    @Test
    public void theRankListPutsTheMostDownloadedFirst() {
        FontStoreMainActivity store = openStore();
        tab(store, 1);
        ListView allFonts = list(store, AllFontFragment.class);
        // The all-fonts page must have drawn before its rank entry is clicked.
        waitUntil(() -> allFonts.getChildCount() > 1);
        store.findViewById(R.id.all_font_ll).performClick();
        Intent rankIntent = nextStarted(store);
        assertEquals(FontRankActivity.class.getName(), rankIntent.getComponent().getClassName());

        FontRankActivity rank = Robolectric.buildActivity(FontRankActivity.class, rankIntent).setup().get();
        ListView ranked = rank.findViewById(R.id.listview_fontlist);
        waitUntil(() -> ranked.getAdapter() != null && ranked.getAdapter().getCount() - 2 == 12);
        // Only row 1, the top of the rank, is checked for the prompt icon.
        assertEquals(View.VISIBLE, ranked.getChildAt(1).findViewById(R.id.fontlist_style_prompt_iv).getVisibility());
        // Child 4 shows the text 4 in its name field, its place in the rank.
        assertEquals("4", ((TextView) ranked.getChildAt(4).findViewById(R.id.fontlist_style_name_tv)).getText().toString());
        ranked.getChildAt(1).performClick();
        assertDetailOf("104", nextStarted(rank));
    }

    @Test
    public void aRefreshOfTheRankListThatFailsKeepsTheFontsShown() {
        // Built with no intent, the rank screen still loads its 12 fonts.
        FontRankActivity rank = Robolectric.buildActivity(FontRankActivity.class).setup().get();
        ListView ranked = rank.findViewById(R.id.listview_fontlist);
        waitUntil(() -> ranked.getAdapter() != null && ranked.getAdapter().getCount() - 2 == 12);
        SdkConfig.fontCacheEnabled = false; // the refresh is turned away, as after a refused licence check
        // pullDown drags from y 10 to y 510 in 50-pixel steps and lets go.
        StoreSupport.pullDown(ranked);
        AppTestSupport.runFor(Duration.ofMillis(200));
        // The failed refresh neither empties the list nor leaves the loading view showing.
        assertEquals(12, ranked.getAdapter().getCount() - 2);
        assertEquals(View.GONE, rank.findViewById(R.id.softwareloading).getVisibility());
    }

    @Test
    public void searchListsTheFontsAWordNamesAndSaysWhenNoneOrNoWord() {
        FontStoreMainActivity store = openStore();
        store.findViewById(R.id.search_img_bt).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted(store)).setup().get();
        EditText words = search.findViewById(R.id.head_mine_edit_et);
        ListView found = search.findViewById(R.id.listview_fontlist);
        View nothing = search.findViewById(R.id.search_loading_frame_rl);

        words.setText("serif");
        // The search button's click is bound by xUtils, so clickBoundView waits past its 300 ms
        // gap.
        StoreSupport.clickBoundView(search.findViewById(R.id.search_img_bt));
        // The word serif matches 4 fonts; count - 2 leaves the fonts alone.
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() - 2 == 4);
        assertEquals(View.GONE, nothing.getVisibility());
        assertEquals("Serif Condensed Bold",
                ((TextView) found.getChildAt(1).findViewById(R.id.fontlist_style_name_tv)).getText().toString());
        found.getChildAt(2).performClick();
        assertDetailOf("106", nextStarted(search));

        words.setText("zzz");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search key
        // A word that matches nothing empties the list and shows the no-data frame with the search
        // image.
        waitUntil(() -> found.getAdapter().getCount() - 2 == 0);
        assertEquals(View.VISIBLE, nothing.getVisibility());
        assertEquals(R.mipmap.search_no_data,
                shadowOf(search.findViewById(R.id.no_data).getBackground()).getCreatedFromResId());

        words.setText("");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty word is refused at once with a hint toast, so no wait is needed.
        assertTrue(ShadowToast.showedToast(search.getString(R.string.keyword_input_hint)));
    }

    @Test
    public void allFontsPageOnUntilAnEmptyPageEndsTheList() {
        FontStoreMainActivity store = openStore();
        tab(store, 1);
        ListView allFonts = list(store, AllFontFragment.class);
        // Here count - 3 gives the fonts: 10 from page 1.
        waitUntil(() -> allFonts.getAdapter() != null && allFonts.getAdapter().getCount() - 3 == 10);
        StoreSupport.tapFooter(allFonts);
        // One footer tap adds page 2's 2 fonts, making 12.
        waitUntil(() -> allFonts.getAdapter().getCount() - 3 == 12);
        StoreSupport.tapFooter(allFonts);
        AppTestSupport.runFor(Duration.ofSeconds(1));
        StoreSupport.tapFooter(allFonts);
        AppTestSupport.runFor(Duration.ofSeconds(1));
        // Two more footer taps, each given a second, add nothing, so the empty page ends paging at
        // 12.
        assertEquals(12, allFonts.getAdapter().getCount() - 3);
    }

    @Test
    public void aStoreTheServerTurnsAwayShowsItsErrorPageAndReloads() {
        SdkConfig.fontCacheEnabled = false; // as the refused licence check leaves the SDK
        FontStoreMainActivity store = openStore();
        tab(store, 1);
        View page = listPage(store, AllFontFragment.class);
        View error = page.findViewById(R.id.no_data);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // The error image is the server-error resource, not the search no-data one.
        assertEquals(R.mipmap.sever_error, shadowOf(error.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, page.findViewById(R.id.listview_fontlist).getVisibility());

        // Turned back on before the reload, so that load succeeds.
        SdkConfig.fontCacheEnabled = true;
        page.findViewById(R.id.reload_data).performClick();
        // The list is fetched again after the reload to read its fresh state.
        ListView allFonts = list(store, AllFontFragment.class);
        // The list must be visible again with page 1's 10 fonts.
        waitUntil(() -> allFonts.getVisibility() == View.VISIBLE && allFonts.getAdapter().getCount() - 3 == 10);
        assertEquals(View.GONE, error.getVisibility());
    }

    static FontStoreMainActivity openStore() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The store is reached through Mine's cloud entry, which is clicked through
        // clickBoundView.
        StoreSupport.clickBoundView(mine.findViewById(R.id.mine_shouji_cloud_rl));
        return Robolectric.buildActivity(FontStoreMainActivity.class, nextStarted(mine)).setup().get();
    }

    private static void tab(FontStoreMainActivity store, int index) {
        // The tabs are the children of the indicator's first child; 200 ms of running lets the
        // chosen fragment start its load.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) store.findViewById(R.id.my_top_indicator)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        AppTestSupport.runFor(Duration.ofMillis(200));
    }

    private static ListView list(FontStoreMainActivity store, Class<? extends Fragment> page) {
        return listPage(store, page).findViewById(R.id.listview_fontlist);
    }

    private static View listPage(FontStoreMainActivity store, Class<? extends Fragment> page) {
        // Returns the view of the first attached fragment of the given class; fails with
        // AssertionError when none is attached.
        for (Fragment fragment : store.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(page + " not shown");
    }

    static void assertDetailOf(String fontId, Intent intent) {
        assertEquals(FontDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fontId, intent.getStringExtra(FontDetailActivity.FONT_ID_EXTRA));
        // The literal key font_id must also be present, whatever FONT_ID_EXTRA holds.
        assertTrue(intent.hasExtra("font_id"));
    }
}
