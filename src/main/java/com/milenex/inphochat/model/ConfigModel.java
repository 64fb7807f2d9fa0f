package com.milenex.inphochat.model;

import java.util.List;
import java.util.Map;

/**
 * Client configuration request and reply. The request names the wanted keys in info; the reply
 * maps each key to its value in config.
 */
public class ConfigModel {

    private String appId;
    private String userId;
    private List<String> info;
    private Map<String, String> config;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getInfo() {
        return info;
    }

    public void setInfo(List<String> info) {
        this.info = info;
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public void setConfig(Map<String, String> config) {
        this.config = config;
    }
}
