/*
 * Holds one org API answer as Gson fills it, through its private fields: a success flag, a message
 * and the address list, each read by a getter.
 */
package cn.renridex.voice.models;

import java.util.ArrayList;

/**
 * The org API's answer, read by Gson: {"success":true,"message":"…","data":[{url,type,mode}…]}.
 */
public class ResponseModel {
    private boolean success;
    private String message;
    private ArrayList<UrlModel> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<UrlModel> getData() {
        return data;
    }
}
