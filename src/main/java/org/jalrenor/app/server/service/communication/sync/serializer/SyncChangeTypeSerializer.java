/*
 * Jackson serializer that writes a SyncChangeType as a bare JSON string holding its name, the form
 * SyncChangeTypeDeserializer reads back.
 */
package org.jalrenor.app.server.service.communication.sync.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.jalrenor.app.server.service.communication.sync.SyncChangeType;

public class SyncChangeTypeSerializer extends JsonSerializer<SyncChangeType> {

    @Override
    public void serialize(SyncChangeType value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // No object wrapper is written, so the change type appears inline as a string value.
        gen.writeString(value.getName());
    }
}
