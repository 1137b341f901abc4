package me.myfont.show.events;

import java.util.Map;

/**
 * Outcome of a third-party (WeChat) sign-in: state 11 carries the user info to log in with
 * ("openId", "unionId", "nick", "showPicUrl"); other states (12: failed or cancelled) carry none.
 */
public class ThirdLoginEvent extends BaseEvent {

    private final int state;
    private final Map<String, String> userInfo;

    public ThirdLoginEvent(int state, Map<String, String> userInfo) {
        this.state = state;
        this.userInfo = userInfo;
    }

    public int getState() {
        return state;
    }

    /**
     * The map as passed to the constructor, not a copy; for states other than 11 it may be null.
     */
    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        return "ThirdLoginEvent{state=" + state + ", userInfo=" + userInfo + '}';
    }
}
