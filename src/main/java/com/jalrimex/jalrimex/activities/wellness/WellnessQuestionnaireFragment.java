/*
 * Shows one questionnaire as a form, with optional pickers for an assessed referee, home and away
 * clubs, league grade and gender, a match date, and one view per question, and restores a draft
 * response when its id is passed in. onCreateView loads the questionnaire and draft from the local
 * database, builds the pickers and question views, and fills them from the draft. A local
 * broadcast of the user-fetched event rebuilds the club, grade and gender pickers later. Each
 * picker's adapter also listens for selections and keeps the chosen item, which saveResponses and
 * the submit listener read back. saveResponses writes the draft and its answers locally, and the
 * submit listener validates, saves, posts the response to the server and, on success, deletes the
 * local copy and finishes the activity.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.common.model.dao.AssessedReferee;
import com.jalrimex.jalrimex.common.model.dao.Question;
import com.jalrimex.jalrimex.common.model.dao.QuestionResponse;
import com.jalrimex.jalrimex.common.model.dao.Questionnaire;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireAssessedReferee;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireResponse;
import com.jalrimex.jalrimex.networking.APIManager;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This fragment displays new or preset responses to a questionnaire contains within it
 *
 */
public class WellnessQuestionnaireFragment extends Fragment {

    // extras bundle names
    private final static String QUESTIONNAIRE_ID_EXTRA = "questionnaireId";
    /**
     * Holds the draft response id. newInstance stores whatever id it is given, and onCreateView
     * treats 0 as no draft to restore.
     */
    private final static String QUESTIONNAIRE_RESPONSE_ID_EXTRA = "questionnaireResponseId";

    // Questionnaire being answered, loaded in onCreateView
    private Questionnaire questionnaire;

    /**
     * Draft restored from the arguments, or created by the first saveResponses call; null until
     * one exists. It decides whether pickers, answers and the date are pre-filled, and
     * saveResponses reuses it so repeated saves update one row instead of adding rows.
     */
    private QuestionnaireResponse savedQuestionnaireResponse;

    // progress indicator shown while submitting
    private View progressView;

    /**
     * One entry per question view actually added in onCreateView, in questionnaire order.
     * saveResponses walks this list, so a question whose response type got no layout is never
     * validated or saved.
     */
    private List<QuestionLayout> questionViews = new ArrayList<>();

    // selected match date
    private final Calendar selectedCalendar = Calendar.getInstance();
    /**
     * Shows selectedCalendar as formatted by updateMatchDateLabel; tapping it opens the date
     * picker.
     */
    private EditText matchDateEditText;

    /**
     * Searchable pickers for referee and clubs. Every adapter they get puts a placeholder at
     * position 0, so list item i sits at position i + 1.
     */
    private SearchableSpinner refereeSpinner;
    private SearchableSpinner homeClubSpinner;
    private SearchableSpinner awayClubSpinner;
    /**
     * Plain pickers for grade and gender. They get adapters only when both choice lists are
     * non-empty, so their adapters may be null.
     */
    private Spinner gradeSpinner;
    private Spinner genderSpinner;

    /**
     * Containers hidden when the matching choice list is empty. The submit listener tests the team
     * container's visibility to decide whether grade and gender are required.
     */
    private LinearLayout clubPickerLinearLayout;
    private LinearLayout teamPickerLinearLayout;
    private LinearLayout refereeLinearLayout;

    /**
     * Builds the fragment with both ids in its arguments; pass 0 as questionnaireResponseId to
     * start a fresh response.
     */
    public static WellnessQuestionnaireFragment newInstance(long questionnaireId, long questionnaireResponseId) {
        WellnessQuestionnaireFragment fragment = new WellnessQuestionnaireFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(QUESTIONNAIRE_ID_EXTRA, questionnaireId);
        bundle.putLong(QUESTIONNAIRE_RESPONSE_ID_EXTRA, questionnaireResponseId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Registered in onActivityCreated and removed in onDestroyView, so it only runs while the view
     * and its pickers exist. It rebuilds the adapters from Questionnaire's current club, grade and
     * gender lists and re-applies the draft's saved choices.
     */
    private BroadcastReceiver userFetchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refresh club, grade and gender pickers once user data is fetched
            setupClubsSpinner();
            setupGradesAndGendersSpinner();
        }
    };

