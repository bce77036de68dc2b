/*
 * Account screen that shows user id, verified phone, balance, VIP state and caller-id state, and
 * opens the balance, caller-id, phone binding, password reset and logout flows. onCreate builds
 * the views, and refreshAccountState then sends a wallet request and, while a stored flag allows
 * it, a caller-id search through RequestManager, each naming a broadcast action. Wallet replies
 * are parsed in handleKcBroadcast, which fills balanceData and preferences and posts message 90 or
 * 91 to mBaseHandler, whose handleBaseMessage updates the views. Static accessors let outside code
 * read and set serviceOperation, cidData and the switch state.
 */
package com.zalrara.base.activity.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fourcall.R;
import com.gl.v100.AccountReceiver;
import com.gl.v100.AppConfig;
import com.gl.v100.CallHelper;
import com.gl.v100.LogoutDialogListener;
import com.gl.v100.PrefUtils;
import com.gl.v100.RequestManager;
import com.zalrara.base.activity.KcBaseActivity;
import com.zalrara.base.activity.login.KcBindPhoneActivity;
import com.zalrara.base.activity.login.KcFindPwdActivity;
import com.zalrara.base.application.KcApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帐户功能页面。可以显示帐户信息，提供账户余额、开通CID、VIP特权、重置登陆密码等入口。
 */
public class KcAccountActivity extends KcBaseActivity implements View.OnClickListener {

    /**
     * Clickable rows; each gets this activity as click listener in initViews, and onClick tells
     * them apart by id.
     */
    private RelativeLayout      balanceLayout, openCidLayout, vipLayout, checkPhoneLayout, updatePasswordLayout,
            loginOutLayout;
    /**
     * Text views filled first by refreshAccountState, then updated from handleBaseMessage.
     */
    private TextView            uidNumberView, phoneNumberView, cidStateView, vipStateView, balanceView,
            verificationStateView;

    private TextView                                               cidPromptView;
    /**
     * Visible and clickable only for the feiin brand; its background image is the only display of
     * cidOpened.
     */
    private ImageButton                                            cidToggleButton;
    /**
     * Set by requestCidOperation from the operation code: 1 for search, 2 for open, 5 for stop;
     * any other code leaves the previous value. Read through getServiceOperation.
     */
    private char                                                   serviceOperation;                                                 // 当前正在执行的业务操作
    public final char                                                sentinelChar      = 'Z';                                            // “'Z'=0x5A”
    private final char                                             bracketOpenChar   = '[';                                            // “'['=0x5B”
    private final char                                             backslashChar     = '\\';                                           // “Backslash='\'=0x5C”
    private final char                                             bracketCloseChar  = ']';                                            // “']'=0x5D”

    /**
     * Replaced with an empty Bundle at the start of every wallet reply and filled only while the
     * reply's result is 0, so after a failure it holds whatever was parsed before it.
     */
    private Bundle              balanceData                                  = null;
    /**
     * Filled from outside through setCidData; message 92 reads its cidData string array, and the
     * caller-id row passes the whole Bundle on.
     */
    private Bundle              cidData                                      = null;
    /**
     * Mirrors the switch: updateCidSwitch sets it together with the image, and the toggle click
     * reads it to choose stop or open.
     */
    private boolean                                                cidOpened             = false;
    /**
     * Registered for action_openservice in onCreate and unregistered in onDestroy; it is given
     * this activity.
     */
    private BroadcastReceiver                                      accountReceiver   = new AccountReceiver(this);

    /**
     * Only the first balance-row click in this activity's life carries balance_data; later clicks
     * open the balance screen without it.
     */
    private boolean                                                sendBalanceData       = true;
    /**
     * Static accessors expose private fields and the private updateCidSwitch to any code holding
     * an instance of this activity.
     */
    public static Handler getBaseHandler(KcAccountActivity activity) {
        return activity.mBaseHandler;
    }

    public static Activity getActivity(KcAccountActivity activity) {
        return activity.mContext;
    }

    public static Bundle getCidData(KcAccountActivity activity) {
        return activity.cidData;
    }

