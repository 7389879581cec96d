/*
 * Checks the JSON form of sync data with a plain Jackson ObjectMapper: a SyncChange must write its
 * change type as a bare string and read back equal, and SyncDataConversionUtils.convertData must
 * build a MessageResponse from JSON text or from a map, but throw IllegalArgumentException for a
 * JSON array.
 */
package org.jalrenor.app.server.service.communication.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.jalrenor.app.server.service.communication.sync.serializer.SyncDataConversionUtils;
import org.jalrenor.app.service.trust.dto.MessageResponse;
import org.junit.jupiter.api.Test;

class SyncJsonTest {

    @Test
    void syncChangeRoundTripsWithItsTypeAsAPlainString() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        SyncChange change = new SyncChange(SyncChangeType.configurationChange, 5L, null);
        String json = mapper.writeValueAsString(change);
        // The node's toString keeps the quotes, so this fails if the enum is written as a number
        // or an object.
        assertEquals("\"configurationChange\"", mapper.readTree(json).get("changeType").toString());
        assertEquals(change, mapper.readValue(json, SyncChange.class));
    }

    @Test
    void convertDataReadsJsonTextAndObjectsAndRefusesOtherShapes() {
        MessageResponse expected = new MessageResponse("hi");
        assertEquals(expected, SyncDataConversionUtils.convertData("{\"message\":\"hi\"}", MessageResponse.class));
        assertEquals(expected, SyncDataConversionUtils.convertData(Map.of("message", "hi"), MessageResponse.class));
        assertThrows(IllegalArgumentException.class, () -> SyncDataConversionUtils.convertData("[1]", MessageResponse.class));
    }
}
