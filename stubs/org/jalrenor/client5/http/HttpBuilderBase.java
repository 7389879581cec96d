/*
 * Stand-in for the maker's HTTP client library (not served by any registry): an Apache HttpClient 5
 * builder whose proxy comes from the http.proxyHost and http.proxyPort system properties.
 */
package org.jalrenor.client5.http;

import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpRequestInterceptor;
import org.apache.hc.core5.http.HttpResponseInterceptor;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;

public abstract class HttpBuilderBase<T extends HttpBuilderBase<T>> {
    private final HttpClientBuilder builder = HttpClientBuilder.create();
    private final HttpHost proxyHost;
    private final RequestConfig defaultRequestConfig;

    protected HttpBuilderBase() {
        String proxyHostName = System.getProperty("http.proxyHost");
        proxyHost = proxyHostName == null ? null : new HttpHost(proxyHostName, Integer.getInteger("http.proxyPort", -1));
        defaultRequestConfig = RequestConfig.custom().setProxy(proxyHost).build();
    }

    public T addRequestInterceptor(HttpRequestInterceptor interceptor) {
        builder.addRequestInterceptorLast(interceptor);
        return self();
    }

    public T addResponseInterceptor(HttpResponseInterceptor interceptor) {
        builder.addResponseInterceptorLast(interceptor);
        return self();
    }

    public CloseableHttpClient build() {
        return builder.setDefaultRequestConfig(defaultRequestConfig).build();
    }

    public RequestConfig getDefaultRequestConfig() {
        return defaultRequestConfig;
    }

    public HttpHost getProxyHost() {
        return proxyHost;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
