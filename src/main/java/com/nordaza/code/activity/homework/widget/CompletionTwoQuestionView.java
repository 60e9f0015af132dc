package com.nordaza.code.activity.homework.widget;

import android.support.v7.widget.RecyclerView;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.AnswerActionListener;
import com.nordaza.code.activity.homework.adapter.CompletionTabAdapter;
import com.nordaza.code.model.homework.SmallQuestion;

/**
 * 填空题二 (big question type 2): the stem as in an open question, and under it the blanks of the
 * big question's small questions, one row of answer boxes each (CompletionTabAdapter). Answers
 * are joined with ",," per small question.
 */
public class CompletionTwoQuestionView extends OpenQuestionView {

	public CompletionTwoQuestionView(HomeWorkActivity context, int groupIndex, int subIndex,
			AnswerActionListener adapter) {
		super(context, groupIndex, subIndex, adapter);
	}

	/**
	 * The adapter is given the group and item index instead of answer arrays. refresh runs before
	 * it is returned, so the list binds an adapter that is already filled.
	 */
	@Override
	protected RecyclerView.Adapter createAnswerAdapter(SmallQuestion question) {
		CompletionTabAdapter tabAdapter = new CompletionTabAdapter(activity, adapter, null, groupIndex, itemIndex);
		tabAdapter.refresh();
		return tabAdapter;
	}
}
