/*
 * Lazily builds one shared Apache HttpClient from a builder supplied by the subclass. It applies
 * only the interceptors passed on the first request, and records that builder's default request
 * config and proxy host alongside the client. Later calls return the cached client and ignore
 * their interceptor arguments. Closing goes through the same accessor, so calling it before any
 * use builds a client just to close it.
 */
package org.jalrenor.app.server.service.communication;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.jalrenor.client.http.HttpBuilderBase;

@Slf4j
public abstract class BaseRestCommunication<T extends HttpBuilderBase<T>> {

    /**
     * Guards client creation so that concurrent first callers build only one client.
     */
    private final Object clientLock = new Object();

    /**
     * Volatile so that the unlocked first check in getClientInternal sees a fully constructed
     * client.
     */
    protected volatile CloseableHttpClient client;

    protected RequestConfig defaultRequestConfig;

    protected HttpHost proxyHost;

    protected BaseRestCommunication() {
    }

    protected void closeConnections() {
        try {
            getClientInternal(Collections.emptyList(), Collections.emptyList()).close();
        } catch (IOException e) {
            log.error("Couldn't close http client", e);
        }
    }

    private CloseableHttpClient createClient(List<HttpRequestInterceptor> requestInterceptors,
                                             List<HttpResponseInterceptor> responseInterceptors) {
        T httpBuilder = getHttpBuilder();
        requestInterceptors.forEach(httpBuilder::addRequestInterceptor);
        responseInterceptors.forEach(httpBuilder::addResponseInterceptor);
        CloseableHttpClient builtClient = httpBuilder.build();
        // Set only as a side effect of building, so both fields stay null until a client is first
        // requested.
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

    protected CloseableHttpClient getClientInternal(List<HttpRequestInterceptor> interceptors,
                                                    List<HttpResponseInterceptor> responseInterceptors) {
        if (client == null) {
            synchronized (clientLock) {
                if (client == null) {
                    client = createClient(interceptors, responseInterceptors);
                }
            }
        }
        return client;
    }
}
