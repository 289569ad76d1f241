package com.jalrimex.jalrimex.common.activities;

/**
 * TeamType. These are the two different types of teams involved in a match.
 */
public enum TeamType {HOME, AWAY}
