/*
 * Values are untyped Objects as Gson parses them. config starts as an empty HashMap, so an absent
 * key leaves it empty rather than null.
 */
package com.common.android.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * "initializer_settings" of the AdMob config: "config" maps each mediation adapter class name
 * to its settings.
 */
public class AdmobInitializationSettings {
    private Map<String, Object> config = new HashMap<>();

    public Map<String, Object> getConfig() {
        return config;
    }
}
