/*
 * Shows the service agreement and privacy notice with one tappable span and reports the user's
 * choice through AgreementListener. onCreate inflates the layout, builds the spanned text and
 * wires the two buttons. Each button calls its listener method and then dismisses the dialog, so
 * the dialog closes whatever the answer. Tapping the span starts WebActivity with a title, a share
 * flag set to false, a web address and an empty image extra.
 */
package com.nordaza.code.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.nordaza.code.activity.service.WebActivity;
import com.nordaza.ktslib.R;

/**
 * Describe:用户协议弹出框
 */

public class ServiceAgreementDialog extends Dialog {

    private TextView notAgreeTv;
    private TextView agreeTv;
    private TextView contentTv;
    private AgreementListener listener;
    /**
     * Used to read resources and start WebActivity. No new-task flag is added, so it should be an
     * Activity context.
     */
    private Context context;

    public ServiceAgreementDialog(@NonNull Context context, @NonNull AgreementListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_service_agreement_layout);
        notAgreeTv = findViewById(R.id.show_service_agreement_not_agree_tv);
        agreeTv = findViewById(R.id.show_service_agreement_agree_tv);
        contentTv = findViewById(R.id.show_service_agreement_content_tv);

        //点击文字时不显示高亮背景
        contentTv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        // The span bounds 110 and 121 are fixed character offsets into this text, with the end
        // exclusive. Editing the text means updating both spans to match.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("请你务必审慎阅读、充分理解“服务协议和隐私政策”各条款，包括但不限于：为了向你提供即时通讯、内容分享等服务"
                + "，我们需要收集你的设备信息、操作日志等个人信息。您可以在设置中查看、变更、删除你的个人信息并管理你的授权。你可阅读《"
                + "服务协议和隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。");
        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(context, WebActivity.class);
                                intent.putExtra("title", context.getString(R.string.user_service_agreement_and_privacy_policy));
                                intent.putExtra("web_share", false);
                                intent.putExtra("web_url", "http://events.example/all/policy.html");
                                intent.putExtra("web_img", "");
                                context.startActivity(intent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                //去除链接下划线
                                ds.setUnderlineText(false);
                            }
                        }, 110, 121, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentTv.setText(builder);
        // The colour span covers the same range as the clickable span. The text is set again
        // afterwards so the displayed copy carries the colour too.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), 110, 121, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes touches on the view to ClickableSpan.onClick; without it the
        // span would not react.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setText(builder);

        agreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is still null-checked even though the constructor marks it NonNull.
                if (listener != null) {
                    listener.onAgreeClick(view);
                }
                dismiss();
            }
        });

        notAgreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDisagreeClick(view);
                }
                dismiss();
            }
        });

    }

    /**
     * Both callbacks receive the clicked button and run before the dialog is dismissed.
     */
    public interface AgreementListener {

        void onAgreeClick(View view);

        void onDisagreeClick(View view);
    }
}
