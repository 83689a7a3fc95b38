/*
 * Wraps one Volley request queue, built on an OkHttp3Stack, in a lazily created singleton and
 * offers one method per membership call. Each request method waits for ApiClient.checkURL() to
 * emit, then builds its ApiRequest and adds it to the queue; an error from that check goes
 * straight to the caller's callback. The base URLs are static and have to be set by init before
 * any request URL is resolved. When a call is rejected with 401 or 402, addRetryRequest parks it
 * in one of two lists and runs a single anonymous sign-in or session renewal for the whole list.
 * It then resends the parked requests with the new SessionId or hands each one the outcome.
 */
package com.bratarel.loginlib.api;

import android.support.annotation.Nullable;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.okhttp3.OkHttp3Stack;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.api.request.ArticlesRequest;
import com.bratarel.loginlib.api.request.GetProfileRequest;
import com.bratarel.loginlib.api.request.MemberCredentialsRequest;
import com.bratarel.loginlib.api.request.PasswordRecoveriesRequest;
import com.bratarel.loginlib.api.request.PasswordRequest;
import com.bratarel.loginlib.api.request.PutProfileRequest;
import com.bratarel.loginlib.api.request.RegisterRequest;
import com.bratarel.loginlib.api.request.SignInRequest;
import com.bratarel.loginlib.api.request.SignOutRequest;
import com.bratarel.loginlib.api.request.ValidateVeriCodesRequest;
import com.bratarel.loginlib.api.request.VeriCodesRequest;
import com.bratarel.loginlib.event.RenewEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.ApiHostResponse;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.model.response.GetProfileResponse;
import com.bratarel.loginlib.model.response.MemberCredentialsResponse;
import com.bratarel.loginlib.model.response.PasswordRecoveriesResponse;
import com.bratarel.loginlib.model.response.PasswordResponse;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.model.response.ValidateVeriCodesResponse;
import com.bratarel.loginlib.model.response.VeriCodesResponse;
import com.bratarel.loginlib.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * One shared instance, reached through getInstance; the static URL fields and ApiConstants are
 * common to every caller.
 */
public class SDKApiClient {
    /**
     * 测试环境
     */
    public static final boolean isTestUrl = false;
    /**
     * 是否证书校验
     */
    public static final boolean isSSLVerify = true;
    /**
     * Set by init from the InfrastructureApiBaseUrl entry; getBaseSystemUrl puts it in front of
     * relative paths, so init has to run first.
     */
    public static String BASE_SYSTEM_URL;
    /**
     * Requests waiting for one anonymous sign-in (401) or renew call (402), one list for each.
     * Only the first entry starts that call; later entries just wait for its result. Every outcome
     * replays or answers the whole list and then clears it. Nothing here synchronizes access to
     * them.
     */
    private List<ApiRequest> pendingRetries = new ArrayList<>();
    private List<ApiRequest> pendingRenews = new ArrayList<>();

    /**
     * Relative API paths; each starts with a slash, which matters because getAbsoluteUrl and
     * getBaseSystemUrl join strings without adding a separator.
     */
    public static final class ApiConstants {
        public static final String MEMBERS = "/Members";
        public static final String MEMBER_CREDENTIALS = "/MemberCredentials";
        /**
         * Built from MEMBERS, so it reads "/Members/SignedIn" and follows any change to MEMBERS.
         */
        public static final String SIGNED_IN = MEMBERS + "/SignedIn";
        public static final String SIGNED_OUT = "/Me/SignedOut";
        public static final String PROFILE = "/Me/Profile";
        public static final String PASSWORD = "/Me/Password";
        public static final String PASSWORD_RECOVERIES = "/PasswordRecoveries";
        public static final String VERI_CODES = "/VeriCodes";
        public static final String ARTICLES = "/Articles";
    }

    /**
     * BASE_X_URL从网络获取而来
     */
    public static String BASE_URL;

    /**
     * volatile lets the double-checked locking in getInstance hand a fully constructed client to
     * other threads.
     */
    private static volatile SDKApiClient mApiClient = null;

    /**
     * Package-private so that MockVeriCodeSend, in this package, can add its request to the queue
     * directly.
     */
    RequestQueue mRequestQueue;

    /**
     * The first check skips the lock once the client exists; the second, under the class lock,
     * keeps two threads that both saw null from building two clients and two request queues.
     */
    public static SDKApiClient getInstance() {
        if (mApiClient == null) {
            synchronized (SDKApiClient.class) {
                if (mApiClient == null)
                    mApiClient = new SDKApiClient();
            }
        }
        return mApiClient;
    }

