package org.jalrenor.app.server.service.communication.sync;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import lombok.Value;

import org.jalrenor.app.server.service.communication.sync.serializer.SyncChangeTypeDeserializer;
import org.jalrenor.app.server.service.communication.sync.serializer.SyncChangeTypeSerializer;

/**
 * Kind of a {@link SyncChange}, named by a plain string; in JSON it is that string alone.
 */
@Value
@JsonSerialize(using = SyncChangeTypeSerializer.class)
@JsonDeserialize(using = SyncChangeTypeDeserializer.class)
public class SyncChangeType {
    public static final SyncChangeType configurationChange = new SyncChangeType("configurationChange");

    String name;
}
