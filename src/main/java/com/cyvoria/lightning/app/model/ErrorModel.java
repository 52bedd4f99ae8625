/*
 * Base reply model holding the code and message that every server reply can carry; Jackson fills
 * them by property name through the setters.
 */
package com.cyvoria.lightning.app.model;

/**
 * Base of every server reply. Codes: 0 ok, -3 already registered, 24 bad time window, 32 ring not
 * found; -100 is set by the app itself on a transport failure. A missing "errorCode" reads as 0.
 */
public class ErrorModel {
    private int errorCode;
    /**
     * Null when the reply carries no message.
     */
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
