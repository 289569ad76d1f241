/*
 * Maps one referee under assessment to the assessed_referees table, tied by a foreign key to its
 * questionnaire and holding first and last names plus an optional server id. Rows are reached
 * through the DAO held by DatabaseHelper, and refereeWithServerId finds a local row from its
 * server id.
 */
package com.jalrimex.jalrimex.common.model.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrimex.jalrimex.common.model.DatabaseHelper;

import java.sql.SQLException;

@DatabaseTable(tableName = "assessed_referees")
public class AssessedReferee {

    @DatabaseField(columnName="_id",generatedId=true,allowGeneratedIdInsert=true)
    private long id;

    @DatabaseField(foreign = true)
    private Questionnaire questionnaire;

    @DatabaseField
    private String firstName;

    @DatabaseField
    private String lastName;

    /**
     * Nullable; refereeWithServerId matches on this column.
     */
    @DatabaseField
    private Long serverId;


    public AssessedReferee() {
    }

    public static RuntimeExceptionDao<AssessedReferee, Long> getDao() {
        return DatabaseHelper.getInstance().getAssessedRefereeDao();
    }

    public static AssessedReferee refereeWithServerId(Long serverId) {
        // A null id yields null without running a query.
        if (serverId == null) {
            return null;
        }

        try {
            QueryBuilder<AssessedReferee, Long> queryBuilder = AssessedReferee.getDao().queryBuilder();
            queryBuilder.where().eq("serverId", serverId);
            // Returns the first matching row, or null if none matches or the query throws.
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Joins the parts with one space, added only before a non-null last name: A and B give "A B",
     * a null first name gives " B", and both null give an empty string.
     */
    public String getFullName() {
        String fullName = "";
        if (firstName != null) {
            fullName += this.firstName;
        }

        if (lastName != null) {
            fullName += " " + lastName;
        }

        return fullName;
    }

    public long getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setQuestionnaire(Questionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }
}
