/*
 * Common contract for Card and Goal, so code holding a MatchEvent can show, time and undo either
 * kind without knowing which one it is. Implementations build eventTime from their stored seconds,
 * and MatchSegment.getSegmentFromEventTime uses getMatch and eventTime when no segment is stored.
 */
package com.jalrimex.jalrimex.common.model.dao;

import android.content.Context;

import com.jalrimex.jalrimex.common.views.timer.TimerOverviewButton;

import org.threeten.bp.Duration;

public interface MatchEvent {
    public String eventDetail();

    public Duration eventTime();

    public Boolean getDeleted();

    public long getId();

    public Match getMatch();

    public Long getMinute();

    public Long getSecond();

    public MatchSegment getSegment();

    public Team getTeam();

    public void presentUndoAlert(Context context, final TimerOverviewButton.OnButtonTappedListener listener);

    public void setDeleted(Boolean deleted);

    public void setMinute(Long minute);

    public void setSecond(Long second);

    public void setSegment(MatchSegment segment);

    public String undoMessage();
}
