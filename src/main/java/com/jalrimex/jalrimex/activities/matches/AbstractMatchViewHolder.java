/*
 * Base row holder for the matches list whose bind methods all do nothing by default, so the
 * adapter can call whichever one fits a row's view type and each subclass overrides only the one
 * it shows.
 */
package com.jalrimex.jalrimex.activities.matches;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.jalrimex.common.model.dao.Match;
import com.jalrimex.jalrimex.common.model.dao.QuestionnaireResponse;

public abstract class AbstractMatchViewHolder extends RecyclerView.ViewHolder {
    public AbstractMatchViewHolder(View itemView) { super(itemView); }

    public void onBind(Match match, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {}

    public void onBind(QuestionnaireResponse questionnaireResponse, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {}

    public void setTitle(String title, boolean shouldShowSeparator) {}
}