    public static char getServiceOperation(KcAccountActivity activity) {
        return activity.serviceOperation;
    }

    public static void setCidSwitch(KcAccountActivity activity, int status) {
        activity.updateCidSwitch(status);
    }

    public static void setCidData(KcAccountActivity activity, Bundle data) {
        activity.cidData = data;
    }

    /**
     * Order matters here. setContentView must come before initViews, whose lookups need the
     * inflated layout. initViews must come before refreshAccountState and updateCidSwitch, which
     * write to the views it finds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_account_layout);
        initTitleNavBar();
        mTitleTextView.setText(R.string.account_title);
        showLeftNavaBtn(R.drawable.kc_back);
        initViews();
        refreshAccountState();
        // The switch starts from the stored IsHadOpenedCallDispaly flag, default false: true draws
        // the open image (status 1), false the closed one (status 0).
        cidOpened = PrefUtils.getBoolean(mContext, "IsHadOpenedCallDispaly", false);
        if (cidOpened) {
            updateCidSwitch(1);
        } else {
            updateCidSwitch(0);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_openservice");
        registerReceiver(accountReceiver, filter);
        KcApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Both receivers are released: the wallet receiver through unregisterKcBroadcast, and
     * accountReceiver through unregisterReceiver inside a try, since Android throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterKcBroadcast();
        try {
            if (accountReceiver != null) {
                unregisterReceiver(accountReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes 12 and 13 only toast the msg string. 90 and 92 render balanceData and cidData. 91 and
     * 93 clear the balance and VIP, or caller-id, text and toast the error msg carried in the
     * message's Bundle.
     */
    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case 12:
                Bundle data = msg.getData();
                mToast.show(data.getString("msg"), Toast.LENGTH_SHORT);
                break;
            case 13:
                mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
                break;
            case 90:
                if (balanceData != null) {
                    // For example, a balance of 12.50 shows as 12.50元. The VIP state comes from
                    // the VipValidtime preference, which handleKcBroadcast writes before it posts
                    // 90.
                    balanceView.setText(balanceData.getString("balance") + "元");
                    // 是否开通vip
                    if (CallHelper.isTimeValid(PrefUtils.getString(mContext, "VipValidtime"))) {
                        vipStateView.setText("已开通");
                    } else {
                        vipStateView.setText("未开通");
                    }
                }
                break;
            case 91:
                balanceView.setText("");
                vipStateView.setText("");
                Bundle balanceErrorData = msg.getData();
                mToast.show(balanceErrorData.getString("msg"), Toast.LENGTH_SHORT);
                break;
            case 92:
                if (cidData != null) {
                    // cid信息
                    String[] cidDataArray = cidData.getStringArray("cidData");
                    if ("1".equals(cidDataArray[0])) {
                        cidStateView.setText("");
                    } else {
                        cidStateView.setText("未显号");
                    }
                }
                break;
            case 93:
                cidStateView.setText("");
                Bundle cidErrorData = msg.getData();
                mToast.show(cidErrorData.getString("msg"), Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    /**
     * Parses the wallet reply in the intent's msg extra. With result 0, the fields go into
     * balanceData and preferences, and message 90 is posted with an empty Bundle. Other results
     * post 91 with the reason. For -99, the progress dialog is first dismissed, and when
     * CallHelper.handleTokenInvalid returns false the method returns with nothing posted. Any
     * exception, including a missing key since getString throws on one, posts 91 with the
     * servicer_busying text.
     */
    @Override
    protected void handleKcBroadcast(Context context, Intent intent) {
        super.handleKcBroadcast(context, intent);
        String resultData = intent.getStringExtra("msg");
        Message msg = mBaseHandler.obtainMessage();
        balanceData = new Bundle();
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonResult = new JSONObject(resultData);
            String result = jsonResult.getString("result");
            if (result.equals("0")) {
                // 基本余额
                String basicbalance = jsonResult.getString("basicbalance");
                balanceData.putString("basicbalance", basicbalance);
                // 帐户总余额
                String balance = jsonResult.getString("balance");
                balanceData.putString("balance", balance);
                // 有效期
                String validDate = jsonResult.getString("valid_date");
                balanceData.putString("valid_date", validDate);
                // vip有效期
                String vipValidtime = jsonResult.getString("vip_validtime");
                // 赠送余额
                String giftbalance = jsonResult.getString("giftbalance");
                balanceData.putString("giftbalance", giftbalance);
                // 剩余通话时间
                String calltime = jsonResult.getString("calltime");
                // Stored under callTime, not under the reply's own key calltime.
                balanceData.putString("callTime", calltime);
                // 余额说明
                String balanceInfo = jsonResult.getString("balance_info");
                balanceData.putString("balance_info", balanceInfo);

                // Total, basic and gift balances are also written to preferences, apart from
                // balanceData.
                PrefUtils.putString(mContext, "total_balance", balance);
                PrefUtils.putString(mContext, "BASICBALANCE", basicbalance);
                PrefUtils.putString(mContext, "GIFTBALANCE", giftbalance);
                // VIP expiry: a valid time is stored, an invalid one clears the preference to
                // empty, and an empty value leaves the earlier preference untouched.
                if (vipValidtime != null && !"".equals(vipValidtime)) {
                    boolean validateTime = CallHelper.isTimeValid(vipValidtime);
                    if (validateTime) {
                        PrefUtils.putString(mContext, "VipValidtime", vipValidtime);
                    } else {
                        PrefUtils.putString(mContext, "VipValidtime", "");
                    }
                }

                // 套餐
                JSONArray packagelist = jsonResult.getJSONArray("packagelist");
                int numberOfPackages = packagelist.length();
                List<String> taocanList = new ArrayList<String>();
                for (int i = 0; i < numberOfPackages; i++) {
                    JSONObject p = (JSONObject) packagelist.get(i);
                    if (p != null) {
                        String packageName = p.getString("packagename");
                        if (!"".equals(packageName)) {
                            packageName = packageName.replace(getResources().getString(R.string.call_back), "");
                        }
                        taocanList.add(packageName);
                        // 通话时间
                        taocanList.add(p.getString("call_time"));
                        // 生效期
                        taocanList.add(p.getString("eff_time"));
                        // 失效期
                        taocanList.add(p.getString("exp_time"));
                    } else {
                        break;
                    }
                }
                balanceData.putStringArrayList("taocan", (ArrayList<String>) taocanList);
                msg.what = 90;
            } else {
                if (result.equals("-99")) {
                    dismissProgressDialog();
                    if (!CallHelper.handleTokenInvalid(mContext)) {
                        return;
                    }
                }
                bundle.putString("msg", jsonResult.getString("reason"));
                msg.what = 91;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle.putString("msg", getResources().getString(R.string.servicer_busying));
            msg.what = 91;
        }
        msg.setData(bundle);
        mBaseHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        // The fast-double-click check covers every row. Login-gated rows still log their analytics
        // event when checkLogin fails.
        if (CallHelper.isFastDoubleClick()) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.kc_account_balance_layout:
                if (CallHelper.checkLogin("请先登录", mContext)) {
                    intent = new Intent(mContext, KcBalanceActivity.class);
                    if (sendBalanceData) {
                        intent.putExtra("balance_data", balanceData);
                        sendBalanceData = false;
                    }
                    startActivity(intent);
                }
                MobclickAgent.onEvent(mContext, "Acc_Balance");
                break;
            case R.id.kc_account_openCID_layout:
                if (CallHelper.checkLogin("请先登录", mContext)) {
                    intent = new Intent(mContext, KcCallerIdentificationActivity.class);
                    intent.putExtra("cidData", cidData);
                    startActivity(intent);
                }
                MobclickAgent.onEvent(mContext, "Acc_CallerID");
                break;
            case R.id.wifi_cid_open_close:
                // The switch image is not changed here; it changes only through updateCidSwitch,
                // which outside code reaches through setCidSwitch.
                if (cidOpened) {
                    // 关闭
                    requestCidOperation("stop");
                } else {
                    // 开通
                    requestCidOperation("open");
                }
                break;
            case R.id.kc_account_vip_layout:
                // Brand feiin opens WifiAccountActivity; other brands pass the code 3005 to
                // CallHelper.openAction.
                if (AppConfig.brandId.equalsIgnoreCase("feiin")) {
                    startActivity(mContext, WifiAccountActivity.class);
                } else {
                    CallHelper.openAction("3005", mContext);
                }
                break;
            case R.id.kc_account_check_phone:
                if (CallHelper.checkLogin("请先登录", mContext)) {
                    startActivity(this, KcBindPhoneActivity.class);
                }
                break;
            case R.id.kc_account_update_password:
                if (CallHelper.checkLogin("请先登录", mContext)) {
                    Intent findPwdIntent = new Intent(mContext, KcFindPwdActivity.class);
                    // Prefills the reset form with the verified phone number, falling back to the
                    // JKey_PBPhoneNumber preference; with neither, the form opens without
                    // phoneNumber.
                    String phoneNumber = PrefUtils.getString(mContext, "PREFS_PHONE_NUMBER");
                    String backUpPhone = PrefUtils.getString(mContext, "JKey_PBPhoneNumber");
                    if (phoneNumber != null && !"".equals(phoneNumber)) {
                        findPwdIntent.putExtra("phoneNumber", CallHelper.formatPhoneNumber(phoneNumber));
                    } else if (backUpPhone != null && !"".equals(backUpPhone)) {
                        findPwdIntent.putExtra("phoneNumber", CallHelper.formatPhoneNumber(backUpPhone));
                    }
                    startActivity(findPwdIntent);
                }
                break;
            case R.id.kc_account_login_out:
                MobclickAgent.onEvent(mContext, "Acc_SignIn");
                // Nothing is logged out here; the confirm action goes to a LogoutDialogListener
                // given this activity.
                showYesNoDialog(getResources().getString(R.string.lb_alter),
                        getResources().getString(R.string.setting_logoutsoft),
                        getResources().getString(R.string.ok), getResources().getString(R.string.cancel),
                        new LogoutDialogListener(this), null, null);
                break;
            default:
                break;
        }
    }

