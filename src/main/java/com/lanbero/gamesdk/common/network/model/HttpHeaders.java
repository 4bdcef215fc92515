package com.lanbero.gamesdk.common.network.model;

import java.util.LinkedHashMap;

/**
 * A request's extra headers.
 */
public class HttpHeaders extends LinkedHashMap<String, String> {
}
