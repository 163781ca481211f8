package com.pridalio.android.toastappbase.imageloader.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * Built only through ConfigurationBuilder. HttpClientCreator reads the package-private fields
 * directly.
 */
public class Configuration {
    /**
     * This map is used when create network connections.
     */
    Map<String, String> requestHeader;

    /**
     * Configures this client to follow redirects. If unset in the builder, redirects are not followed.
     */
    boolean followRedirects;

    /**
     * Sets the default timeout for downloading data. The timeout specifies the maximum time in milliseconds for which an application can wait to read data from a connection. It is set using the readTimeout() method. The default value is 10000 ms (10 seconds).
     */
    long timeout;

    /**
     * The header map is kept by reference. Later changes to the caller's map show up in every
     * client built from it.
     */
    Configuration(Map<String, String> requestHeader, boolean followRedirects, long timeout) {
        this.requestHeader = requestHeader;
        this.followRedirects = followRedirects;
        this.timeout = timeout;
    }

    /**
     * A new empty map for each build, so an unset header gives an empty map rather than null.
     */
    private static Map<String, String> createDefaultHeaders() {
        return new HashMap<>();
    }

    private static long defaultTimeout() {
        // 10 seconds, in milliseconds.
        return 10_000;
    }

    public static ConfigurationBuilder builder() {
        return new ConfigurationBuilder();
    }

    /**
     * Getter for this map is used when create network connections.
     *
     * @return This map is used when create network connections.
     */
    public Map<String, String> getRequestHeader() {
        return requestHeader;
    }

    /**
     * Getter for following redirects or not.
     *
     * @return true if redirects are followed.
     */
    public boolean isFollowRedirects() {
        return followRedirects;
    }

    /**
     * Getter for duration of this timeout.
     *
     * @return duration of this timeout.
     */
    public long getTimeout() {
        return timeout;
    }

    public static class ConfigurationBuilder {
        private boolean requestHeaderSet;
        private boolean timeoutSet;
        /**
         * False when never set. With no configuration at all, HttpClientCreator does follow
         * redirects.
         */
        private boolean followRedirects;
        private Map<String, String> requestHeader;
        private long timeout;

        ConfigurationBuilder() {
        }

        /**
         * The set flags tell an explicit value from an unset one. An explicit timeout of 0 stays
         * 0, and requestHeader(null) yields a null map.
         */
        public Configuration build() {
            return new Configuration(
                    requestHeaderSet ? requestHeader : createDefaultHeaders(),
                    followRedirects,
                    timeoutSet ? timeout : defaultTimeout()
            );
        }

        public ConfigurationBuilder followRedirects(boolean followRedirects) {
            this.followRedirects = followRedirects;
            return this;
        }

        public ConfigurationBuilder requestHeader(Map<String, String> requestHeader) {
            this.requestHeader = requestHeader;
            requestHeaderSet = true;
            return this;
        }

        public ConfigurationBuilder timeout(long timeout) {
            this.timeout = timeout;
            timeoutSet = true;
            return this;
        }

        @Override
        public String toString() {
            return "Configuration.ConfigurationBuilder(requestHeader=" + requestHeader + ", followRedirects=" + followRedirects
                    + ", timeout=" + timeout + ")";
        }
    }
}