    /**
     * Statuses 0 and 2 both show the closed image and clear cidOpened, 1 shows the open image and
     * sets it, and any other value changes nothing.
     */
    private void updateCidSwitch(int status) {
        switch (status) {
            case 0: // 关闭
                cidToggleButton.setBackgroundResource(R.drawable.kc_switch_close);
                cidOpened = false;
                break;
            case 1: // 开通
                cidToggleButton.setBackgroundResource(R.drawable.kc_switch_open);
                cidOpened = true;
                break;
            case 2: // 关闭
                cidToggleButton.setBackgroundResource(R.drawable.kc_switch_close);
                cidOpened = false;
                break;
            default:
                break;
        }
    }

    /**
     * Records the operation, then sends operate=code to /user/show_num, naming action_openservice,
     * the action accountReceiver is registered for.
     */
    private void requestCidOperation(String code) {
        if ("search".equals(code)) {
            serviceOperation = 1;
        } else if ("open".equals(code)) {
            serviceOperation = 2;
        } else if ("stop".equals(code)) {
            serviceOperation = 5;
        }
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("operate", code);
        RequestManager.getInstance().sendRequest(mContext, "/user/show_num", "uid", params,
                "action_openservice");
    }

    /**
     * Logged in with network: shows 查询中... and requests the balance. The caller-id search runs
     * only while KEY_QUERY_CID is true (default true) and then sets it false, so later visits skip
     * it. Logged in without network: the three state fields are cleared. Logged out: the logout
     * row is hidden and fixed defaults are shown.
     */
    private void refreshAccountState() {
        if (CallHelper.isLoggedIn(mContext)) {
            if (CallHelper.isNetworkAvailable(mContext)) {
                // 获取余额
                balanceView.setText("查询中...");
                requestBalance();
                // 询cid开通状态
                boolean queryCid = PrefUtils.getBoolean(mContext, PrefUtils.KEY_QUERY_CID, true);
                if (queryCid) {
                    requestCidOperation("search");
                    PrefUtils.putBoolean(mContext, PrefUtils.KEY_QUERY_CID, false);
                }
                vipStateView.setText("查询中...");
                cidStateView.setText("");
            } else {
                balanceView.setText("");
                vipStateView.setText("");
                cidStateView.setText("");
            }
            // User id and phone come from preferences whether or not the network is available.
            uidNumberView.setText(PrefUtils.getString(mContext, "PREFS_ID_OF_KC"));
            // 是否验证过手机
            String phoneNumber = PrefUtils.getString(mContext, "PREFS_PHONE_NUMBER");
            if (phoneNumber != null && !"".equals(phoneNumber)) {
                phoneNumberView.setText(phoneNumber);
                verificationStateView.setVisibility(View.GONE);
            } else {
                phoneNumberView.setText("未验证");
                verificationStateView.setVisibility(View.VISIBLE);
            }
        } else {
            loginOutLayout.setVisibility(View.GONE);
            uidNumberView.setText("");
            phoneNumberView.setText("");
            verificationStateView.setText("未验证");
            balanceView.setText("");
            vipStateView.setText("未开通");
            cidStateView.setText("未显号");
        }
    }

