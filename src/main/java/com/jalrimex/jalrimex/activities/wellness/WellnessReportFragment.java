/*
 * Shows a saved questionnaire response read-only. newInstance stores the report id in the
 * arguments, and onCreateView reads it back, loads the response from its DAO, refreshes it and
 * sets the activity title to its team names. It then stacks one WellnessAnswerLayout per sorted
 * question response in the answers layout, each 20dp below the previous one.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.QuestionResponse;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireResponse;

public class WellnessReportFragment extends Fragment {

  QuestionnaireResponse questionnaireResponse;
  Long reportId;

  public static WellnessReportFragment newInstance(Long reportId) {
    WellnessReportFragment fragment = new WellnessReportFragment();
    // The id travels in the arguments, which a recreated fragment keeps, and is read when the
    // view is created.
    Bundle bundle = new Bundle();
    // putLong takes a primitive, so the boxed id is unboxed here and must not be null.
    bundle.putLong("report_id", reportId);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    reportId = getArguments().getLong("report_id");
    questionnaireResponse = QuestionnaireResponse.getDao().queryForId(reportId);
    // Refresh repopulates the fetched object's fields from its stored row before they are read
    // below.
    QuestionnaireResponse.getDao().refresh(questionnaireResponse);

    // The title is set only while the fragment is attached to an activity.
    if (getActivity() != null) {
      getActivity().setTitle(questionnaireResponse.getMatchTeamNames());
    }

    View view = inflater.inflate(R.layout.fragment_wellness_report, container, false);
    LinearLayout answersLayout = view.findViewById(R.id.answers_layout);

    // Answers appear in the order given by the sorted list, not the raw collection.
    if (questionnaireResponse.getQuestionResponses() != null) {
      for (QuestionResponse questionResponse : questionnaireResponse.getSortedQuestionResponses()) {
        WellnessAnswerLayout answerLayout = new WellnessAnswerLayout(getContext(), questionResponse);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 20dp top margin is converted to pixels so the spacing stays the same across screen
        // densities.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        layoutParams.setMargins(0, margin, 0, 0);
        answerLayout.setLayoutParams(layoutParams);
        answersLayout.addView(answerLayout);
      }
    }

    return view;
  }

}
