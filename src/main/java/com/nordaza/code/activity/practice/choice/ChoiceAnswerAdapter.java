/*
 * Lists the answer options of a PracticeQuestionXML as rows, one per option, after its answer
 * string is split on '|' into chooseAnswerList. A parallel checkedList holds one flag per option.
 * A tap on an enabled row whose flag is false sets the flag, copies that option into
 * question.chooseAnswer, calls the OnChoiceListener and turns the row gray and unclickable.
 * bindView repaints every row from checkedList, so clearing the flags and calling
 * notifyDataSetChanged returns all rows to blue and clickable.
 */
package com.nordaza.code.activity.practice.choice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAnswerAdapter extends LoadingBaseAdapter {

	private BaseActivity activity = null;
	private PracticeQuestionXML question = null;

	private OnChoiceListener listener = null;
	/**
	 * One flag per option, true once that option has been used. It is filled with false only in
	 * setQuestionData, and the click handler reads it at the row index, so it must be sized there
	 * before rows are tapped.
	 */
	private List<Boolean> checkedList = new ArrayList<Boolean>();

	/**
	 * When false, taps are ignored, but rows are still repainted from checkedList.
	 */
	private boolean enabled = true;

	private int selectedIndex = -1;
	private int pendingIndex = -1;

	public ChoiceAnswerAdapter(BaseActivity activity, OnChoiceListener listener) {
		super();
		this.activity = activity;
		this.listener = listener;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Splits answer only while chooseAnswerList is empty, so a list parsed earlier is kept; unlike
	 * setQuestionData it leaves checkedList untouched and refreshes the view. The pipe is escaped
	 * because split takes a regex, e.g. "a|b|c" gives three options.
	 */
	public void setQuestion(PracticeQuestionXML question) {
		if (!CheckUtil.isEmpty(question)) {
			this.question = question;
			if (!CheckUtil.isEmpty(this.question.answer)
					&& CheckUtil.isEmpty(this.question.chooseAnswerList)) {
				this.question.chooseAnswerList = this.question.answer
						.split("\\|");
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Does not refresh the view, so the caller attaches or refreshes the adapter afterwards.
	 * checkedList is rebuilt only in the branch that parses answer, and record is split the same
	 * way into chooseResultList.
	 */
	public void setQuestionData(PracticeQuestionXML question) {
		if (!CheckUtil.isEmpty(question)) {
			this.question = question;
			if (!CheckUtil.isEmpty(this.question.answer)
					&& CheckUtil.isEmpty(this.question.chooseAnswerList)) {
				this.question.chooseAnswerList = this.question.answer
						.split("\\|");
				checkedList.clear();
				for (int i = 0; i < this.question.chooseAnswerList.length; i++) {
					checkedList.add(false);
				}
			}
			if (!CheckUtil.isEmpty(this.question.record)
					&& CheckUtil.isEmpty(this.question.chooseResultList)) {
				this.question.chooseResultList = this.question.record
						.split("\\|");
			}
		}
	}

	/**
	 * Keeps the list size and only resets flags; rows repaint only after notifyDataSetChanged.
	 */
	public void clearSelections() {
		for (int i = 0; i < checkedList.size(); i++) {
			checkedList.set(i, false);
		}
	}

	@Override
	public View createView() {
		return View.inflate(activity, R.layout.practice_chooseword_adapter,
				null);
	}

	@Override
	public void bindView(final int position, final View convertView,
			ViewGroup parent) {
		TextView textView = null;
		ImageView imgView = null;
		// The holder is stored under the layout's id as a key, leaving the layout's plain tag free
		// to carry the row position.
		ViewHolder holder = (ViewHolder) convertView
				.getTag(R.id.practice_chooseword15_answer_relayout);

		if (CheckUtil.isEmpty(holder)) {
			holder = new ViewHolder();

			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.practice_chooseword15_answer_relayout);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.practice_chooseword15_answer_img);
			holder.text = (TextView) convertView
					.findViewById(R.id.practice_chooseword15_answer_tv);

			holder.layout.setTag(position);
			// Attached once per inflated view. It reads the row index from the layout's tag, which
			// bindView rewrites on every bind, so a recycled row acts for the option it currently
			// shows.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = 0;

					if (enabled) {
						pos = (Integer) v.getTag();

						ViewHolder holder = (ViewHolder) convertView
								.getTag(R.id.practice_chooseword15_answer_relayout);

						boolean isSelected = checkedList.get(pos);
						if (!isSelected) {
							checkedList.set(pos, true);

							question.chooseAnswer = question.chooseAnswerList[pos];

							// The flag is already set when the listener runs, so a listener that
							// calls notifyDataSetChanged sees this row repainted gray.
							if (!CheckUtil.isEmpty(listener)) {
								listener.onChoiceSelected(pos);
							}

							// This checks pos, the row's current position read from the tag.
							if (checkedList.get(pos)) {
								holder.layout
										.setBackgroundResource(R.drawable.practice_chooseword_answer_gray_bg);
								holder.layout.setEnabled(false);
							} else {
								holder.layout
										.setBackgroundResource(R.drawable.practice_chooseword_answer_blue_bg);
								holder.layout.setEnabled(true);
							}

						}
					}
				}
			});

			convertView.setTag(R.id.practice_chooseword15_answer_relayout,
					holder);
		}

		textView = holder.text;
		imgView = holder.icon;

		imgView.setVisibility(View.INVISIBLE);

		if (!CheckUtil.isEmpty(question.chooseAnswerList)) {
			textView.setText(question.chooseAnswerList[position]);
		}

		holder.layout.setTag(position);

		// Rows with no flag, because the list is empty or shorter than the options, are shown blue
		// and clickable.
		if (!CheckUtil.isEmpty(checkedList)) {
			if (position < checkedList.size()) {
				if (checkedList.get(position)) {
					holder.layout
							.setBackgroundResource(R.drawable.practice_chooseword_answer_gray_bg);
					holder.layout.setEnabled(false);
				} else {
					holder.layout
							.setBackgroundResource(R.drawable.practice_chooseword_answer_blue_bg);
					holder.layout.setEnabled(true);
				}
			} else {
				holder.layout
						.setBackgroundResource(R.drawable.practice_chooseword_answer_blue_bg);
				holder.layout.setEnabled(true);
			}

		} else {
			holder.layout
					.setBackgroundResource(R.drawable.practice_chooseword_answer_blue_bg);
			holder.layout.setEnabled(true);
		}
	}

	@Override
	public int getCount() {
		// Needs a question with a parsed chooseAnswerList; the count is the number of
		// '|'-separated options.
		return question.chooseAnswerList.length;
	}

	@Override
	public Object getItem(int position) {
		return question.chooseAnswerList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public RelativeLayout layout = null;
		public ImageView icon = null;
		public TextView text = null;
	}

	/**
	 * The boolean returned by onChoiceSelected is not read by ChoiceAnswerAdapter.
	 */
	public interface OnChoiceListener {

		/**
		 * 某一个选项触发的事件
		 * 
		 * @param position
		 *            传进下标值
		 */
		boolean onChoiceSelected(int position);
	}

}