    /**
     * 初始化url地址
     */
    public static void init(ApiHostResponse hostResponse) {
        // Both bases come from named entries of the host response; calling init again simply
        // replaces them for every URL resolved afterwards.
        BASE_URL = hostResponse.getApiUrl("MembershipApiBaseUrl");
        BASE_SYSTEM_URL = hostResponse.getApiUrl("InfrastructureApiBaseUrl");
    }

    /**
     * Plain concatenation: with BASE_URL set to B, getAbsoluteUrl(ApiConstants.PROFILE) gives B
     * followed by /Me/Profile. Before init, Java string concatenation turns the null base into the
     * text "null", giving "null/Me/Profile".
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    /**
     * The queue is built once, here, so LoginLibrary must already hold an application context when
     * getInstance is first called; Volley.newRequestQueue also starts the queue, so requests can
     * be added right away.
     */
    private SDKApiClient() {
        OkHttp3Stack okHttpStack = new OkHttp3Stack(isSSLVerify);
        mRequestQueue = Volley.newRequestQueue(LoginLibrary.getInstance().getApplicationContext(), okHttpStack);
    }

    /**
     * 获得请求队列
     *
     * @return RequestQueue
     */
    public RequestQueue getmRequestQueue() {
        // Returns the same queue performRequest uses; requests added to it directly, as
        // MockVeriCodeSend does with the field, skip performRequest's verbose log.
        return mRequestQueue;
    }

    /**
     * 登陆调用
     *
     * @param signInName 登陆名称
     * @param password   登陆密码
     * @param callback   回调
     */
    public void requestSignIn(final String signInName, final String password,
                              final ApiCallback<SignInResponse> callback) {
        // Every request method below has this shape: nothing is built or queued until
        // ApiClient.checkURL() emits a host response, and if that check errors, the callback gets
        // onFailure with status 0 and null headers and body, because no API response exists yet.
        ApiClient.checkURL()
                .subscribe(new Action1<ApiHostResponse>() {
                    @Override
                    public void call(ApiHostResponse apiHostResponse) {
                        SignInRequest request = new SignInRequest(signInName, password, callback);
                        // performSecRequestIfNecessary only forwards to performRequest, so this
                        // logs the request and adds it to the queue.
                        performSecRequestIfNecessary(request);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onFailure(0, null, throwable, null);
                    }
                });
    }

    /**
     * 获取回话标识
     *
     * @param callback 回调
     */
    public void requestAnonymousSignIn(final ApiCallback<SignInResponse> callback) {
        // addRetryRequest calls this on its 401 path, so the outcome reaching this callback
        // decides what happens to every parked request.
        ApiClient.checkURL()
                .subscribe(new Action1<ApiHostResponse>() {
                    @Override
                    public void call(ApiHostResponse apiHostResponse) {
                        SignInRequest request = new SignInRequest(callback);
                        performSecRequestIfNecessary(request);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // When the 401 path started this call, a host-check error lands in
                        // addRetryRequest's onFailure, which answers every parked request with
                        // status 0 and the throwable.
                        callback.onFailure(0, null, throwable, null);
                    }
                });
    }

    /**
     * 续命
     *
     * @param signInName 登陆标识
     * @param callback   回调
     */
    public void requestRenew(String signInName, final ApiCallback<SignInResponse> callback) {
        // With no session id there is nothing to renew, so the call becomes an anonymous sign-in
        // with hasUser false. Either way a sign-in request is queued, under 401 or 402, so it is
        // answered with the sign-in or renew response.
        if (LoginLibrary.getInstance().getSessionId() == null) {
            addRetryRequest(new SignInRequest(signInName, callback),
                    401, false);
        } else {
            // The request joins pendingRenews; the renewal itself is sent with the library's
            // current session id, not signInName, and this request is answered from its result.
            addRetryRequest(new SignInRequest(signInName, callback),
                    402,
                    LoginLibrary.getInstance().isUserSignedIn());
        }
    }

