/*
 * Only serverData is mapped, so Gson skips className. An absent isshow reads as 0 and an absent
 * url as null.
 */
package com.example.repair.web;

/**
 * The LeanCloud switch object as JSON.toJSONString writes it: {"className":...,"serverData":{...}}.
 */
public class NewLeanBean {
    private ServerData serverData;

    public ServerData getServerData() {
        return serverData;
    }

    public static class ServerData {
        private int isshow;
        private String url;

        public int getIsshow() {
            return isshow;
        }

        public String getUrl() {
            return url;
        }
    }
}
