/*
 * Hosts the report screen for one saved questionnaire response. newIntent packs the report id into
 * the intent, and onCreate reads it back and, on first creation only, adds a
 * WellnessReportFragment for that id to the container. The toolbar's home item closes the
 * activity.
 */
package com.jalrimex.jalrimex.activities.wellness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.RLActivity;

public class WellnessReportActivity extends RLActivity {

  Long reportId;

  public static Intent newIntent(Activity callingActivity, Long reportId) {
    Intent intent = new Intent(callingActivity, WellnessReportActivity.class);
    intent.putExtra("report_id", reportId);
    return intent;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wellness_report);
    setupToolbar();

    // Falls back to 0 when the intent carries no id.
    reportId = getIntent().getLongExtra("report_id", 0L);

    // A recreated activity gets its fragment back from the saved state.
    if (savedInstanceState == null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(R.id.fragment_container, WellnessReportFragment.newInstance(reportId));
      transaction.commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The home (up) item just finishes, returning to whichever screen started this one.
        finish();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

}
