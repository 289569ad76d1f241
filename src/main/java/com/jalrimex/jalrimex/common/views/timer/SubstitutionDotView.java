/*
 * Draws a horizontal row of dots that stands for how many substitutions one team has made in a
 * match. Callers set the match, team and look flags through the setters and then call updateDots.
 * None of the setters redraws anything by itself. updateDots rebuilds the row from scratch: up to
 * three substitutions are drawn as one dot each, while four or more collapse into a single dot
 * followed by the number. createDotView gives every dot its size, margins and colour from the
 * current flags.
 */
package com.jalrimex.jalrimex.common.views.timer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrimex.jalrimex.common.R;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.Team;
import com.jalrimex.jalrimex.helpers.ViewHelper;

public class SubstitutionDotView extends LinearLayout {

    private Match match;
    private Team team;
    private boolean isLight;
    /**
     * Only changes which side of the count label gets its 2 dp gap; the dot still comes first for
     * both teams.
     */
    private boolean isAwayTeam;
    /**
     * Picks 7 dp dots with 1 dp side margins instead of 15 dp dots with 3 dp margins.
     */
    private boolean isSmallSize;

    public SubstitutionDotView(Context context) {
        super(context);
        commonConstructor();
    }

    public SubstitutionDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonConstructor();
    }

    public SubstitutionDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonConstructor();
    }

    /**
     * Shared by the three constructors so every instance lays its children out in a row whichever
     * way it is inflated.
     */
    private void commonConstructor() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Builds one square dot sized in pixels from dp for the current screen density, vertically
     * centred in the row. Its circle drawable is white when isLight is set and grey otherwise. It
     * reads the flags at call time, so they must be set before updateDots.
     */
    private View createDotView() {

        int margin;
        int size;
        if (isSmallSize) {
            margin = ViewHelper.convertDpToPx(getContext(), 1);
            size = ViewHelper.convertDpToPx(getContext(), 7);
        } else {
            margin = ViewHelper.convertDpToPx(getContext(), 3);
            size = ViewHelper.convertDpToPx(getContext(), 15);
        }

        LayoutParams dotViewLayoutParams = new LayoutParams(size, size);
        dotViewLayoutParams.setMargins(margin, 0, margin, 0);
        dotViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        View dotView = new View(getContext());
        dotView.setLayoutParams(dotViewLayoutParams);

        if (isLight) {
            dotView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.circle_white));
        } else {
            dotView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.circle_grey));
        }

        return dotView;
    }

    public void setAwayTeam(boolean awayTeam) {
        isAwayTeam = awayTeam;
    }

    public void setLight(boolean light) {
        isLight = light;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public void setSmallSize(boolean smallSize) {
        isSmallSize = smallSize;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void updateDots() {

        // Clears the previous build so repeated calls replace the dots rather than appending to
        // them.
        if (getChildCount() > 0) {
            removeAllViews();
        }

        // With no match or team the view stays empty, because the row is only added below these
        // checks.
        if (match == null) {
            return;
        }

        if (team == null) {
            return;
        }

        // Inner row fixed at 25 dp high, full width, that holds the dots and the optional count
        // label.
        LinearLayout substitutionDotLayout = new LinearLayout(getContext());
        int height = ViewHelper.convertDpToPx(getContext(), 25);
        LayoutParams backgroundDotLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        substitutionDotLayout.setLayoutParams(backgroundDotLayoutParam);
        substitutionDotLayout.setOrientation(LinearLayout.HORIZONTAL);

        addView(substitutionDotLayout);

        // The size of the team's substitution list; zero leaves the inner row empty.
        long numberOfSubstitutions = match.substitutionsForTeam(team).size();

        // From four substitutions onwards one dot plus a number replaces the individual dots. For
        // example, 5 shows as one dot and "5", while 3 shows as three dots.
        if (numberOfSubstitutions >= 4) {

            View dotView = createDotView();

            TextView numberOfSubstitutionsTextView = new TextView(getContext());
            LayoutParams numberOfSubstitutionsLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            numberOfSubstitutionsLayoutParam.gravity = Gravity.CENTER_VERTICAL;
            numberOfSubstitutionsLayoutParam.setMargins(0, 0, 0, 0);
            numberOfSubstitutionsTextView.setLayoutParams(numberOfSubstitutionsLayoutParam);
            numberOfSubstitutionsTextView.setGravity(Gravity.CENTER_VERTICAL);
            numberOfSubstitutionsTextView.setPadding(0, 0, 0, 0);
            // TextView.setTextSize(float) takes scaled pixels, so this follows the user's font
            // scale.
            numberOfSubstitutionsTextView.setTextSize(13);
            numberOfSubstitutionsTextView.setText(numberOfSubstitutions + "");

            // Without isLight the label keeps the default TextView colour.
            if (isLight) {
                numberOfSubstitutionsTextView.setTextColor(Color.WHITE);
            }

            int margin = ViewHelper.convertDpToPx(getContext(), 2);

            // The margin is set after the label is added. This still applies because the label
            // holds this same params object, so the change takes effect at the next layout pass.
            // Home puts the 2 dp gap between dot and number; away puts it after the number.
            if (isAwayTeam) {
                substitutionDotLayout.addView(dotView);
                substitutionDotLayout.addView(numberOfSubstitutionsTextView);
                numberOfSubstitutionsLayoutParam.setMargins(0, 0, margin, 0);
            } else {
                substitutionDotLayout.addView(dotView);
                substitutionDotLayout.addView(numberOfSubstitutionsTextView);
                numberOfSubstitutionsLayoutParam.setMargins(margin, 0, 0, 0);
            }

        } else {

            // Fewer than four substitutions get one dot each, built fresh with the current size
            // and colour flags.
            for (int i = 0; i < numberOfSubstitutions; i++) {
                View dotView = createDotView();
                substitutionDotLayout.addView(dotView);
            }
        }
    }
}
