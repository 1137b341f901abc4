package me.myfont.show.model;

import java.io.Serializable;

/**
 * A label a user can follow (shown on the user-label screen), as the label list answer gives it,
 * plus whether it is picked on that screen.
 */
public class UserLabel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Id, name and picture have no setters; they are filled only from the list answer.
     */
    private String labelId;
    private String labelName;
    private String labelPicUrl;
    /**
     * Picked on the label screen; the list answer gives it only for a user it knows.
     */
    private boolean selected;

    public String getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getLabelPicUrl() {
        return labelPicUrl;
    }

    /**
     * False when the answer leaves it out, as it does for a user it does not know.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "UserLabel{labelId='" + labelId + "', labelName='" + labelName + "', labelPicUrl='" + labelPicUrl
                + "', selected=" + selected + '}';
    }
}
