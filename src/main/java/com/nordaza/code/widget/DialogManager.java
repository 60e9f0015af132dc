/*
 * Builds, shows and dismisses the app's modal dialogs through one shared instance. Each show
 * method that stores its result in the dialog field first returns early if that field already
 * holds a showing dialog. It then inflates a layout and passes it to createDialog or
 * createFullscreenDialog, which show the window immediately, before the views are filled in.
 * Buttons usually notify an OkCancelListener or HintActionListener and then close through
 * dismissDialog. The agreement web dialog is kept in its own field, so it can open over the one
 * held in dialog. The read-book chooser also reports a count to the server and caches the returned
 * counters in preferences.
 */
package com.nordaza.code.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.music.DetailActivity;
import com.nordaza.code.activity.newhomework.adapter.BookChooseAdapter;
import com.nordaza.code.activity.newread.ReadBookActivity;
import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.Library;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.model.CountUpModel;
import com.nordaza.code.model.entity.AutoUpdateEntity;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.model.model.UserReadBookMsg;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.RelayoutViewTool;
import com.nordaza.ktslib.R;

import java.util.List;

/**
 * Stateful manager: the dialog field is shared by almost every show method, so a second request
 * made while one dialog is up is ignored rather than queued.
 */
public class DialogManager {

    /**
     * Created lazily by getInstance; the show methods call getInstance().createDialog, which
     * reaches this same object once it exists.
     */
    private static DialogManager instance;

    /**
     * Returns the single manager, creating it on the first call; later calls return the same
     * object, so its dialog fields persist across screens.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Assigned each time showPayDialog runs and point at the radio buttons of the most recently
     * inflated pay layout.
     */
    private RadioButton aliPayRadio = null;
    private RadioButton wechatPayRadio = null;

    /**
     * Held apart from dialog so that showAgreementWebDialog and dismissAgreementDialog track the
     * web dialog without blocking, or being blocked by, the other dialogs.
     */
    public Dialog agreementDialog = null;
    /**
     * Only read by dismissSecondaryDialog in this class; it is public, so other code may set it.
     */
    public Dialog secondaryDialog = null;
    /**
     * The dialog most show methods create and every dismissDialog call closes; while it is
     * showing, those show methods return without doing anything.
     */
    public Dialog dialog = null;
    /**
     * Written by countUpStatistics and read later inside its network callback, so the preference
     * keys use whichever book id was set most recently.
     */
    private String bookId = "";

    /**
     * 创建dialog
     *
     * @param context
     * @param contentView
     */
    public Dialog createDialog(Context context, View contentView, boolean isTouchClose) {
        // Passing -1 for gravity and animations makes buildDialog skip both settings, leaving the
        // window defaults in place.
        return buildDialog(context, contentView, -1, -1, isTouchClose);
    }

    /**
     * 创建并显示dialog
     *
     * @param context
     * @param contentView
     * @param gravity
     * @param animations  窗口动画资源
     * @param isTouch
     */
    public Dialog buildDialog(Context context, View contentView, int gravity, int animations, boolean isTouch) {
        // Stays null, and null is returned, when the context is empty or restricted; otherwise the
        // returned dialog is already showing.
        AlertDialog dialog = null;
        if (CheckUtil.isEmpty(context) || context.isRestricted()) {
            return dialog;
        }
        // Builds the AlertDialog with the context's default theme; compare buildFullscreenDialog,
        // which passes a transparent fullscreen style.
        dialog = new AlertDialog.Builder(context).create();
        Window window = dialog.getWindow();
        // Only non-negative gravity values are applied, so -1 means keep the window's default
        // placement.
        if (gravity >= 0) {
            window.setGravity(gravity);
        }
        // Only positive animation resource ids are applied, so -1 or 0 leaves the default window
        // animation.
        if (animations > 0) {
            window.setWindowAnimations(animations);
        }
        if (!CheckUtil.isEmpty(dialog)) {
            // AlertDialog installs its own content when it is first shown, so show() runs before
            // setContentView; reversing the two would let the built-in layout replace contentView.
            dialog.show();
        }
        window.setContentView(contentView);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the window to the full screen width taken from Library.displayMetrics rather
        // than the theme's default dialog width.
        lp.width = Library.displayMetrics.widthPixels;
        window.setAttributes(lp);
        // The isTouch flag decides whether a tap outside the window cancels the dialog.
        dialog.setCanceledOnTouchOutside(isTouch);
        Log.d("===========library==========", "buildDialog: " + dialog.isShowing());
        return dialog;
    }

    /**
     * 创建progress dialog
     *
     * @param context
     * @param contentView
     * @param isTouch
     */
    public ProgressDialog createProgressDialog(Context context, View contentView, boolean isTouch) {
        // Same defaults as createDialog (-1 gravity, -1 animations) but returns a ProgressDialog
        // whose standard content is replaced by contentView.
        return buildProgressDialog(context, contentView, -1, -1, isTouch);
    }

