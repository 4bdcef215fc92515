package com.lanbero.gamesdk.common.network.model;

import java.util.LinkedHashMap;

/**
 * A request's parameters: the query of a GET, the JSON body of a POST that sets none.
 */
public class HttpParams extends LinkedHashMap<String, Object> {
}
