/*
 * Feeds saved questionnaire responses into the answers RecyclerView. The list starts empty and is
 * replaced as a whole by reloadFromDatabase, which also switches between the list and the empty
 * view. Each bind refreshes the response from its DAO and gives the holder a click listener that
 * opens that response's report.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.common.model.dao.QuestionnaireResponse;

import java.util.ArrayList;
import java.util.List;

public class WellnessAnswersRecyclerViewAdapter extends RecyclerView.Adapter<WellnessAnswerViewHolder> {

    private final Activity activity;
    private final WellnessAnswersFragment wellnessAnswersFragment;

    /**
     * Starts as an empty list, so the count is 0 until the first reloadFromDatabase.
     */
    private List<QuestionnaireResponse> questionnaireResponses = new ArrayList<>();

    public WellnessAnswersRecyclerViewAdapter(Activity activity, WellnessAnswersFragment wellnessAnswersFragment) {
        this.activity = activity;
        this.wellnessAnswersFragment = wellnessAnswersFragment;
    }

    /**
     * Returns null for a position at or past the end; for example, position 3 in a list of 3 gives
     * null.
     */
    private QuestionnaireResponse getQuestionnaireResponse(int position) {
        if (questionnaireResponses.size() > position) {
            return questionnaireResponses.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // The list is only ever assigned from allResponses() or the initial empty list, so this
        // null check guards a case the shown code does not create.
        if (questionnaireResponses != null) {
            count += questionnaireResponses.size();
        }
        return count;
    }

    public void reloadFromDatabase(RecyclerView recyclerView, View emptyView) {
        questionnaireResponses = QuestionnaireResponse.allResponses();
        // An empty result hides the list and shows the empty view; any other result does the
        // reverse. notifyDataSetChanged then rebinds every row, because the whole list was
        // replaced.
        if (questionnaireResponses.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(WellnessAnswerViewHolder holder, int position) {
        QuestionnaireResponse questionnaireResponse = getQuestionnaireResponse(position);
        // Reloads the response's fields from the database before the holder reads its team names,
        // questionnaire and date.
        QuestionnaireResponse.getDao().refresh(questionnaireResponse);

        holder.onBind(questionnaireResponse, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report is started from the activity with request code 0, using the id of the
                // response bound to this row.
                Intent intent = WellnessReportActivity.newIntent(activity, questionnaireResponse.getId());
                activity.startActivityForResult(intent, 0);
            }
        }, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false, so a long press is not consumed. The holder also never attaches
                // this listener.
                return false;
            }
        });
    }

    @Override
    public WellnessAnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform simple_list_item_2 layout supplies the text1 and text2 ids that the view
        // holder looks up.
        View view = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);

        return new WellnessAnswerViewHolder(view);
    }
}
