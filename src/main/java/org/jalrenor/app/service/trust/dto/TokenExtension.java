/*
 * Jackson-mapped token extension with service URLs, a revocable flag and a tenant id under
 * snake_case JSON names; Lombok generates the accessors and constructors.
 */
package org.jalrenor.app.service.trust.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class TokenExtension {

    /**
     * Shared instance from the no-argument constructor: every string is null and revocable is
     * true.
     */
    public static final TokenExtension REVOCABLE_TOKEN = new TokenExtension();

    @JsonProperty("base_url")
    private String baseUrl;
    @JsonProperty("exchange_url")
    private String exchangeUrl;
    @JsonProperty("pairing_url")
    private String pairingUrl;
    /**
     * Stays true when built without arguments or when the JSON leaves the field out.
     */
    @JsonProperty("revocable")
    private boolean revocable = true;
    @JsonProperty("tnt")
    private String tenantId;
}
