/*
 * Stand-in for the maker's common library (not served by any registry): a JSON failure whose
 * message leaves out the data, which may be sensitive.
 */
package org.jalrenor.common;

public class JsonSensitiveDataException extends Exception {
    public JsonSensitiveDataException(String message) {
        super(message);
    }
}
