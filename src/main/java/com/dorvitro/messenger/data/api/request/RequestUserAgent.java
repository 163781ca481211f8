/*
 * Public fields describing a device, its operating system, installed apps, the app and its push
 * token.
 */
package com.dorvitro.messenger.data.api.request;

import java.util.List;

import lombok.ToString;

@ToString
public class RequestUserAgent {
    public String deviceId;
    public String deviceModel;
    public String deviceOs;
    public String deviceOsVersion;
    public List<String> installedApps;
    public String app;
    public String pushToken;
}
