/*
 * Stand-in for the maker's common library (not served by any registry): YAML reading, writing and
 * deep copies through Jackson.
 */
package org.jalrenor.common;

import java.io.File;
import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

public class YamlUtils {
    private final ObjectMapper mapper = new ObjectMapper(new YAMLFactory());

    public <T> T readValue(File file, Class<T> clazz) throws IOException {
        return mapper.readValue(file, clazz);
    }

    public String valueToString(Object value) throws IOException {
        return mapper.writeValueAsString(value);
    }

    public <T> T clone(Object value, Class<T> clazz) {
        try {
            return mapper.readValue(mapper.writeValueAsBytes(value), clazz);
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not clone " + clazz.getName(), e);
        }
    }
}
