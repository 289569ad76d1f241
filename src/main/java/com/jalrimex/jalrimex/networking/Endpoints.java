/*
 * Collects string constants for the web API: a root path, a version label, resource paths that
 * each begin with a slash, and a terms page address.
 */
package com.jalrimex.jalrimex.networking;

public class Endpoints {

    public static final String ROOT_PATH = "https://api.sample-app.example/api/";
    public static final String VERSION = "v2.0";

    public static final String USERS = "/users";
    public static final String AUTH = "/auth";
    public static final String QUESTIONNAIRES = "/questionnaires";
    public static final String QUESTION_RESPONSES = "/question_responses";
    public static final String QUESTIONNAIRE_RESPONSES = "/questionnaire_responses";
    public static final String SPORT_TYPES = "/sport_types";
    public static final String PURCHASES = "/purchases";
    public static final String TERMS_URL = "http://sample-app.example/terms";
}
