/*
 * Stand-in for the maker's HTTP client library (not served by any registry): the plain Apache
 * HttpClient 5 builder.
 */
package org.jalrenor.client5.http;

public class HttpBuilder extends HttpBuilderBase<HttpBuilder> {
}
