/*
 * Carries a filled-in questionnaire as JSON: match details (team names, club ids, the assessed
 * referee's id, league grade and gender, and match date), the questionnaire being answered and its
 * list of answers. The last two are decoded as entities by their own adapters.
 */
package com.jalrimex.jalrimex.common.networking;

import com.jalrimex.jalrimex.common.model.dao.QuestionResponse;
import com.jalrimex.jalrimex.common.model.dao.Questionnaire;
import com.squareup.moshi.Json;

import java.util.Date;
import java.util.List;

public class QuestionnaireResponseJson {
    @Json(name = "id")
    Long id;
    @Json(name = "home_team_name")
    String homeTeamName;
    @Json(name = "away_team_name")
    String awayTeamName;
    @Json(name = "home_club_id")
    Long homeClubId;
    @Json(name = "away_club_id")
    Long awayClubId;
    @Json(name = "assessed_referee_id")
    Long assessedRefereeId;
    @Json(name = "league_grade")
    String leagueGrade;
    @Json(name = "league_gender")
    String leagueGender;
    @Json(name = "match_date")
    Date matchDate;
    @Json(name = "questionnaire")
    Questionnaire questionnaire;
    @Json(name = "answers")
    List<QuestionResponse> answers;
}
