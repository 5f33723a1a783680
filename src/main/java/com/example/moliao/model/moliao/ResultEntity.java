/*
 * Base of the answer classes here; subclasses add their own data field beside code and msg.
 */
package com.example.moliao.model.moliao;

/**
 * Envelope of every server answer: code 0 means success, any other code is a refusal with msg.
 */
public class ResultEntity {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
