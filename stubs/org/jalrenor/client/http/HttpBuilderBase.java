/*
 * Stand-in for the maker's HTTP client library (not served by any registry): an Apache HttpClient 4
 * builder whose proxy comes from the http.proxyHost and http.proxyPort system properties.
 */
package org.jalrenor.client.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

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
        builder.addInterceptorLast(interceptor);
        return self();
    }

    public T addResponseInterceptor(HttpResponseInterceptor interceptor) {
        builder.addInterceptorLast(interceptor);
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
