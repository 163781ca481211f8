/*
 * Holds one VoIP setting, the "use" value, which is either read from a string map or set directly.
 */
package com.dorvitro.messenger.data;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class VoipPreference {

    public static final String KEY_USE = "use";

    String use;

    /**
     * Copies the "use" entry. A map without that key leaves use null.
     */
    public VoipPreference(Map<String, String> hashMap) {
        this.use = hashMap.get(KEY_USE);
    }
}
