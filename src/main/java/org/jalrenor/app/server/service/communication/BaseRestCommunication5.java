/*
 * Lazily builds one shared Apache HttpClient 5 client from a builder that subclasses supply, and
 * hands it to callers. On the first call to getClientInternal, that call's interceptors are added
 * to the builder, and the builder's default request config and proxy host are copied into fields
 * for subclasses. Later calls return the same client, and their interceptor lists have no effect.
 */
package org.jalrenor.app.server.service.communication;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.apache.hc.core5.http.HttpResponseInterceptor;
import org.jalrenor.client5.http.HttpBuilderBase;

@Slf4j
public abstract class BaseRestCommunication5<T extends HttpBuilderBase<T>> {

    /**
     * Private monitor used only to serialize the one-time creation of client.
     */
    private final Object clientLock = new Object();

    /**
     * volatile so that the unlocked null check in getClientInternal sees a client that another
     * thread has fully built and published.
     */
    protected volatile CloseableHttpClient client;
    protected RequestConfig defaultRequestConfig;
    protected HttpHost proxyHost;

    protected BaseRestCommunication5() {
    }

    /**
     * Goes through getClientInternal with empty interceptor lists, so if no client exists yet, one
     * is built first and then closed; an IOException from close is only logged.
     */
    protected void closeConnections() {
        try {
            getClientInternal(Collections.emptyList(), Collections.emptyList()).close();
        } catch (IOException e) {
            log.error("Couldn't close http client", e);
        }
    }

    private CloseableHttpClient createClient(
            List<HttpRequestInterceptor> requestInterceptors,
            List<HttpResponseInterceptor> responseInterceptors) {
        HttpBuilderBase<T> httpBuilder = getHttpBuilder();
        requestInterceptors.forEach(httpBuilder::addRequestInterceptor);
        responseInterceptors.forEach(httpBuilder::addResponseInterceptor);
        CloseableHttpClient builtClient = httpBuilder.build();
        // Read after build and set only when a client is created, so these fields always match the
        // builder that produced the current client.
        defaultRequestConfig = httpBuilder.getDefaultRequestConfig();
        proxyHost = httpBuilder.getProxyHost();
        return builtClient;
    }

    protected abstract T getHttpBuilder();

    protected abstract String getAudience();

    protected abstract String getScope();

    protected CloseableHttpClient getClientInternal(List<HttpRequestInterceptor> interceptors) {
        return getClientInternal(interceptors, List.of());
    }

    protected CloseableHttpClient getClientInternal(List<HttpRequestInterceptor> interceptors, List<HttpResponseInterceptor> responseInterceptors) {
        if (client == null) {
            synchronized (clientLock) {
                // Second check inside the lock: a thread that waited here while another thread
                // built the client returns that client instead of building a second one.
                if (client == null) {
                    client = createClient(interceptors, responseInterceptors);
                }
            }
        }
        return client;
    }
}
