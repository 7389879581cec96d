/*
 * Pins the JSON names of the trust DTOs: each is written with a default ObjectMapper and compared
 * with fixed JSON, then that JSON is read back and compared by equals, so both directions must use
 * the same snake_case names.
 */
package org.jalrenor.app.service.trust.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

class TrustDtoTest {
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void tokenExchangeUsesItsJsonNamesBothWays() throws Exception {
        String requestJson = "{\"subject\":\"me\",\"target\":\"you\"}";
        assertEquals(requestJson, mapper.writeValueAsString(new ExchangeTokenRequest("me", "you")));
        assertEquals(new ExchangeTokenRequest("me", "you"), mapper.readValue(requestJson, ExchangeTokenRequest.class));

        // Only four values go to the constructor, yet token_type must come out as access_token, so
        // the response supplies that value itself.
        String responseJson = "{\"token_id\":\"id\",\"access_token\":\"secret\",\"expires_in\":60,\"scope\":\"s\",\"token_type\":\"access_token\"}";
        ExchangeTokenResponse response = new ExchangeTokenResponse("id", "secret", 60L, "s");
        assertEquals(responseJson, mapper.writeValueAsString(response));
        assertEquals(response, mapper.readValue(responseJson, ExchangeTokenResponse.class));
    }

    @Test
    void tokenExtensionAndMessageUseTheirJsonNamesBothWays() throws Exception {
        String extensionJson = "{\"base_url\":\"b\",\"exchange_url\":\"e\",\"pairing_url\":\"p\",\"revocable\":false,\"tnt\":\"t\"}";
        TokenExtension extension = new TokenExtension("b", "e", "p", false, "t");
        // Compared as trees rather than strings, so the key order of TokenExtension is not
        // checked, unlike the other writes here.
        assertEquals(mapper.readTree(extensionJson), mapper.valueToTree(extension));
        assertEquals(extension, mapper.readValue(extensionJson, TokenExtension.class));

        assertEquals("{\"message\":\"m\"}", mapper.writeValueAsString(new MessageResponse("m")));
        assertEquals(new MessageResponse("m"), mapper.readValue("{\"message\":\"m\"}", MessageResponse.class));
    }
}
