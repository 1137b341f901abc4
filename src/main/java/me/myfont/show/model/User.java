/*
 * Holds the user fields that UserDatabase stores column for column, plus login, which says whether
 * the app treats this user as signed in. A new User has null fields and login false.
 */
package me.myfont.show.model;

import java.io.Serializable;

/**
 * The signed-in user as the server describes it, plus whether the app counts it as logged in.
 */
public class User implements Serializable {

    /**
     * Fixed, so the serialized form does not depend on a hash computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String userType;
    private String nick;
    private String mobileNumber;
    private String showPicUrl;
    /**
     * Saved as 1 or 0; UserDatabase.getUser sets it true only when the stored value is 1.
     */
    private boolean login;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getShowPicUrl() {
        return showPicUrl;
    }

    public void setShowPicUrl(String showPicUrl) {
        this.showPicUrl = showPicUrl;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    @Override
    public String toString() {
        return "User{userId='" + userId + "', userType='" + userType + "', nick='" + nick + "', mobileNumber='"
                + mobileNumber + "', showPicUrl='" + showPicUrl + "', login=" + login + '}';
    }
}
