package me.myfont.show.model;

/**
 * One colour-font effect of the expression screen. name is the colour-font file the renderer
 * loads, typeID the effect group (2 to 4) and typeID2 the effect's index inside its group;
 * imageResId is the preview shown in the effect list. isSelected is client-side list state.
 */
public class SpeciallyEffect {

    /**
     * This class is not Serializable, unlike most models here, so instances cannot be put in an
     * Intent as they are.
     */
    private String name;
    private int typeID;
    private int typeID2;
    private int imageResId;
    private boolean isSelected;

    /**
     * Name, group, index and preview are fixed here; only the selection changes afterwards.
     */
    public SpeciallyEffect(String name, int typeID, int typeID2, int imageResId) {
        this.name = name;
        this.typeID = typeID;
        this.typeID2 = typeID2;
        this.imageResId = imageResId;
    }

    public String getName() {
        return name;
    }

    public int getTypeID() {
        return typeID;
    }

    public int getTypeID2() {
        return typeID2;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        return "SpeciallyEffect{" +
                "name='" + name + '\'' +
                ", typeID=" + typeID +
                ", typeID2=" + typeID2 +
                ", imageResId=" + imageResId +
                ", isSelected=" + isSelected +
                '}';
    }
}
