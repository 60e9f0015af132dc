package com.nordaza.code.activity.shareandlogin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.BannerEntity;
import com.nordaza.code.model.entity.ShareEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.ktslib.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

/**
 * The share page of the "me" tab: shows the app's share (share/shareinfo type 5, as WebActivity
 * shares its pages) and shares it through ShareHelper; the share button works once it loaded.
 */
public class WeiXinShareActivity extends BaseActivity implements View.OnClickListener, ShareHelper.ShareCallback {

    private TextView titleView = null;
    private TextView textView = null;
    private TextView shareView = null;
    private BannerEntity.TeacherShare shareInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_share_layout);
        setCenterText("微信分享");
        titleView = (TextView) findViewById(R.id.weixin_share_title_tv);
        textView = (TextView) findViewById(R.id.weixin_share_text_tv);
        shareView = (TextView) findViewById(R.id.weixin_share_tv);
        shareView.setOnClickListener(this);
        shareView.setEnabled(false);
        loadShareData();
    }

    @Override
    protected void initTitleBar() {
        setLeftVisible(true);
    }

    private void loadShareData() {
        if (!isNetworkAvailable(this)) {
            ToastUtil.toast("当前无网络,请连接网络");
            return;
        }
        NetLoading.getInstance().getShareData(this, "5", new RequestInfo.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String content, boolean fromCache) {
                if (code == 200) {
                    BannerEntity.TeacherShare share = ModelParser.parseModel(content, BannerEntity.TeacherShare.class);
                    if (!CheckUtil.isEmpty(share) && share.CheckCode() && !CheckUtil.isEmpty(share.getData())
                            && !CheckUtil.isEmpty(share.getData().getLocation())) {
                        shareInfo = share.getData();
                        titleView.setText(shareInfo.getTitle());
                        textView.setText(shareInfo.getSubtitle());
                        shareView.setEnabled(true);
                    }
                } else {
                    ToastUtil.toast("连接服务器失败,请稍后再试!");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.weixin_share_tv && !CheckUtil.isEmpty(shareInfo)) {
            ShareEntity entity = new ShareEntity();
            entity.title = shareInfo.getTitle();
            entity.imageUrl = shareInfo.getImage();
            entity.text = shareInfo.getSubtitle();
            entity.url = Token.addBaseShareInfo(shareInfo.getLocation(), 5);
            entity.site = getString(R.string.app_name);
            entity.titleUrl = entity.url;
            entity.siteUrl = entity.url;
            entity.venueName = shareInfo.getName();
            ShareHelper.getInstance().share(this, entity, this);
        }
    }

    @Override
    public void onShareStart(Platform platform) {
    }

    @Override
    public void onShareCancel(Platform platform, int code) {
        ShareHelper.isSharing = false;
        ToastUtil.toast("分享已取消");
    }

    @Override
    public void onShareComplete(Platform platform, HashMap<String, Object> hashMap) {
        ShareHelper.isSharing = false;
        ToastUtil.toast("分享成功");
    }

    @Override
    public void onShareError(Platform platform, int code, Throwable throwable) {
        ShareHelper.isSharing = false;
        ToastUtil.toast("分享失败");
    }
}
