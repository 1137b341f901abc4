/*
 * A Robolectric test that follows the discovery path from the mine screen through the app list and
 * detail page to a background download, its progress notification and the installer intent.
 * UserSteps starts and opens screens, and its closeAll runs after the test. The detail page is
 * fetched directly to find its download link, which is handed to the web view's client; the
 * service that client starts is then run, and a polling loop gathers notification texts until an
 * activity is started.
 */
package me.myfont.show.user;

import static me.myfont.show.login.UserSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.myfont.show.AppTestSupport;
import me.myfont.show.R;
import me.myfont.show.login.UserSteps;
import me.myfont.show.model.AppAd;
import me.myfont.show.service.DiscoveryDownloadService;
import me.myfont.show.ui.user.DiscoveryDetailActivity;
import me.myfont.show.ui.user.DiscoveryListActivity;
import me.myfont.show.ui.user.MineActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /**
     * Runs after each test whether it passed or failed.
     */
    @After
    public void closeAll() {
        UserSteps.closeAll();
    }

    @Test
    public void anAppFromTheDiscoveryListDownloadsWithAProgressNotification() throws Exception {
        MineActivity mine = UserSteps.start(MineActivity.class, null);
        UserSteps.click(mine, R.id.mine_discovery_rl);
        DiscoveryListActivity list = open(mine, DiscoveryListActivity.class);
        ListView listView = list.findViewById(R.id.activity_discovery_xlv);
        // The list fills in later, so the test waits until the unwrapped adapter holds exactly two
        // apps.
        AppTestSupport.waitUntil(() -> apps(listView).getCount() == 2);
        apps(listView).getView(0, null, listView).performClick();
        DiscoveryDetailActivity detail = open(list, DiscoveryDetailActivity.class);
        // The tapped row's app reaches the detail screen as a serializable extra, so its name and
        // link can be checked.
        AppAd app = (AppAd) detail.getIntent().getSerializableExtra(DiscoveryDetailActivity.EXTRA_APP_AD);
        assertEquals("字体便签", app.getApplicationName());
        WebView page = detail.findViewById(R.id.activity_discovery_detail_wv);
        assertEquals(app.getApplicationLink(), shadowOf(page).getLastLoadedUrl());

        // The page's download link, tapped: the web view hands it to the screen's client.
        String html;
        // The same page the web view was given is read here only to find the download link's
        // address.
        try (InputStream in = new URL(app.getApplicationLink()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the href value of the element whose id attribute is download, up to the next
        // double quote.
        Matcher link = Pattern.compile("id=\"download\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // True means the screen's client handled the address itself instead of letting the web
        // view load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));

        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DiscoveryDownloadService.class.getName(), start.getComponent().getClassName());
        // Flags 0 and start id 1 stand for a single plain start of the service.
        Robolectric.buildService(DiscoveryDownloadService.class, start).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is expected to key its notification by the app name's hash.
        int id = "字体便签".hashCode();
        Set<String> shown = new LinkedHashSet<>();
        Intent[] install = new Intent[1];
        // On each pass the progress text, if a notification is up, is recorded in order; the loop
        // ends once an activity has been started.
        AppTestSupport.waitUntil(() -> {
            Notification notification = shadowOf(manager).getNotification(id);
            if (notification != null) {
                shown.add(((TextView) notification.contentView.apply(RuntimeEnvironment.getApplication(),
                        new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(R.id.tv_progress))
                        .getText().toString());
            }
            // The intent is kept in a one-slot array because the lambda can only capture
            // effectively final variables.
            install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return install[0] != null;
        });

        // On failure the message lists every progress text seen.
        assertTrue(shown.toString(), shown.contains("字体便签正在下载..."));
        // The package is small: its progress and the end come in one go, and the end takes the
        // notification away as the installer opens.
        assertEquals(null, shadowOf(manager).getNotification(id));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer is another app: it gets a content address it is allowed to read.
        assertEquals("content", install[0].getData().getScheme());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream apk = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install[0].getData())) {
            // Bytes read through the content address must match the length of the test's own
            // package file.
            assertEquals(new File(getClass().getResource("/show/discovery/app_notes.apk").toURI()).length(), apk.readAllBytes().length);
        }
    }

    /**
     * Unwraps a header-wrapped adapter so counts and rows cover only the apps, not header or
     * footer rows.
     */
    private static ListAdapter apps(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
