package me.myfont.show.model;

import android.text.SpannableString;

import java.io.Serializable;

/**
 * One character of the notepaper text: the character itself (or a whole emoji), whether it is an
 * ordinary character that can be styled, its index in the text, and whether the user picked it for
 * highlighting. The list of them travels between the notepaper screens as a Serializable extra and
 * sits on the note text view as its tag.
 */
public class NotepaperLightText implements Serializable {

    /**
     * Fixed so lists passed between screens keep deserializing after compatible field changes.
     */
    private static final long serialVersionUID = 3027465511950392870L;

    /**
     * The character's text; "\n" marks a line break for AutoWrapLayout.
     */
    private String name2;
    /**
     * False for an emoji, which keeps its own look and is never styled or highlighted.
     */
    private boolean word;
    private int position;
    private boolean selected;
    /**
     * The styled form of the character while it is shown on the note. SpannableString is not
     * Serializable, so it is left out when the list is passed in an Intent.
     */
    private transient SpannableString spanString;

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public boolean isWord() {
        return word;
    }

    /**
     * A new entry has word false and is treated as an emoji until this sets it true.
     */
    public void setWord(boolean word) {
        this.word = word;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Null before setSpanString is called and after the list crossed an Intent, the field being
     * transient; rebuild it before drawing.
     */
    public SpannableString getSpanString() {
        return spanString;
    }

    public void setSpanString(SpannableString spanString) {
        this.spanString = spanString;
    }
}
