/*
 * Enumerates the status values a match can take; no behaviour is attached to them.
 */
package com.jalrimex.jalrimex.common.model.dao;

public enum MatchStatus {
    IN_PROGRESS,
    READY,
    CONFIGURATION_REQUIRED,
    COMPLETED
}
