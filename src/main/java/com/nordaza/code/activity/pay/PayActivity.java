/*
 * Shows the details and price of one purchasable item, lets the user pick one of two payment
 * options and starts payment for it. onCreate reads the item id and the is_from kind from the
 * intent, and initViews resets the views and calls loadPayData. A response that passes its checks
 * is stored in payEntity and rendered by showPayData. Tapping the pay button runs submitOrder,
 * which asks the server for a payment sequence and either hands it to the static PayCallback
 * (option 1) or signs it with the static Alipay config and runs PayTask on a worker thread through
 * payWithEntity. Results come back through handler on the main thread and are shared through
 * PayManager.payStatus, which onResume also checks so the screen closes once payment is reported
 * as done.
 */
package com.nordaza.code.activity.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.pay.adapter.BookListAdapter;
import com.nordaza.code.activity.pay.util.OrderInfoUtil2_0;
import com.nordaza.code.activity.pay.util.SignUtils;
import com.nordaza.code.activity.report.listview.RListview;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.PayEntity;
import com.nordaza.code.model.entity.NewPayEntity;
import com.nordaza.code.net.ImageLoading;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.DateUtils;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.ktslib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate: the item id sent to the server, and an int selecting the
     * item kind (0 to 3 pick the title text, other values leave it unchanged).
     */
    public static final String PAY_BOOK_ID_EXTRA = "pay_book_id";
    public static final String IS_FROM_EXTRA = "is_from";

    //阿里支付
    private static final int PAY_RESULT_WHAT = 1;
    /**
     * Message codes for handler: PAY_RESULT_WHAT carries a PayTask result map and AUTH_RESULT_WHAT
     * an auth result map, each read back from msg.obj.
     */
    private static final int AUTH_RESULT_WHAT = 2;
    /**
     * Fixed values written into the partner and seller_id fields by the buildOrderInfo methods.
     */
    public static final String PARTNER_ID = "YOUR_PARTNER_ID";
    public static final String SELLER_EMAIL = "seller@shop.example";

    /**
     * Shared by all instances and kept until replaced: payFrom is sent with each order request and
     * must be non-empty for option 1, and payCallback receives option-1 payment data.
     */
    private static String payFrom = "";
    private static PayCallback payCallback = null;

    /**
     * Alipay app id and signing key used by payWithEntity and the related methods; if appId or
     * rsaPrivateKey is empty those methods show a warning dialog instead of paying. They are
     * filled only through setAppConfig.
     */
    public static String appId = "";
    public static String account = "";
    public static String publicKey = "";
    public static String rsaPrivateKey = "";

    private TextView bookTitleTv =null;
    private ImageView bookImg = null;

    private TextView gradeTv = null;
    private TextView priceTv =null;
    private LinearLayout practiceLayout;
    private LinearLayout introductionLayout;
    private TextView introductionTv = null;
    private LinearLayout bookListLayout;
    private RListview bookListView = null;
    private RatingBar difficultyRatingBar;

    private TextView payTv = null;
    private ImageView alipaySelectIv = null;
    private ImageView wxSelectIv = null;

    private LinearLayout alipayLayout = null;
    private LinearLayout wxLayout =null;
    private LinearLayout difficultyLayout;
    private TextView readCountTv;

    /**
     * Item id from the intent; it is null if the extra is absent, and it is passed as is to
     * getPayData.
     */
    private String bookId = "";
    /**
     * The data part of the server response, set only after the response passes CheckCode;
     * submitOrder does nothing while it is null.
     */
    private NewPayEntity payEntity = null;
    private BookListAdapter bookListAdapter = null;

    // 1 = 微信支付, 2 = 支付宝
    private int payType = 1;
    /**
     * Order id copied from payEntity.getId() in showPayData; submitOrder requires it to be
     * non-empty.
     */
    private String orderId = "";

    /**
     * isFrom is the item kind from the intent. paying blocks a second Alipay request while one is
     * in flight and is cleared only when handler receives a result.
     */
    private int isFrom = 0;
    private boolean paying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_layout);
        // Both extras are read before initViews, because initViews starts loadPayData, which sends
        // bookId and a type derived from isFrom.
        bookId = getIntent().getStringExtra(PAY_BOOK_ID_EXTRA);
        isFrom = getIntent().getIntExtra(IS_FROM_EXTRA, 0);
        // Kinds 0 to 3 get their own title; any other value keeps the title bar's default text.
        switch (isFrom) {
            case 0:
                setCenterText("购买课本");
                break;
            case 1:
                setCenterText("购买绘本");
                break;
            case 2:
                setCenterText("购买作业");
                break;
            case 3:
                setCenterText("购买早晚听课文");
                break;
            default:
                break;
        }
        initViews();
    }

    /**
     * Binds the views and wires the two option rows and the pay button to onClick. resetViews runs
     * before loadPayData so the sections stay hidden until data arrives, and the default payType 1
     * is highlighted up front.
     */
    private void initViews() {
        bookTitleTv = (TextView) findViewById(R.id.pay_book_title_tv);
        bookImg = (ImageView) findViewById(R.id.pay_book_img);

        gradeTv = (TextView) findViewById(R.id.pay_book_gread_tv);
        practiceLayout = (LinearLayout) findViewById(R.id.pay_practice_layout);
        priceTv = (TextView) findViewById(R.id.pay_book_price_tv);

        bookListLayout = (LinearLayout) findViewById(R.id.pay_book_list_layout);
        bookListView = (RListview) findViewById(R.id.pay_book_list_lv);


        introductionLayout = (LinearLayout) findViewById(R.id.pay_introduction_layout);
        introductionTv = (TextView) findViewById(R.id.pay_msg_tv);

        alipayLayout = (LinearLayout) findViewById(R.id.pay_alipay_layout);
        alipayLayout.setOnClickListener(this);
        alipaySelectIv = (ImageView) findViewById(R.id.pay_alipay_select_iv);
        wxLayout = (LinearLayout) findViewById(R.id.pay_wx_layout);
        wxLayout.setOnClickListener(this);
        wxSelectIv = (ImageView) findViewById(R.id.pay_wx_select_iv);
        payTv = (TextView) findViewById(R.id.pay_tv);
        payTv.setOnClickListener(this);
        difficultyLayout = (LinearLayout) findViewById(R.id.pay_book_difficulty_layout);
        difficultyRatingBar = (RatingBar) findViewById(R.id.new_read_book_list_item_ratingbar);
        readCountTv = (TextView) findViewById(R.id.pay_book_read_number_tv);
        resetViews();
        updatePayTypeSelection(payType);
        loadPayData();
    }

    /**
     * Static, so the value outlives this activity and applies to every later order request.
     */
    public static void setPayFrom(String payFrom) {
        PayActivity.payFrom = payFrom;
    }

    /**
     * The callback receives option-1 payment data in submitOrder; while it is null that data is
     * dropped.
     */
    public static void setPayCallback(PayCallback callback) {
        PayActivity.payCallback = callback;
    }

    /**
     * Clears the text and hides every optional section, so nothing stale shows before showPayData
     * runs or when the response is rejected.
     */
    private void resetViews() {
        bookTitleTv.setText("");
        gradeTv.setText("");
        priceTv.setText("");
        practiceLayout.setVisibility(View.GONE);
        introductionLayout.setVisibility(View.GONE);
        difficultyLayout.setVisibility(View.GONE);

        bookListLayout.setVisibility(View.GONE);
    }

    /**
     * Only a response with status 200 is parsed. A body that fails CheckCode or has no data
     * disables the pay button, while any other status only shows a toast and leaves the button
     * enabled.
     */
    private void loadPayData() {
        if (!isNetworkAvailable(this)) {
            ToastUtil.toast("当前无网络,请连接网络");
        } else {
            // Kind 2 maps to request type 1 and every other kind to 0; submitOrder uses the same
            // mapping for both order requests.
            NetLoading.getInstance().getPayData(this, bookId, isFrom == 2 ? 1 : 0, true, new RequestInfo.NetRequestCallback() {
                @Override
                public void requestSuccess(Exception e, int i, String s, boolean b) {
                    if (i == 200) {
                        NewPayEntity payEntity = ModelParser.parseModel(s, NewPayEntity.class);
                        // The parsed wrapper is checked for null, then CheckCode, then a non-empty
                        // data part, before anything is shown.
                        if (!CheckUtil.isEmpty(payEntity) && payEntity.CheckCode() && !CheckUtil.isEmpty(payEntity.getData())) {
                            // Qualified with PayActivity.this because the local variable of the
                            // same name shadows the field.
                            PayActivity.this.payEntity = payEntity.getData();
                            showPayData(PayActivity.this.payEntity);
                        } else {
                            payTv.setEnabled(false);
                        }
                    } else {
                        ToastUtil.toast("连接服务器失败,请稍后再试!");
                    }
                }
            });
        }
    }

    /**
     * Fills the views from one response: title, cover image, grade label, price, introduction and
     * the included book list, then difficulty and read count for kinds other than 0, 2 and 3. It
     * also stores the order id that submitOrder checks.
     */
    private void showPayData(NewPayEntity payEntity) {
        if (!CheckUtil.isEmpty(payEntity.getName())) {
            // The name is rendered as HTML, so markup in it shows as formatting.
            bookTitleTv.setText(Html.fromHtml(payEntity.getName()));
        }
        // The image url is file_url followed by photo, and it is loaded only when both parts are
        // present.
        if (!CheckUtil.isEmpty(payEntity.getPhoto()) && !CheckUtil.isEmpty(payEntity.getFile_url())) {
            String imgUrl = payEntity.getFile_url()+payEntity.getPhoto();
            ImageLoading.getInstance().downLoadImage(bookImg,imgUrl,R.mipmap.default_book_img,0);
        }
        // Builds a label such as grade "3" with season "2" giving 三年级下册. A grade outside 1 to 9
        // gives no numeral, so only the volume suffix remains; for example grade 10 with season 1
        // gives 上册.
        String grade = "";
        if (!CheckUtil.isEmpty(payEntity.getGrade())) {
            String chinese = gradeToChinese(Integer.valueOf(payEntity.getGrade()));
            if (!CheckUtil.isEmpty(chinese)) {
                grade = chinese+"年级";
            }
        }
        // Season is matched as a string: only "1" and "2" add a suffix, and anything else adds
        // nothing.
        if (!CheckUtil.isEmpty(payEntity.getSeason())) {
            if (payEntity.getSeason().compareTo("1") == 0) {
                grade += "上册";
            } else if (payEntity.getSeason().compareTo("2") == 0) {
                grade += "下册";
            }
        }
        // When the configured applicationId is "256", the grade label is dropped entirely and
        // gradeTv is hidden below.
        if ("256".compareTo(ServerConfig.getInstance().applicationId) == 0) {
            grade = "";
        }
        if (!CheckUtil.isEmpty(grade)) {
            gradeTv.setVisibility(View.VISIBLE);
            gradeTv.setText(grade);
        } else {
            gradeTv.setVisibility(View.GONE);
        }
        // The price is shown as the server sends it after a yuan sign, with no formatting or
        // rounding.
        priceTv.setText("¥ "+payEntity.getPrice());
        practiceLayout.setVisibility(View.VISIBLE);

        //简介
        if (CheckUtil.isEmpty(payEntity.getIntroduction())) {
            introductionLayout.setVisibility(View.GONE);
        } else {
            introductionLayout.setVisibility(View.VISIBLE);
            introductionTv.setText(payEntity.getIntroduction());
        }

        //包含书籍列表
        if (!CheckUtil.isEmpty(payEntity.getList()) && !CheckUtil.isEmpty(payEntity.getList().get(0).getBooklist())) {
            bookListLayout.setVisibility(View.VISIBLE);
            bookListAdapter = new BookListAdapter(this, payEntity.getList().get(0).getBooklist());
            bookListView.setAdapter(bookListAdapter);
        } else {
            bookListLayout.setVisibility(View.GONE);
        }

        // Stored here so submitOrder can ignore a tap made before data has loaded.
        orderId = payEntity.getId();
        // Difficulty and read count are shown only for kinds other than 0, 2 and 3, so among the
        // titled kinds only kind 1 shows them.
        if (isFrom != 0 && isFrom != 2 && isFrom != 3){
            difficultyLayout.setVisibility(View.VISIBLE);
            float value = 0f;
            // Difficulty is parsed as a float and capped at 5 for the rating bar: "7.5" shows 5,
            // while "3.5" passes through as 3.5.
            if (Float.valueOf(payEntity.getDifficulty()) <= 5)
                value = Float.valueOf(payEntity.getDifficulty());
            else
                value = 5f;
            difficultyRatingBar.setRating(value);
            // Counts longer than five characters, such as "123456", go through formatTenThousand;
            // shorter ones, such as "98765", are shown as received.
            if (payEntity.getRead_count().length() > 5){
                readCountTv.setText(formatTenThousand(payEntity.getRead_count())+"人已阅读");
            } else {
                readCountTv.setText(payEntity.getRead_count()+"人已阅读");
            }
        }else {
            difficultyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps 1 to 9 to Chinese numerals; any other value returns an empty string, which showPayData
     * treats as no grade.
     */
    private String gradeToChinese(int grade) {
        return grade == 1 ? "一" : grade == 2 ? "二" : grade == 3 ? "三" : grade == 4 ? "四"
                : grade == 5 ? "五" : grade == 6 ? "六" : grade == 7 ? "七" : grade == 8 ? "八"
                : grade == 9 ? "九" : "";
    }

    /**
     * Highlights the chosen option's icon: 1 selects wx, 2 selects Alipay, -1 clears both, and any
     * other value leaves the icons as they are.
     */
    private void updatePayTypeSelection(int payType) {
        if (payType == 1) {
            wxSelectIv.setImageResource(R.mipmap.icon_pay_select);
            alipaySelectIv.setImageResource(R.mipmap.icon_pay_noselect);
        } else if (payType == 2) {
            alipaySelectIv.setImageResource(R.mipmap.icon_pay_select);
            wxSelectIv.setImageResource(R.mipmap.icon_pay_noselect);
        } else if (payType == -1) {
            alipaySelectIv.setImageResource(R.mipmap.icon_pay_noselect);
            wxSelectIv.setImageResource(R.mipmap.icon_pay_noselect);
        }
    }

    /**
     * Requests a payment sequence for the loaded order. It acts only when payEntity is loaded,
     * has_buy is exactly "0" and orderId is set; otherwise the tap is ignored without any message.
     */
    private synchronized void submitOrder() {

        if (!isNetworkAvailable(this)) {
            ToastUtil.toast("没有网络哦,快把网络打开吧!");
        } else {
            if (!CheckUtil.isEmpty(payEntity) && payEntity.getHas_buy().compareTo("1") != 0 && payEntity.getHas_buy().compareTo("0") == 0 && !CheckUtil.isEmpty(orderId)) {
                // Option 1 also needs payFrom to be set, or nothing is sent. The response goes to
                // payCallback, which carries out the payment outside this class.
                if (payType == 1 && !CheckUtil.isEmpty(payFrom)) {
                    NetLoading.getInstance().getwxpaypayseq(this, isFrom == 2 ? 1 : 0, orderId, payFrom, new RequestInfo.NetRequestCallback() {
                        @Override
                        public void requestSuccess(Exception e, int i, String s, boolean b) {
                            if (i == 200) {
                                PayEntity payEntity = ModelParser.parseModel(s, PayEntity.class);
                                if (payEntity.CheckCode() && !CheckUtil.isEmpty(payCallback)) {
                                    payCallback.onPayEntity(PayActivity.this, payEntity);
                                }
                                // Any status-200 response sets payStatus to 2, even when CheckCode
                                // fails; 2 is not the value 1 that onResume treats as paid.
                                PayManager.getInstance().payStatus = 2;
                            }
                        }
                    });
                } else if (payType == 2) {
                    // The paying flag drops repeated taps while an Alipay request or PayTask is
                    // running; handler clears it when the PayTask result arrives.
                    if (paying)
                        return;
                    paying = true;
                    NetLoading.getInstance().getalipaypayseq(this, isFrom == 2 ? 1 : 0, orderId, payFrom, new RequestInfo.NetRequestCallback() {
                        @Override
                        public void requestSuccess(Exception e, int i, String s, boolean b) {
                            if (i == 200) {
                                PayEntity alipay = ModelParser.parseModel(s,PayEntity.class);
                                if (alipay.CheckCode()) {
                                    // The server's data part supplies the order fields that
                                    // payWithEntity signs on the device.
                                    payWithEntity(alipay.data);
                                }
                                PayManager.getInstance().payStatus = 2;
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void initTitleBar() {
        // For kind 3 a result is set before finishing, the same as the back-key path in onKeyDown.
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFrom == 3){
                    setBackResult(1,true);
                }
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The option rows change only payType and the icons. The pay button alone triggers
        // submitOrder, so the option selected at that moment is the one used.
        int id = v.getId();
        if (id == R.id.pay_wx_layout) {
            payType = 1;
            updatePayTypeSelection(payType);
        } else if (id == R.id.pay_alipay_layout) {
            payType = 2;
            updatePayTypeSelection(payType);
        } else if (id == R.id.pay_tv) {
            submitOrder();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers the return from an external payment flow: if PayManager already reports success,
        // or payStatus is 1, the screen shows a toast and closes.
        if (PayManager.getInstance().isPaySuccess() || PayManager.getInstance().payStatus == 1) {
            ToastUtil.toast("支付成功");
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back-key event and ignores auto-repeats, giving kind 3 the same
        // result as the title bar's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isFrom == 3){
                setBackResult(1,true);
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Implemented by the host app: onPayEntity receives the server's option-1 payment data
     * together with this activity as the context.
     */
    public interface PayCallback {
        void onPayRequest(Context context, int which, boolean showToast, String buyId, String payFrom, String amount);

        void onPayEntity(Context context, PayEntity payEntity);
    }

    /**
     * Sets the shared Alipay config for every instance. It must run before payWithEntity, or the
     * warning dialog is shown and the screen closes.
     */
    public static void setAppConfig(String appId, String account, String publicKey, String rsaPrivateKey) {
        PayActivity.appId = appId;
        PayActivity.account = account;
        PayActivity.publicKey = publicKey;
        PayActivity.rsaPrivateKey = rsaPrivateKey;
    }

    /**
     * Builds order parameters from appId alone, signs them with rsaPrivateKey and runs PayTask on
     * a new thread; the result reaches handler as PAY_RESULT_WHAT.
     */
    public void payWithOrderString(String orderString) {
        // Without appId or the key, the dialog's confirm button finishes the activity and no order
        // is built.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(rsaPrivateKey)) {
            new AlertDialog.Builder(this)
                    .setTitle("警告")
                    .setMessage("需要配置APPID | RSA_PRIVATE")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            finish();
                        }
                    }).show();
            return;
        }

        // 订单参数
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(appId);
        // The signed order string is the encoded parameters, an ampersand, then the signature part
        // returned by getSign.
        final String orderInfo = OrderInfoUtil2_0.buildOrderParam(params) + "&" + OrderInfoUtil2_0.getSign(params, rsaPrivateKey);

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment UI returns, which is why it runs off the main
                // thread; the second argument asks the SDK to show its loading indicator.
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The map is posted to handler so that the result is processed on the main thread,
                // where toasts and finish are allowed.
                Message msg = new Message();
                msg.what = PAY_RESULT_WHAT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Same flow as payWithOrderString, but the parameter map is built from appId and the server
     * entity, so the order fields come from the server response. submitOrder calls it for option
     * 2.
     */
    public void payWithEntity(PayEntity entity) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(rsaPrivateKey)) {
            new AlertDialog.Builder(this)
                    .setTitle("警告")
                    .setMessage("需要配置APPID | RSA_PRIVATE")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            finish();
                        }
                    }).show();
            return;
        }

        // 订单参数
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(appId, entity);
        final String orderInfo = OrderInfoUtil2_0.buildOrderParam(params) + "&" + OrderInfoUtil2_0.getSign(params, rsaPrivateKey);

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = PAY_RESULT_WHAT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created on the main thread with that thread's looper, so handleMessage runs there; as an
     * anonymous inner class it is bound to this activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case PAY_RESULT_WHAT: {
                    // paying is cleared before parsing, so a new attempt is possible whatever the
                    // outcome.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    paying = false;
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // payStatus 1 marks success for onResume and any other code reading
                        // PayManager. Any other status sets 2 and keeps the screen open for a
                        // retry.
                        PayManager.getInstance().payStatus = 1;
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    } else {
                        PayManager.getInstance().payStatus = 2;
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT)
                                    .show();
                    }
                    break;
                }
                case AUTH_RESULT_WHAT: {
                    // Success needs both the status "9000" and a result code of "200"; the auth
                    // code is shown in either case.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    paying = false;
                    // resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(PayActivity.this,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(PayActivity.this,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * call alipay sdk pay. 调用SDK支付
     *
     */
    public void payWithAlipaySdk(final String orderInfo) {
        // Runs PayTask with an order string the caller has already signed. The try covers only
        // creating and starting the thread, not the payment itself, which reports through handler.
        try {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(PayActivity.this);
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.i("msp", result.toString());
                    Message msg = new Message();
                    msg.what = PAY_RESULT_WHAT;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };
            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the other payment paths, the warning dialog here leaves the screen open; the PayTask
     * result still goes to handler as PAY_RESULT_WHAT.
     */
    public void payV2(View v) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(rsaPrivateKey)) {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置APPID | RSA_PRIVATE")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                        }
                    }).show();
            return;
        }


        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(appId);
        OrderInfoUtil2_0.buildOrderParam(params);

        OrderInfoUtil2_0.getSign(params, rsaPrivateKey);

        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask authTask = new PayTask(PayActivity.this);
                Map<String, String> result = authTask.payV2("", true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = PAY_RESULT_WHAT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }
    /**
     *
     * @param subject
     *            商品标题
     * @param body
     *            商品描述
     * @param price
     *            商品价格
     */
    private String buildOrderInfoA(String subject, String body, String price) {
        // Concatenates app_id, a JSON biz_content (body, subject, a fresh out_trade_no, a
        // 30-minute timeout, amount, seller and product code), then fixed charset, format, method,
        // version, notify and timestamp fields. Values are inserted raw, with no escaping or URL
        // encoding.
        String orderInfo = "";
        String outTradeNo = generateOutTradeNo();

        orderInfo += "app_id=" + appId;

        orderInfo += "&biz_content={";

        orderInfo += "\"body\":\""+body+"\",";
        orderInfo += "\"subject\":\""+subject+"\",";
        orderInfo += "\"out_trade_no\":\""+outTradeNo+"\",";
        orderInfo += "\"timeout_express\":\"30m\",";
        orderInfo += "\"total_amount\":\""+price+"\",";
        orderInfo += "\"seller_id\":\""+SELLER_EMAIL+"\",";
        orderInfo += "\"product_code\":\"QUICK_MSECURITY_PAY\"";


        orderInfo += "}";

        orderInfo += "&charset=utf-8";

        orderInfo += "&format=json";

        orderInfo += "&method=mobile.securitypay.pay";

        orderInfo += "&version=1.0";

        orderInfo += "&notify_url=http://beta.shop.example/pay/notify";

        orderInfo += "&timestamp="+DateUtils.getDateStr(new Date(),DateUtils.FORMATOR_YMDHMS_1);

        return orderInfo;
    }

    /**
     * create the order info. 创建订单信息
     *
     */
    private String buildOrderInfoB(String subject, String body, String price) {
        // Uses the key="value" style: each value is wrapped in double quotes, pairs are joined
        // with ampersands, and appId comes last.
        String orderInfo = "";
        String outTradeNo = generateOutTradeNo();

        // 签约合作者身份ID
        orderInfo += "partner=" + "\"" + PARTNER_ID + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER_EMAIL + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://beta.shop.example/pay/notify" + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"UTF-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        orderInfo += "&app_id=" + "\"" + appId + "\"";
        return orderInfo;
    }

    /**
     * Same quoted style as buildOrderInfoB, but adds method, format, charset and a timestamp, and
     * leaves out app_id.
     */
    private String buildOrderInfoC(String subject, String body, String price) {
        String orderInfo = "";
        String outTradeNo = generateOutTradeNo();

        // 签约合作者身份ID
        orderInfo += "partner=" + "\"" + PARTNER_ID + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER_EMAIL + "\"";

        orderInfo +="&method=\"alipay.trade.app.pay\"";

        orderInfo += "&format=\"" + "json" + "\"";

        orderInfo += "&charset=\"" + "UTF-8" + "\"";

        orderInfo += "&notify_url=\"" + "http://beta.shop.example/pay/notify" + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"UTF-8\"";
        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        orderInfo += "&timestamp=" + "\"" + DateUtils.getDateStr(new Date(),DateUtils.FORMATOR_YMDHMS_1) + "\"";
        return orderInfo;
    }

    /**
     *
     * @param subject
     *            商品标题
     * @param body
     *            商品描述
     * @param price
     *            商品价格
     */
    private String buildOrderInfoD(String subject, String body, String price) {
        // Quoted style again, with app_id and method near the start, a timestamp at the end and no
        // payment_type field.
        String orderInfo = "";
        String outTradeNo = generateOutTradeNo();
        // 签约合作者身份ID
        orderInfo += "partner=" + "\"" + PARTNER_ID + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER_EMAIL + "\"";

        orderInfo += "&method=\"alipay.trade.app.pay\"";
        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&app_id=" + "\"" +appId + "\"";

        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

        orderInfo += "&subject=" + "\"" + subject + "\"";

        orderInfo += "&body=" + "\"" + body + "\"";

        orderInfo += "&total_fee=" + "\"" + price + "\"";

        orderInfo += "&notify_url=" + "\"" + "http://beta.shop.example/pay/notify" + "\"";

        orderInfo += "&_input_charset=\"UTF-8\"";

        orderInfo += "&it_b_pay=\"30m\"";
        orderInfo += "&timestamp=" + "\"" + DateUtils.getDateStr(new Date(),DateUtils.FORMATOR_YMDHMS_1) + "\"";

        return orderInfo;
    }
    /**
     * get the out_trade_no for an order. 生成商户订单号
     *
     */
    private String generateOutTradeNo() {
        // Takes the month, day and time as ten digits, appends a random int and keeps the first 15
        // characters; for example 0315142530 with 1234567890 gives 031514253012345.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();

        return key.substring(0, 15);
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content
     *            待签名订单信息
     */
    private String signOrder(String content) {
        // Signing is delegated to SignUtils with the shared rsaPrivateKey, so setAppConfig must
        // have run first.
        return SignUtils.sign(content,rsaPrivateKey);
    }

    /**
     * get the sign type we use. 获取签名方式
     *
     */
    private String getSignType() {
        // Returns the sign_type pair as a ready query fragment to append after the signature.
        return "sign_type=RSA";
    }
}
