/*
 * Flattens pending questionnaire responses and four lists of matches into one scrolling list of up
 * to five sections, in the fixed order pending reports, in progress, ready, configuration
 * required, completed. Each non-empty section takes one header row followed by its items, and an
 * empty section takes no rows. getItemCount, getSectionHeader, getMatch and
 * getQuestionnaireResponse each walk the sections in that same order to turn a position into a
 * row, so a change to the order or to which sections appear must be made in all of them.
 * reloadFromDatabase replaces every list and is called on resume and after each delete.
 */
package com.jalrimex.jalrimex.activities.matches;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.MatchReportActivity;
import com.jalrimex.jalrimex.activities.matches.details.MatchDetailsActivity;
import com.jalrimex.jalrimex.activities.wellness.WellnessQuestionnaireActivity;
import com.jalrimex.jalrimex.common.model.MatchManager;
import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.MatchStatus;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireResponse;

import java.util.ArrayList;
import java.util.List;

public class MatchesRecyclerViewAdapter extends RecyclerView.Adapter<AbstractMatchViewHolder> {

    /**
     * View types: onCreateViewHolder picks the holder and layout by these values, and
     * onBindViewHolder picks the bind call.
     */
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int MATCH_VIEW_TYPE = 1;
    private static final int QUESTIONNAIRE_RESPONSE_VIEW_TYPE = 2;

    /**
     * Used to inflate rows, build dialogs and start the activities a row opens.
     */
    private final Activity activity;
    /**
     * Its list and empty layout are reloaded after a delete from the dialogs.
     */
    private final MatchesFragment matchesFragment;
    private List<QuestionnaireResponse> pendingQuestionnaireResponses = new ArrayList<>();
    private List<Match> inProgressMatches = new ArrayList<>();
    private List<Match> readyMatches = new ArrayList<>();
    private List<Match> configurationRequiredMatches = new ArrayList<>();
    private List<Match> completedMatches = new ArrayList<>();

    public MatchesRecyclerViewAdapter(Activity activity, MatchesFragment matchesFragment) {
        this.activity = activity;
        this.matchesFragment = matchesFragment;
    }

    /**
     * Returns the match shown at a position, or null for a header or a position outside every
     * match section. Example with 1 pending response, 2 ready and 3 completed matches: position 4
     * skips the pending section (startingPos becomes 2), is not the header at 2, moves past that
     * header to 3, and returns readyMatches.get(1).
     */
    private Match getMatch(int position) {
        int startingPos = 0;
        if (pendingQuestionnaireResponses.size() > 0) {
            if (position == startingPos) {
                return null;
            }
            // The pending section is stepped over whole, header plus responses, since it holds no
            // matches.
            startingPos += pendingQuestionnaireResponses.size() + 1;
        }

        if (inProgressMatches.size() > 0) {
            if (position == startingPos) {
                return null;
            }
            startingPos += 1;

            // position - startingPos is the index into this section; when it is past the end the
            // walk moves on to the next section.
            if (inProgressMatches.size() > (position - startingPos)) {
                return inProgressMatches.get(position - startingPos);
            } else {
                startingPos += inProgressMatches.size();
            }
        }
        if (readyMatches.size() > 0) {
            if (position == startingPos) {
                return null;
            }
            startingPos += 1;

            if (readyMatches.size() > (position - startingPos)) {
                return readyMatches.get(position - startingPos);
            } else {
                startingPos += readyMatches.size();
            }
        }
        if (configurationRequiredMatches.size() > 0) {
            if (position == startingPos) {
                return null;
            }
            startingPos += 1;

            if (configurationRequiredMatches.size() > (position - startingPos)) {
                return configurationRequiredMatches.get(position - startingPos);
            } else {
                startingPos += configurationRequiredMatches.size();
            }
        }
        if (completedMatches.size() > 0) {
            if (position == startingPos) {
                return null;
            }
            startingPos += 1;

            if (completedMatches.size() > (position - startingPos)) {
                return completedMatches.get(position - startingPos);
            }
        }

        return null;
    }

