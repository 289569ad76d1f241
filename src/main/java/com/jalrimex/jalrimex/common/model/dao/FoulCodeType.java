/*
 * Card kinds for foul codes, stored by constant name, so renaming a constant breaks existing rows.
 */
package com.jalrimex.jalrimex.common.model.dao;

public enum FoulCodeType {
    RED_CARD,
    YELLOW_CARD
}
