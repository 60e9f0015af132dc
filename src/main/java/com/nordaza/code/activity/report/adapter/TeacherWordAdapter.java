/*
 * Shows teacher comments as display-only rows. Each row has a title built from the unit and course
 * names and a body built from the teacher name and the comment text. Items arrive through a
 * constructor or through setWords and addWords, and bindView rebuilds both strings from scratch
 * for each row.
 */
package com.nordaza.code.activity.report.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordaza.code.base.LoadingBaseAdapter;
import com.nordaza.code.model.ReportList;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 方法描述:老师点评显示
 * 
 */
public class TeacherWordAdapter extends LoadingBaseAdapter {
	private Context context = null;
	private List<ReportList> words = new ArrayList<ReportList>();
	private TeacherWordViewHolder holder = null;
	private ReportList currentItem = null;
	private String contentBuffer = "";
	private String titleBuffer = "";

	public TeacherWordAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list object itself, so later setWords or addWords calls clear and refill
	 * that same list.
	 */
	public TeacherWordAdapter(Context context, List<ReportList> currentList) {
		this.context = context;
		this.words = currentList;
	}

	/**
	 * Replaces the contents: existing items are cleared, then all new ones are added.
	 */
	public void setWords(List<ReportList> words) {
		if (!CheckUtil.isEmpty(this.words)) {
			this.words.clear();
		}
		this.words.addAll(words);
	}

	/**
	 * A non-empty argument replaces the current items rather than appending; an empty one leaves
	 * them and adds nothing.
	 */
	public void addWords(List<ReportList> words) {
		if (!CheckUtil.isEmpty(this.words) && !CheckUtil.isEmpty(words)) {
			this.words.clear();
		}
		this.words.addAll(words);
	}

	@Override
	public View createView() {
		return View.inflate(context, R.layout.report_teacher_word_adapter, null);
	}

	@Override
	public void bindView(int position, View view, ViewGroup parent) {
		// The holder is kept under the R.id.ll_report_teacher_word_layout key, so views are looked
		// up once per row view.
		holder = (TeacherWordViewHolder) view
				.getTag(R.id.ll_report_teacher_word_layout);
		if (holder == null) {
			holder = new TeacherWordViewHolder();
			holder.titleText = (TextView) view
					.findViewById(R.id.report_teacher_word_unit_name);
			holder.contentText = (TextView) view
					.findViewById(R.id.report_list_ex_unit_teacher_word_tv);
			view.setTag(R.id.ll_report_teacher_word_layout, holder);
		}

		currentItem = words.get(position);

		// Both buffers are fields shared across binds, so they are reset for each row.
		titleBuffer = "";
		contentBuffer = "";

		if (!CheckUtil.isEmpty(currentItem.unitName)) {
			titleBuffer += currentItem.unitName;
		}

		if (!CheckUtil.isEmpty(currentItem.courseName)) {
			// The course name follows a space, e.g. unit U1 and course L2 give "U1 L2"; with no
			// unit name the title starts with a space.
			titleBuffer += " " + currentItem.courseName;
		}

		// The title is parsed as HTML, while the body below is set as plain text.
		holder.titleText.setText(Html.fromHtml(titleBuffer));

		if (!CheckUtil.isEmpty(currentItem.teacherName)) {
			// The teacher name gets a colon suffix, e.g. name T and content "Good" give "T: Good".
			contentBuffer += currentItem.teacherName + ": ";
		}
		if (!CheckUtil.isEmpty(currentItem.content)) {
			contentBuffer += currentItem.content;
		}
		holder.contentText.setText(contentBuffer);
	}

	@Override
	public int getCount() {
		return CheckUtil.isEmpty(words) ? 0 : words.size();
	}

	@Override
	public Object getItem(int position) {
		return CheckUtil.isEmpty(words) ? 0 : words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return CheckUtil.isEmpty(words) ? 0 : position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	class TeacherWordViewHolder {
		public TextView titleText = null;
		public TextView contentText = null;
	}
}
