/*
 * Turns JSON text into instances of a given model class through one shared Jackson ObjectMapper,
 * returning null instead of throwing on any bad input.
 */
package com.cyvoria.lightning.app.jsons;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Maps json text onto model classes. Unknown keys are ignored.
 */
public final class JsonUtil {
    /**
     * Built once and configured before any read, so all callers share the same lenient settings.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(
            DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    /**
     * Returns null for null, empty or unreadable json; never throws.
     */
    public static <T> T fromString(String json, Class<T> type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
