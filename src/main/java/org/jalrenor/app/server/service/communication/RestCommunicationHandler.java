/*
 * Fixes the builder type of the lazy REST client base to HttpBuilder.
 */
package org.jalrenor.app.server.service.communication;

import org.jalrenor.client.http.HttpBuilder;

public abstract class RestCommunicationHandler extends BaseRestCommunication<HttpBuilder> {
}
