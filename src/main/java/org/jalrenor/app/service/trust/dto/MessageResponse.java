/*
 * JSON body that holds a single string under the key message.
 */
package org.jalrenor.app.service.trust.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public record MessageResponse(@JsonProperty("message") String message) {
}
