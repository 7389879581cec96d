/*
 * Converts loosely typed sync payloads into a requested class by round-tripping them through JSON
 * with one shared JsonUtils instance.
 */
package org.jalrenor.app.server.service.communication.sync.serializer;

import org.jalrenor.common.JsonSensitiveDataException;
import org.jalrenor.common.JsonUtils;

public final class SyncDataConversionUtils {

    private static JsonUtils jsonUtils = JsonUtils.getInstance();

    private SyncDataConversionUtils() {
    }

    public static <T> T convertData(Object data, Class<T> clazz) {
        try {
            // A String is assumed to be JSON text already; any other object, such as a generic
            // map, is serialized first so readValue can bind it.
            String json = data instanceof String?
                    data.toString() : jsonUtils.valueToString(data);
            return jsonUtils.readValue(json, clazz);
        } catch (JsonSensitiveDataException e) {
            throw new IllegalArgumentException(
                    String.format("Received data is not a %s object but '%s'", clazz, data), e);
        }
    }
}