    /**
     * Drops any earlier wallet receiver before registering a new one, so repeated calls keep a
     * single receiver for action_search_balance, the action named by the /user/wallet request.
     */
    private void requestBalance() {
        unregisterKcBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_search_balance");
        kcBroadcastReceiver = new KcBroadcastReceiver();
        registerReceiver(kcBroadcastReceiver, filter);
        RequestManager.getInstance().sendRequest(mContext, "/user/wallet", "uid", null,
                "action_search_balance");
    }

    /**
     * Every lookup runs against the layout set in onCreate, so this must run after setContentView.
     */
    private void initViews() {
        uidNumberView = (TextView) findViewById(R.id.kc_account_kcuid_number);
        phoneNumberView = (TextView) findViewById(R.id.kc_account_phoneNumber);
        balanceView = (TextView) findViewById(R.id.kc_account_balance_money);
        cidStateView = (TextView) findViewById(R.id.kc_account_cidState);
        cidPromptView = (TextView) findViewById(R.id.wifi_account_cidprompt);
        cidToggleButton = (ImageButton) findViewById(R.id.wifi_cid_open_close);
        vipStateView = (TextView) findViewById(R.id.kc_account_vipState);
        verificationStateView = (TextView) findViewById(R.id.kc_account_verification_phone_state);

        balanceLayout = (RelativeLayout) findViewById(R.id.kc_account_balance_layout);
        openCidLayout = (RelativeLayout) findViewById(R.id.kc_account_openCID_layout);
        vipLayout = (RelativeLayout) findViewById(R.id.kc_account_vip_layout);
        checkPhoneLayout = (RelativeLayout) findViewById(R.id.kc_account_check_phone);
        updatePasswordLayout = (RelativeLayout) findViewById(R.id.kc_account_update_password);
        loginOutLayout = (RelativeLayout) findViewById(R.id.kc_account_login_out);

        balanceLayout.setOnClickListener(this);
        openCidLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        checkPhoneLayout.setOnClickListener(this);
        updatePasswordLayout.setOnClickListener(this);
        loginOutLayout.setOnClickListener(this);

        // Only feiin shows the caller-id switch and listens to it; other brands hide it, give it
        // no listener and show the text state instead.
        if (AppConfig.brandId.equalsIgnoreCase("feiin")) {
            cidPromptView.setVisibility(View.VISIBLE);
            cidToggleButton.setVisibility(View.VISIBLE);
            cidToggleButton.setOnClickListener(this);
            cidStateView.setVisibility(View.GONE);
        } else {
            cidPromptView.setVisibility(View.GONE);
            cidToggleButton.setVisibility(View.GONE);
            cidStateView.setVisibility(View.VISIBLE);
        }
    }
}
