/*
 * Gson maps the response's initializer_settings object into the field, which stays null when the
 * JSON has no such key.
 */
package com.common.android.beans;

import com.google.gson.annotations.SerializedName;

/**
 * The AdMob config response: its "initializer_settings" part.
 */
public class AdmobCLDResponse {
    @SerializedName("initializer_settings")
    private AdmobInitializationSettings initializerSettings;

    public AdmobInitializationSettings getInitializerSettings() {
        return initializerSettings;
    }
}
