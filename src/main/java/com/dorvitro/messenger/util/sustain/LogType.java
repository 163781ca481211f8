package com.dorvitro.messenger.util.sustain;

/**
 * Kinds of sustaining (field-diagnosis) logs. Each kind is switched on by a boolean in the
 * launching remote config, under its key.
 */
public enum LogType {
    IMAGE_FAILURE("sustain_log_image_failure");

    private final String configKey;

    LogType(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigKey() {
        return configKey;
    }
}
