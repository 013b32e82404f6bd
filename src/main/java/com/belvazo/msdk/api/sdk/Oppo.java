/*
 * Adapts the GameCenterSDK to the Platform base class, covering init, login, payment, role
 * reporting and exit. Login is a chain of callbacks. doLogin leads to doGetTokenAndSsoid, which
 * stores the token and ssoid and parks the caller's listener in mLoginListener. doGetUserInfo then
 * fetches ad fields, which changeReferByServer signs and sends to requestUrl to update the stored
 * refer. Finally loginTo37 verifies the token with the server and reports to the parked listener.
 * Payment checks whether the order data marks a subscription product, may show a protocol dialog,
 * and then chooses plain or auto-renew pay. Static flags read from manifest metadata at init
 * control how role creation times are reported.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;
import com.nearme.game.sdk.common.util.AppUtil;
import com.belvazo.afinal.FinalHttp;
import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.afinal.http.AjaxParams;
import com.belvazo.common.util.SpUtils;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk.dialog.ProtocolDialog;
import com.sy37sdk.utils.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Oppo extends Platform {
    /**
     * Main-looper handler, created lazily in init() and used only to post the delayed init success
     * callback.
     */
    private Handler mHandler;
    /**
     * Extra login fields serialized to JSON in loginTo37; the map is a field, so each login
     * overwrites the same two keys rather than starting empty.
     */
    private HashMap<String, String> loginMap = new HashMap<>();
    /**
     * Role name, role id and server id below are overwritten by submitRoleData2OPPO with the
     * latest role info.
     */
    private String drname;
    private String drid;
    private String dsid;
    private String access_token = "";
    /**
     * Token and ssoid from doGetTokenAndSsoid; the callbacks in changeReferByServer read these
     * fields, not parameters, so they must be assigned before getAndSetOppoRefer runs.
     */
    private String ptoken = "";
    private String ssoid = "";
    /**
     * Listener of the login in progress, stored just before getAndSetOppoRefer so every later step
     * that ends in loginTo37 can reach it; a new login replaces it.
     */
    private SQResultListener mLoginListener;
    //以下是oppo广告参数
    private String gameId;
    private SQResultListener oppoListenerLogin;
    /**
     * Endpoint that receives the signed ad fields; its response's data.REFER replaces the stored
     * refer.
     */
    private String requestUrl = "https://vt.api.m.game.example/api/getReferByChannel";
    /**
     * When false, submitRoleData2OPPO multiplies both creation times by 1000 before reporting.
     */
    public static boolean isMillisecond = false;   //是否是毫秒
    /**
     * Only when true are role and realm creation times added to the reported role data.
     */
    public static boolean isFanLiBao = false;        //是否返利宝sdk
    /**
     * Holds a metadata value that is used as the key for looking up the realm creation time in the
     * role info map; it is not itself a time.
     */
    public static String serverCreateTime;             //服务器创建时间变量


    public Oppo(Context mContext, InitBean mInitBean,
                SQResultListener initListen) {
        super(mContext, mInitBean, initListen);

    }

    /**
     * Set after a successful token verification, from the Activity's launch intent.
     */
    public static boolean isFromGameCenter = false;         //是否从游戏中心启动
    public static boolean isGameOpenGameCenter = false;     //是否从游戏内网页打开游戏中心


    /**
     * Reads the metadata flags first so they are in place before any role report, then initializes
     * the SDK; the version-code query only logs its result and does not gate init.
     */
    @Override
    protected void initPlatform() {

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            BelvaZoCore.sendLog("meta:FanLi:" + info.metaData.getString("FanLi"));
            // The literal is compared first, so an absent key (getString giving null) leaves the
            // flag false instead of throwing.
            isFanLiBao = "isTrue".equals(info.metaData.getString("FanLi"));                //是否返利宝
            isMillisecond = "isTrue".equals(info.metaData.getString("Millisecond"));        //是否毫秒
            serverCreateTime = info.metaData.getString("serverCreateTime");                 //服务器创建时间参数
            BelvaZoCore.sendLog("isFanLiBao:" + isFanLiBao);
            BelvaZoCore.sendLog("isMillisecond:" + isMillisecond);
            BelvaZoCore.sendLog("serverCreateTime:" + serverCreateTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs even if the package lookup failed, in which case all three static values keep their
        // previous state.
        init();

        GameCenterSDK.getInstance().getNewestVersionCode(new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                BelvaZoCore.sendLog("resultMsg：" + resultMsg);
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                BelvaZoCore.sendLog("resultMsg：" + resultMsg);
            }
        });
    }

    /**
     * The app key comes from a freshly read multiconfig properties file, not from the InitBean
     * given to the constructor. There is no failure path: initListener is only ever told of
     * success.
     */
    private void init() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        requestManager.sdkTrackAction("p_init", false, false);

        InitBean initBean = InitBean.inflactBean(context, MultiSDKUtils.readPropertites(
                context, "multiconfig"));
        GameCenterSDK.init(initBean.getAppkey(), context);
        if (null != initListener) {
            // Success is posted 300 ms later on the main looper, so initListener always runs on
            // the UI thread, whatever thread called init.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    requestManager.sdkTrackAction("p_init_succ", false, false);
                    initListener.onSuccess(new Bundle());
                }
            }, 300);
        } else {
            System.err.println("SQ initListener is NULL!");
        }

        BelvaZoCore.sendLog("oppo初始化完成");
    }

    @Override
    protected void loginPlatform(SQResultListener listener) {
        requestManager.sdkTrackAction("p_login", false, false);
        // Clears the base-class upload flag before each login attempt; loginTo37 and the pay
        // failure path clear it again.
        upingData25g = false;
        loginToOppo(listener);

    }

    /**
     * A doLogin failure is tracked as a cancel plus a code-tagged event, for example resultCode
     * 1004 gives "p_login_cancel_1004". Only a successful doLogin goes on to fetch the token and
     * ssoid.
     */
    private void loginToOppo(final SQResultListener loginListener) {
        GameCenterSDK.getInstance().doLogin(context.getApplicationContext(),
                new ApiCallback() {
                    @Override
                    public void onSuccess(String resultMsg) {
                        // 登陆成功后获取token和ssoID

                        GameCenterSDK.getInstance().doGetTokenAndSsoid(
                                new ApiCallback() {
                                    @Override
                                    public void onSuccess(String resultMsg) {
                                        BelvaZoCore.sendLog("oppo --> doGetTokenAndSsiod --> onSuccess");
                                        requestManager.sdkTrackAction("p_login_succ", false, false);

                                        try {
                                            // Both "token" and "ssoid" must be present; getString
                                            // throws JSONException for a missing key, which the
                                            // catch below absorbs.
                                            JSONObject jo = new JSONObject(
                                                    resultMsg);
                                            ptoken = jo.getString("token");
                                            ssoid = jo.getString("ssoid");
                                            BelvaZoCore.sendLog("oppo --> ssoid -->" + ssoid);

                                            //获取oppo广告参数
                                            mLoginListener=loginListener;     //listener暂时存下 供onSuccess接口回调
                                            // The listener is stored on the field first because
                                            // the doGetUserInfo and HTTP callbacks take it from
                                            // mLoginListener.
                                            getAndSetOppoRefer(ptoken, ssoid);


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String resultMsg, int resultCode) {
                                        BelvaZoCore.sendLog("oppo --> doGetTokenAndSsiod --> onFailure");
                                        requestManager.sdkTrackAction("p_login_fail", false, false);

                                        // A token fetch failure is passed to the caller with the
                                        // SDK's own code and message.
                                        loginListener.onFailture(resultCode, resultMsg);

                                    }
                                });
                    }

                    @Override
                    public void onFailure(String resultMsg, int resultCode) {
                        BelvaZoCore.sendLog("oppo --> doLogin --> onFailure");

                        requestManager.sdkTrackAction("p_login_cancel", false, false);
                        requestManager.sdkTrackAction("p_login_cancel_" + resultCode, false, false);
                        loginListener.onFailture(resultCode, resultMsg);
                    }
                });
    }


    /**
     * Sends loginMap, with ssoid as access_token_secret and version "2.0", together with ptoken.
     * The request goes through a locally created MRequestManager, which also records the
     * verification events. The caller's listener is reached only through loginSuccessCallBack or
     * onFailture below.
     */
    private void loginTo37(String ptoken, String ssoid, final SQResultListener listener) {
        requestManager.sdkTrackAction("p_ver_token", false, false);
        try {
            loginMap.put("access_token_secret", ssoid);
            loginMap.put("version", "2.0");
            String data = mapToJson(loginMap);
            final MRequestManager requestManager = new MRequestManager(context);

            requestManager.verifyTokenRequst(data, ptoken, new MRequestCallBack() {

                @Override
                public void onRequestSuccess(String resultMsg) {
                    upingData25g = false;

                    // The raw response goes to loginSuccessCallBack before its state is inspected;
                    // state decides only which tracking event is recorded.
                    loginSuccessCallBack(resultMsg, listener);

                    try {
                        JSONObject data = new JSONObject(resultMsg);
                        // optInt defaults to 0, so a response without "state" is tracked as a
                        // failed verification.
                        if (data.optInt("state", 0) == 1) {
                            requestManager.sdkTrackAction("p_ver_token_succ", false, false);
                        } else {

                            requestManager.sdkTrackAction("p_ver_token_fail", false, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Casts context to Activity, so the platform must have been built with an
                    // Activity for this to succeed.
                    isFromGameCenter = GameCenterSDK.isFromGameCenter(context, ((Activity) context).getIntent());
                }

                @Override
                public void onRequestError(String errorMsg) {

                    upingData25g = false;

                    requestManager.sdkTrackAction("p_ver_token_fail", false, false);
                    // Request errors carry no server code, so 0 is reported.
                    listener.onFailture(0, errorMsg);
                }

            }, true);
        } catch (Exception e) {

        }
    }

    @Override
    public void login(Context context, SQResultListener listener) {
        super.login(context, listener);
    }

    @Override
    public void pay(Context context, String dou,
                    String dpt, String dcn, String dsi, String dsn, String deu,
                    String dri, String drn, int drl, float da, int dradio, SQResultListener listener) {
        // Concatenating with "" turns a null dpt into the text "null"; pdata is assigned before
        // super.pay runs.
        HashMap<String, String> hm = new HashMap<>();
        hm.put("dpt", dpt + "");
        pdata = mapToJson(hm);

        super.pay(context, dou, dpt, dcn, dsi, dsn, deu, dri, drn, drl, da,
                dradio, listener);
    }

    @Override
    protected void payPlatform(final Context context, String doid, String dpt,
                               String dcn, String dsid, String dsname, String deu, String dri,
                               String drname, int drl, float da, int dradio, String moid, String data, final SQResultListener payListener) {

        try {
            /**
             * 1、判断商品是否为订阅商品（json中isSubscribe值为1是订阅商品，其他为非订阅商品）
             * 2、若为订阅商品且已配置协议地址，则展示订阅协议，在回调中进行不同的逻辑处理；
             * */
            JSONObject orderJson = new JSONObject(data);
            // Only the exact string "1" marks a subscription; a missing key gives "" and means a
            // normal product.
            boolean isSubscribe = orderJson.optString("isSubscribe").equals("1");

            String urlSubscription = SpUtils.get(context).getString("sp_key_url_subscription", "");
            // The protocol dialog appears only for subscription products when a protocol URL has
            // been stored; an empty stored URL skips straight to payment.
            if (isSubscribe && !Objects.requireNonNull(urlSubscription).isEmpty()) {
                BelvaZoCore.sendLog("是订阅商品，展示协议");
                //展示协议
                ProtocolDialog.showProtocolDialog(context, urlSubscription, true, new ProtocolDialog.ProtocolListener() {
                    @Override
                    public void onSuccess() {
                        BelvaZoCore.sendLog("用户同意订阅协议，继续支付流程");
                        //用户同意订阅协议，继续支付流程
                        OPPOPay(context, doid, dpt, dcn, dsid, dsname, deu, dri, drname, drl, da, dradio, moid, data, payListener);
                    }

                    @Override
                    public void onFailure() {
                        //用户取消订阅协议，结束支付流程
                        BelvaZoCore.sendLog("用户取消订阅协议，结束支付流程");
                        if (payListener != null) {
                            // Declining the protocol ends the payment with code 211 and never
                            // reaches OPPOPay.
                            payListener.onFailture(211, "玩家取消订阅商品协议");
                        }
                    }
                });
            } else {
                BelvaZoCore.sendLog("非订阅商品，继续支付流程");
                //非订阅商品，直接继续支付流程
                OPPOPay(context, doid, dpt, dcn, dsid, dsname, deu, dri, drname, drl, da, dradio, moid, data, payListener);
            }


        } catch (Exception e) {
            // Any exception here, including unparsable order data, still proceeds to OPPOPay,
            // which parses the data again and reports its own failure code if it cannot.
            e.printStackTrace();
            BelvaZoCore.sendLog("获取订阅商品协议异常，e-->" + e);
            //获取订阅商品协议异常，直接继续支付流程
            OPPOPay(context, doid, dpt, dcn, dsid, dsname, deu, dri, drname, drl, da, dradio, moid, data, payListener);
        }

    }


    /**
     * Routes subscription orders to OPPOSubscribePay and sends other orders through doPay. For
     * normal orders, a missing or mistyped field, or any other exception, ends in failure code
     * 203. The SDK's own result codes are passed through unchanged.
     */
    public void OPPOPay(final Context context, String doid, String dpt,
                        String dcn, String dsid, String dsname, String deu, String dri,
                        String drname, int drl, float da, int dradio, String moid, String data, final SQResultListener payListener) {
        try {
            JSONObject orderJson = new JSONObject(data);
            boolean isSubscribe = orderJson.optString("isSubscribe").equals("1");

            // isSubscribe: 1订阅型商品，其他为非订阅型商品
            if (isSubscribe) {
                BelvaZoCore.sendLog("订阅型商品");
                OPPOSubscribePay(context, doid, dpt, dcn, dsid, dsname, deu, dri, drname, drl, da, dradio, moid, data, payListener);
            } else {
                BelvaZoCore.sendLog("非订阅型商品");

                // 字段缺失时抛出异常，按充值失败处理
                orderJson.getInt("rate");
                String productName = orderJson.getString("productname");
                String productDesc = orderJson.getString("productdescription");
                String notifyUrl = orderJson.getString("notifyurl");
                orderJson.getInt("goodscount");
                // Converts the amount to hundredths with rounding, for example da = 6.0 gives 600
                // and da = 0.99f gives 99; moid serves as both order id and attach value.
                int amount = Math.round(da * 100);
                PayInfo payInfo = new PayInfo(moid, moid, amount);
                payInfo.setProductDesc(productDesc);
                payInfo.setProductName(productName);
                payInfo.setCallbackUrl(notifyUrl);

                // 调起支付
                BelvaZoCore.sendLog("oppo-pay:::" + payInfo);
                GameCenterSDK.getInstance().doPay(context, payInfo, new ApiCallback() {
                    @Override
                    public void onSuccess(String resultMsg) {
                        payListener.onSuccess(new Bundle());
                    }

                    @Override
                    public void onFailure(String resultMsg, int resultCode) {
                        payListener.onFailture(resultCode, resultMsg);
                    }
                });
            }
        } catch (Exception e) {
            // Clears the upload flag so a failed payment does not leave it set.
            upingData25g = false;
            payListener.onFailture(203, "充值失败, 0x00000000");
            e.printStackTrace();
        }
    }


    /**
     * Uses keys that differ from OPPOPay ("callbackUrl" instead of "notifyurl", plus
     * "mSignCallbackUrl" and "mWithholdProcudtId"), and all five must be present. A missing key
     * raises JSONException, which is reported as code 204. Only JSONException is caught here.
     */
    public void OPPOSubscribePay(Context context, String doid, String dpt,
                                 String dcn, String dsid, String dsname, String deu, String dri,
                                 String drname, int drl, float da, int dradio, String moid, String data, final SQResultListener payListener) {
        try {
            JSONObject orderJson = new JSONObject(data);
            String productName = orderJson.getString("productname");
            String productDesc = orderJson.getString("productdescription");
            String callbackUrl = orderJson.getString("callbackUrl");
            String mSignCallbackUrl = orderJson.getString("mSignCallbackUrl");
            String mWithholdProcudtId = orderJson.getString("mWithholdProcudtId");
            int amount = Math.round(da * 100);
            PayInfo payInfo = new PayInfo(moid, moid, amount);
            payInfo.setProductDesc(productDesc);
            payInfo.setProductName(productName);
            payInfo.setCallbackUrl(callbackUrl);
            payInfo.setOrder(moid);

            payInfo.setAttach(moid);
            payInfo.setAmount(amount);
            payInfo.setmSignCallbackUrl(mSignCallbackUrl);
            payInfo.setmWithholdProcudtId(mWithholdProcudtId);

            //调用OPPO SDK进行支付
            BelvaZoCore.sendLog("oppo-pay:::" + payInfo);
            // Result codes from the auto-renew call are forwarded to the pay listener as they are.
            GameCenterSDK.getInstance().doAutoRenewPay(
                    context,
                    7,
                    payInfo,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(String s) {
                            payListener.onSuccess(new Bundle());
                            BelvaZoCore.sendLog("支付成功");
                        }

                        @Override
                        public void onFailure(String s, int i) {
                            payListener.onFailture(i, s);
                            BelvaZoCore.sendLog("支付失败->Code:" + i + "; Msg:" + s);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
            payListener.onFailture(204, "订阅商品充值异常, 0x00000000");
        }
    }

    /**
     * Context must be an Activity. The listener is called only from exitGame, after
     * exitGameProcess has been invoked.
     */
    @Override
    public void logout(final Context context, final SQResultListener listener) {
        GameCenterSDK.getInstance().onExit((Activity) context, new GameExitCallback() {
            @Override
            public void exitGame() {
                AppUtil.exitGameProcess((Activity) context);
                listener.onSuccess(new Bundle());

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Switching accounts simply reruns the full login chain through login().
     */
    @Override
    public void changeAccount(Context context, SQResultListener listener) {
        login(context, listener);
    }

    @Override
    public void submitRoleInfo(HashMap<String, String> infos) {
        // userMap keeps the latest role info before it is reported.
        userMap = infos;
        submitRoleData2OPPO(infos);

    }

    @Override
    public void upgradeRoleInfo(HashMap<String, String> infos) {
        super.upgradeRoleInfo(infos);
        userMap = infos;

        submitRoleData2OPPO(infos);

    }

    /**
     * serverId, roleId and roleName may be null and are passed on as they are. roleLevel defaults
     * to "1" but, when present, must hold a decimal integer, since Integer.valueOf parses it.
     */
    private void submitRoleData2OPPO(HashMap<String, String> info) {
        dsid = info.get("serverId");
        drid = info.get("roleId");
        drname = info.get("roleName");

        BelvaZoCore.sendLog("提交角色信息到oppo step2");
        BelvaZoCore.sendLog("infos ---- >" + info);

        final String serverId = info.get("serverId");
        final String serverName = info.get("serverName");
        final String roleId = drid;
        final String roleName = info.get("roleName");
        final String roleLevel = info.get("roleLevel") == null ? "1" : info.get("roleLevel");


        Map<String, Number> userGameMap = new HashMap<>();
        //获取角色创建时间和区服创建时间，oppo返利宝需要时间参数
        if (isFanLiBao) {
            final String roleCreateTime = info.get("roleCTime");
            // The lookup key is the serverCreateTime metadata value, so the realm time is found
            // only if the game uses that same key in its role info.
            final String realmCreateTime = info.get(serverCreateTime); // 区服创建时间
            BelvaZoCore.sendLog("roleCreateTime：" + roleCreateTime);
            BelvaZoCore.sendLog("realmCreateTime：" + realmCreateTime);

            // Both times must be present, and each must be a plain integer string for
            // Long.parseLong.
            if (realmCreateTime != null && roleCreateTime != null) {

                //非毫秒时由秒转为毫秒
                long RoleCTime = Long.parseLong(roleCreateTime);
                long RealmCTime = Long.parseLong(realmCreateTime);
                // In second mode a value of 1500 becomes 1500000; in millisecond mode it is
                // reported unchanged.
                if (!Oppo.isMillisecond) {
                    RoleCTime *= 1000;
                    RealmCTime *= 1000;
                }
                //放到map中
                userGameMap.put("roleCreateTime", RoleCTime);
                userGameMap.put("realmCreateTime", RealmCTime);
                BelvaZoCore.sendLog("提交roleCreateTime到oppo：" + RoleCTime);
                BelvaZoCore.sendLog("提交realmCreateTime到oppo：" + RealmCTime);
            }
        }

        /* 游戏额外传入的角色数据 */
        String extInfo = info.get("extInfo");

        // Each extInfo key is reported as an integer, with optInt turning non-numeric values into
        // 0. Because these entries are added after the creation times, an extInfo key named
        // roleCreateTime or realmCreateTime replaces the computed value.
        if (!TextUtils.isEmpty(extInfo)) {
            BelvaZoCore.sendLog("游戏额外传过来的角色数据：" + extInfo);

            try {
                JSONObject extInfoJson = new JSONObject(extInfo);
                Iterator<String> iterator = extInfoJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    int value = extInfoJson.optInt(key);
                    BelvaZoCore.sendLog("角色数据：key = " + key + " -> value = " + value);
                    userGameMap.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both callbacks only log, so a rejected report has no effect on the game.
        GameCenterSDK.getInstance().doReportUserGameInfoData(new ReportUserGameInfoParam(
                roleId,
                roleName,
                Integer.valueOf(roleLevel),
                serverId,
                serverName,
                "default",
                userGameMap
        ), new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                BelvaZoCore.sendLog("提交角色信息到oppo step3 提交成功");
            }

            @Override
            public void onFailure(String s, int i) {
                BelvaZoCore.sendLog("提交角色信息到oppo step4 提交失败 code:");
            }
        });
    }

    /**
     * Returns before any request when the token or ssoid is empty. When doGetUserInfo fails, the
     * refer update is skipped and loginTo37 runs directly.
     */
    private void getAndSetOppoRefer(final String ptoken, final String ssoid) {
        if (TextUtils.isEmpty(ptoken) || TextUtils.isEmpty(ssoid)) {
            BelvaZoCore.sendLog("OPPO登录返回token或ssoid异常");
            return;
        }
        GameCenterSDK.getInstance().doGetUserInfo(new ReqUserInfoParam(ptoken, ssoid), new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                BelvaZoCore.sendLog("Oppo广告返回：" + result);
                changeReferByServer(result);
            }

            @Override
            public void onFailure(String result, int errorCode) {
                loginTo37(ptoken, ssoid, mLoginListener);
                BelvaZoCore.sendLog("Oppo广告返回fail：code=" + errorCode + ",result=" + result);
            }
        });
    }

    /**
     * Copies every field of the user-info result into the request, renaming adId to adid. It then
     * adds gid, pid, time and sign, which replace any same-named fields from the result. Every
     * path, whether the request succeeds, fails or throws, ends in loginTo37, so login finishes
     * whether or not the refer changes.
     */
    private void changeReferByServer(String result) {


        try {
            Log.e("Oppo", result);
            JSONObject res = new JSONObject(result);
            // 参数集合
            AjaxParams params = new AjaxParams();
            Iterator<String> iterator = res.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = res.optString(key, "");

                if (key.equals("adId")) {
                    key = "adid";
                }
                params.put(key, value);
            }
            // time
            String time = System.currentTimeMillis() / 1000 + "";

            // The signed text joins the pairs with no separators and appends a fixed key. For
            // example, adId "A1", gid "100", pid "2" and time "1234" give
            // "adid=A1gid=100pid=2time=1234" followed by the key. Without adId the sign uses "-1"
            // while no adid parameter is sent.
            String before = "adid=" + res.optString("adId", "-1") + "gid=" + MultiSDKUtils.getGID(context)
                    + "pid=" + MultiSDKUtils.getPID(context) +
                    "time=" + time + "SIGN_KEY_PLACEHOLDER";
            String afterSign = Util.Md5(before);

            BelvaZoCore.sendLog("OPPO after signed: " + afterSign);

            params.put("gid", MultiSDKUtils.getGID(context));
            params.put("pid", MultiSDKUtils.getPID(context));
            params.put("time", time);
            params.put("sign", afterSign);

            BelvaZoCore.sendLog("request: > " + requestUrl + "\n    " + params.toString());

            FinalHttp fh = new FinalHttp();

            fh.get(requestUrl, params, new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    String body = (String) t;

                    BelvaZoCore.sendLog("response: > " + requestUrl + "\n   " + Util.encodingtoStr(body));

                    try {
                        JSONObject result = new JSONObject(body);
                        JSONObject data = result.getJSONObject("data");
                        String oldRefer = MultiSDKUtils.getRefer(context);
                        // A missing REFER keeps the current refer; a missing "data" object throws
                        // and falls to the catch, which still continues the login.
                        String refer = data.optString("REFER", oldRefer);
                        MultiSDKUtils.setRefer(context, refer);
                        loginTo37(ptoken, ssoid, mLoginListener);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginTo37(ptoken, ssoid, mLoginListener);
                    }
                    BelvaZoCore.sendLog("当前refer=" + MultiSDKUtils.getRefer(context));
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // A network failure shows a tip but still completes login with the unchanged
                    // refer.
                    MultiSDKUtils.showTips(context, "网络请求失败，请重试");
                    loginTo37(ptoken, ssoid, mLoginListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loginTo37(ptoken, ssoid, mLoginListener);
        }

    }


}
