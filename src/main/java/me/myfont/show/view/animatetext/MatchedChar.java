package me.myfont.show.view.animatetext;

/**
 * One character found in both the old and the new text, with its index in each; built by
 * CharMatchUtils.matchChars.
 */
public class MatchedChar {

    /** The character that the two texts share. */
    public char character;

    /** Index of the character in the old (source) text. */
    public int sourceIndex;

    /** Index of the same character in the new (target) text. */
    public int targetIndex;

    @Override
    public String toString() {
        // Prints, for example, MatchedChar{a: 2 -> 0} for an 'a' at index 2 in the old text and
        // index 0 in the new one.
        return "MatchedChar{" + character + ": " + sourceIndex + " -> " + targetIndex + "}";
    }
}
