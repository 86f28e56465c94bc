/*
 * Holds the HttpMethod enum that HttpRequest and HttpExecutor use to choose between GET and POST.
 */
package com.tornerel.tax.net.http;

public interface HttpConstants {
    enum HttpMethod { GET, POST }
}
