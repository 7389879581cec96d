/*
 * Binds the REST communication base to the concrete HttpBuilder type for subclasses.
 */
package org.jalrenor.app.server.service.communication;

import org.jalrenor.client5.http.HttpBuilder;

public abstract class RestCommunicationHandler5 extends BaseRestCommunication5<HttpBuilder> {
}
