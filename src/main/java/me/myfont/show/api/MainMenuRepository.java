/*
 * Loads the home-page menu buttons from the app's server and also builds a fixed fallback set of
 * four buttons. loadMainMenus posts a request through HttpHelper, parses the reply into a
 * ResultInfo, sorts a non-empty list by menuSort and hands it to MenuCallback.onSuccess; a failed,
 * null or empty reply goes to onError instead. getDefaultMenus needs no network and builds new
 * objects on each call.
 */
package me.myfont.show.api;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.myfont.show.config.ServerUrls;
import me.myfont.show.model.MainMenu;
import me.myfont.show.model.ResultInfo;
import me.myfont.show.net.callback.ServerCallback;
import me.myfont.show.util.HttpHelper;

import org.xutils.http.RequestParams;

/**
 * 首页菜单数据管理类
 * 从服务器获取首页的菜单按钮，没有数据时提供默认菜单
 */
public class MainMenuRepository {

    //**************类 变 量 start***************//
    private static MainMenuRepository instance;
    private static final Object LOCK = new Object();
    //**************类 变 量 end***************//

    //**************构 造 函 数 start***************//
    private MainMenuRepository() {
    }
    //**************构 造 函 数 end***************//

    //**************单 例 start***************//
    public static synchronized MainMenuRepository getInstance() {
        // Created on the first call; every later call returns the same object.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new MainMenuRepository();
                }
            }
        }
        return instance;
    }
    //**************单 例 end***************//

    //**************回 调 接 口 start***************//
    public interface MenuCallback {
        void onSuccess(ArrayList<MainMenu> menus);

        void onError(String error);
    }
    //**************回 调 接 口 end***************//

    //*************UI逻辑相关方法定义区 start************//
    public void loadMainMenus(final MenuCallback callback) {
        RequestParams params = new RequestParams(ServerUrls.mainMenuUrl);
        HttpHelper.getInstance().post(params, new ServerCallback() {
            @Override
            public void onSucceed(String response) {
                ResultInfo<ArrayList<MainMenu>> info = new ResultInfo<>(response,
                        new TypeToken<ArrayList<MainMenu>>() {
                        }.getType());
                // An empty list is treated like a failure and reported through onError with the
                // server's message, so onSuccess always gets at least one menu.
                if (info.isSuccess() && info.getData() != null && info.getData().size() > 0) {
                    ArrayList<MainMenu> menus = info.getData();
                    //排序
                    Collections.sort(menus, new Comparator<MainMenu>() {
                        @Override
                        public int compare(MainMenu m1, MainMenu m2) {
                            // Sorts ascending by menuSort: for sorts 3 and 1 this gives 3 − 1 = 2,
                            // so the menu with sort 3 goes after; the server's order 3, 1, 2
                            // becomes 1, 2, 3.
                            return m1.getMenuSort() - m2.getMenuSort();
                        }
                    });
                    callback.onSuccess(menus);
                } else {
                    callback.onError(info.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, int failedType) {
                // Transport failure: only the error text is passed on, failedType is dropped.
                callback.onError(errorMsg);
            }
        });
    }

    /**
     * 默认菜单：动态文字、图文表情、精美便签、壁纸
     */
    public ArrayList<MainMenu> getDefaultMenus() {
        // A new list of new MainMenu objects on each call, with sorts 1 to 4 already in ascending
        // order, so no sort is applied and callers may change them freely.
        ArrayList<MainMenu> menus = new ArrayList<>();
        menus.add(createMenu("1", "动态文字", "#fd777e", MainMenu.DYNAMIC, 1));
        menus.add(createMenu("2", "图文表情", "#f9882b", MainMenu.EXPRESSION, 2));
        menus.add(createMenu("3", "精美便签", "#5cc46e", MainMenu.LETTER_PAPER, 3));
        menus.add(createMenu("4", "壁纸", "#3ab0e2", MainMenu.WALL_PAPER, 4));
        return menus;
    }
    //*************UI逻辑相关方法定义区 end************//

    private MainMenu createMenu(String id, String name, String color, int link, int sort) {
        MainMenu menu = new MainMenu();
        menu.setMenuId(id);
        menu.setMenuName(name);
        menu.setColorValue(color);
        menu.setMenuLink(link);
        menu.setMenuSort(sort);
        return menu;
    }
}
