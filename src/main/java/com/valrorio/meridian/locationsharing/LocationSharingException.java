package com.valrorio.meridian.locationsharing;

/** A location-sharing call failed; the message is the server's, such as "Invalid username/password". */
public class LocationSharingException extends Exception {
    public LocationSharingException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