    /**
     * Hides the club row when Questionnaire has no clubs. Otherwise it gives both club pickers
     * fresh adapters over the same name list and restores the draft's club ids. The name list only
     * sets the adapter's count (clubs plus the placeholder), because ClubsAdapter.getView reads
     * labels straight from Questionnaire.getAvailableClubs().
     */
    private void setupClubsSpinner() {
        if (Questionnaire.getAvailableClubs().size() == 0) {
            clubPickerLinearLayout.setVisibility(View.GONE);
        } else {
            clubPickerLinearLayout.setVisibility(View.VISIBLE);

            // Index 0 is the placeholder, so with three clubs the list has four entries and club i
            // is at position i + 1.
            List<String> clubNames = new ArrayList<>(Arrays.asList("Pick a Club"));
            for (Map<String, String> club : Questionnaire.getAvailableClubs()) {
                clubNames.add(club.get("name"));
            }
            // Home and away each get their own adapter, because the adapter also stores that
            // picker's selected club.
            ClubsAdapter homeClubsAdapter = new ClubsAdapter(WellnessQuestionnaireFragment.this.getActivity(), android.R.layout.simple_dropdown_item_1line, clubNames);
            homeClubSpinner.setAdapter(homeClubsAdapter);
            homeClubSpinner.setOnItemSelectedListener(homeClubsAdapter);

            ClubsAdapter awayClubsAdapter = new ClubsAdapter(WellnessQuestionnaireFragment.this.getActivity(), android.R.layout.simple_dropdown_item_1line, clubNames);
            awayClubSpinner.setAdapter(awayClubsAdapter);
            awayClubSpinner.setOnItemSelectedListener(awayClubsAdapter);

            if (savedQuestionnaireResponse != null) {
                Long homeClubId = savedQuestionnaireResponse.getHomeClubId();
                Long awayClubId = savedQuestionnaireResponse.getAwayClubId();

                // Saved ids are Long but the club maps hold string ids, so each is compared
                // through toString; for example, a saved 42L matches an entry whose "id" is "42".
                // The loop has no break, so the same club can be selected in both pickers.
                if (homeClubId != null || awayClubId != null) {
                    for (int i = 0; i < Questionnaire.getAvailableClubs().size(); i++) {
                        String id = Questionnaire.getAvailableClubs().get(i).get("id");
                        if (id != null && homeClubId != null && id.equals(homeClubId.toString())) {
                            // setSelection makes the picker call the adapter's onItemSelected, and
                            // that call is what records the club for saveResponses.
                            homeClubSpinner.setSelection(i + 1);
                        }
                        if (id != null && awayClubId != null && id.equals(awayClubId.toString())) {
                            awayClubSpinner.setSelection(i + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * The grade and gender pickers share one row, shown only when both lists are non-empty; if
     * either is empty, neither picker gets an adapter. Saved strings are matched with equals
     * against the current lists and selected at index + 1 to skip the placeholder.
     */
    private void setupGradesAndGendersSpinner() {
        if (Questionnaire.getAvailableGrades().size() == 0 ||
                Questionnaire.getAvailableGenders().size() == 0) {
            teamPickerLinearLayout.setVisibility(View.GONE);
        } else {
            teamPickerLinearLayout.setVisibility(View.VISIBLE);
            // Each adapter is also its picker's selection listener, so the adapter alone holds the
            // picked grade or gender.
            GradesAdapter gradesAdapter = new GradesAdapter(WellnessQuestionnaireFragment.this.getActivity());
            gradeSpinner.setAdapter(gradesAdapter);
            gradeSpinner.setOnItemSelectedListener(gradesAdapter);

            GendersAdapter gendersAdapter = new GendersAdapter(WellnessQuestionnaireFragment.this.getActivity());
            genderSpinner.setAdapter(gendersAdapter);
            genderSpinner.setOnItemSelectedListener(gendersAdapter);

            if (savedQuestionnaireResponse != null) {
                String grade = savedQuestionnaireResponse.getLeagueGrade();
                String gender = savedQuestionnaireResponse.getLeagueGender();

                if (grade != null) {
                    for (int i = 0; i < Questionnaire.getAvailableGrades().size(); i++) {
                        if (grade.equals(Questionnaire.getAvailableGrades().get(i))) {
                            gradeSpinner.setSelection(i + 1);
                        }
                    }
                }

                if (gender != null) {
                    for (int i = 0; i < Questionnaire.getAvailableGenders().size(); i++) {
                        if (gender.equals(Questionnaire.getAvailableGenders().get(i))) {
                            genderSpinner.setSelection(i + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the progress view if requested and hides it otherwise
     *
     * @param show whether to show the progress view
     */
    private void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Label uses date formatted to medium format with the default locale
     */
    private void updateMatchDateLabel() {
        // Medium style in the default locale, so the label follows the device's language and its
        // order of day, month and year.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        this.matchDateEditText.setText(dateFormat.format(this.selectedCalendar.getTime()));
    }

    /**
     * Returns a new Date from the calendar. The time of day comes from Calendar.getInstance() or
     * the draft's match date, because the picker only changes year, month and day.
     */
    public Date getSelectedMatchDate() {
        return selectedCalendar.getTime();
    }

    /**
     * Runs after onCreateView, so the pickers that the receiver touches already exist when it can
     * first fire. Registration is skipped if the fragment has no context.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(userFetchedReceiver, new IntentFilter(APIManager.USER_FETCHED_EVENT));
        }
    }
    /**
     * Unregisters together with the view's teardown, so the receiver cannot rebuild pickers of a
     * destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(userFetchedReceiver);
        }
    }

    /**
     * Loads the questionnaire and any draft, then builds the pickers, the question views and the
     * date field. The draft must load first because every builder reads it to pre-select values.
     * Requires arguments that name an existing questionnaire, since its title, referees and
     * questions are read without a null check on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            // Load questionnaire from passed questionnaireId
            this.questionnaire = Questionnaire.getQuestionnaireWithId(getArguments().getLong(QUESTIONNAIRE_ID_EXTRA, 0));

            // Load previously incomplete questionnaire response from passed id
            long questionnaireResponseId = getArguments().getLong(QUESTIONNAIRE_RESPONSE_ID_EXTRA, 0);
            // 0 is also getLong's default for a missing key, so an absent id and an id of 0 both
            // mean no draft.
            if (questionnaireResponseId != 0) {
                this.savedQuestionnaireResponse = QuestionnaireResponse.getQuestionnaireResponseWithId(questionnaireResponseId);
            }
        }

        // The title goes on the host activity, and is set only while the fragment is attached.
        if (this.getActivity() != null && questionnaire.getTitle() != null) {
            this.getActivity().setTitle(this.questionnaire.getTitle());
        }
        View viewInflated = inflater.inflate(R.layout.fragment_wellness_questionnaire, container, false);

        this.progressView = viewInflated.findViewById(R.id.questionnaire_submit_progress);

        this.refereeSpinner = viewInflated.findViewById(R.id.referee_spinner);
        this.homeClubSpinner = viewInflated.findViewById(R.id.home_club_spinner);
        this.awayClubSpinner = viewInflated.findViewById(R.id.away_club_spinner);
        this.gradeSpinner = viewInflated.findViewById(R.id.grade_spinner);
        this.genderSpinner = viewInflated.findViewById(R.id.gender_spinner);

        this.matchDateEditText = viewInflated.findViewById(R.id.match_date_edit_text);

        this.clubPickerLinearLayout = viewInflated.findViewById(R.id.club_picker_linear_layout);
        this.teamPickerLinearLayout = viewInflated.findViewById(R.id.team_picker_linear_layout);
        this.refereeLinearLayout = viewInflated.findViewById(R.id.referee_picker_linear_layout);

        // With no assessed referees the referee row is hidden and refereeSpinner keeps no adapter.
        // saveResponses checks for the null adapter, and the submit listener skips the referee
        // check in that case.
        if (questionnaire.getQuestionnaireAssessedReferees() == null ||
                questionnaire.getQuestionnaireAssessedReferees().size() == 0) {
            this.refereeLinearLayout.setVisibility(View.GONE);
        } else {
            // Sorts a copy, so the questionnaire's own collection keeps its order.
            List<QuestionnaireAssessedReferee> assessedReferees = new ArrayList<>(questionnaire.getQuestionnaireAssessedReferees());
            List<String> refereeNames = new ArrayList<>();

            // Sort by first names alphabetically
            Collections.sort(assessedReferees, new Comparator<QuestionnaireAssessedReferee>() {
                // Each referee is refreshed before its name is read. Referees with no first name
                // come first.
                @Override
                public int compare(QuestionnaireAssessedReferee s1, QuestionnaireAssessedReferee s2) {
                    // initialize since we need to refresh assessed referee values so they are not empty
                    AssessedReferee.getDao().refresh(s1.getAssessedReferee());
                    AssessedReferee.getDao().refresh(s2.getAssessedReferee());
                    if (s1.getAssessedReferee().getFirstName() != null && s2.getAssessedReferee().getFirstName() != null) {
                        return s1.getAssessedReferee().getFirstName().compareTo(s2.getAssessedReferee().getFirstName());
                    } else {
                        // Reached when one or both names are null. Boolean.compare(false, true) is
                        // -1, so a referee without a first name sorts before one with a name, and
                        // two null names compare as 0.
                        return Boolean.compare(s1.getAssessedReferee().getFirstName() != null, s2.getAssessedReferee().getFirstName() != null);
                    }
                }
            });

            // Names follow the sorted order, so refereeNames and assessedReferees line up
            // one-to-one before the placeholder is inserted.
            for (QuestionnaireAssessedReferee questionnaireAssessedReferee : assessedReferees) {
                AssessedReferee assessedReferee = questionnaireAssessedReferee.getAssessedReferee();

                // initialize since we need referee values
                AssessedReferee.getDao().refresh(assessedReferee);
                refereeNames.add(assessedReferee.getFullName());
            }
            // Inserting at 0 shifts referee i to position i + 1, matching the adapter's getCount
            // of referees plus one.
            refereeNames.add(0, "Pick a Referee");

            AssessedRefereesAdapter assessedRefereesAdapter = new AssessedRefereesAdapter(WellnessQuestionnaireFragment.this.getActivity(), android.R.layout.simple_dropdown_item_1line, refereeNames, assessedReferees);
            refereeSpinner.setAdapter(assessedRefereesAdapter);
            refereeSpinner.setOnItemSelectedListener(assessedRefereesAdapter);

            if (savedQuestionnaireResponse != null) {
                Long refereeId = savedQuestionnaireResponse.getAssessedRefereeId();

                // The draft stores the referee's server id, compared here with Long.equals. The
                // first match is selected and the loop stops.
                if (refereeId != null) {
                    for (int i = 0; i < assessedReferees.size(); i++ ) {
                        if (assessedReferees.get(i).getAssessedReferee().getServerId().equals(refereeId)) {
                            refereeSpinner.setSelection(i + 1);
                            break;
                        }
                    }
                }
            }
        }
        // Built here from the data already loaded; the broadcast receiver builds them again when
        // user data arrives.
        setupClubsSpinner();
        setupGradesAndGendersSpinner();
        
        LinearLayout questionsLayout = viewInflated.findViewById(R.id.questions_layout);

        // Layout questions from saved questions and answer the one answered from saved response
        if (questionnaire.getQuestions() != null) {
            // Each question's response type picks its view class. A type not listed leaves
            // questionLayout null, and that question is skipped entirely.
            for (Question question : questionnaire.getQuestions()) {

                QuestionLayout questionLayout = null;
                switch (question.getResponseTypeEnum()) {
                    case NO_RESPONSE:
                        questionLayout = new WellnessLabelQuestionLayout(this.getContext(), question);
                        break;
                    case SHORT_TEXT:
                    case LONG_TEXT:
                        questionLayout = new WellnessTextQuestionLayout(this.getContext(), question);
                        break;
                    case DISCRETE_SCALE:
                        questionLayout = new WellnessRatingQuestionLayout(this.getContext(), question);
                        break;
                    case MULTI_CHOICE_SINGLE_ANSWER:
                        questionLayout = new WellnessMultiSelectSingleAnswerQuestionLayout(this.getContext(), question);
                        break;
                    case MULTI_CHOICE_MULTI_ANSWER:
                        questionLayout = new WellnessMultiSelectMultiAnswerQuestionLayout(this.getContext(), question);
                        break;
                    case KEY_MATCH_DECISIONS_CAPITAL_FOOTBALL:
                        questionLayout = new WellnessCapitalFootballKeyMatchQuestionLayout(this.getContext(), question);
                        break;
                    case YES_NO:
                        questionLayout = new WellnessYesNoQuestionLayout(this.getContext(), question);
                        break;
                }

                // Apply standard layout params with a top margin to each question
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 20dp is converted to pixels for this screen; for example, at density 2.625 it is
                // 52.5, and the int cast makes it 52.
                layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),0,0);
                if (questionLayout != null) {
                    questionLayout.setLayoutParams(layoutParams);
                    questionsLayout.addView(questionLayout);
                    // Kept in questionViews so that saveResponses reads answers in the same order
                    // the questions are shown.
                    questionViews.add(questionLayout);
                    if (savedQuestionnaireResponse != null) {
                        // Looks up this question's stored answer by question id and draft id; a
                        // question never answered keeps its empty state.
                        QuestionResponse questionResponse = QuestionResponse.getQuestionResponse(question.getId(), savedQuestionnaireResponse.getId());
                        if (questionResponse != null) {
                            questionLayout.setAnswer(questionResponse.getAnswer());
                            questionLayout.setComments(questionResponse.getComments());
                        }
                    }
                }
            }
        }

        Button doneButton = viewInflated.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new SubmitOnClickListener());



        // Copies only year, month and day into selectedCalendar, then refreshes the label at once.
        // The month is zero-based in both DatePicker and Calendar, so it passes through unchanged.
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                selectedCalendar.set(Calendar.YEAR, year);
                selectedCalendar.set(Calendar.MONTH, monthOfYear);
                selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateMatchDateLabel();
            }
        };

        this.matchDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the currently selected date, so reopening it shows the last
                // choice.
                new DatePickerDialog(
                        getContext(),
                        dateSetListener,
                        selectedCalendar.get(Calendar.YEAR),
                        selectedCalendar.get(Calendar.MONTH),
                        selectedCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // update the date picker if we have saved a questionnaire response
        if (savedQuestionnaireResponse != null) {
            // Runs after the listeners are set but before the first label update, so the label
            // shows the draft's date. Without a draft it shows the date the calendar was created
            // on.
            this.selectedCalendar.setTime(this.savedQuestionnaireResponse.getMatchDate());
        }

        updateMatchDateLabel();

        return viewInflated;
    }

    /**
     * Save questionnaire response locally, validating the answers first when requested.
     * @param performValidationCheck whether to validate required answers and comments
     */
    public QuestionnaireResponse saveResponses(boolean performValidationCheck) {

        // Each choice is read from its picker's adapter. It is null when that picker got no
        // adapter or when nothing past the placeholder has been picked.
        String selectedGender = (genderSpinner.getAdapter() == null) ? null : ((GendersAdapter)genderSpinner.getAdapter()).getSelectedGender();
        String grade = (gradeSpinner.getAdapter() == null) ? null : ((GradesAdapter)gradeSpinner.getAdapter()).getSelectedGrade();

        Map<String, String> homeClub = (homeClubSpinner.getAdapter() == null) ? null : ((ClubsAdapter)homeClubSpinner.getAdapter()).getSelectedClub();
        Map<String, String> awayClub = (awayClubSpinner.getAdapter() == null) ? null : ((ClubsAdapter)awayClubSpinner.getAdapter()).getSelectedClub();

        AssessedReferee assessedReferee = (refereeSpinner.getAdapter() == null) ? null : ((AssessedRefereesAdapter)refereeSpinner.getAdapter()).getSelectedReferee();
        Long refereeId = (assessedReferee == null) ? null : assessedReferee.getServerId();

        QuestionnaireResponse questionnaireResponse;

        if (savedQuestionnaireResponse != null) {
            questionnaireResponse = savedQuestionnaireResponse;
        } else {
            // Creating the row before filling it gives it an id, which the question response
            // lookups and links below need.
            questionnaireResponse = new QuestionnaireResponse();
            QuestionnaireResponse.getDao().create(questionnaireResponse);
            // Later saves, such as a retry after a failed submit, update this draft.
            savedQuestionnaireResponse = questionnaireResponse;
        }

        questionnaireResponse.setQuestionnaire(this.questionnaire);
        questionnaireResponse.setMatchDate(getSelectedMatchDate());

        // Club ids are written only when both clubs are chosen, so a save with just one club keeps
        // the earlier pair. Each "id" string is parsed as a long; for example, "42" becomes 42L.
        if (homeClub != null && awayClub != null) {
            questionnaireResponse.setHomeClubId(Long.parseLong(homeClub.get("id")));
            questionnaireResponse.setAwayClubId(Long.parseLong(awayClub.get("id")));
        }
        // Grade, gender and referee are written even when null, so a hidden picker stores null
        // over any earlier value.
        questionnaireResponse.setLeagueGrade(grade);
        questionnaireResponse.setLeagueGender(selectedGender);
        questionnaireResponse.setAssessedRefereeId(refereeId);

        // The response row is updated before the answers are checked, so a later validation
        // failure still leaves this header saved.
        QuestionnaireResponse.getDao().update(questionnaireResponse);

        for (QuestionLayout questionLayout : questionViews) {

            // Null answers and comments become empty strings, so neither the checks nor the stored
            // values ever see null.
            final String answer = (questionLayout.getAnswer() == null) ? "" : questionLayout.getAnswer();
            final String comments = (questionLayout.getComments() == null) ? "" : questionLayout.getComments();

            // If you need to perform validation
            if (performValidationCheck) {
                // The loop stops at the first failing question and returns null. By then the
                // responses of earlier questions in the list have already been written.
                if (questionLayout.getQuestion().getIsRequired() && answer.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                    builder.setTitle("Please answer all required questions.");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    // Fail on first unanswered and do not create response object
                    return null;
                }

                // check if comment is required to trigger missing prompt
                if (questionLayout.getQuestion().getIsAdditionalCommentsRequired() && comments.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                    builder.setTitle("Please add required comment to \"" + questionLayout.getQuestion().getQuestion() + "\"");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    // Fail on first unanswered and do not create response object
                    return null;
                }
            }

            // check minimum (only when validating) and maximum character counts
            if ((performValidationCheck && answer.length() < questionLayout.getQuestion().getAnswerMinCharCount()) ||
                    ((questionLayout.getQuestion().getAnswerMaxCharCount() > 0) && (answer.length() > questionLayout.getQuestion().getAnswerMaxCharCount()))) {

                // The maximum applies on every save and is skipped when it is 0 or less; the
                // minimum applies only when validating. With a maximum of 10, a 12-character
                // answer fails even on an unvalidated save. With a minimum of 5, a 3-character
                // answer fails only when validating.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setTitle("Please check character count requirements for answer in \"" + questionLayout.getQuestion().getQuestion() + "\"");
                builder.setPositiveButton("OK", null);
                builder.show();
                return null;
            }

            // check minimum (only when validating) and maximum character counts
            if ((performValidationCheck && comments.length() < questionLayout.getQuestion().getAdditionalCommentsMinCharCount()) ||
                    ((questionLayout.getQuestion().getAdditionalCommentsMaxCharCount() > 0) && (comments.length() > questionLayout.getQuestion().getAdditionalCommentsMaxCharCount()))) {
                // Comments follow the same rule against their own limits; for example, an empty
                // comment with a minimum of 1 fails only when validating.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setTitle("Please check character count requirements for comments in \"" + questionLayout.getQuestion().getQuestion() + "\"");
                builder.setPositiveButton("OK", null);
                builder.show();
                return null;
            }

            // If NA selected don't include any entry for a question in the questionnaire response to denote unanswered
            if (questionLayout.getQuestion().getHasNA() && answer.equals("0")) {
                // An answer saved earlier in this draft is removed.
                QuestionResponse.getDao().delete(QuestionResponse.getQuestionResponse(questionLayout.getQuestion().getId(), questionnaireResponse.getId()));
                continue;
            }

            // update if this question has already been answered
            QuestionResponse questionResponse = QuestionResponse.getQuestionResponse(questionLayout.getQuestion().getId(), questionnaireResponse.getId());

            // create if it does not exist
            if (questionResponse == null) {
                // A new response is linked to both its question and this questionnaire response,
                // so the lookup above finds it on the next save.
                questionResponse = new QuestionResponse();
                questionResponse.setQuestion(questionLayout.getQuestion());
                questionResponse.setQuestionnaireResponse(questionnaireResponse);
            }

            questionResponse.setAnswer(answer);
            questionResponse.setComments(comments);
            // createOrUpdate inserts a new row or updates the existing one, so the same call
            // serves both branches.
            QuestionResponse.getDao().createOrUpdate(questionResponse);
        }

        // The same object now held in savedQuestionnaireResponse, with every answer written.
        return questionnaireResponse;
    }

    /**
     * Lists the sorted referees with a placeholder at position 0 and records the referee picked.
     * It keeps its own copy of the referee list, and getView and onItemSelected read referees from
     * that copy by position - 1.
     */
    class AssessedRefereesAdapter extends ArrayAdapter<String> implements AdapterView.OnItemSelectedListener {
        private final Activity activity;
        private AssessedReferee selectedReferee;
        private List<QuestionnaireAssessedReferee> assessedReferees;

        public AssessedRefereesAdapter(Activity activity, int resource, List<String> objects, List<QuestionnaireAssessedReferee> assessedReferees) {
            super(activity, resource, objects);
            this.activity = activity;
            this.assessedReferees = new ArrayList<>(assessedReferees);
        }

        @Override
        public int getCount() {
            // One extra row for the placeholder; for example, three referees give a count of 4.
            return this.assessedReferees.size() + 1;
        }

        public AssessedReferee getSelectedReferee() {
            return selectedReferee;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            TextView label = row.findViewById(android.R.id.text1);
            // Position 0 is the gray placeholder. Position p shows referee p - 1, refreshed from
            // the DAO first so its name fields are loaded.
            if (position == 0) {
                label.setTextColor(Color.GRAY);
                label.setText("Pick a referee");
            } else {
                label.setTextColor(Color.BLACK);
                AssessedReferee assessedReferee = this.assessedReferees.get(position - 1).getAssessedReferee();
                AssessedReferee.getDao().refresh(assessedReferee);
                label.setText(assessedReferee.getFullName());
            }
            return row;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The placeholder is ignored, so once a referee is chosen the value stays set;
            // selectedReferee is null only until the first real pick.
            if (position > 0) {
                this.selectedReferee = this.assessedReferees.get(position - 1).getAssessedReferee();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public long getItemId(int position)
        {
            // Positions double as item ids.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disables the placeholder so it cannot be picked from the dropdown.
            return position != 0;
        }
    }

    /**
     * Builds its count and rows from Questionnaire.getAvailableGenders() on each call, with the
     * placeholder at position 0, and remembers the chosen gender string.
     */
    class GendersAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
        private final Activity activity;
        private String selectedGender;

        public GendersAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return Questionnaire.getAvailableGenders().size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position p maps to gender p - 1 in the shared list.
            return Questionnaire.getAvailableGenders().get(position - 1);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        public String getSelectedGender() {
            return selectedGender;
        }

        @Override
        public boolean isEnabled(int position) {
          return position != 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            TextView label = row.findViewById(android.R.id.text1);
            if (position == 0) {
                label.setTextColor(Color.GRAY);
                label.setText("Pick a gender");
            } else {
                label.setTextColor(Color.BLACK);
                label.setText(Questionnaire.getAvailableGenders().get(position - 1));
            }
            return row;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position > 0) {
                // Stores the string itself, which saveResponses writes as the draft's league
                // gender.
                this.selectedGender = Questionnaire.getAvailableGenders().get(position - 1);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Same shape as GendersAdapter, over Questionnaire.getAvailableGrades(): placeholder at 0,
     * grade p - 1 at position p.
     */
    class GradesAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
        private final Activity activity;
        private String selectedGrade;

        public GradesAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return Questionnaire.getAvailableGrades().size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return Questionnaire.getAvailableGrades().get(position - 1);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        public String getSelectedGrade() {
            return selectedGrade;
        }

        @Override
        public boolean isEnabled(int position) {
            return position != 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            TextView label = row.findViewById(android.R.id.text1);
            if (position == 0) {
                label.setTextColor(Color.GRAY);
                label.setText("Pick a grade");
            } else {
                label.setTextColor(Color.BLACK);
                label.setText(Questionnaire.getAvailableGrades().get(position - 1));
            }
            return row;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position > 0) {
                // Stores the grade string. Picking the placeholder is ignored, so an earlier pick
                // survives.
                this.selectedGrade = Questionnaire.getAvailableGrades().get(position - 1);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Static, so it holds only the activity it is given. Labels and the selected club come from
     * Questionnaire.getAvailableClubs(), which must match the name list it was built from for
     * positions to line up.
     */
    static class ClubsAdapter extends ArrayAdapter<String> implements AdapterView.OnItemSelectedListener {
        private final Activity activity;
        private Map<String, String> selectedClub;

        public ClubsAdapter(Activity activity, int resource, List<String> objects) {
            super(activity, resource, objects);
            this.activity = activity;
        }

        public Map<String, String> getSelectedClub() {
            return selectedClub;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = activity.getLayoutInflater();
            View row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            TextView label = row.findViewById(android.R.id.text1);
            if (position == 0) {
                label.setTextColor(Color.GRAY);
                label.setText("Pick a club");
            } else {
                label.setTextColor(Color.BLACK);
                // Reads the club's "name" from the shared list at position - 1.
                label.setText(Questionnaire.getAvailableClubs().get(position - 1).get("name"));
            }
            return row;
        }

        @Override
        public boolean isEnabled(int position) {
            return position != 0;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position > 0) {
                // Keeps the whole club map; saveResponses parses its "id" entry.
                this.selectedClub = Questionnaire.getAvailableClubs().get(position - 1);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
    }

    /**
     * Performs view validation and then posts questionnaire response to server.
     * Error messages are shown as dialogs.
     */
    private class SubmitOnClickListener implements View.OnClickListener {
        /**
         * The checks run in order: referee, both clubs, grade, gender, then answers. The first
         * failure shows a dialog and stops. Each cast assumes the matching picker was given its
         * adapter, so grade and gender are checked only while their shared picker is shown.
         */
        @Override
        public void onClick(View v) {
            // Get assessed referees spinner and check that we have something selected in the list
            if (WellnessQuestionnaireFragment.this.questionnaire.getQuestionnaireAssessedReferees() != null &&
                    WellnessQuestionnaireFragment.this.questionnaire.getQuestionnaireAssessedReferees().size() > 0) {
                // The adapter is set whenever the questionnaire has referees, so this cast matches
                // the branch taken in onCreateView.
                AssessedReferee selectedReferee = ((AssessedRefereesAdapter)refereeSpinner.getAdapter()).getSelectedReferee();
                if (selectedReferee == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WellnessQuestionnaireFragment.this.getContext());
                    builder.setTitle("Please select referee.");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    return;
                }
            }

            // Check for clubs
            if (Questionnaire.getAvailableClubs().size() > 0) {
                // setupClubsSpinner gives both pickers adapters whenever the club list is
                // non-empty, which is the condition tested above.
                Map<String, String> selectedHomeClub = ((ClubsAdapter) homeClubSpinner.getAdapter()).getSelectedClub();
                Map<String, String> selectedAwayClub = ((ClubsAdapter) awayClubSpinner.getAdapter()).getSelectedClub();
                if (selectedHomeClub == null || selectedAwayClub == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WellnessQuestionnaireFragment.this.getContext());
                    builder.setTitle("Please select home and away clubs.");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    return;
                }
            }

            // Check for grades
            if (teamPickerLinearLayout.getVisibility() == View.VISIBLE) {
                String selectedGrade = ((GradesAdapter) gradeSpinner.getAdapter()).getSelectedGrade();
                if (selectedGrade == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WellnessQuestionnaireFragment.this.getContext());
                    builder.setTitle("Please select a grade.");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    return;
                }
            }

            // Check for genders
            if (teamPickerLinearLayout.getVisibility() == View.VISIBLE) {
                String selectedGender = ((GendersAdapter) genderSpinner.getAdapter()).getSelectedGender();
                if (selectedGender == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WellnessQuestionnaireFragment.this.getContext());
                    builder.setTitle("Please select a gender.");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                    return;
                }
            }

            // Save questionnaire response locally and then upload it to the server
            QuestionnaireResponse questionnaireResponse = saveResponses(true);
            // saveResponses has already shown its own dialog when it returns null.
            if (questionnaireResponse == null) {
                return;
            }

            // Reloads the saved response from the database before it is posted.
            QuestionnaireResponse.getDao().refresh(questionnaireResponse);

            // We have outstanding response, block the view
            showProgress(true);

            // The callback runs after this listener has returned. The progress view stays up until
            // one of its branches hides it.
            APIManager.postQuestionnaireResponse(WellnessQuestionnaireFragment.this.getContext(),
                    questionnaireResponse, new APIManager.Callback() {
                        @Override
                        public void failure(String message) {
                            // Progress is hidden first, so the form can be used again; a retry
                            // then updates the same draft.
                            showProgress(false);
                            // A screen left before the answer came shows nothing.
                            if (WellnessQuestionnaireFragment.this.getContext() == null) {
                                return;
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(WellnessQuestionnaireFragment.this.getContext());
                            builder.setTitle(message);
                            builder.setPositiveButton("OK", null);
                            builder.show();
                        }

                        @Override
                        public void success() {
                            // Delete the saved questionnaire response on success
                            QuestionnaireResponse.getDao().delete(questionnaireResponse);
                            // Reloads the questionnaire before its active flag may change, so the
                            // update below writes the stored fields plus the new flag.
                            Questionnaire.getDao().refresh(questionnaire);

                            // for referee pre season actually disable the questionnaire
                            if (WellnessQuestionnaireFragment.this.questionnaire.getQuestionnaireTypeEnum() == Questionnaire.QuestionnaireTypeEnum.REFEREE_PRE_SEASON) {
                                // Pre-season questionnaires are marked inactive and saved; other
                                // types stay active.
                                WellnessQuestionnaireFragment.this.questionnaire.setIsActive(false);
                                Questionnaire.getDao().update(WellnessQuestionnaireFragment.this.questionnaire);
                            }

                            showProgress(false);

                            if (WellnessQuestionnaireFragment.this.getActivity() != null) {
                                // The activity gets result code 6002 and closes. A detached
                                // fragment skips this step.
                                WellnessQuestionnaireFragment.this.getActivity().setResult(6002);
                                WellnessQuestionnaireFragment.this.getActivity().finish();
                            }
                        }
                    });
        }
    }
}
