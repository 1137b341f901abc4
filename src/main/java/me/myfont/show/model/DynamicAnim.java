package me.myfont.show.model;

import java.io.Serializable;

/**
 * One entry of the dynamic text animation strip. type picks the effect DynamicActivity runs
 * (1 scrolling, 2 typewriter, 3 random characters turning into the text); name and previewUrl come
 * from the server, bgResId and selected are set on the client.
 */
public class DynamicAnim implements Serializable {

    private static final long serialVersionUID = 3581709824213769051L;

    private String name;
    /**
     * Only 1, 2 and 3 name effects; nothing here checks the range.
     */
    private int type;
    /**
     * Address of the server's preview GIF of the effect.
     */
    private String previewUrl;
    /**
     * Local preview resource, 0 until assigned, since the server gives none.
     */
    private int bgResId;
    /**
     * UI selection state, false by default.
     */
    private boolean selected;

    /**
     * Leaves type 0, which is none of the three effects, until setType is called.
     */
    public DynamicAnim() {
    }

    /**
     * For entries built on the client: previewUrl stays null and bgResId 0 until set.
     */
    public DynamicAnim(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getBgResId() {
        return bgResId;
    }

    public void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "DynamicAnim{name='" + name + "', type=" + type + ", previewUrl='" + previewUrl
                + "', bgResId=" + bgResId + ", selected=" + selected + "}";
    }
}
