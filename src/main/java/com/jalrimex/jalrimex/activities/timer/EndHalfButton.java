/*
 * A button that ends whichever period of an in-progress match can currently be ended, tells an
 * optional listener, and saves the match through its DAO. setMatch must be called first; with no
 * match, taps do nothing and updateButtonState hides the button. updateButtonState sets the
 * visibility and label from the status the caller passes in, while onClick reads the status again
 * from the match itself.
 */
package com.jalrimex.jalrimex.activities.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.jalrimex.jalrimex.common.model.dao.InProgressMatchStatus;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.views.timer.TimerOverviewButton;

public class EndHalfButton extends AppCompatButton implements View.OnClickListener {

    private Match match;

    private TimerOverviewButton.OnButtonTappedListener listener;

    public EndHalfButton(Context context) {
        super(context);

        commonInit();
    }

    public EndHalfButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        commonInit();
    }

    public EndHalfButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        commonInit();
    }

    /**
     * Shared by all three constructors, so the button is its own click listener however it is
     * created, from code or from XML.
     */
    private void commonInit() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (match == null) {
            return;
        }

        // Taps are ignored unless the match is IN_PROGRESS, so a match that has not started or has
        // finished is never changed here.
        if (match.getMatchStatusEnum() != MatchStatus.IN_PROGRESS) {
            return;
        }

        switch (match.inProgressMatchStatus()) {
            // In each case the period is first marked complete on the match, then the listener (if
            // set) is notified, then the match is saved.
            case FIRST_HALF_CAN_BE_COMPLETED: {
                TimerOverviewButton.completeFirstHalf(match);

                if (listener != null) {
                    listener.onFirstHalfCompleted();
                }

                Match.getDao().update(match);

                break;
            }
            case SECOND_HALF_CAN_BE_COMPLETED: {
                TimerOverviewButton.completeSecondHalf(match);

                if (listener != null) {
                    listener.onSecondHalfCompleted();
                }

                Match.getDao().update(match);

                break;
            }
            case EXTRA_TIME_FIRST_HALF_CAN_BE_COMPLETED: {
                TimerOverviewButton.completeExtraTimeFirstHalf(match);

                if (listener != null) {
                    listener.onExtraTimeFirstHalfCompleted();
                }

                Match.getDao().update(match);

                break;
            }
            case EXTRA_TIME_SECOND_HALF_CAN_BE_COMPLETED: {
                TimerOverviewButton.completeExtraTimeSecondHalf(match);

                if (listener != null) {
                    listener.onExtraTimeSecondHalfCompleted();
                }

                Match.getDao().update(match);

                break;
            }
            // All three statuses end the match. The callback depends on whether extra time's
            // second half has a completion time once completeMatch has run: a match that went
            // through extra time gets onExtraTimeSecondHalfCompleted, any other gets
            // onSecondHalfCompleted.
            case EXTRA_TIME_SECOND_HALF_COMPLETED:
            case PENALTY_SHOOTOUT:
            case MATCH_CAN_BE_COMPLETED: {
                TimerOverviewButton.completeMatch(match);

                if (listener != null) {
                    if (match.getExtraTimeSecondHalfCompletedAt() != null) {
                        listener.onExtraTimeSecondHalfCompleted();
                    }
                    else {
                        listener.onSecondHalfCompleted();
                    }
                }

                Match.getDao().update(match);

                break;
            }
            // Any other status leaves the match untouched and saves nothing.
            default: break;
        }
    }

    public void setListener(TimerOverviewButton.OnButtonTappedListener listener) {
        this.listener = listener;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    /**
     * Both first-half statuses are labelled "End first half" and both second-half statuses "End
     * second half". Every other status hides the button, including
     * EXTRA_TIME_SECOND_HALF_COMPLETED and PENALTY_SHOOTOUT, even though onClick would end the
     * match in those states.
     */
    public void updateButtonState(InProgressMatchStatus status) {
        if (match == null || status == null) {
            setVisibility(View.GONE);

            return;
        }

        switch (status) {
            case FIRST_HALF_CAN_BE_COMPLETED:
            case EXTRA_TIME_FIRST_HALF_CAN_BE_COMPLETED:
            case SECOND_HALF_CAN_BE_COMPLETED:
            case EXTRA_TIME_SECOND_HALF_CAN_BE_COMPLETED:
                setVisibility(View.VISIBLE);

                if (status == InProgressMatchStatus.FIRST_HALF_CAN_BE_COMPLETED || status == InProgressMatchStatus.EXTRA_TIME_FIRST_HALF_CAN_BE_COMPLETED) {
                    setText("End first half");
                } else {
                    setText("End second half");
                }

                break;
            case MATCH_CAN_BE_COMPLETED:
                setVisibility(View.VISIBLE);

                setText("End match");

                break;
            default: setVisibility(View.GONE); break;
        }
    }

}
