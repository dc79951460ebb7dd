package com.bralavo.core.api;

/**
 * Why a load failed: 2 network, 3 server, 4 nothing left, 5 upload level too low, 6 SDK not initialized.
 */
public class AdError {

    /**
     * One of the codes listed above; FaceBookAdListener sets 3 for every Facebook error.
     */
    private int code;

    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