    /**
     * Only the first section can hold responses, so any position after it yields null, as does the
     * header at 0.
     */
    private QuestionnaireResponse getQuestionnaireResponse(int position) {
        int startingPos = 0;
        if (pendingQuestionnaireResponses.size() > 0) {
            if (position == startingPos) {
                return null;
            }
            startingPos += 1;

            if (pendingQuestionnaireResponses.size() > (position - startingPos)) {
                return pendingQuestionnaireResponses.get(position - startingPos);
            }
        }

        return null;
    }

    /**
     * Returns a section's title when the position is its header row and an empty string for every
     * other row; getItemViewType relies on that empty string to tell items from headers.
     */
    private String getSectionHeader(int position) {
        int startingPos = 0;
        if (pendingQuestionnaireResponses.size() > 0) {
            if (position == startingPos) {
                return "Pending Reports";
            }
            startingPos += 1 + pendingQuestionnaireResponses.size();
        }
        if (inProgressMatches.size() > 0) {
            if (position == startingPos) {
                return "In progress";
            }
            startingPos += 1 + inProgressMatches.size();

        }
        if (readyMatches.size() > 0) {
            if (position == startingPos) {
                return "Ready";
            }
            startingPos += 1 + readyMatches.size();

        }
        if (configurationRequiredMatches.size() > 0) {
            if (position == startingPos) {
                return "Configuration required";
            }
            startingPos += 1 + configurationRequiredMatches.size();
        }
        if (completedMatches.size() > 0) {
            if (position == startingPos) {
                return "Completed";
            }
        }

        return "";
    }

    /**
     * Long-press flow in two dialogs: an options list with a single Delete item, then a
     * confirmation. The match's status is checked at confirmation time, so an in-progress match is
     * refused with a message and left in place.
     */
    private void showDeleteMatchDialog(final Match match) {
        AlertDialog.Builder mainBuilder = new AlertDialog.Builder(activity);
        mainBuilder.setTitle("Options");

        mainBuilder.setItems(new String[]{"Delete"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Delete match?");
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (match.getMatchStatusEnum() == MatchStatus.IN_PROGRESS) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Cannot delete a match in progress");
                            builder.setPositiveButton("OK", null);
                            builder.show();
                        } else {
                            Match.getDao().delete(match);
                            // Deleting changes section sizes, so the whole list is rebuilt rather
                            // than one row removed.
                            reloadFromDatabase(matchesFragment.recyclerView, matchesFragment.emptyLayout);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", null);

                builder.show();
            }
        });
        mainBuilder.setPositiveButton("Cancel", null);

