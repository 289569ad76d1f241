/*
 * Shows a match's cards and substitutions in two equal-width columns, home on the left and away on
 * the right. setMatch only stores the match; updateSubstitutionsList clears both columns and
 * rebuilds them. Each column gets a yellow-card row, a red-card row, one row per substitution and
 * a closing spacer. createCardRow and createSubstitutionRow refresh the referenced players and
 * foul codes through their DAOs before reading jersey numbers, and both put a weighted spacer at
 * the start of away rows.
 */
package com.jalrimex.jalrimex.activities.timer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.Card;
import com.jalrimex.jalrimex.common.model.dao.FoulCode;
import com.jalrimex.jalrimex.common.model.dao.FoulCodeType;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.Player;
import com.jalrimex.jalrimex.common.model.dao.Substitution;
import com.jalrimex.jalrimex.helpers.ViewHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubstitutionsView extends LinearLayout {

    /**
     * Created once in commonConstructor and refilled on every update, so they are never null after
     * construction.
     */
    private LinearLayout homeLinearLayout;
    private LinearLayout awayLinearLayout;

    private Match match;

    public SubstitutionsView(Context context) {
        super(context);

        commonConstructor();
    }

    public SubstitutionsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        commonConstructor();
    }

    public SubstitutionsView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        commonConstructor();
    }

    /**
     * Each column has zero width and weight 1, so the two split the width evenly. The 5dp padding
     * sits on each column's outer edge: left for home, right for away.
     */
    private void commonConstructor() {
        setOrientation(LinearLayout.HORIZONTAL);

        int p5 = ViewHelper.convertDpToPx(getContext(), 5);

        homeLinearLayout = new LinearLayout(getContext());

        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        homeLinearLayout.setLayoutParams(layoutParams);

        homeLinearLayout.setPadding(p5, 0, 0, 0);
        homeLinearLayout.setOrientation(LinearLayout.VERTICAL);

        addView(homeLinearLayout);


        awayLinearLayout = new LinearLayout(getContext());

        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        awayLinearLayout.setLayoutParams(layoutParams);

        awayLinearLayout.setPadding(0, 0, p5, 0);
        awayLinearLayout.setOrientation(LinearLayout.VERTICAL);

        addView(awayLinearLayout);
    }

    public void setMatch(Match match) {
        this.match = match;
    }


    /**
     * Builds one row for all of a team's cards of one colour: a coloured bar and the players'
     * jersey numbers, ascending and comma-separated. For example, cards for players 14, 3 and 9
     * read "3, 9, 14". An empty list adds no row.
     */
    private void createCardRow(LinearLayout containingLayout, List<Card> cards, FoulCodeType foulCodeType, boolean isAwayTeam) {
        if (cards.size() == 0) {
            return;
        }

        // Refreshing loads each card's player and foul code from the DAO, because the sort and the
        // text below read the player's jersey number.
        for (Card card : cards) {
            Player.getDao().refresh(card.getPlayer());

            FoulCode.getDao().refresh(card.getFoulCode());
        }

        int p5 = ViewHelper.convertDpToPx(getContext(), 5);
        int p3 = ViewHelper.convertDpToPx(getContext(), 3);

        LinearLayout rowLinearLayout = new LinearLayout(getContext());

        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        rowLinearLayout.setLayoutParams(layoutParams);
        rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Away rows get a zero-width spacer with weight 1 before their content, matching the
        // spacer in createSubstitutionRow.
        if (isAwayTeam) {
            View spacer = new View(getContext());

            LayoutParams spacerLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            spacerLayoutParams.weight = 1;

            spacer.setLayoutParams(spacerLayoutParams);

            rowLinearLayout.addView(spacer);
        }

        int verticalMargin = p3;

        View view = new View(getContext());

        // The bar is 7dp wide and as tall as the row, minus 3dp at top and bottom, so it is
        // slightly shorter than the text beside it.
        layoutParams = new LayoutParams(ViewHelper.convertDpToPx(getContext(), 7), LayoutParams.MATCH_PARENT);

        layoutParams.setMargins(0, verticalMargin, 0, verticalMargin);

        view.setLayoutParams(layoutParams);

        int colourId;

        // Any type other than YELLOW_CARD gets the red colour.
        if (foulCodeType == FoulCodeType.YELLOW_CARD) {
            colourId = R.color.foul_code_yellow;
        } else {
            colourId = R.color.foul_code_red;
        }

        view.setBackgroundColor(ContextCompat.getColor(getContext(), colourId)); // Assume colour of foul code if it's not yellow is red

        TextView nameTextView = new TextView(getContext());

        int padding = p5;

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, 0, padding, 0);

        nameTextView.setTextColor(Color.WHITE);
        nameTextView.setLayoutParams(layoutParams);
        nameTextView.setTextSize(15);

        // Sorts the list it was given in place, by the natural order of the jersey number type, so
        // the caller's list is reordered too.
        Collections.sort(cards, new Comparator<Card>() {
            @Override
            public int compare(Card card1, Card card2) {
                return card1.getPlayer().getJerseyNumber().compareTo(card2.getPlayer().getJerseyNumber());
            }
        });

        StringBuilder playerJerseyNumbers = new StringBuilder();

        for (Card card : cards) {
            if (playerJerseyNumbers.length() > 0) {
                playerJerseyNumbers.append(", ");
            }

            playerJerseyNumbers.append(card.getPlayer().getJerseyNumber());
        }

        nameTextView.setText(playerJerseyNumbers);

        // Away rows put the text before the bar and home rows the bar before the text, so the bar
        // always sits on the column's outer side.
        if (isAwayTeam) {
            rowLinearLayout.addView(nameTextView);
            rowLinearLayout.addView(view);
        }
        else {
            rowLinearLayout.addView(view);
            rowLinearLayout.addView(nameTextView);
        }

        containingLayout.addView(rowLinearLayout);
    }

    /**
     * Returns a row that is not yet attached; the caller adds it. The content order is the same
     * for both teams: off icon, off player's number, on icon, on player's number.
     */
    private LinearLayout createSubstitutionRow(Substitution substitution, boolean isAwayTeam) {
        Player.getDao().refresh(substitution.getOnPlayer());
        Player.getDao().refresh(substitution.getOffPlayer());

        int p5 = ViewHelper.convertDpToPx(getContext(), 5);

        LinearLayout rowLinearLayout = new LinearLayout(getContext());

        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        rowLinearLayout.setLayoutParams(layoutParams);
        rowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        if (isAwayTeam) {
            View spacer = new View(getContext());

            LayoutParams spacerLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            spacerLayoutParams.weight = 1;

            spacer.setLayoutParams(spacerLayoutParams);

            rowLinearLayout.addView(spacer);
        }

        ImageView playerOffIcon = new ImageView(getContext());

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        playerOffIcon.setLayoutParams(layoutParams);
        playerOffIcon.setImageResource(R.drawable.sub_out_white);

        rowLinearLayout.addView(playerOffIcon);

        TextView playerOffTextView = new TextView(getContext());

        int padding = p5;

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, 0, padding, 0);

        playerOffTextView.setTextColor(Color.WHITE);
        playerOffTextView.setLayoutParams(layoutParams);
        playerOffTextView.setTextSize(15);

        // Appending "" turns the jersey number into a String for setText.
        String playerOffText = substitution.getOffPlayer().getJerseyNumber() + "";

        playerOffTextView.setText(playerOffText);

        rowLinearLayout.addView(playerOffTextView);

        ImageView playerOnIcon = new ImageView(getContext());

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        playerOnIcon.setLayoutParams(layoutParams);
        playerOnIcon.setImageResource(R.drawable.sub_in_white);

        rowLinearLayout.addView(playerOnIcon);

        TextView playerOnTextView = new TextView(getContext());

        padding = p5;

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, 0, padding, 0);

        playerOnTextView.setTextColor(Color.WHITE);
        playerOnTextView.setLayoutParams(layoutParams);
        playerOnTextView.setTextSize(15);

        String playerOnText = substitution.getOnPlayer().getJerseyNumber() + "";

        playerOnTextView.setText(playerOnText);

        rowLinearLayout.addView(playerOnTextView);

        // layoutParams still belongs to the on-player text view, which already uses it. Changing
        // its margins here leaves away rows without a right margin after the last number.
        if (isAwayTeam) {
            layoutParams.setMargins(padding, 0, 0, 0);
        }

        return rowLinearLayout;
    }

    /**
     * Clearing both columns first means repeated calls never pile up rows. With no match the view
     * is left empty.
     */
    public void updateSubstitutionsList() {
        if (homeLinearLayout.getChildCount() > 0) {
            homeLinearLayout.removeAllViews();
        }

        if (awayLinearLayout.getChildCount() > 0) {
            awayLinearLayout.removeAllViews();
        }

        if (match == null) {
            return;
        }

        // Order within each column is yellow cards, then red cards, then substitutions.
        List<Card> homeTeamYellowCards = match.cardsForTeam(match.getHomeTeam(), FoulCodeType.YELLOW_CARD);
        createCardRow(homeLinearLayout, homeTeamYellowCards, FoulCodeType.YELLOW_CARD, false);

        List<Card> homeTeamRedCards = match.cardsForTeam(match.getHomeTeam(), FoulCodeType.RED_CARD);
        createCardRow(homeLinearLayout, homeTeamRedCards, FoulCodeType.RED_CARD, false);

        List<Card> awayTeamYellowCards = match.cardsForTeam(match.getAwayTeam(), FoulCodeType.YELLOW_CARD);
        createCardRow(awayLinearLayout, awayTeamYellowCards, FoulCodeType.YELLOW_CARD, true);

        List<Card> awayTeamRedCards = match.cardsForTeam(match.getAwayTeam(), FoulCodeType.RED_CARD);
        createCardRow(awayLinearLayout, awayTeamRedCards, FoulCodeType.RED_CARD, true);


        // Substitution rows follow the order substitutionsForTeam returns; nothing is sorted here.
        List<Substitution> homeTeamSubstitutions = match.substitutionsForTeam(match.getHomeTeam());

        for (Substitution substitution : homeTeamSubstitutions) {
            LinearLayout rowLinearLayout = createSubstitutionRow(substitution, false);

            homeLinearLayout.addView(rowLinearLayout);
        }


        List<Substitution> awayTeamSubstitutions = match.substitutionsForTeam(match.getAwayTeam());

        for (Substitution substitution : awayTeamSubstitutions) {
            LinearLayout rowLinearLayout = createSubstitutionRow(substitution, true);

            awayLinearLayout.addView(rowLinearLayout);
        }


        // A 10dp-tall, zero-width spacer ends each column. A new View is made for the away column
        // because a view can have only one parent.
        View spacer = new View(getContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewHelper.convertDpToPx(getContext(), 10)));

        homeLinearLayout.addView(spacer);

        spacer = new View(getContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewHelper.convertDpToPx(getContext(), 10)));

        awayLinearLayout.addView(spacer);
    }

}
