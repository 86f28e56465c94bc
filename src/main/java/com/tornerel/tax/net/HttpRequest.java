package com.tornerel.tax.net;

import com.tornerel.tax.net.http.HttpConstants;

import java.util.Map;

/**
 * Mutable request description for HttpExecutor. The HTTP verb is fixed at construction, while url,
 * headers and body are filled in afterwards.
 */
public class HttpRequest {
    public final HttpConstants.HttpMethod httpMethod;
    public String url;
    public Map<String, String> headers;
    public Object body;
    public String method;

    public HttpRequest(HttpConstants.HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }
}
