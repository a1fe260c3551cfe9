/*
 * Sends Work WeChat API calls for the subclasses. post turns a map into a JSON body, and send
 * builds the URL from the workwechat.url setting plus path and query. send then issues the request
 * on one shared HttpClient and returns the body text. It throws IOException only for a non-2xx
 * status, so errcode answers reach the caller as ordinary text.
 */
package com.miaohui.service.request;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * 企业微信API请求基类：读取配置workwechat.properties（同名JVM系统属性优先），发送HTTP请求并返回响应体
 */
public abstract class WorkWechatRequest {
    private static final HttpClient HTTP_CLIENT = HttpClient.newHttpClient();
    private static final Gson GSON = new Gson();
    /**
     * Loaded during class initialization. An IOException there is rethrown unchecked, so the first
     * use of any request class fails instead of running with no settings.
     */
    private static final Properties SETTINGS = loadSettings();

    private static Properties loadSettings() {
        Properties settings = new Properties();
        try (InputStream in = WorkWechatRequest.class.getResourceAsStream("/workwechat.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return settings;
    }

    /**
     * 读取配置，每次请求时读取，JVM系统属性优先
     */
    protected static String setting(String name) {
        // The value is looked up per call, so a system property set at any time overrides
        // workwechat.properties. A key found in neither place gives an empty string, not null.
        return System.getProperty(name, SETTINGS.getProperty(name, ""));
    }

    /**
     * POST请求：地址栏请求参数拼接为查询串，请求体请求参数转换为JSON
     */
    protected String post(String path, TreeMap<String, String> urlParams, LinkedHashMap<String, Object> jsonParams) throws IOException, InterruptedException {
        return send(path, urlParams, HttpRequest.BodyPublishers.ofString(GSON.toJson(jsonParams), StandardCharsets.UTF_8));
    }

    /**
     * 发送请求，body为null则为GET请求；HTTP状态码非2xx则抛出异常
     */
    protected String send(String path, Map<String, String> urlParams, HttpRequest.BodyPublisher body) throws IOException, InterruptedException {
        // With base U and a TreeMap {corpsecret=s, corpid=c}, the result is
        // U/cgi-bin/gettoken?corpid=c&corpsecret=s. Keys come out sorted, '?' goes before the
        // first pair and '&' before the rest, and each key and value is URL-encoded as UTF-8.
        StringBuilder url = new StringBuilder(setting("workwechat.url")).append(path);
        char separator = '?';
        for (Map.Entry<String, String> param : urlParams.entrySet()) {
            url.append(separator).append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.toString()));
        // Without a body the builder keeps its default method, GET, and no Content-Type header is
        // sent.
        if (body != null) {
            request.header("Content-Type", "application/json; charset=UTF-8").POST(body);
        }
        HttpResponse<String> response = HTTP_CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        if (response.statusCode() / 100 != 2) {
            throw new IOException("HTTP " + response.statusCode() + " " + path);
        }
        return response.body();
    }
}
