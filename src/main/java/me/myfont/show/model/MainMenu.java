/*
 * Describes one menu entry. String fields hold the id, name, color, icon and several URLs, and int
 * fields hold a link value, a sort value and a background resource id, each behind a plain getter
 * and setter. The four public int constants are values that menuLink can be compared against, but
 * nothing in the class forces menuLink to hold one of them. Serializable with a fixed
 * serialVersionUID.
 */
package me.myfont.show.model;

import java.io.Serializable;

public class MainMenu implements Serializable {

    private static final long serialVersionUID = 6368220362804591393L;
    /**
     * The constants are distinct: 1, 3, 5 and 9. Any other int is still accepted by setMenuLink.
     */
    public static final int DYNAMIC = 1;
    public static final int EXPRESSION = 3;
    public static final int LETTER_PAPER = 5;
    public static final int WALL_PAPER = 9;

    private String menuId;
    private String menuName;
    private String colorValue;
    private String menuIcon;
    private String recommendUrl;
    /**
     * An int that defaults to 0 when never set, which matches none of DYNAMIC, EXPRESSION,
     * LETTER_PAPER or WALL_PAPER.
     */
    private int menuLink;
    private String clientIos;
    private String clientAndroid;
    private String explainUrl;
    /**
     * Defaults to 0; the class defines no compareTo, so any ordering by this value is done by
     * callers.
     */
    private int menuSort;
    /**
     * Defaults to 0 when unset, and Android treats 0 as no resource.
     */
    private int bgResId;

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getColorValue() {
        return colorValue;
    }

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }

    public String getRecommendUrl() {
        return recommendUrl;
    }

    public void setRecommendUrl(String recommendUrl) {
        this.recommendUrl = recommendUrl;
    }

    public int getMenuLink() {
        return menuLink;
    }

    public void setMenuLink(int menuLink) {
        this.menuLink = menuLink;
    }

    public String getClientIos() {
        return clientIos;
    }

    public void setClientIos(String clientIos) {
        this.clientIos = clientIos;
    }

    public String getClientAndroid() {
        return clientAndroid;
    }

    public void setClientAndroid(String clientAndroid) {
        this.clientAndroid = clientAndroid;
    }

    public String getExplainUrl() {
        return explainUrl;
    }

    public void setExplainUrl(String explainUrl) {
        this.explainUrl = explainUrl;
    }

    public int getMenuSort() {
        return menuSort;
    }

    public void setMenuSort(int menuSort) {
        this.menuSort = menuSort;
    }

    public int getBgResId() {
        return bgResId;
    }

    public void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }

    @Override
    public String toString() {
        // Int fields print bare and string fields inside single quotes.
        return "MainMenu{" +
                "menuId='" + menuId + '\'' +
                ", menuName='" + menuName + '\'' +
                ", colorValue='" + colorValue + '\'' +
                ", menuIcon='" + menuIcon + '\'' +
                ", recommendUrl='" + recommendUrl + '\'' +
                ", menuLink=" + menuLink +
                ", clientIos='" + clientIos + '\'' +
                ", clientAndroid='" + clientAndroid + '\'' +
                ", explainUrl='" + explainUrl + '\'' +
                ", menuSort=" + menuSort +
                ", bgResId=" + bgResId +
                '}';
    }

}
