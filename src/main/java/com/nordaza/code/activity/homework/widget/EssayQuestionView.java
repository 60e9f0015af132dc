package com.nordaza.code.activity.homework.widget;

import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.activity.homework.adapter.AnswerActionListener;

/**
 * 作文题: a big question of any type the other views do not take. It is answered as an open
 * question, the whole text in one answer box.
 */
public class EssayQuestionView extends OpenQuestionView {

	/**
	 * Adds nothing of its own: OpenQuestionView's constructor builds the page and its one answer
	 * box.
	 */
	public EssayQuestionView(HomeWorkActivity context, int groupIndex, int subIndex,
			AnswerActionListener adapter) {
		super(context, groupIndex, subIndex, adapter);
	}
}
