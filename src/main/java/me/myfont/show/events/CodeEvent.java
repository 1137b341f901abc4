package me.myfont.show.events;

/**
 * Event carrying a code word, e.g. "firstlogin" after a user signed in.
 */
public class CodeEvent extends BaseEvent {

    private final String code;

    /**
     * The code is kept as given, null included; no getter reads it back.
     */
    public CodeEvent(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "CodeEvent{code='" + code + "'}";
    }
}