        mainBuilder.show();
    }

    /**
     * Same two-step flow as for matches, but a report is deleted without any status check.
     */
    private void showDeleteQuestionnaireResponseDialog(final QuestionnaireResponse questionnaireResponse) {
        AlertDialog.Builder mainBuilder = new AlertDialog.Builder(activity);
        mainBuilder.setTitle("Options");

        mainBuilder.setItems(new String[]{"Delete"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Delete report?");
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        QuestionnaireResponse.getDao().delete(questionnaireResponse);
                        reloadFromDatabase(matchesFragment.recyclerView, matchesFragment.emptyLayout);
                    }
                });
                builder.setNegativeButton("Cancel", null);

                builder.show();
            }
        });
        mainBuilder.setPositiveButton("Cancel", null);

        mainBuilder.show();
    }

    /**
     * One header plus the items for each non-empty section. Example: 1 pending, 0 in progress, 2
     * ready, 0 configuration required and 3 completed give 2 + 3 + 4 = 9 rows.
     */
    @Override
    public int getItemCount() {
        int total = 0;

        if (pendingQuestionnaireResponses.size() > 0) {
            total += 1 + pendingQuestionnaireResponses.size();
        }
        if (inProgressMatches.size() > 0) {
            total += 1 + inProgressMatches.size();
        }
        if (readyMatches.size() > 0) {
            total += 1 + readyMatches.size();
        }
        if (configurationRequiredMatches.size() > 0) {
            total += 1 + configurationRequiredMatches.size();
        }
        if (completedMatches.size() > 0) {
            total += 1 + completedMatches.size();
        }

        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-empty title means a header row. Otherwise an item is a response when its position
        // is no greater than the pending count: with 1 pending response, position 1 is a response
        // and position 3 is a match. With no pending responses, position 0 is the first section's
        // header, so no item reaches that branch.
        if (TextUtils.isEmpty(getSectionHeader(position))) {
            if (pendingQuestionnaireResponses.size() >= position) {
                return QUESTIONNAIRE_RESPONSE_VIEW_TYPE;
            }
            return MATCH_VIEW_TYPE;
        }

        return HEADER_VIEW_TYPE;
    }

    public void reloadFromDatabase(RecyclerView recyclerView, View emptyLayout) {
        // Each list is replaced by a fresh query result rather than updated in place.
        pendingQuestionnaireResponses = QuestionnaireResponse.pendingResponses();
        inProgressMatches = MatchManager.allInProgressMatches();
        readyMatches = MatchManager.allReadyMatches();
        configurationRequiredMatches = MatchManager.allConfigurationRequiredMatches();
        completedMatches = MatchManager.allCompletedMatches();

        int contentSize = pendingQuestionnaireResponses.size() +
                          inProgressMatches.size() + readyMatches.size() +
                          configurationRequiredMatches.size() + completedMatches.size();
        // With nothing in any section the list is hidden and the empty layout shown instead.
        if (contentSize == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        // A full refresh, since the positions of every section can shift after a reload.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final AbstractMatchViewHolder viewHolder, int position) {

        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case HEADER_VIEW_TYPE:
                // Only the first row hides its separator, so each later section is set apart from
                // the one above.
                viewHolder.setTitle(getSectionHeader(position), position != 0);
                break;
            case MATCH_VIEW_TYPE:
                // Captured as final for the listeners below, which read its status at tap time.
                final Match match = getMatch(position);
                viewHolder.onBind(match, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In-progress matches cannot be opened for editing; completed ones open
                        // the report, and all others open the details screen, started for result
                        // with code 6000 from the activity.
                        if (match.getMatchStatusEnum() == MatchStatus.IN_PROGRESS) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Cannot edit a match already in progress");
                            builder.setPositiveButton("OK", null);
                            builder.show();
                        } else {
                            Intent intent;

                            if (match.getMatchStatusEnum() == MatchStatus.COMPLETED) {
                                intent = MatchReportActivity.newIntent(activity, match.getId(), false);
                                activity.startActivity(intent);
                            } else {
                                intent = MatchDetailsActivity.newIntent(activity, match.getId());
                                activity.startActivityForResult(intent, 6000);
                            }
                        }
                    }
                }, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteMatchDialog(match);
                        // Returning true consumes the long press so no click is delivered for it.
                        return true;
                    }
                });
                break;
            case QUESTIONNAIRE_RESPONSE_VIEW_TYPE:
                final QuestionnaireResponse questionnaireResponse = getQuestionnaireResponse(position);
                viewHolder.onBind(questionnaireResponse, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reopens the questionnaire with this response's id under code 6002, from
                        // the activity, where the fragment's menu passes 0 for a new response.
                        Intent intent = WellnessQuestionnaireActivity.newIntent(activity, questionnaireResponse.getQuestionnaire().getId(), questionnaireResponse.getId());
                        activity.startActivityForResult(intent, 6002);
                    }
                }, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showDeleteQuestionnaireResponseDialog(questionnaireResponse);
                        return true;
                    }
                });
                break;
        }
    }

    @Override
    public AbstractMatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_VIEW_TYPE:
                // Each view type has its own layout; the response row uses the platform two-line
                // list item whose text1 and text2 the holder fills.
                View headerView = activity.getLayoutInflater().inflate(R.layout.cell_section_header, parent, false);
                return new MatchSectionViewHolder(headerView);
            case MATCH_VIEW_TYPE:
                View matchView = activity.getLayoutInflater().inflate(R.layout.cell_circle_subtitle, parent, false);
                return new MatchViewHolder(matchView);
            case QUESTIONNAIRE_RESPONSE_VIEW_TYPE:
                View questionnaireView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
                return new QuestionnaireResponseViewHolder(questionnaireView);
        }

        // Reached only for a view type other than the three above.
        return null;
    }
}
