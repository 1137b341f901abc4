package me.myfont.show.api;

import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import me.myfont.show.R;
import me.myfont.show.config.ServerUrls;
import me.myfont.show.model.ExpressionPendant;
import me.myfont.show.model.ResultInfo;
import me.myfont.show.model.SpeciallyEffect;
import me.myfont.show.net.callback.ServerCallback;
import me.myfont.show.util.HttpHelper;

import org.xutils.http.RequestParams;

/**
 * 图文表情数据管理类
 * 贴图（挂件）列表从服务器获取；彩色字体特效为本地内置，按特效组（2～4）保存，
 * 同一组每次返回同一个列表，选中状态因此在切换组之间保留。
 */
public class ExpressionPendantRepository {

    //**************类 变 量 start***************//
    private static ExpressionPendantRepository instance;
    private static final Object LOCK = new Object();

    /**
     * Pendants asked for in one page.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Colour-font files of each effect group, in list order. The first file of group 2 is the
     * default colour font that ExpressionActivity gives a new bubble.
     */
    private static final String[][] EFFECT_FONTS = {
            {"jinghei_hua_1.ttf", "jinghei_hua_2.ttf", "jinghei_hua_3.ttf", "jinghei_hua_4.ttf"},
            {"jinghei_hua_5.ttf", "jinghei_hua_6.ttf", "jinghei_hua_7.ttf", "jinghei_hua_8.ttf"},
            {"jinghei_hua_9.ttf", "jinghei_hua_10.ttf", "jinghei_hua_11.ttf", "jinghei_hua_12.ttf"}
    };

    /**
     * Preview images, parallel to EFFECT_FONTS. The default effect shows the tick image, which
     * ExpressionEffectFragment applies without the first-use prompt.
     */
    private static final int[][] EFFECT_IMAGES = {
            {R.mipmap.notepaper_edit_right_selected, R.drawable.expression_effect_2, R.drawable.expression_effect_3, R.drawable.expression_effect_4},
            {R.drawable.expression_effect_5, R.drawable.expression_effect_6, R.drawable.expression_effect_7, R.drawable.expression_effect_8},
            {R.drawable.expression_effect_9, R.drawable.expression_effect_10, R.drawable.expression_effect_11, R.drawable.expression_effect_12}
    };

    /**
     * First effect group that has effects; group 1 is "no effect".
     */
    private static final int FIRST_EFFECT_GROUP = 2;
    //**************类 变 量 end***************//

    private final SparseArray<ArrayList<SpeciallyEffect>> effectGroups = new SparseArray<>();

    //**************构 造 函 数 start***************//
    private ExpressionPendantRepository() {
        // Rows 0, 1, 2 become groups 2, 3, 4. A row added to EFFECT_FONTS needs a matching row in
        // EFFECT_IMAGES, or the image lookup throws ArrayIndexOutOfBoundsException.
        for (int g = 0; g < EFFECT_FONTS.length; g++) {
            int groupId = FIRST_EFFECT_GROUP + g;
            ArrayList<SpeciallyEffect> effects = new ArrayList<>();
            for (int i = 0; i < EFFECT_FONTS[g].length; i++) {
                // i is the effect's position within its group, 0 to 3.
                effects.add(new SpeciallyEffect(EFFECT_FONTS[g][i], groupId, i, EFFECT_IMAGES[g][i]));
            }
            // Each group starts with its first effect chosen, so opening a group applies it.
            effects.get(0).setSelected(true);
            // Each list is built once and handed out as is, so selection changes made by callers
            // last as long as the process.
            effectGroups.put(groupId, effects);
        }
    }
    //**************构 造 函 数 end***************//

    //**************单 例 start***************//
    public static synchronized ExpressionPendantRepository getInstance() {
        // The first call builds all effect lists, and only that first call does.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ExpressionPendantRepository();
                }
            }
        }
        return instance;
    }
    //**************单 例 end***************//

    //**************回 调 接 口 start***************//
    public interface PendantCallback {
        void onSuccess(ArrayList<ExpressionPendant> pendants);

        void onError(String error);
    }
    //**************回 调 接 口 end***************//

    //*************UI逻辑相关方法定义区 start************//

    /**
     * Loads one page (from 1) of pendants from the server, in the server's order.
     */
    public void loadExpressionPendants(int pageNum, final PendantCallback callback) {
        RequestParams params = new RequestParams(ServerUrls.expressionPendantUrl);
        // The page number is passed through unchecked; the server applies it.
        params.addParameter("pageNum", pageNum);
        params.addParameter("pageSize", PAGE_SIZE);
        HttpHelper.getInstance().post(params, new ServerCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<ArrayList<ExpressionPendant>> info = new ResultInfo<>(response,
                        new TypeToken<ArrayList<ExpressionPendant>>() {
                        }.getType());
                // A success with no data is reported as an error here, unlike NotepaperRepository,
                // which turns it into an empty list.
                if (info.isSuccess() && info.getData() != null) {
                    callback.onSuccess(info.getData());
                } else {
                    callback.onError(info.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                callback.onError(errorMsg);
            }
        });
    }

    /**
     * The effects of a group (2 to 4); any other group, such as 1 ("no effect"), has none and
     * gets an empty list.
     */
    public ArrayList<SpeciallyEffect> getSpecialEffects(int groupId) {
        ArrayList<SpeciallyEffect> effects = effectGroups.get(groupId);
        // An unknown group gets a new empty list each time, so anything added to it is not kept.
        return effects != null ? effects : new ArrayList<SpeciallyEffect>();
    }
    //*************UI逻辑相关方法定义区 end************//
}
