package com.branefen.http;

import java.util.LinkedHashMap;

/**
 * Request parameters, kept in the order they were put.
 */
public class HttpParams extends LinkedHashMap<String, String> {
}
