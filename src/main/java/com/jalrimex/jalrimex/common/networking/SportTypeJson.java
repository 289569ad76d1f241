/*
 * Holds a sport type's id, name, type and order in the JSON shape the server uses.
 */
package com.jalrimex.jalrimex.common.networking;

import com.squareup.moshi.Json;

public class SportTypeJson {
    @Json(name = "id")
    Long id;
    @Json(name = "name")
    String name;
    @Json(name = "type")
    String type;
    @Json(name = "order")
    Integer order;
}
