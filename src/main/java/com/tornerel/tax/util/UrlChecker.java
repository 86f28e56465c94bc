/*
 * Checks that a string parses as a URL with an http or https scheme.
 */
package com.tornerel.tax.util;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlChecker {
    /**
     * 只接受 http 和 https 地址, 否则抛出 MalformedURLException
     */
    public static URL check(String url) throws MalformedURLException {
        if (url == null) {
            throw new MalformedURLException("url is null");
        }
        URL parsed = new URL(url);
        if (!"http".equals(parsed.getProtocol()) && !"https".equals(parsed.getProtocol())) {
            throw new MalformedURLException("unsupported protocol: " + url);
        }
        return parsed;
    }
}
