/*
 * Carries one expression entry as string fields, plus a selection flag and a local path, all read
 * and written through plain accessors with no checks. isSelected starts false and localPath starts
 * null. Both can change after creation, so code that toggles selection or records a path must do
 * it on the same instance its readers hold. Serializable with a fixed serialVersionUID.
 */
package me.myfont.show.model;

import java.io.Serializable;

public class ExpressionPendant implements Serializable {

    private static final long serialVersionUID = 5174748864705853504L;


    private String expressionId;
    private String expressionName;
    private String expressionThumUrl;
    private String expressionUrl;
    private String expressionTextColor;

    /**
     * Field-name-based mappers such as Gson see this as the key isSelected, while bean-style
     * accessors expose it as the property selected.
     */
    private boolean isSelected;

    /**
     * Null until setLocalPath is called; no URL field is copied into it here.
     */
    private String localPath;

    public String getExpressionId() {
        return expressionId;
    }

    public void setExpressionId(String expressionId) {
        this.expressionId = expressionId;
    }

    public String getExpressionName() {
        return expressionName;
    }

    public void setExpressionName(String expressionName) {
        this.expressionName = expressionName;
    }

    public String getExpressionThumUrl() {
        return expressionThumUrl;
    }

    public void setExpressionThumUrl(String expressionThumUrl) {
        this.expressionThumUrl = expressionThumUrl;
    }

    public String getExpressionUrl() {
        return expressionUrl;
    }

    public void setExpressionUrl(String expressionUrl) {
        this.expressionUrl = expressionUrl;
    }

    public String getExpressionTextColor() {
        return expressionTextColor;
    }

    public void setExpressionTextColor(String expressionTextColor) {
        this.expressionTextColor = expressionTextColor;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The parameter name differs from the field's, so the assignment needs no this qualifier.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String toString() {
        // Prints localPath and isSelected last, after the URL and color fields, not in declaration
        // order.
        return "ExpressionPendant{" +
                "expressionId='" + expressionId + '\'' +
                ", expressionName='" + expressionName + '\'' +
                ", expressionThumUrl='" + expressionThumUrl + '\'' +
                ", expressionUrl='" + expressionUrl + '\'' +
                ", expressionTextColor='" + expressionTextColor + '\'' +
                ", localPath='" + localPath + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
