/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package org.jalrenor.app.service.trust.error;

public class ServiceTrustException extends RuntimeException {
    public ServiceTrustException(String message) {
        super(message);
    }
}
