/*
 * Gson model of a push preference, with each field bound to a JSON key, including the "@type" key.
 * Keys absent from the JSON leave fields at false, 0 or null.
 */
package com.dorvitro.messenger.data;

import com.google.gson.annotations.SerializedName;

import lombok.ToString;

@ToString
public class StreamPushPreference {
    
    /**
     * Flags read from the nested "apps" object, one boolean per key.
     */
    @ToString
    public static class Apps {
        @SerializedName("project")
        public boolean project;

        @SerializedName("messenger")
        public boolean messenger;
    }

    @SerializedName("@type")
    public String type;
    
    @SerializedName("mail")
    public boolean mail;
    
    @SerializedName("apps")
    public Apps apps;
    
    @SerializedName("name")
    public String name;

    @SerializedName("useStreamChannel")
    public boolean useStreamChannel;
    
    @SerializedName("userStreamChannel")
    public String userStreamChannel;
    
    @SerializedName("version")
    public int version;

}
