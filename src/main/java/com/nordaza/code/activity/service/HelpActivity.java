/*
 * Help menu in which each row opens a web page, the feedback screen or a phone-call flow. The
 * question and guide rows check the network first and show a no-network dialog otherwise; the
 * agreement row opens with no check. Calling needs CALL_PHONE: onClick requests it when missing,
 * and onRequestPermissionsResult shows the call confirmation once it is granted or a settings
 * snackbar while it stays denied. Feedback look and contact are set once in onCreate through
 * setupFeedback.
 */
package com.nordaza.code.activity.service;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.net.Token;
import com.nordaza.code.net.WebViewPage;
import com.nordaza.code.util.PermissionsChecker;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.xbz1l.R;

import java.util.HashMap;
import java.util.Map;

public class HelpActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Created at the end of onCreate; used by the call row and by onRequestPermissionsResult.
	 */
	protected PermissionsChecker permissionsChecker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_help_activity);
		findViewById(R.id.user_service_help_question_layout).setOnClickListener(this);
		findViewById(R.id.user_service_help_feedback_layout).setOnClickListener(this);
		findViewById(R.id.user_service_help_call_layout).setOnClickListener(this);
		findViewById(R.id.user_service_help_new_layout).setOnClickListener(this);
		findViewById(R.id.user_service_agreement_layout).setOnClickListener(this);
		findViewById(R.id.user_service_help_bluetooth_layout).setOnClickListener(this);
		setupFeedback();

		permissionsChecker=new PermissionsChecker(this);
	}

	private void setupFeedback()
	{
		Map<String, String> option=new HashMap<String,String>();
		option.put("themeColor", "#fafafa");
		option.put("pageTitle", "用户反馈");
		FeedbackAPI.setUICustomInfo(option);
		// Uses the mobile number held by the Token user model at the moment this screen is
		// created.
		FeedbackAPI.setCustomContact(Token.getInstance().userMsgModel.getMobile(), false);
	}

	@Override
	protected void initTitleBar()
	{
		setLeftTextResAndClick(R.string.group_service, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		setCenterText(getString(R.string.user_service_help));
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		// Web page index 2 opens through openShareUrl when online. With no network a hint dialog
		// appears, and its listeners run no code.
		case R.id.user_service_help_question_layout:
			if(isNetworkAvailable(this)) 
			openShareUrl(0, false, getString(R.string.user_service_help_question),
					WebViewPage.getInstance().getWebUrl(2), null);
			else DialogManager.getInstance().showNoContentHint(this, true, null, "", "没有网络哦,\n快把网络打开吧!", "知道了", new DialogManager.OkCancelListener()
               {
                 @Override
                 public void clickOk(String inputContent)
                 {

                 }
                 @Override
                 public void clickCancel()
                 {

                 }
                });
			break;
		case R.id.user_service_help_feedback_layout:
			// Every exception from opening the feedback screen is caught and only printed, so a
			// failure leaves the user on this screen with no message.
			try
			{
				FeedbackAPI.openFeedbackActivity(this);
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (RuntimeException e){
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.user_service_help_call_layout:
			// When CALL_PHONE is missing it is requested and the confirmation waits for
			// onRequestPermissionsResult; otherwise the confirmation shows at once.
			if(permissionsChecker.lacksPermission(Manifest.permission.CALL_PHONE)) {
				permissionsChecker.getPermissionInitItem(Manifest.permission.CALL_PHONE);
			}else{showCallConfirm();}
			break;
		case R.id.user_service_help_new_layout:
			// Web page index 3 opens through openUrl, with the same network check and do-nothing
			// hint as the question row.
			if(isNetworkAvailable(this)) 
			openUrl(0, 5, false, getString(R.string.user_service_help_new),
					WebViewPage.getInstance().getWebUrl(3), null);
			else DialogManager.getInstance().showNoContentHint(this, true, null, "", "没有网络哦,\n快把网络打开吧!", "知道了", new DialogManager.OkCancelListener()
             {
               @Override
               public void clickOk(String inputContent)
               {

               }
               @Override
               public void clickCancel()
               {

               }
              });
			break;
		case R.id.user_service_agreement_layout:
			// Web page index 4 opens without checking the network first.
			openUrl(0, 5, false, getString(R.string.user_service_agreement_and_privacy_policy),
					WebViewPage.getInstance().getWebUrl(4), null);
			break;
		default:
			break;
		}
	}

	/**
	 * ACTION_CALL dials without a further user step and needs CALL_PHONE, which is why every path
	 * here runs only after that permission is held.
	 */
	private void showCallConfirm()
	{
		DialogManager.getInstance().showMessageDialog(this, false, "呼叫客服电话 400-123-4567", "服务时间 9:00-21:00", null, "呼叫", "取消", new DialogManager.OkCancelListener()
        {
         @Override
         public void clickOk(String inputContent)
         {
           Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
           startActivity(intent);
         }
         @Override
         public void clickCancel()
         {

         }
        });
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// When the single-permission request is still denied and
		// permissionsChecker.lacksPermissionRat also holds, a snackbar links to the app settings
		// instead. Otherwise, including other request codes, the call confirm dialog appears once
		// the permission is held.
		if (requestCode == PermissionsChecker.PERMISSIONS_REQUEST_READ_CONTACT
				&& permissionsChecker.lacksPermission(Manifest.permission.CALL_PHONE)
				&& permissionsChecker.lacksPermissionRat(Manifest.permission.CALL_PHONE)) {
			Snackbar.make(contentView, R.string.audio_call_permission_warrning
					, Snackbar.LENGTH_SHORT)
					.setAction("\u53bb\u8bbe\u7f6e", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							permissionsChecker.startAppSettings();
						}
					}).show();
		} else if (!permissionsChecker.lacksPermission(Manifest.permission.CALL_PHONE)) {
			showCallConfirm();
		}

	}
}
