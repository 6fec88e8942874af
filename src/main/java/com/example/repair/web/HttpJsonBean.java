package com.example.repair.web;

import com.google.gson.Gson;

/**
 * Parses JSON into a T; getBean is null when the JSON doesn't fit.
 */
public class HttpJsonBean<T> {
    private T bean;

    public HttpJsonBean(String json, Class<T> aClass) {
        try {
            bean = new Gson().fromJson(json, aClass);
        } catch (Exception ignored) {
        }
    }

    public T getBean() {
        return bean;
    }
}
