/*
 * Stand-in for the gson that the AWS SDK repackages under com.amazonaws.com.google.gson, which no
 * served package holds. It has only the members the app calls and hands each one on to
 * com.google.code.gson.
 */
package com.amazonaws.com.google.gson;

import java.lang.reflect.Type;

public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public String toJson(Object src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }
}
