package me.myfont.show.events;

/**
 * Event carrying a text, e.g. "sucess" when the user's data (login state, labels) changed.
 */
public class TextEvent extends BaseEvent {

    private final String text;

    /**
     * The text is kept as given, null included; only toString shows it.
     */
    public TextEvent(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "TextEvent{text='" + text + "'}";
    }
}
