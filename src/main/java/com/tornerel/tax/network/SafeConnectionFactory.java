package com.tornerel.tax.network;

import com.tornerel.tax.AdData2.Decryptor;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.util.UrlChecker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

public abstract class SafeConnectionFactory extends HttpURLConnection {
    protected SafeConnectionFactory() {
        super(null);
    }

    public static HttpURLConnection open(String url) throws IOException {
        UrlChecker.check(url);
        if (isMalformedUrl(url)) {
            throw new IllegalArgumentException(Decryptor.decrypt(new byte[]{}, new byte[]{}) + url);
        }
        try {
            url = normalizeUrl(url);
        } catch (Exception ignored) {
        }
        URL resource = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) resource.openConnection();
        connection.setRequestProperty(Decryptor.decrypt(new byte[]{}, new byte[]{}), System.getProperty(Decryptor.decrypt(new byte[]{}, new byte[]{})));
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        return connection;
    }

    /**
     * 检测URL能否用给定的字符集解码
     *
     * @param url
     * @return true，解码失败；false，解码成功
     */
    public static boolean isMalformedUrl(String url) {
        try {
            URLDecoder.decode(url, Decryptor.decrypt(new byte[]{}, new byte[]{-96, -89}));
            return false;
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            LogUtil.v(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{-59, 39}) + url);
        }
        return true;
    }

    /**
     * 将URL编码为符合规范的URL地址
     *
     * @param urlString 需要编码的URL字符串
     * @return urlString符合规范的URL字符串形式
     * @throws UnsupportedEncodingException 当urlString无法解码时会抛出
     */
    public static String normalizeUrl(String urlString) throws Exception {
        UrlChecker.check(urlString);
        if (isMalformedUrl(urlString)) {
            throw new UnsupportedEncodingException(Decryptor.decrypt(new byte[]{}, new byte[]{-6, 110}) + urlString);
        }
        URI uri = null;
        try {
            uri = new URI(urlString);
        } catch (URISyntaxException e) {
            try {
                URL url = new URL(urlString);
                uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            } catch (Exception e1) {
                LogUtil.v(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{}) + urlString);
                throw e1;
            }
        }
        return uri.toURL().toString();
    }
}
