/*
 * An immutable pair of a token and its upload flag. Reflecting a new upload state takes a new
 * instance.
 */
package com.yy.pushsvc.model;

/** A third-party token and whether it has reached the server. */
public class TokenUploadState {
    private final String token;
    private final boolean isUploaded;

    public TokenUploadState(String token, boolean isUploaded) {
        this.token = token;
        this.isUploaded = isUploaded;
    }

    public String getToken() {
        return token;
    }

    public boolean getIsUploaded() {
        return isUploaded;
    }
}
