package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

/**
 * One configuration value returned by the server, keyed by its name.
 */
public class ConfigServer {

    @DatabaseField(canBeNull = false, id = true)
    private String key;

    @DatabaseField
    private String value;

    /**
     * ORMLite needs this no-argument constructor.
     */
    public ConfigServer() {
    }

    public ConfigServer(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
