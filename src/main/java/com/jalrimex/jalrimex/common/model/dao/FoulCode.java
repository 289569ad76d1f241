/*
 * Maps one foul code, with its code text, description, card type and two flags, to the foul_codes
 * table. The card type is kept as a FoulCodeType constant name in a string column, and the enum
 * accessors convert in both directions. Rows are soft-deleted through deleted, and emptyType marks
 * codes whose text Card leaves out of event details.
 */
package com.jalrimex.jalrimex.common.model.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;

@DatabaseTable(tableName = "foul_codes")
public class FoulCode {

    @DatabaseField(columnName="_id",generatedId=true,allowGeneratedIdInsert=true)
    private long id;

    @DatabaseField
    private String code;

    @DatabaseField
    private String description;

    /**
     * FoulCodeType constant name; getFoulCodeTypeEnum parses it back.
     */
    @DatabaseField
    private String type;

    //set when no foul code needs to be shown
    @DatabaseField(canBeNull = false)
    private Boolean emptyType;

    //soft delete
    @DatabaseField(canBeNull = false)
    private Boolean deleted;

    public FoulCode() {
        //Required by ORM lite
    }

    public FoulCode(final String code,
                    final String description,
                    final FoulCodeType foulCodeType,
                    final boolean emptyType) {
        this.code = code;
        this.description = description;
        this.emptyType = emptyType;
        this.deleted = false;
        // Goes through the enum setter, so type holds a name that getFoulCodeTypeEnum can parse.
        this.setFoulCodeTypeEnum(foulCodeType);
    }

    public FoulCode(final Long id,
                    final String code,
                    final String description,
                    final String type,
                    final boolean emptyType) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.emptyType = emptyType;
        // The raw string is stored as given; a value that is not a FoulCodeType name makes
        // getFoulCodeTypeEnum throw IllegalArgumentException.
        this.type = type;
        this.deleted = false;
    }

    public static RuntimeExceptionDao<FoulCode, Long> getDao() {
        return DatabaseHelper.getInstance().getFoulCodeDao();
    }

    public String getCode() {
        return this.code;
    }

    public Boolean getDeleted() {
        return this.deleted;
    }

    public String getDescription() {
        return this.description;
    }

    public FoulCodeType getFoulCodeTypeEnum() {
        // Enum valueOf throws on a null type as well as on an unknown name.
        return FoulCodeType.valueOf(this.getType());
    }

    public long getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public Boolean isEmpty() {
        // Returns the nullable wrapper; Card treats null as not empty.
        return this.emptyType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmpty(Boolean empty) {
        this.emptyType = empty;
    }

    public void setFoulCodeTypeEnum(FoulCodeType foulCodeType) {
        this.setType(foulCodeType.toString());
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
