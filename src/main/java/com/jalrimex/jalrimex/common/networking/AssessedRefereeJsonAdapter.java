/*
 * Turns a parsed referee JSON object into an AssessedReferee entity. It reuses the stored row
 * whose serverId matches the JSON id, or starts a fresh entity, then copies the id and both names
 * onto it.
 */
package com.jalrimex.jalrimex.common.networking;

import com.jalrimex.jalrimex.common.model.dao.AssessedReferee;
import com.squareup.moshi.FromJson;

import java.sql.SQLException;
import java.util.List;

public class AssessedRefereeJsonAdapter {
    @FromJson
    AssessedReferee assessedRefereeFromJson(final AssessedRefereeJson assessedRefereeJson) {
        AssessedReferee assessedReferee;
        Long serverId = assessedRefereeJson.id;
        try {
            List<AssessedReferee> assessedReferees = AssessedReferee.getDao()
                    .queryBuilder()
                    .where()
                    .eq("serverId", serverId)
                    .query();
            // Example: JSON id 42 with a stored row of serverId 42 updates that row's names. If
            // several rows share serverId 42, only the first returned is used.
            if (assessedReferees.isEmpty()) {
                // If not in database, create new assessed referee
                assessedReferee = new AssessedReferee();
            } else {
                assessedReferee = assessedReferees.get(0);
            }
        } catch (SQLException sqlException) {
            // A failed lookup is handled like no match, so decoding still yields an entity instead
            // of failing.
            assessedReferee = new AssessedReferee();
        }

        // Update all attributes
        assessedReferee.setServerId(assessedRefereeJson.id);
        assessedReferee.setFirstName(assessedRefereeJson.firstName);
        assessedReferee.setLastName(assessedRefereeJson.lastName);

        // The entity is returned unsaved here; QuestionnaireJsonAdapter saves each referee it
        // receives in its referee list.
        return assessedReferee;
    }
}
