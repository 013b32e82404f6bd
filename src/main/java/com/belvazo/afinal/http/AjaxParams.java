/*
 * Collects request parameters in insertion order and renders them as a UTF-8 URL-encoded query
 * string.
 */
package com.belvazo.afinal.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
    /**
     * A LinkedHashMap keeps first-insertion order; putting an existing key replaces its value in
     * place without moving it.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    /** The params as a URL-encoded query, in the order they were put. */
    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // A null value is sent as the text "null". For example, a = "x y" then b = "&" render
            // as a=x+y&b=%26.
            query.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
        }
        return query.toString();
    }
}
