/*
 * Token-exchange response DTO whose Java fields map to snake_case JSON keys; tokenType is always
 * access_token.
 */
package org.jalrenor.app.service.trust.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.beans.ConstructorProperties;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"tokenId", "accessToken", "expiresIn", "scope"}))
public class ExchangeTokenResponse {

    @JsonProperty("token_id")
    private final String tokenId;

    @JsonProperty("access_token")
    private final String accessToken;

    @JsonProperty("expires_in")
    private final Long expiresIn;

    @JsonProperty("scope")
    private final String scope;

    // Because this field has an initializer, it stays out of the constructor.
    @JsonProperty("token_type")
    private final String tokenType = "access_token";
}