    /**
     * 续命
     *
     * @param sessionId 会话标识
     * @param callback  回调
     */
    private void requestRenewInner(final String sessionId, final ApiCallback<SignInResponse> callback) {
        // Only addRetryRequest's 402 path calls this; the caller reads sessionId when the first
        // renew entry is parked, so later session changes don't alter this call.
        ApiClient.checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {
                SignInRequest request = new SignInRequest(sessionId, callback);
                performSecRequestIfNecessary(request);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On the 402 path this reaches the renew handler's onFailure, which forwards
                // status 0 and the throwable to each parked request.
                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * 登出
     */
    public void requestSignedOut(final SignOutCallback callback) {
        // Takes a SignOutCallback instead of an ApiCallback, but a host-check error still arrives
        // through the same four-argument onFailure.
        ApiClient.checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {
                SignOutRequest request = new SignOutRequest(callback);
                performSecRequestIfNecessary(request);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * 获取用户身份
     */
    public void requestMemberCredentials(final String sessionId,
                                         final ApiCallback<MemberCredentialsResponse> callback) {
        // The session id is whatever the caller passes; this method does not read LoginLibrary's.
        // The request comes from the MemberCredentialsRequest.newInstance factory.
        ApiClient.checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {
                MemberCredentialsRequest request = MemberCredentialsRequest.newInstance(sessionId, callback);
                performSecRequestIfNecessary(request);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * 注册
     *
     * @param signInName        用户名/邮箱
     * @param newPassword       新密码
     * @param sessionIdOfVeriId 短信验证码/邮箱验证码
     * @param callback          回调
     */
    public void requestPostMembers(final String signInName, final String newPassword,
                                   final String sessionIdOfVeriId, final ApiCallback<SignInResponse> callback) {
        // All three strings are captured by the handler and used only once the host check emits;
        // if the check fails, no request object is ever built.
        ApiClient.checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {
                RegisterRequest request = new RegisterRequest(signInName, newPassword,
                        sessionIdOfVeriId, callback);
                performSecRequestIfNecessary(request);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * 密码找回
     *
     * @param signInId          用户名/邮箱
     * @param newPassword       新密码
     * @param sessionIdOfVeriId 短信验证码/邮箱验证码
     * @param callback          回调
     */
    public void requestPostPasswordRecoveries(final String signInId, final String newPassword,
                                              final String sessionIdOfVeriId,
                                              final ApiCallback<PasswordRecoveriesResponse> callback) {
        // Same flow and the same three inputs as registration; only the request type and the
        // response type differ.
        ApiClient.checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {
                PasswordRecoveriesRequest request = new PasswordRecoveriesRequest(signInId,
                        newPassword, sessionIdOfVeriId, callback);
                performSecRequestIfNecessary(request);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * 申请验证码
     *
     * @param signInName 用户名/邮箱
     * @param body       postBody
     * @param callback   回调
     */
    public void requestPostVeriCodes(final String signInName, final VeriCodes body,
                                     final ApiCallback<VeriCodesResponse> callback) {
        // The VeriCodes body is captured by reference and handed to the request only after the
        // host check emits.
        ApiClient.checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {
                VeriCodesRequest request = new VeriCodesRequest(signInName, body, callback);
                performSecRequestIfNecessary(request);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * 验证码验证
     *
     * @param signInName   用户名/邮箱标识
     * @param isEmail      是否为邮箱验证码
     * @param businessKind 业务场景
     * @param vcc          验证码
     * @param callback     回调
     */
    public void requestGetVeriCodes(final String signInName, final boolean isEmail,
                                    final MemberVeriCodeBusinessKind businessKind, final String vcc,
                                    final ApiCallback<ValidateVeriCodesResponse> callback) {
        // All five arguments go unchanged into ValidateVeriCodesRequest.newInstance once the host
        // check emits.
        ApiClient.checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {
                ValidateVeriCodesRequest request = ValidateVeriCodesRequest.
                        newInstance(signInName, isEmail, businessKind, vcc, callback);
                performSecRequestIfNecessary(request);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * 修改密码
     *
     * @param oldPW    旧密码
     * @param newPW    新密码
     * @param callback 回调
     */
    public void requestChangePassword(final String sessionId, final String oldPW,
                                      final String newPW, final ApiCallback<PasswordResponse> callback) {
        // Like requestMemberCredentials, this takes the session id from the caller instead of
        // reading it from LoginLibrary.
        ApiClient.checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {
                PasswordRequest request = new PasswordRequest(sessionId, oldPW, newPW, callback);
                performSecRequestIfNecessary(request);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * 获取资料
     *
     * @param tag      请求标识
     * @param callback 回调
     */
    public void requestGetProfile(final Object tag, final ApiCallback<GetProfileResponse> callback) {
        ApiClient.checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {
                GetProfileRequest request = new GetProfileRequest(tag, callback);
                performSecRequestIfNecessary(request);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * 更新资料
     *
     * @param profile  请求标识
     * @param callback 回调
     */
    public void requestPutProfile(final Profile profile,
                                  final ApiCallback<PutProfileResponse> callback) {
        // The Profile is captured by reference and passed to PutProfileRequest only once the host
        // check emits.
        ApiClient.checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {
                PutProfileRequest request = new PutProfileRequest(profile, callback);
                performSecRequestIfNecessary(request);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * 获取文章
     */
    public void requestGetArticles(final Object tag, final ApiCallback<Articles> callback, final  String key) {
        // Unlike the other request methods, this queues through performRequest directly; since
        // performSecRequestIfNecessary only forwards, the effect is the same.
        ApiClient.checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {
                ArticlesRequest request = new ArticlesRequest(tag, callback, key);
                performRequest(request);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * A null request is dropped without any callback, so its caller never hears back. Otherwise
     * its toString is logged at verbose level, and the request is added to the Volley queue, which
     * runs it asynchronously.
     */
    public void performRequest(ApiRequest request) {
        if (request == null)
            return;
        DebugLog.v(request.toString());
        mRequestQueue.add(request);
    }

    /**
     * Every request method except requestGetArticles sends its first attempt through here, while
     * resends from addRetryRequest call performRequest directly; behaviour added here would reach
     * only first attempts.
     */
    public void performSecRequestIfNecessary(ApiRequest request) {
        performRequest(request);
    }

    /**
     * Volley's RequestQueue.cancelAll(Object) throws IllegalArgumentException for a null tag, so a
     * null tag is ignored instead.
     */
    public void cancelAll(Object tag) {
        if (tag == null) return;
        mRequestQueue.cancelAll(tag);
    }

    /**
     * 新增续命/登陆请求
     *
     * @param origin  源请求
     * @param code    错误码
     * @param hasUser 登陆态
     */
    public void addRetryRequest(@Nullable ApiRequest origin, final int code, final boolean hasUser) {
        // Code 401 queues the request and resolves it through an anonymous sign-in. The origin may
        // be null; null entries only start the sign-in and are skipped when results are handed out.
        if (code == 401) {
            // Entries, null ones included, are kept in arrival order, and results are handed out
            // in that order.
            pendingRetries.add(origin);
            // Only the entry that brings the list to size 1 starts the sign-in. Example: three
            // requests get 401 before the sign-in answers; the list grows to 1, 2, 3, one sign-in
            // runs, and its result is applied to all three. code and hasUser inside the callback
            // come from that first call, so hasUser from later calls is not consulted.
            if (pendingRetries.size() == 1) {
                // 重试
                requestAnonymousSignIn(new ApiCallback<SignInResponse>() {
                    @Override
                    public void onSuccess(Map<String, String> headers, SignInResponse response) {
                        // A sign-in answer that arrives but reports success false takes the else
                        // branch, and its own statusCode is passed on instead of 401.
                        if (response.success) {
                            //认证成功
                            SDKEventBus.getDefault().post(new SignedInEvent(response));
                            // With no signed-in user, each waiting request gets the new anonymous
                            // SessionId header and is sent again; a queued sign-in request (from
                            // requestRenew) is answered with the sign-in response itself.
                            if (!hasUser) {
                                // 在未登陆情况所有请求
                                for (ApiRequest request : pendingRetries) {
                                    if (request == null)
                                        continue;
                                    if (request.getUrl().contains(SignInRequest.URL)) {
                                        request.getCallback().onSuccess(headers, response);
                                        continue;
                                    }
                                    // The header is set on the same request object, which is then
                                    // queued again rather than rebuilt.
                                    request.addHeader("SessionId", response.data.getSessionId());
                                    // getInstance() returns this singleton, so this equals calling
                                    // performRequest directly, as the 402 path does.
                                    getInstance().performRequest(request);
                                }
                            } else {
                                // With a signed-in user, nothing is resent: each parked callback
                                // receives code, which is 401 here, and the caller decides what to
                                // do next.
                                for (ApiRequest request : pendingRetries) {
                                    if (request == null) {
                                        continue;
                                    }
                                    ApiCallback callback = request.getCallback();
                                    if (callback != null) {
                                        // 回调statutCode
                                        callback.onApiStatusCode(code, headers, null);
                                    } else {
                                        DebugLog.w("Null in " + request + ".");
                                    }
                                }
                            }
                        } else {
                            //认证失败
                            int statusCode = response.statusCode;
                            // Nothing is resent on this branch, whatever hasUser was.
                            for (ApiRequest request : pendingRetries) {
                                if (request == null) {
                                    continue;
                                }
                                ApiCallback callback = request.getCallback();
                                if (callback != null) {
                                    // 回调statutCode
                                    callback.onApiStatusCode(statusCode, headers, null);
                                } else {
                                    DebugLog.w("Null in " + request + ".");
                                }
                            }
                        }
                        // Clearing runs after either branch of onSuccess, so the next 401 finds an
                        // empty list and starts a fresh sign-in.
                        pendingRetries.clear();
                    }

                    // A status reported for the sign-in itself goes to every parked callback with
                    // a null body, and the list is emptied as on success.
                    @Override
                    public void onApiStatusCode(int statusCode, Map<String, String> headers, String body) {
                        for (ApiRequest request : pendingRetries) {
                            if (request == null) {
                                continue;
                            }
                            ApiCallback callback = request.getCallback();
                            if (callback != null) {
                                // 回调statutCode
                                callback.onApiStatusCode(statusCode, headers, null);
                            } else {
                                DebugLog.w("Null in " + request + ".");
                            }
                        }
                        pendingRetries.clear();
                    }

                    // Transport failures, including a failed host check with status 0, are
                    // forwarded with their body; here a null entry is logged as well, not skipped
                    // silently.
                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String body) {
                        for (ApiRequest request : pendingRetries) {
                            if (request == null || request.getCallback() == null) {
                                DebugLog.w("Null in " + request + ".");
                                continue;
                            }
                            request.getCallback().onFailure(statusCode, headers, throwable, body);
                        }
                        pendingRetries.clear();
                    }
                });
            }
        } else if (code == 402) {
            // Code 402 renews the current session instead, with its own list. Unlike the 401 path,
            // entries here are used without null checks, so a 402 caller must pass a non-null
            // request that has a callback.
            pendingRenews.add(origin);
            // The session id is read once, when the first entry arrives; requests parked after it
            // share that renewal.
            if (pendingRenews.size() == 1) {
                requestRenewInner(LoginLibrary.getInstance().getSessionId(), new ApiCallback<SignInResponse>() {
                    // The RenewEvent is posted before any parked request is touched, so its
                    // listeners see the renewal before the resends are queued.
                    @Override
                    public void onSuccess(Map<String, String> headers, SignInResponse response) {
                        //续命成功
                        SDKEventBus.getDefault().post(new RenewEvent(response));

                        // 替换header中的新sessionId
                        for (ApiRequest request : pendingRenews) {

                            // A sign-in request parked by requestRenew is answered with the renew
                            // response instead of being sent; every other entry is resent with the
                            // new SessionId.
                            if (request.getUrl().contains(SignInRequest.URL)) {
                                // sdk登陆，回调给用户
                                request.getCallback().onSuccess(headers, response);
                            } else {
                                // 其他业务
                                request.addHeader("SessionId",
                                        response.data.getSessionId()); // 替换旧的sessionId
                                // Goes through performRequest, so each resend is logged just like
                                // a first send.
                                performRequest(request);
                            }
                        }
                        // Emptied after the walk so that the next 402 starts a new renewal.
                        pendingRenews.clear();
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String body) {
                        // Each parked request gets the same failure, including status 0 from a
                        // failed host check in requestRenewInner; none are resent.
                        for (ApiRequest request : pendingRenews)
                            request.getCallback().onFailure(statusCode, headers, throwable, body);
                        pendingRenews.clear();
                    }

                    @Override
                    public void onApiStatusCode(int statusCode, Map<String, String> headers, String body) {
                        // The status is forwarded with its body, whereas the 401 path passes null
                        // as the body.
                        for (ApiRequest request : pendingRenews)
                            request.getCallback().onApiStatusCode(statusCode, headers, body);
                        pendingRenews.clear();
                    }
                });
            }
        }
    }

    /**
     * 根据相对路由返回绝对路由地址
     */
    public static String getBaseSystemUrl(String relativeUrl) {
        // Same concatenation rule as getAbsoluteUrl, but against the infrastructure base that init
        // sets; before init, the result starts with "null".
        return BASE_SYSTEM_URL + relativeUrl;
    }

    /**
     * Asks the test service for the code sent to signInName (MockVeriCodeSend). The listener gets
     * the answer's JSON, or null when the host check fails.
     */
    public void getMockVeriCode(final String signInName, final MemberVeriCodeBusinessKind businessKind, final Response.Listener<JSONObject> listener) {
        // Both actions get this client so the send can reach mRequestQueue. The URL base is read
        // from the bike.mockVeriCodeUrl system property, with a fallback, at the moment the host
        // check emits.
        ApiClient.checkURL().subscribe(new MockVeriCodeSend(this, signInName, businessKind, listener),
                new MockVeriCodeFailure(this, listener));
    }
}
