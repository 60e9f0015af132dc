/*
 * Shows a listening question with two option panels and a text or image prompt, and stores the
 * learner's pick in the shared question data. Construction inflates the layout, finds the child
 * views, picks the prompt form, wires both panel clicks and re-shows an unsubmitted pick.
 * `bindData` then applies the submitted display. A click resets both panels, highlights one and
 * records "1" for the left or "0" for the right, with a score of 100 or 0 against `record`. Once
 * `PracticeModel.isMyAnswer` is at least 1, the question's own `isMyAnswer` flag chooses between
 * the learner's pick with a right/wrong mark and the locked reference answer.
 */
package com.nordaza.code.activity.practice.choice;

import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.activity.practice.PracticeSentenceActivity;
import com.nordaza.code.activity.practice.widget.PracticeAnswerCallback;
import com.nordaza.code.activity.practice.widget.PracticePageCallback;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.Library;
import com.nordaza.code.model.entity.PracticeModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

/**
 * 
 *
 *             添加选择目标单选图片，每次点击时刷新 恢复默认选项和清除选中状态，设置当前选中图片为选中样式 使用的布局：
 *             res\layout\practice_type_listenchoice11.xml
 *             ICON设计： 未选中（选中）的状态：
 *             icon_practice11_gray_right (icon_practice11_blue_right)
 *             icon_practice11_gray_error (icon_practice11_blue_error)
 * 
 */
