/*
 * Holds a referee's raw JSON fields under the snake_case keys the server sends.
 */
package com.jalrimex.jalrimex.common.networking;

import com.squareup.moshi.Json;

public class AssessedRefereeJson {
    @Json(name = "id")
    Long id;
    @Json(name = "first_name")
    String firstName;
    @Json(name = "last_name")
    String lastName;
}
