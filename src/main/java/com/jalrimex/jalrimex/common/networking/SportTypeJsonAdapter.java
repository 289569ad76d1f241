/*
 * Decodes a sport type by matching the stored row on serverId, overwriting its name, type and
 * order, and saving it. Encodes a sport type as its server id alone.
 */
package com.jalrimex.jalrimex.common.networking;

import com.jalrimex.jalrimex.common.model.dao.SportType;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.sql.SQLException;
import java.util.List;

public class SportTypeJsonAdapter {

    @FromJson
    SportType sportTypeFromJson(final SportTypeJson sportTypeJSON) {
        SportType sportType;
        Long serverId = sportTypeJSON.id;
        try {
            // Find SportType that has same id
            List<SportType> sportTypes = SportType.getDao().queryBuilder().where().eq("serverId", serverId).query();
            // No match, or a lookup error below, produces a new SportType that the createOrUpdate
            // call then inserts as a new row.
            if (sportTypes.isEmpty()) {
                // If not in database, create new SportType
                sportType = new SportType();
            } else {
                sportType = sportTypes.get(0);
            }

        } catch (SQLException sqlException) {
            sportType = new SportType();
        }

        // Update all attributes
        sportType.setServerId(sportTypeJSON.id);
        sportType.setName(sportTypeJSON.name);
        sportType.setType(sportTypeJSON.type);
        sportType.setOrder(sportTypeJSON.order);

        // Saving happens inside the adapter, so every decoded sport type is stored before it is
        // returned.
        SportType.getDao().createOrUpdate(sportType);

        return sportType;
    }

    @ToJson
    SportTypeJson sportTypeToJson(final SportType sportType) {
        SportTypeJson sportTypeJson = new SportTypeJson();

        // Only the id is set; name, type and order stay null in the outgoing object.
        sportTypeJson.id = sportType.getServerId();

        return sportTypeJson;
    }
}
