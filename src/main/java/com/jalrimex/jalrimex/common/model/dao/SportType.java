/*
 * Maps a row of sport_types through OrmLite: a name, a type string, a display order and an
 * optional server id. The no-argument constructor lets OrmLite build the rows it reads; the
 * three-argument one sets name, type and order, leaving id at 0 and serverId null.
 */
package com.jalrimex.jalrimex.common.model.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;

@DatabaseTable(tableName = "sport_types")
public class SportType {

    /**
     * With allowGeneratedIdInsert, an id of 0 lets the database generate one on create, while a
     * non-zero id is written as given.
     */
    @DatabaseField(columnName = "_id", generatedId = true, allowGeneratedIdInsert = true)
    private long id;
    @DatabaseField
    private String name;
    @DatabaseField
    private Integer order;
    @DatabaseField
    private Long serverId;
    @DatabaseField
    private String type;

    public SportType() {
    }

    public SportType(String name, String type, int order) {
        this.name = name;
        this.type = type;
        // The int argument is boxed into the Integer field, so objects built here always carry an
        // order.
        this.order = order;
    }

    public static RuntimeExceptionDao<SportType, Long> getDao() {
        return DatabaseHelper.getInstance().getSportTypeDao();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getOrder() {
        return order;
    }

    public Long getServerId() {
        return serverId;
    }

    public String getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
