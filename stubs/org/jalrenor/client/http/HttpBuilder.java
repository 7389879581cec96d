/*
 * Stand-in for the maker's HTTP client library (not served by any registry): the plain Apache
 * HttpClient 4 builder.
 */
package org.jalrenor.client.http;

public class HttpBuilder extends HttpBuilderBase<HttpBuilder> {
}
