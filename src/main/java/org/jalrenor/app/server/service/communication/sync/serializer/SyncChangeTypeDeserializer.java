/*
 * Jackson deserializer that builds a SyncChangeType from the text of the current JSON token, the
 * reverse direction of SyncChangeTypeSerializer, which writes the change type's name as a string.
 */
package org.jalrenor.app.server.service.communication.sync.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.jalrenor.app.server.service.communication.sync.SyncChangeType;

public class SyncChangeTypeDeserializer extends JsonDeserializer<SyncChangeType> {

    @Override
    public SyncChangeType deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // getText returns the token's textual form, so the constructor receives the raw string
        // exactly as it appears in the JSON.
        return new SyncChangeType(jp.getText());
    }
}
