/*
 * Token-exchange request body carrying the subject and target as JSON fields.
 */
package org.jalrenor.app.service.trust.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public record ExchangeTokenRequest(
        @JsonProperty("subject") String subject,
        @JsonProperty("target") String target
) {
}
