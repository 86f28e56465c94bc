/*
 * Plain holder describing one request: its target URL, request data, body builder, headers and a
 * label, all public, mutable and unchecked.
 */
package com.tornerel.tax.network;

import com.tornerel.tax.model.request.RequestBody;

import java.util.Map;

/**
 * 一次请求的描述
 */
public class RequestInfo {
    public String url;
    public RequestClient.RequestSource.RequestData requestData;
    public RequestBody.Builder builder;
    public Map<String, String> headers;
    public String label;
}
