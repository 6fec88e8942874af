package com.example.repair.entity;

/**
 * The backend's reply: code 1 is success, and message is shown to the user.
 */
public class Bean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