    /**
     * Follows the same order as buildDialog (show, then set content, then widen to screen width)
     * but has no context check, so it always builds and shows the dialog.
     */
    public ProgressDialog buildProgressDialog(Context context, View contentView, int gravity, int animations, boolean isTouch) {
        ProgressDialog dialog = new ProgressDialog(context);
        Window window = dialog.getWindow();
        if (gravity >= 0) {
            window.setGravity(gravity);
        }
        if (animations > 0) {
            window.setWindowAnimations(animations);
        }
        dialog.show();
        window.setContentView(contentView);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Library.displayMetrics.widthPixels;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(isTouch);
        return dialog;
    }

    /**
     * 创建载入框 创建并不show 根据需求设置属性 setOnCancelListener
     *
     * @param context
     */
    public ProgressDialog createLoadingProgressDialog(Context context) {
        // Returned without being shown; the caller sets a cancel listener or other options and
        // then calls show().
        ProgressDialog pd = new ProgressDialog(context);
        // Horizontal style gives a bar instead of a spinner, with the progress_text string
        // resource as its message.
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(context.getResources().getString(R.string.progress_text));
        return pd;
    }

    /**
     * 自定义加载动画
     *
     * @param context
     * @param msg
     * @return
     */
    public static Dialog createNetLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; only the dialog_view layout inside it is later handed to the
        // dialog.
        View v = inflater.inflate(R.layout.netloading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.netloading_progress);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        // When msg is empty the layout's own tip text stays in place.
        if (!CheckUtil.isEmpty(msg)) {
            tipTextView.setText(msg);// 设置加载信息
        }
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        // With cancelable false, the back key does not close this dialog; the caller must dismiss
        // it.
        loadingDialog.setCancelable(false);// 不可以用"返回键"取消
        // FILL_PARENT in both directions lets the layout fill whatever window size the
        // loading_dialog style gives.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
    }

    //显示无内容提示
    public synchronized void showNoContentHint(Context context, final boolean isImg, Drawable img, String title, String message, String button, final OkCancelListener listener) {
        // Guard used throughout: a dialog already showing in the shared field wins, and this
        // request is dropped.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        View view = View.inflate(context, R.layout.nocontent_hint, null);
        // Scales the inflated view by Library.widthScale before it is attached, so sizes follow
        // the screen width.
        RelayoutViewTool.relayoutViewWithScale(view, Library.widthScale);
        // createDialog shows the dialog right away; the text and listeners set below are applied
        // to a window that is already visible.
        dialog = DialogManager.getInstance().createDialog(context, view, false);
        final TextView titleTv = (TextView) view.findViewById(R.id.dialog_hint_title);
        TextView messageTv = (TextView) view.findViewById(R.id.dialog_msg_wifi_hint_tv);
        if (!CheckUtil.isEmpty(title)) {
            titleTv.setText(title);
        }

        if (!CheckUtil.isEmpty(message)) {
            messageTv.setText(message);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.dialog_msg_img);
        // isImg true shows the image and hides the title, so any title text set above is not
        // visible in that mode.
        if (isImg) {
            imageView.setVisibility(View.VISIBLE);
            titleTv.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
        }

        TextView cancel = (TextView) view.findViewById(R.id.dialog_wifi_ok_bt);
        // Set without an empty check, so a null or empty button string leaves the button blank.
        cancel.setText(button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickOk("0");
                }
                dismissDialog(true);
            }
        });

        // Back closes the dialog without calling the listener, unlike the button, which reports
        // clickOk first.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog(true);
                    return true;
                }
                return false;
            }
        });

    }


    //显示提示框
    public synchronized void showHintDialog(Context context, int mode, String title, String msg, String okBtnStr, String cancelBtnStr, int resId, String hint, final HintActionListener listener) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View view = View.inflate(context, R.layout.show_hint_dialog_layout, null);
        RelayoutViewTool.relayoutViewWithScale(view, Library.widthScale);
        dialog = DialogManager.getInstance().createDialog(context, view, false);

        RelativeLayout confirmView = (RelativeLayout) view.findViewById(R.id.show_hint_confirm_layout);
        TextView cancelBtn = (TextView) view.findViewById(R.id.show_hint_dialog_cancel_tv);
        TextView okBtn = (TextView) view.findViewById(R.id.show_hint_dialog_ok_tv);
        ImageView lineIv = (ImageView) view.findViewById(R.id.show_hint_view);
        TextView titleTv = (TextView) view.findViewById(R.id.show_hint_dialog_msgtitle_tv);
        TextView msgTv = (TextView) view.findViewById(R.id.show_hint_dialog_msg_tv);
        LinearLayout successView = (LinearLayout) view.findViewById(R.id.show_hint_dialog_success_layout);
        ImageView successIv = (ImageView) view.findViewById(R.id.show_hint_dialog_img);
        TextView successTv = (TextView) view.findViewById(R.id.show_hint_dialog_success_hint_tv);

        // Each optional text is hidden and cleared when empty, so a missing cancelBtnStr removes
        // that button entirely.
        if (mode == 0) {
            confirmView.setVisibility(View.VISIBLE);
            successView.setVisibility(View.GONE);
            if (!CheckUtil.isEmpty(title)) {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(title);
            } else {
                titleTv.setVisibility(View.GONE);
                titleTv.setText("");
            }
            if (!CheckUtil.isEmpty(msg)) {
                msgTv.setVisibility(View.VISIBLE);
                msgTv.setText(msg);
            } else {
                msgTv.setVisibility(View.GONE);
                msgTv.setText("");
            }
            if (!CheckUtil.isEmpty(cancelBtnStr)) {
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setText(cancelBtnStr);
                lineIv.setVisibility(View.VISIBLE);
            } else {
                cancelBtn.setVisibility(View.GONE);
                cancelBtn.setText("");
                lineIv.setVisibility(View.GONE);
            }
            // The divider visibility set in the cancel branch is overwritten here, so the divider
            // ends up following okBtnStr alone; for example an empty cancel with "OK" still shows
            // it.
            if (!CheckUtil.isEmpty(okBtnStr)) {
                okBtn.setVisibility(View.VISIBLE);
                okBtn.setText(okBtnStr);
                lineIv.setVisibility(View.VISIBLE);
            } else {
                okBtn.setVisibility(View.GONE);
                okBtn.setText("");
                lineIv.setVisibility(View.GONE);
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; with null, both buttons only close the dialog.
                    if (null != listener) {
                        listener.onConfirmClick();
                    }
                    dismissDialog(true);
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onCancelClick();
                    }
                    dismissDialog(true);
                }

            });
            // In confirm mode back dismisses without calling either listener method.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissDialog(true);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            confirmView.setVisibility(View.GONE);
            successView.setVisibility(View.VISIBLE);
            // -1 means keep the image from the layout; any other value is used as a drawable
            // resource id.
            if (resId != -1) {
                successIv.setImageResource(resId);
            }
            if (!CheckUtil.isEmpty(hint)) {
                successTv.setText(hint);
            }
            // Back is consumed and does nothing here, and this mode wires no buttons, so the
            // success dialog stays until some caller runs dismissDialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }


    //显示支付提示
    public synchronized void showPayHintDialog(Context context, String title, String msg, String price, String okBtnstr, String cancelBtnstr, final HintActionListener listener) {
        Log.w("支付提示++++");
        if (!CheckUtil.isEmpty(dialog) && dialog.isShowing()) {
            Log.w("支付提示-----++++");
            return;
        }

        Log.w("context:" + context.toString());
        // Any exception while inflating or wiring views is caught and printed, so the call returns
        // normally; if createDialog already succeeded, the shown dialog stays in the dialog field.
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.show_music_pay_hint_layout, null);
            Log.w("支付提示==+++");
            dialog = DialogManager.getInstance().createDialog(context, view, false);

            TextView titleTv = (TextView) view.findViewById(R.id.show_listen_pay_hint_title_tv);
            TextView msgTv = (TextView) view.findViewById(R.id.show_listen_pay_hint_msg_tv);
            TextView priceTv = (TextView) view.findViewById(R.id.show_listen_pay_hint_price_tv);
            TextView cancelBtn = (TextView) view.findViewById(R.id.show_listen_pay_hint_back_tv);
            TextView okBtn = (TextView) view.findViewById(R.id.show_listen_pay_hint_pay_tv);
            Log.w("支付提示=====");
            if (!CheckUtil.isEmpty(title)) {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(title);
            } else {
                titleTv.setVisibility(View.GONE);
                titleTv.setText("");
            }
            if (!CheckUtil.isEmpty(msg)) {
                msgTv.setVisibility(View.VISIBLE);
                msgTv.setText(msg);
            } else {
                msgTv.setVisibility(View.GONE);
                msgTv.setText("");
            }
            // An empty price hides the price line instead of showing a blank one.
            if (!CheckUtil.isEmpty(price)) {
                priceTv.setVisibility(View.VISIBLE);
                priceTv.setText(price);
            } else {
                priceTv.setVisibility(View.GONE);
                priceTv.setText("");
            }
            // Unlike price, empty button strings keep the layout's default labels rather than
            // hiding the buttons.
            if (!CheckUtil.isEmpty(okBtnstr)) {
                okBtn.setText(okBtnstr);
            }
            if (!CheckUtil.isEmpty(cancelBtnstr)) {
                cancelBtn.setText(cancelBtnstr);
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onConfirmClick();
                    }
                    dismissDialog(true);
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onCancelClick();
                    }
                    dismissDialog(true);
                }

            });
            // Back closes the prompt without notifying the listener, while both buttons notify it
            // first.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissDialog(true);
                        return true;
                    }
                    return false;
                }
            });
            Log.w("支付提示---");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示自动更新弹窗
     *
     * @param context
     */
    public synchronized void showAutoUpdateDialog(Context context, AutoUpdateEntity entity, HintActionListener listener) {
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        View view = View.inflate(context, R.layout.show_auto_update_layout, null);
        RelayoutViewTool.relayoutViewWithScale(view, Library.widthScale);
        dialog = DialogManager.getInstance().createDialog(context, view, false);
        TextView updateBtn = (TextView) view.findViewById(R.id.auto_update_tv);
        TextView laterBtn = (TextView) view.findViewById(R.id.auto_update_later_tv);
        TextView msgTv = (TextView) view.findViewById(R.id.auto_udpate_hint_msg_tv);
        TextView hintTv = (TextView) view.findViewById(R.id.auto_hint_tv);
        ImageView lineView = (ImageView) view.findViewById(R.id.auto_update_center_line_img);
        // A null or empty entity skips all filling, leaving the layout's default texts and both
        // buttons visible.
        if (!CheckUtil.isEmpty(entity)) {
            if (!CheckUtil.isEmpty(entity.getVersion_id())) {
                // The version id is wrapped in corner brackets before the fixed suffix; with no
                // version id a generic heading is used.
                hintTv.setText("【" + entity.getVersion_id() + "】" + "新版上线");
            } else {
                hintTv.setText("更新提示");
            }

            if (!CheckUtil.isEmpty(entity.getDesc())) {
                msgTv.setText(entity.getDesc());
                // A scrolling movement method lets long release notes scroll inside the
                // fixed-height text view.
                msgTv.setMovementMethod(ScrollingMovementMethod.getInstance());
            } else {
                msgTv.setText("新版本更新!");
            }

            // Status "1" hides the later button and its divider, so with the back key swallowed
            // the user can only choose update; any other status shows both.
            if (!CheckUtil.isEmpty(entity.getStatus()) && entity.getStatus().compareTo("1") == 0) {
                laterBtn.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            } else {
                laterBtn.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            }
        }

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses CheckUtil.isEmpty for the null check, which the other listener checks in
                // this class do with != null.
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onConfirmClick();
                }
                dismissDialog(true);
            }
        });

        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onCancelClick();
                }
                dismissDialog(true);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Asks for agreement before use; back is swallowed, so the user must press agree
     * (onConfirmClick) or refuse (onCancelClick), and either closes the dialog.
     */
    public synchronized void showServiceAgreementDialog(Context context, HintActionListener listener) {
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        View view = View.inflate(context, R.layout.show_service_agreement_layout, null);
        dialog = DialogManager.getInstance().createDialog(context, view, false);
        TextView refuseBtn = (TextView) view.findViewById(R.id.show_service_agreement_not_agree_tv);
        TextView agreeBtn = (TextView) view.findViewById(R.id.show_service_agreement_agree_tv);
        TextView contentTv = (TextView) view.findViewById(R.id.show_service_agreement_content_tv);

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onConfirmClick();
                }
                dismissDialog(true);
            }
        });

        refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onCancelClick();
                }
                dismissDialog(true);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                }
                return false;
            }
        });

        // Transparent highlight stops a colored background appearing on the link text while it is
        // pressed.
        contentTv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("请你务必审慎阅读、充分理解“服务协议和隐私政策”各条款，包括但不限于：为了向你提供即时通讯、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。您可以在设置中查看、变更、删除你的个人信息并管理你的授权。你可阅读《服务协议和隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。");
        // Offsets 110 to 121 index into the text appended just above; editing that text shifts
        // which characters become clickable, so the offsets must change with it.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens WebActivity with the title, share flag, page address, image and type
                // extras that WebActivity reads.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", context.getString(R.string.user_service_agreement_and_privacy_policy));
                intent.putExtra("web_share", false);
                intent.putExtra("web_url", "http://events.example/all/policy.html");
                intent.putExtra("web_img", "");
                intent.putExtra("web_activity_type", 5);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the underline ClickableSpan would otherwise draw, so the link is marked
                // only by the color span added below.
                ds.setUnderlineText(false);
            }
        }, 110, 121, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(ssb);

        // Colors the same character range as the clickable span; if only one range is edited,
        // color and click area drift apart.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), 110, 121, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan; without it the
        // span would not respond.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());

        // The text is set again after the color span and movement method are added, so the
        // displayed text carries both spans.
        contentTv.setText(ssb);
    }

    /**
     * Show default dialog.
     */
    public void showDefaultDialog(Activity activity, String title, String msg, Drawable img,
                                  String leftMessage, String rightMessage, OkCancelListener okCancelListener) {
        // Same as showMessageDialog with isLeft false, so the message keeps the layout's
        // alignment.
        showMessageDialog(activity, false, title, msg, img, leftMessage, rightMessage, okCancelListener);
    }

    /**
     * Show message dialog.
     */
    public synchronized void showMessageDialog(Activity activity, boolean isLeft, String title, String msg, Drawable img,
                                               String leftMessage, String rightMessage, final OkCancelListener okCancelListener) {
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        View view = View.inflate(activity, R.layout.dialog_default_new, null);
        dialog = DialogManager.getInstance().createDialog(activity, view, false);
        TextView titleTv = (TextView) view.findViewById(R.id.dialog_msgtitle_text);
        if (CheckUtil.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        TextView msgTv = (TextView) view.findViewById(R.id.dialog_msg_text);
        if (CheckUtil.isEmpty(msg)) {
            msgTv.setVisibility(View.GONE);
        } else {
            msgTv.setText(msg);
            // isLeft aligns the message to the left and vertically centered instead of using the
            // layout's gravity.
            if (isLeft) {
                msgTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }
        ImageView msgImg = (ImageView) view.findViewById(R.id.dialog_msg_img);
        // A non-empty drawable is both set and made visible, so it shows even if the layout hides
        // the image by default.
        if (CheckUtil.isEmpty(img)) {
            msgImg.setVisibility(View.GONE);
        } else {
            msgImg.setImageDrawable(img);
            msgImg.setVisibility(View.VISIBLE);
        }
        TextView ok = (TextView) view.findViewById(R.id.dialog_ok_bt);
        // Button labels are set without empty checks; a null label leaves that button blank.
        ok.setText(leftMessage);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel_bt);
        cancel.setText(rightMessage);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okCancelListener != null) {
                    okCancelListener.clickOk("0");
                }
                dismissDialog(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okCancelListener != null) {
                    okCancelListener.clickCancel();
                }
                dismissDialog(true);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The activity type chooses the value passed to clickOk, letting one listener
                    // tell a back press on a reading screen ("0") from one on a detail screen
                    // ("1").
                    if (activity instanceof ReadBookActivity) {
                        if (okCancelListener != null) {
                            okCancelListener.clickOk("0");
                        }
                    } else if (activity instanceof DetailActivity) {
                        if (okCancelListener != null) {
                            okCancelListener.clickOk("1");
                        }
                    }
                    dismissDialog(true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Show confirm dialog.
     */
    public synchronized void showConfirmDialog(Activity activity, String title, String msg, Drawable img,
                                               String leftMessage, String rightMessage, final OkCancelListener okCancelListener) {
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        View view = View.inflate(activity, R.layout.dialog_default_new, null);
        dialog = DialogManager.getInstance().createDialog(activity, view, false);
        TextView titleTv = (TextView) view.findViewById(R.id.dialog_msgtitle_text);
        if (CheckUtil.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        TextView msgTv = (TextView) view.findViewById(R.id.dialog_msg_text);
        if (CheckUtil.isEmpty(msg)) {
            msgTv.setVisibility(View.GONE);
        } else {
            msgTv.setText(msg);
        }
        ImageView msgImg = (ImageView) view.findViewById(R.id.dialog_msg_img);
        if (CheckUtil.isEmpty(img)) {
            msgImg.setVisibility(View.GONE);
        } else {
            // Here the image is set without changing visibility, so it appears only if the layout
            // shows the image view by default.
            msgImg.setImageDrawable(img);
        }
        TextView ok = (TextView) view.findViewById(R.id.dialog_ok_bt);
        ok.setText(leftMessage);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel_bt);
        cancel.setText(rightMessage);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okCancelListener != null) {
                    okCancelListener.clickOk("0");
                }
                dismissDialog(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okCancelListener != null) {
                    okCancelListener.clickCancel();
                }
                dismissDialog(true);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back with no dismiss, so the dialog stays until the user
                // presses one of its buttons.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Show pay dialog.
     */
    public synchronized void showPayDialog(Activity activity, String title, String msg, Drawable img,
                                           String leftMessage, String rightMessage, final OkCancelListener okCancelListener) {
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        View view = View.inflate(activity, R.layout.dialog_pay, null);
        RelayoutViewTool.relayoutViewWithScale(view, Library.widthScale);
        dialog = DialogManager.getInstance().createDialog(activity, view, false);
        TextView titleTv = (TextView) view.findViewById(R.id.dialog_msgtitle_text);
        if (CheckUtil.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }

        aliPayRadio = (RadioButton) view.findViewById(R.id.id_radio_ali_pay);
        wechatPayRadio = (RadioButton) view.findViewById(R.id.id_radio_wexin_pay);
        TextView msgTv = (TextView) view.findViewById(R.id.dialog_msg_text);

        if (CheckUtil.isEmpty(msg)) {
            msgTv.setVisibility(View.GONE);
        } else {
            msgTv.setText(msg);
        }

        ImageView img1 = (ImageView) view.findViewById(R.id.dialog_msg_img);
        // An empty drawable makes the image view visible with the layout's own image; a given
        // drawable replaces that image.
        if (CheckUtil.isEmpty(img)) {
            img1.setVisibility(View.VISIBLE);
        } else {
            img1.setImageDrawable(img);
        }

        TextView ok = (TextView) view.findViewById(R.id.dialog_ok_bt);
        ok.setText(leftMessage);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel_bt);
        cancel.setText(rightMessage);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okCancelListener != null) {
                    okCancelListener.clickOk("0");
                }
                dismissDialog(true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okCancelListener != null) {
                    okCancelListener.clickCancel();
                }
                dismissDialog(true);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the pay dialog without notifying the listener.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog(true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Show agreement web dialog.
     */
    public synchronized void showAgreementWebDialog(Activity activity, String netUrl, String title, int layoutId, boolean isTouchClose, boolean isScroll) {
        // Only another showing agreement dialog blocks this one; the shared dialog field is not
        // checked.
        if (null != agreementDialog && agreementDialog.isShowing()) {
            return;
        }
        View alertView = View.inflate(activity, layoutId, null);
        RelayoutViewTool.relayoutViewWithScale(alertView, Library.widthScale);
        agreementDialog = DialogManager.getInstance().createDialog(activity, alertView, false);

        WebView webView = (WebView) alertView.findViewById(R.id.wv_agreement_dialog_webview);
        TextView titleTv = (TextView) alertView.findViewById(R.id.tv_agreement_dialog);
        titleTv.setText(title);
        webView.loadUrl(netUrl);
        webView.getSettings().setBuiltInZoomControls(true);
        // Installing a WebViewClient keeps followed links inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new AgreementWebViewClient());
        // Tapping the title text closes the web dialog.
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAgreementDialog(true);
            }
        });

        agreementDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // isTouchClose true makes back close through dismissAgreementDialog; false lets
                // the key fall through to the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && isTouchClose) {
                    dismissAgreementDialog(true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Dismiss agreement dialog.
     */
    private synchronized boolean dismissAgreementDialog(boolean isDialogShowing) {
        if ((isDialogShowing) && (agreementDialog != null) && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Inner class, so each instance holds the manager as its outer object.
     */
    class AgreementWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the requested address in the same view, then returns the base class result.
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Show loading dialog.
     */
    public synchronized void showLoadingDialog(Activity activity, String loadingStatus,
                                               String loadingText, int loadingLayout, final boolean isTouchClose, boolean isHeight) {
        if (null != dialog && dialog.isShowing()) {
            return;
        }

        View loadingView = View.inflate(activity, loadingLayout, null);
        RelayoutViewTool.relayoutViewWithScale(loadingView, Library.widthScale);
        dialog = DialogManager.getInstance().createDialog(activity, loadingView, false);
        TextView loadingTxt = (TextView) loadingView.findViewById(R.id.dialog_loading_txt);
        // loadingStatus fills the status text and loadingText the button label.
        loadingTxt.setText(loadingStatus);
        TextView loadingBtn = (TextView) loadingView.findViewById(R.id.dialog_loading_bt);
        loadingBtn.setText(loadingText);
        loadingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(true);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // With isTouchClose false, the key is not consumed here and goes to the dialog's
                // default back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && isTouchClose) {
                    dismissDialog(true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Dismiss secondary dialog.
     * <p>
     * 关闭界面
     */
    private synchronized boolean dismissSecondaryDialog(boolean isDialogShowing) {
        if ((isDialogShowing) && (secondaryDialog != null) && secondaryDialog.isShowing()) {
            secondaryDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Dismiss dialog.
     */
    public synchronized boolean dismissDialog(boolean isDialogShowing) {
        if ((isDialogShowing) && (dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Show cancelable loading dialog.
     */
    public synchronized void showCancelableLoadingDialog(Activity activity, String loadingStatus,
                                                         String loadingText, int loadingLayout, final boolean is, boolean isHeight) {
        if (null != dialog && dialog.isShowing()) {
            return;
        }

        View loadingView = View.inflate(activity, loadingLayout, null);
        RelayoutViewTool.relayoutViewWithScale(loadingView, Library.widthScale);
        dialog = DialogManager.getInstance().createDialog(activity, loadingView, false);
        // createDialog returns null for an empty or restricted context; this check keeps the view
        // lookups and listener setup from running on a null dialog.
        if (!CheckUtil.isEmpty(dialog)) {
            TextView loadingTxt = (TextView) loadingView.findViewById(R.id.dialog_loading_txt);
            loadingTxt.setText(loadingStatus);
            TextView loadingBtn = (TextView) loadingView.findViewById(R.id.dialog_loading_bt);
            loadingBtn.setText(loadingText);
            loadingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog(true);
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && is) {
                        dismissDialog(true);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Callback for two-button dialogs; clickOk's string is "0" from ok buttons, "1" from back on
     * DetailActivity in showMessageDialog, or the chosen index in the homework chooser.
     */
    public interface OkCancelListener {
        void clickOk(String param);

        void clickCancel();
    }


    /**
     * Callback for confirm/cancel dialogs that carry no extra value.
     */
    public interface HintActionListener {
        void onConfirmClick();

        void onCancelClick();

    }

    /**
     * 创建dialog
     *
     * @param context
     * @param contentView
     */
    public Dialog createFullscreenDialog(Context context, View contentView, boolean isTouchClose) {
        // Like createDialog but with the transparent fullscreen style and no width change.
        return buildFullscreenDialog(context, contentView, -1, -1, isTouchClose);
    }

    /**
     * Same show-then-set-content order as buildDialog, but it checks only isRestricted, so a null
     * context fails at the call itself.
     */
    public Dialog buildFullscreenDialog(Context context, View contentView, int gravity, int animations, boolean isTouch) {
        AlertDialog dialog = null;
        if (context.isRestricted()) {
            return dialog;
        }
        // Dialog_Fullscreen_Transparent supplies the window size, so unlike buildDialog no width
        // is forced afterwards.
        dialog = new AlertDialog.Builder(context, R.style.Dialog_Fullscreen_Transparent).create();
        Window window = dialog.getWindow();
        if (gravity >= 0) {
            window.setGravity(gravity);
        }
        if (animations > 0) {
            window.setWindowAnimations(animations);
        }
        if (!CheckUtil.isEmpty(dialog)) {
            dialog.show();
        }
        window.setContentView(contentView);
        // Writes the window's current attributes back unchanged; no size override is applied here.
        window.setAttributes(window.getAttributes());
        dialog.setCanceledOnTouchOutside(isTouch);
        Log.d("===========library==========", "buildDialog: " + dialog.isShowing());
        return dialog;
    }

    /**
     * Actions offered by showReadBookChooseDialog; none of the calls that reach it close the
     * dialog, so the implementer decides whether to dismiss.
     */
    public interface ReadBookChooseListener {
        public void onReadClick(NewReadBook book);

        public void onPracticeClick(NewReadBook book);

        public void onShareClick(NewReadBook book);

        public void onReadWithPictureClick(NewReadBook book);
    }

    /**
     * Looks up stored records for the logged-in user with userId passed as both of the next two
     * keys and the "new_read_type" type, returning the first record's avescore or -1 when none
     * exist.
     */
    public static int getAveScore(int userId) {
        List<UserMessageModel> list = UserMessageModel.getAllList(Token.getInstance().userMsgModel.id, userId, userId, "new_read_type");
        // -1 marks no record; for example an empty list returns -1, while a list whose first entry
        // has avescore 85 returns 85.
        if (!CheckUtil.isEmpty(list) && list.size() > 0) {
            return list.get(0).avescore;
        } else {
            return -1;
        }
    }

    /**
     * Same behavior as dismissDialog, with a separate name for callers.
     */
    public synchronized boolean dismissDialogIfShowing(boolean isDialogShowing) {
        if ((isDialogShowing) && (dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    public synchronized void showReadBookChooseDialog(Activity activity, final NewReadBook book, final ReadBookChooseListener listener) {
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        // Type "3" is sent before the dialog is built, so the count request goes out even when the
        // dialog cannot be created.
        countUpStatistics(activity, book.getBookId(), "3");
        UserReadBookMsg model = UserReadBookMsg.getUserMsg(book.getBookId());
        // Locally stored progress and score overwrite the values on book, so the button labels
        // below reflect the user's saved record.
        if (!CheckUtil.isEmpty(model)) {
            book.setAveScore(Integer.parseInt(model.getAvescore()));
            book.setReadbookpercent(model.getProgress());
        }

        View view = View.inflate(activity, R.layout.dialog_readbook_choose, null);
        RelayoutViewTool.relayoutViewWithScale(view.findViewById(R.id.readbook_titlebar_layout), Library.widthScale);
        dialog = DialogManager.getInstance().createFullscreenDialog(activity, view, false);


        ImageView photoImageView = (ImageView) view.findViewById(R.id.dialog_readbook_bookimg);
        if (!CheckUtil.isEmpty(book.getPhoto())) {
            // The cover address is the configured file server prefix plus the book's photo path,
            // with default_book_img shown as placeholder.
            ImageLoading.getInstance().downLoadImage(photoImageView, ServerConfig.getInstance().fileUrl + book.getPhoto(), R.mipmap.default_book_img, 0);
        }

        ImageView statusImageView = (ImageView) view.findViewById(R.id.dialog_readbook_status_iv);
        // Status "0", "1" and "2" pick the recommend, limited-free and bought badges; any other
        // value, or none, hides the badge.
        if (!CheckUtil.isEmpty(book.getStatus())) {
            statusImageView.setVisibility(View.VISIBLE);
            if (book.getStatus().compareTo("0") == 0) {
                statusImageView.setImageResource(R.mipmap.icon_readbook_recommend);
            } else if (book.getStatus().compareTo("1") == 0) {
                statusImageView.setImageResource(R.mipmap.icon_readbook_limitfree);
            } else if (book.getStatus().compareTo("2") == 0) {
                statusImageView.setImageResource(R.mipmap.icon_readbook_bought);
            } else {
                statusImageView.setVisibility(View.GONE);
            }
        } else {
            statusImageView.setVisibility(View.GONE);
        }

        TextView nameTextView = (TextView) view.findViewById(R.id.dialog_readbook_bookname);
        nameTextView.setText(book.getName());

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.new_read_book_list_item_ratingbar);
        try {
            // Difficulty at or below 0.5 is raised to "0.5", so the bar always shows at least half
            // a star; for example "0" becomes 0.5 and "3" stays 3.
            if (Float.parseFloat(book.getDifficulty()) <= 0.5f) {
                book.setDifficulty("0.5");
            }
            ratingBar.setRating(Float.parseFloat(book.getDifficulty()));
        } catch (Exception e) {
        }

        TextView readNumber = (TextView) view.findViewById(R.id.dialog_readbook_bookread_num);
        readNumber.setText(book.getRead_count() + "人已阅读");

        Button newReadButton = (Button) view.findViewById(R.id.readbook_choose_newread);
        // Progress above zero is appended as a whole percent; for example 42.7 is shown as 42
        // after the int cast, while 0 keeps the layout label.
        if (book.getReadbookpercent() > 0) {
            newReadButton.setText("阅读" + "（已读" + (int) book.getReadbookpercent() + "%）");
        }

        Button textButton = (Button) view.findViewById(R.id.readbook_choose_text);
        // A score of 0 or more is shown on the practice button; negative scores keep the layout
        // label.
        if (book.getAveScore() >= 0) {
            textButton.setText("练习" + "（得分" + book.getAveScore() + "分）");
        }

        view.findViewById(R.id.readbook_titlebar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(true);
            }
        });

        view.findViewById(R.id.dialog_readbook_title_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onShareClick(book);
                }
            }
        });

        view.findViewById(R.id.readbook_choose_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CheckUtil.isEmpty(listener)) {
                    listener.onPracticeClick(book);
                }
            }
        });
        // picType "2" goes to onReadWithPictureClick and any other value to onReadClick, so
        // exactly one of the two is called per tap when a listener is set.
        view.findViewById(R.id.readbook_choose_newread).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (book.getPicType().compareTo("2") == 0) {  //有画面的书籍
                    if (!CheckUtil.isEmpty(listener)) {
                        listener.onReadWithPictureClick(book);
                    }
                }

                if (!CheckUtil.isEmpty(listener) && book.getPicType().compareTo("2") != 0) {
                    listener.onReadClick(book);
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog(true);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Posts a count of countType for bookId when the network is up and, on a 200 reply whose model
     * passes CheckCode, stores each returned counter in preferences under its own key plus the
     * book id.
     */
    public void countUpStatistics(Activity activity, String bookId, String countType) {
        // Stored in the field so the callback can build preference keys; the callback reads it
        // when the reply arrives, not when the request was sent.
        this.bookId = bookId;
        if (BaseActivity.isNetworkAvailable(activity)) {
            NetLoading.getInstance().countUp(activity, bookId, countType, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int responseCode, String responseBody, boolean fromCache) {
                    if (responseCode == 200) {
                        CountUpModel countUpModel = ModelParser.parseModel(responseBody, CountUpModel.class);
                        if (!CheckUtil.isEmpty(countUpModel) && countUpModel.CheckCode()) {
                            if (!CheckUtil.isEmpty(countUpModel.data) && !CheckUtil.isEmpty(countUpModel.data.countAll)) {
                                // Type "1" goes to count_book_sum, "3" to count_listen_sum, "2" to
                                // count_practice_sum, "4" to count_homework_sum, "5" to
                                // count_coolcatread_sum and "7" to count_coolcatread_taste_sum;
                                // for book 42 the first key is "count_book_sum42".
                                for (int i = 0; i < countUpModel.data.countAll.size(); i++) {
                                    if (countUpModel.data.countAll.get(i).getType().compareTo("1") == 0) { //领取绘本
                                        PreferencesUtil.putPreferences("count_book_sum" + DialogManager.this.bookId, countUpModel.data.countAll.get(i).getSum());
                                    } else if (countUpModel.data.countAll.get(i).getType().compareTo("3") == 0) { //线上阅读人数
                                        PreferencesUtil.putPreferences("count_listen_sum" + DialogManager.this.bookId, countUpModel.data.countAll.get(i).getSum());
                                    } else if (countUpModel.data.countAll.get(i).getType().compareTo("2") == 0) { //文本练习
                                        PreferencesUtil.putPreferences("count_practice_sum" + DialogManager.this.bookId, countUpModel.data.countAll.get(i).getSum());
                                    } else if (countUpModel.data.countAll.get(i).getType().compareTo("4") == 0) { //布置作业
                                        PreferencesUtil.putPreferences("count_homework_sum" + DialogManager.this.bookId, countUpModel.data.countAll.get(i).getSum());
                                    } else if (countUpModel.data.countAll.get(i).getType().compareTo("5") == 0) { //酷猫精读
                                        PreferencesUtil.putPreferences("count_coolcatread_sum" + DialogManager.this.bookId, countUpModel.data.countAll.get(i).getSum());
                                    } else if (countUpModel.data.countAll.get(i).getType().compareTo("6") == 0) { //试读

                                    } else if (countUpModel.data.countAll.get(i).getType().compareTo("7") == 0) { //试吃
                                        PreferencesUtil.putPreferences("count_coolcatread_taste_sum" + DialogManager.this.bookId, countUpModel.data.countAll.get(i).getSum());
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Index chosen in the homework book list; -1 means nothing has been picked since the dialog
     * opened.
     */
    public int selectedBookIndex = -1;

    /**
     * Lets the user pick one book from bookList; OK reports the index as a string through clickOk
     * without closing, while cancel and back close the dialog.
     */
    public synchronized void showHomeworkBookChooseDialog(Activity activity, List<NetBookModel> bookList, final OkCancelListener listener) {
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        // Reset before each showing so an index from an earlier dialog is never reported.
        selectedBookIndex = -1;
        View view = View.inflate(activity, R.layout.dialog_homework_book_choose, null);

        dialog = DialogManager.getInstance().createFullscreenDialog(activity, view, false);

        XRecyclerView listView = (XRecyclerView) view.findViewById(R.id.homework_choosebook_list);

        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.setItemAnimator(new DefaultItemAnimator());

        // The adapter reports each selection here, and only the most recent index is kept.
        BookChooseAdapter adapter = new BookChooseAdapter(activity, new BookChooseAdapter.OnBookSelectedListener() {
            @Override
            public void onBookSelected(int index) {
                selectedBookIndex = index;
            }
        });
        adapter.setBooks(bookList);
        listView.setAdapter(adapter);

        view.findViewById(R.id.homework_choosebook_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(true);
            }
        });

        view.findViewById(R.id.homework_choosebook_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isEmpty(listener)) {
                    // Sends "-1" when no book was picked; the dialog stays open, so the listener
                    // must call dismissDialog once it accepts the choice.
                    listener.clickOk(selectedBookIndex + "");
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog(true);
                    return true;
                }
                return false;
            }
        });
    }

}
