/*
 * Checks that DataUpdateService, started with type 1004, downloads again a logged-in user's font
 * whose file is not on the phone. The test fetches font 104's detail through the font SDK, stores
 * it as that user's cached font list, reports a connected Wi-Fi network, and then starts the
 * service. The download-complete toast ends the wait. After it, the download queue must be empty
 * and the SDK's local list must hold font 104 with a file exactly as long as the detail's file
 * size.
 */
package me.myfont.show.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.ArrayList;

import me.myfont.fontsdk.FounderFont;
import me.myfont.fontsdk.bean.Font;
import me.myfont.fontsdk.bean.open.prase.ModelFontDetail;
import me.myfont.fontsdk.callback.FontHttpCallback;
import me.myfont.show.AppTestSupport;
import me.myfont.show.ShowApplication;
import me.myfont.show.login.UserSteps;
import me.myfont.show.model.User;
import me.myfont.show.service.DataUpdateService;
import me.myfont.show.util.CacheManager;
import me.myfont.show.util.DownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

    @After
    public void closeAll() {
        UserSteps.closeAll();
    }

    @Test
    public void afterALoginTheUsersMissingFontsAreDownloadedAgain() {
        // The font store's stand-in refuses the SDK's licence check; the test begins behind it.
        AppTestSupport.behindTheAppKeyCheck();
        User user = UserSteps.loggedIn(UserSteps.newPhone());
        SdkAnswer<ModelFontDetail> detail = new SdkAnswer<>();
        FounderFont.getInstance().getFontDetail("104", detail);
        // await polls until onSuccess has stored the detail; a failure throws from onFailed
        // instead.
        Font font = detail.await().responseData;
        font.setFrom(1);
        // As in the store's lists, which the app keeps: without the detail's labels and pictures.
        font.labelListBos = null;
        font.piclistbos = null;
        ArrayList<Font> mine = new ArrayList<>();
        mine.add(font);
        // The user's fonts as an earlier session stored them; the font's file is not on the phone.
        CacheManager.from(ShowApplication.getInstance()).putObject("myFont" + user.getMobileNumber(), mine);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataUpdateService.class)
                .putExtra("DataUpdateServiceType", 1004);
        // create and then startCommand mirror how the system starts a service, here with flags 0
        // and start id 1.
        Robolectric.buildService(DataUpdateService.class, intent).create().startCommand(0, 1);
        // The toast text is the font's name followed by a fixed suffix, so it follows whichever
        // font was fetched above.
        AppTestSupport.waitUntil(() -> (font.getFontName() + "下载完成").equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(DownloadManager.getDownloadTasks().isEmpty());
        SdkAnswer<ArrayList<Font>> local = new SdkAnswer<>();
        FounderFont.getInstance().getLocalFontList(local);
        Font downloaded = local.await().stream().filter(f -> "104".equals(f.getFontId())).findFirst().get();
        assertEquals(font.getFileSize(), new File(downloaded.getFontLocalPath()).length());
    }

    /**
     * Turns one SDK callback into a value: onSuccess stores it, onFailed throws an AssertionError
     * on the calling thread, and await polls until the field is non-null. A null success value
     * therefore never ends the wait.
     */
    private static final class SdkAnswer<T> implements FontHttpCallback<T> {
        private T value;

        @Override
        public void onSuccess(T t) {
            value = t;
        }

        @Override
        public void onFailed(Exception e) {
            throw new AssertionError(e);
        }

        T await() {
            AppTestSupport.waitUntil(() -> value != null);
            return value;
        }
    }
}
