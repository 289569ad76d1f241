/*
 * Reads, seeds and syncs the foul codes attached to yellow and red cards, all through FoulCode's
 * DAO. Queries split the codes of one type into three views: editable codes (not placeholders),
 * empty placeholders, and recordable codes (both kinds). Each view leaves out codes marked deleted
 * and turns a SQLException into an empty list. The DataMap methods carry codes as Wearable DataMap
 * objects. toDataMap packs every non-deleted code under the DATA_MAP_* keys, and the list form of
 * fromDataMap wipes the local table before rebuilding it from the received maps.
 */
package com.jalrimex.jalrimex.common.model;

import com.google.android.gms.wearable.DataMap;
import com.jalrimex.jalrimex.common.model.dao.FoulCode;
import com.jalrimex.jalrimex.common.model.dao.FoulCodeType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FoulCodeManager {

    /**
     * Both toDataMap and fromDataMap(DataMap) use these keys, so renaming one breaks the round
     * trip with the other side.
     */
    public static final String DATA_MAP_CODE = "code";
    public static final String DATA_MAP_DESCRIPTION = "description";
    public static final String DATA_MAP_ID = "id";
    public static final String DATA_MAP_TYPE = "type";
    public static final String DATA_MAP_IS_EMPTY = "is_empty";

    /**
     * Compares the type column with type.toString() and keeps only codes that are neither
     * placeholders (emptyType) nor deleted.
     */
    public static List<FoulCode> allEditableFoulCodes(FoulCodeType type) {
        try {
            return FoulCode.getDao().queryBuilder().where().eq("type", type.toString()).and().eq("emptyType", false).and().eq("deleted", false).query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public static List<FoulCode> allEditableRedCardFoulCodes() {
        return allEditableFoulCodes(FoulCodeType.RED_CARD);
    }

    public static List<FoulCode> allEditableYellowCardFoulCodes() {
        return allEditableFoulCodes(FoulCodeType.YELLOW_CARD);
    }

    /**
     * The complement of allEditableFoulCodes within a type: only placeholder codes, such as the
     * seeded Y and R.
     */
    public static List<FoulCode> allEmptyFoulCodes(FoulCodeType type) {
        try {
            return FoulCode.getDao().queryBuilder().where().eq("type", type.toString()).and().eq("emptyType", true).and().eq("deleted", false).query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public static List<FoulCode> allEmptyRedCardFoulCodes() {
        return allEmptyFoulCodes(FoulCodeType.RED_CARD);
    }

    public static List<FoulCode> allEmptyYellowCardFoulCodes() {
        return allEmptyFoulCodes(FoulCodeType.YELLOW_CARD);
    }

    /**
     * No emptyType filter, so the result is the union of the editable and empty lists for the
     * type.
     */
    public static List<FoulCode> allRecordableFoulCodes(FoulCodeType type) {
        try {
            return FoulCode.getDao().queryBuilder().where().eq("type", type.toString()).and().eq("deleted", false).query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public static List<FoulCode> allRecordableRedCardFoulCodes() {
        return allRecordableFoulCodes(FoulCodeType.RED_CARD);
    }

    public static List<FoulCode> allRecordableYellowCardFoulCodes() {
        return allRecordableFoulCodes(FoulCodeType.YELLOW_CARD);
    }

    /**
     * Ignores type, returning yellow and red codes alike with placeholders included; toDataMap
     * sends this set.
     */
    public static List<FoulCode> allValidFoulCodes() {
        try {
            return FoulCode.getDao().queryBuilder().where().eq("deleted", false).query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public static FoulCode create(String code, String description, FoulCodeType type) {
        return create(code, description, type, false);
    }

    /**
     * Persists the row immediately and returns the same object that was inserted.
     */
    public static FoulCode create(String code, String description, FoulCodeType type, boolean isEmpty) {
        FoulCode foulCode = new FoulCode(code, description, type, isEmpty);
        FoulCode.getDao().create(foulCode);
        return foulCode;
    }

    /**
     * Inserts one placeholder per card type, coded Y and R with an empty description. It then adds
     * seven yellow codes, Y1 to Y7, and seven red codes, R1 to R7, for sixteen rows in all. It
     * does not look for existing rows, so it suits first-time creation, as in
     * DatabaseHelper.onCreate.
     */
    public static void createDefaultFoulCodes() {
        FoulCode foulCode = new FoulCode("Y", "", FoulCodeType.YELLOW_CARD, true);
        foulCode.setEmpty(true);
        FoulCode.getDao().create(foulCode);

        foulCode = new FoulCode("R", "", FoulCodeType.RED_CARD, true);
        foulCode.setEmpty(true);
        FoulCode.getDao().create(foulCode);

        create("Y1", "Unsporting Behaviour", FoulCodeType.YELLOW_CARD);
        create("Y2", "Dissent by word or action", FoulCodeType.YELLOW_CARD);
        create("Y3", "Persistently infringes the Laws of the Game", FoulCodeType.YELLOW_CARD);
        create("Y4", "Delays the start or play (Time wasting)", FoulCodeType.YELLOW_CARD);
        create("Y5", "Fails to respect required distance for throw ins, free kicks or corners", FoulCodeType.YELLOW_CARD);
        create("Y6", "Enters or re-enters the field of play without Match Official's permission", FoulCodeType.YELLOW_CARD);
        create("Y7", "Deliberately leaves the field of play without the Match Officials permission", FoulCodeType.YELLOW_CARD);

        create("R1", "Serious foul play", FoulCodeType.RED_CARD);
        create("R2", "Violent conduct", FoulCodeType.RED_CARD);
        create("R3", "Spitting", FoulCodeType.RED_CARD);
        create("R4", "Denial of a clear goal scoring opportunity by deliberately handling the ball", FoulCodeType.RED_CARD);
        create("R5", "Denial of a clear goal scoring opportunity by an offence punishable by a free kick", FoulCodeType.RED_CARD);
        create("R6", "Uses offensive, insulting or abusive language and/or gestures", FoulCodeType.RED_CARD);
        create("R7", "Second caution in the same match", FoulCodeType.RED_CARD);
    }

    /**
     * Replaces the whole local set. Every stored row is deleted, deleted-flagged ones included,
     * and then each map is inserted through fromDataMap(DataMap). An empty input list leaves the
     * table empty, and the result follows the order of the maps.
     */
    public static List<FoulCode> fromDataMap(List<DataMap> dataMaps) {
        List<FoulCode> foulCodes;

        // Remove all stored foul codes before importing the received ones
        List<FoulCode> foulCodesToDelete = FoulCode.getDao().queryForAll();
        for(FoulCode foulCodeToDelete: foulCodesToDelete) {
            FoulCode.getDao().delete(foulCodeToDelete);
        }

        foulCodes = new ArrayList<>();
        for (DataMap dataMap : dataMaps) {
            FoulCode foulCode = fromDataMap(dataMap);
            foulCodes.add(foulCode);
        }

        return foulCodes;
    }

    /**
     * Sends only codes that are not deleted, so a receiver using fromDataMap(List), which clears
     * its table first, ends with exactly this set.
     */
    public static ArrayList<DataMap> toDataMap() {
        ArrayList<DataMap> dataMaps = new ArrayList<>();
        List<FoulCode> foulCodes = allValidFoulCodes();
        for (FoulCode foulCode : foulCodes) {
            DataMap foulCodeDataMap = toDataMap(foulCode);
            dataMaps.add(foulCodeDataMap);
        }

        return dataMaps;
    }

    /**
     * Keeps the sender's id: when no row has that id, a new row is created with it. When a row
     * exists, the setters below change only the returned object, and nothing here writes them back
     * to the database.
     */
    public static FoulCode fromDataMap(DataMap dataMap) {
        long foulCodeId = dataMap.getLong(DATA_MAP_ID);
        String foulCodeCode = dataMap.getString(DATA_MAP_CODE);
        String foulCodeDescription = dataMap.getString(DATA_MAP_DESCRIPTION);
        String foulCodeType = dataMap.getString(DATA_MAP_TYPE);
        boolean foulCodeIsEmpty = dataMap.getBoolean(DATA_MAP_IS_EMPTY);

        FoulCode foulCode = FoulCode.getDao().queryForId(foulCodeId);

        if (foulCode == null) {
            foulCode = new FoulCode(foulCodeId, foulCodeCode, foulCodeDescription, foulCodeType, foulCodeIsEmpty);
            FoulCode.getDao().create(foulCode);
        }

        foulCode.setCode(foulCodeCode);
        foulCode.setDescription(foulCodeDescription);
        foulCode.setType(foulCodeType);
        foulCode.setEmpty(foulCodeIsEmpty);

        return foulCode;
    }

    /**
     * The type goes out as the string from getType, matching the String-typed constructor that
     * fromDataMap uses on the receiving side.
     */
    public static DataMap toDataMap(FoulCode foulCode) {
        DataMap dataMap = new DataMap();
        dataMap.putLong(DATA_MAP_ID, foulCode.getId());
        dataMap.putString(DATA_MAP_CODE, foulCode.getCode());
        dataMap.putString(DATA_MAP_DESCRIPTION, foulCode.getDescription());
        dataMap.putString(DATA_MAP_TYPE, foulCode.getType());
        dataMap.putBoolean(DATA_MAP_IS_EMPTY, foulCode.isEmpty());

        return dataMap;
    }
}
