/*
 * Stand-in for the maker's common library (not served by any registry): JSON through Jackson,
 * failing without repeating the data.
 */
package org.jalrenor.common;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonUtils {
    private static final JsonUtils INSTANCE = new JsonUtils();
    private final ObjectMapper mapper = new ObjectMapper();

    private JsonUtils() {
    }

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public String valueToString(Object value) throws JsonSensitiveDataException {
        try {
            return mapper.writeValueAsString(value);
        } catch (IOException e) {
            throw new JsonSensitiveDataException("Could not write a " + value.getClass().getName() + " as JSON");
        }
    }

    public <T> T readValue(String json, Class<T> clazz) throws JsonSensitiveDataException {
        try {
            return mapper.readValue(json, clazz);
        } catch (IOException e) {
            throw new JsonSensitiveDataException("Could not read JSON as " + clazz.getName());
        }
    }
}