public class ListenPictureChoiceView extends ChoiceQuestionView implements
		View.OnClickListener {
	private TextView hintText = null;
	private ImageView placeholderImage = null;
	private ImageButton playButton = null;
	private ImageButton recordButton = null;
	private ImageView spareImage = null;
	private boolean flag = false;
	/** 正确（左侧）选项容器 */
	private LinearLayout leftOptionLayout = null;
	/** 错误（右侧）选项容器 */
	private LinearLayout rightOptionLayout = null;
	/** 左侧选项的对错标记 */
	private ImageView leftNumberIcon = null;
	/** 正确选择状态 */
	private ImageView leftOptionIcon = null;
	/** 右侧选项的对错标记 */
	private ImageView rightNumberIcon = null;
	/** 错误选择状态 */
	private ImageView rightOptionIcon = null;

	/** 问题文字 */
	private TextView titleText = null;
	/** 问题图片容器 */
	private LinearLayout questionImageLayout = null;
	/** 问题图片 */
	private ImageView questionImage = null;

	/**
	 * The answer callback argument goes to `answerCallback` and the page callback to `callback`.
	 * `initViews` binds the question and its data before `done` is set below.
	 */
	public ListenPictureChoiceView(PracticeSentenceActivity activity,
			int pageIndex, int questionIndex, PracticeAnswerCallback callback,
			PracticePageCallback callback2) {
		super(activity);
		this.activity = activity;
		this.pageIndex = pageIndex;
		this.questionIndex = questionIndex;
		this.callback = callback2;
		this.answerCallback = callback;
		initViews();
		// `done` is true when the activity reports shared audio for this page and question.
		// `onScoreReady` reads it through `isDone()` to decide whether the recording button is
		// enabled.
		if (this.activity.isSharedAudio(pageIndex, questionIndex)) {
			done = true;
		} else {
			done = false;
		}
	}

	@Override
	protected void initViews() {
		/**
		 * 加载的布局为视图添加界面
		 */
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// 添加界面
		if (KutingshuoLibrary.getInstance().displayMetrics.widthPixels >= 1500) {
			contentLayout = (RelativeLayout) LayoutInflater.from(activity)
					.inflate(R.layout.practice_type_listenchoice11, null);
		} else {
			contentLayout = (RelativeLayout) LayoutInflater.from(activity)
					.inflate(R.layout.practice_type_listenchoice11, null);
		}
		// Scales the inflated tree by `Library.widthScale` before it is attached, so all child
		// sizes follow the global width ratio.
		RelayoutViewTool.relayoutViewWithScale(contentLayout, Library.widthScale);// 全局适配
		addView(contentLayout, params);
		setGravity(Gravity.TOP);
		// Child lookups need `contentLayout` to be assigned first, so this call comes last.
		initChildViews();
	}

	private void initChildViews() {
		/**
		 * 视图相关对象初始化
		 */
		titleText = (TextView) contentLayout
				.findViewById(R.id.practice_listenchoice11_title_tv);
		// The left panel carries the "right" icon and maps to answer "1". The right panel carries
		// the "error" icon and maps to answer "0". Both start gray with hidden markers, the same
		// state `resetOptionStates` restores.
		leftNumberIcon = (ImageView) contentLayout
				.findViewById(R.id.practice_listenchoice11_img_num_left_iv);
		leftNumberIcon.setVisibility(View.INVISIBLE);
		leftOptionLayout = (LinearLayout) contentLayout
				.findViewById(R.id.practice_listenchoice11_left_llayout);
		leftOptionLayout
				.setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
		leftOptionIcon = (ImageView) contentLayout
				.findViewById(R.id.practice_listenchoice11_imageview_left_iv);
		leftOptionIcon
				.setBackgroundResource(R.mipmap.icon_practice11_gray_right);
		rightNumberIcon = (ImageView) contentLayout
				.findViewById(R.id.practice_listenchoice11_img_num_right_iv);
		rightNumberIcon.setVisibility(View.INVISIBLE);
		rightOptionLayout = (LinearLayout) contentLayout
				.findViewById(R.id.practice_listenchoice11_right_lllayout);
		rightOptionLayout
				.setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
		rightOptionIcon = (ImageView) contentLayout
				.findViewById(R.id.practice_listenchoice11_imageview_right_iv);
		rightOptionIcon
				.setBackgroundResource(R.mipmap.icon_practice11_gray_error);
		// 问题图片容器视图
		questionImageLayout = (LinearLayout) contentLayout
				.findViewById(R.id.practice_listenchoice11_question_image_layout);
		// The prompt image container stays hidden until `bindQuestion` finds a .png prompt.
		questionImageLayout.setVisibility(View.GONE);
		// 问题图片
		questionImage = (ImageView) contentLayout
				.findViewById(R.id.practice_listenchoice11_question_image);
		/** 问题绑定 */
		bindQuestion();
		/** 数据绑定 */
		bindData();
	}

	/**
	 * 加载默认状态 恢复默认选项和清除选中状态
	 */
	private void resetOptionStates() {
		leftNumberIcon.setVisibility(View.INVISIBLE);
		leftOptionLayout
				.setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
		leftOptionIcon
				.setBackgroundResource(R.mipmap.icon_practice11_gray_right);
		rightNumberIcon.setVisibility(View.INVISIBLE);
		rightOptionLayout
				.setBackgroundResource(R.drawable.practice_choose_picture_gray_bg);
		rightOptionIcon
				.setBackgroundResource(R.mipmap.icon_practice11_gray_error);
		// Re-enabling both panels undoes the disabling done by `showRecordedAnswer`, so every
		// later display starts from clickable panels.
		leftOptionLayout.setEnabled(true);
		rightOptionLayout.setEnabled(true);
	}

	/**
	 * 选中框选中
	 */
	private void showSavedChoice() {
		/** ① 未提交时回显答案 */
		/**
		 * 如果已提交，则没必要回显
		 */
		if (PracticeModel.isMyAnswer <= 0) {
			// Runs only while the static `PracticeModel.isMyAnswer` shows nothing submitted. It
			// resets first so a previous highlight never stays next to the restored one.
			resetOptionStates();

			if (!CheckUtil.isEmpty(getQuestionData().chooseAnswer)) {
				// `chooseAnswer` holds "0" or "1" as written by `saveChoice`. Any other number
				// falls to `default` and leaves both panels gray.
				switch (Integer.valueOf(getQuestionData().chooseAnswer)) {
				case 0:
					rightOptionLayout
							.setBackgroundResource(R.drawable.practice_choose_picture_blue_bg);
					rightOptionIcon
							.setBackgroundResource(R.mipmap.icon_practice11_blue_error);
					break;

				case 1:
					leftOptionLayout
							.setBackgroundResource(R.drawable.practice_choose_picture_blue_bg);
					leftOptionIcon
							.setBackgroundResource(R.mipmap.icon_practice11_blue_right);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * 视图切换,并与问题绑定
	 */
	private void bindQuestion() {
		// A prompt ending in ".png" is taken as an image file name under the home directory plus
		// `PracticeModel.PATH_DIR`. For example, "q1.png" becomes homeDir + PATH_DIR + "q1.png",
		// and the title text is hidden.
		if (getQuestionData().question.endsWith(".png")) {
			// 是图片
			// 显示图片视图，隐藏文字视图
			questionImageLayout.setVisibility(View.VISIBLE);
			titleText.setText("");
			titleText.setVisibility(View.GONE);
			String imagePath = KutingshuoLibrary.getInstance().getHomeDir()
					+ PracticeModel.PATH_DIR
					+ getQuestionData().question;

			questionImage.setBackgroundDrawable(activity.loadDrawableFromPath(
					false, imagePath));
		} else {
			// 不是图片名
			// 显示文字，隐藏图片
			questionImageLayout.setVisibility(View.GONE);
			titleText.setText("");
			titleText.setVisibility(View.VISIBLE);
			// Non-image prompts are rendered as HTML, so tags in the question text are shown as
			// formatting.
			titleText.setText(Html.fromHtml(getQuestionData().question));
		}
		/** 为两个选择面板添加单击事件监听器，提供点击交互效果支持 */
		/** ② ③提交前的按钮点击事件 */
		leftOptionLayout.setOnClickListener(new OnClickListener() {

			// Resetting before highlighting keeps only one panel selected; the left pick is saved
			// as 1.
			@Override
			public void onClick(View v) {
				// 恢复各默认选项和选中状态
				resetOptionStates();
				// 更改左视图为选中背景和图标
				leftOptionLayout
						.setBackgroundResource(R.drawable.practice_choose_picture_blue_bg);
				leftOptionIcon
						.setBackgroundResource(R.mipmap.icon_practice11_blue_right);
				// 保存选中
				saveChoice(1);
			}
		});
		// This is the mirror of the left handler; the right pick is saved as 0.
		rightOptionLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 恢复各默认选项和选中状态
				resetOptionStates();
				// 更改右侧视图为选中背景和图标
				rightOptionLayout
						.setBackgroundResource(R.drawable.practice_choose_picture_blue_bg);
				rightOptionIcon
						.setBackgroundResource(R.mipmap.icon_practice11_blue_error);
				// 保存选中
				saveChoice(0);
			}
		});
		/** 提交前的回显选中 */
		showSavedChoice();
	}

	/**
	 * 保存当前选中，比对正确选项（record）来刷新
	 * 
	 * @param position 选中的选项，1 为左侧，0 为右侧
	 */
	private void saveChoice(int position) {
		String answer = getQuestionData().record;
		// `compareTo` returning 0 means exact string equality with `record`. With `record` "1", a
		// left click stores "1" and scores 100, while a right click stores "0" and scores 0.
		// `needUpdate` = 1 marks the data as changed.
		if (getQuestionData().record.compareTo(String.valueOf(position)) == 0) {
			getQuestionData().score = 100;
		} else {
			getQuestionData().score = 0;
		}
		getQuestionData().chooseAnswer = String.valueOf(position);
		getQuestionData().needUpdate = 1;
	}

	/**
	 * 刷新提交状态
	 */
	private void refreshAnswerState() {
		// Does nothing before submission. After it, the question's `isMyAnswer` flag selects the
		// learner's view or the reference view.
		if (PracticeModel.isMyAnswer >= 1) {
			// 已提交
			if (getQuestionData().isMyAnswer) {
				// 显示我的答案
				showCorrectAnswer();
			} else {
				// 显示参考答案
				showRecordedAnswer();
			}
		}
	}

	/**
	 * 显示已选答案，并按正确答案（record）标记对错
	 */
	private void showCorrectAnswer() {
		// Highlights the panel the learner chose and shows its marker. The marker is a green check
		// when the pick equals `record` and an error icon otherwise. For example, pick "0" with
		// `record` "1" gives a blue right panel with the error icon. An empty pick leaves both
		// panels in the reset state.
		String id = getQuestionData().chooseAnswer;
		resetOptionStates();
		if (!CheckUtil.isEmpty(id)) {
			switch (Integer.valueOf(id)) {
			case 0:
				rightOptionLayout
						.setBackgroundResource(R.drawable.practice_choose_picture_blue_bg);
				rightOptionIcon
						.setBackgroundResource(R.mipmap.icon_practice11_blue_error);
				rightNumberIcon.setVisibility(View.VISIBLE);
				if (getQuestionData().record.compareTo(id) == 0) {
					rightNumberIcon
							.setBackgroundResource(R.mipmap.icon_practice_green_right);
				} else {
					rightNumberIcon.setBackgroundResource(R.mipmap.icon_error);
				}
				break;

			case 1:
				leftOptionLayout
						.setBackgroundResource(R.drawable.practice_choose_picture_blue_bg);
				leftOptionIcon
						.setBackgroundResource(R.mipmap.icon_practice11_blue_right);
				leftNumberIcon.setVisibility(View.VISIBLE);
				if (getQuestionData().record.compareTo(id) == 0) {
					leftNumberIcon
							.setBackgroundResource(R.mipmap.icon_practice_green_right);
				} else {
					leftNumberIcon.setBackgroundResource(R.mipmap.icon_error);
				}
				break;
			}
		}
	}

	/**
	 * 显示参考答案（record），两个选项都不可选
	 */
	private void showRecordedAnswer() {
		String rightAnswer = getQuestionData().record;
		// 都不可选
		// 从默认状态开始
		resetOptionStates();
		// Disabling must follow `resetOptionStates`, which re-enables both panels.
		leftOptionLayout.setEnabled(false);
		rightOptionLayout.setEnabled(false);
		// `record` is parsed as an int, so it must be numeric here. For example, "1" paints the
		// left panel green with a check, while the marker icons stay hidden.
		switch (Integer.valueOf(rightAnswer)) {
		case 0:
			rightOptionLayout
					.setBackgroundResource(R.drawable.practice_choose_picture_green_bg);
			rightOptionIcon
					.setBackgroundResource(R.mipmap.icon_practice_green_right);
			rightNumberIcon.setVisibility(View.INVISIBLE);
			break;

		case 1:
			leftOptionLayout
					.setBackgroundResource(R.drawable.practice_choose_picture_green_bg);
			leftOptionIcon
					.setBackgroundResource(R.mipmap.icon_practice_green_right);
			leftNumberIcon.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRecordStop() {
	}

	@Override
	public void onRecordStart() {
	}

	@Override
	public void onPlayStart() {
		if (getPlayStatus()) {
		}
	}

	@Override
	public void onPlayStop() {
	}

	@Override
	public void bindData() {
		// Applies the submitted state first. The reset below covers only the untouched case, where
		// nothing is submitted, nothing is chosen and the score is below zero.
		refreshAnswerState();
		/**
		 * 初始状态下答题都没有的情况
		 */
		if (PracticeModel.isMyAnswer <= 0
				&& CheckUtil.isEmpty(getQuestionData().chooseAnswer)
				&& getQuestionData().score < 0) {
			resetOptionStates();
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onScoreReady() {
		// The recording button is disabled only when there is no mp3 and `done` is false;
		// otherwise it is enabled.
		if (CheckUtil.isEmpty(getQuestionData().mp3) && !isDone()) {
			answerCallback.onRecordingScored(false, 0, "");
		} else {
			answerCallback.onRecordingScored(true, 0, "");
		}

		// The "my answer" button is enabled only after submission.
		if (PracticeModel.isMyAnswer >= 1) {
			answerCallback.onAnswerSubmitted(true, 0, "我的答案");
		} else if (!CheckUtil.isEmpty(answerCallback)) {
			answerCallback.onAnswerSubmitted(false, 0, "我的答案");
		}
		// The reference, speaking, reading and sentence buttons are always reported disabled for
		// this question type.
		answerCallback.onAnswerChecked(false, 0, "参考答案");
		answerCallback.onSpeakingScored(false, 0, "");
		answerCallback.onReadingScored(false, 0, "");
		answerCallback.onSentenceScored(false, 0, "");
	}

	@Override
	public void onReset() {

	}
}
