/*
 * Player types; Player stores the constant's name string, not its ordinal.
 */
package com.jalrimex.jalrimex.common.model.dao;

public enum PlayerType {
    STARTING,
    SUBSTITUTE,
}
