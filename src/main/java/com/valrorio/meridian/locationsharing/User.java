package com.valrorio.meridian.locationsharing;

/** The signed-in user of location sharing: the user's key and the token the sign-in gave. */
public class User {
    private final String key;
    private final String token;

    public User(String key, String token) {
        this.key = key;
        this.token = token;
    }

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }
}
