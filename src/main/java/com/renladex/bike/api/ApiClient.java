/*
 * Wraps the bike service's HTTP API in static methods that either return RxJava Observables or
 * report through ApiCallback objects. Before any request URL is built, checkURL resolves the host
 * table. The first time, it fetches SERVERADDRESSURL, and init fills the static base-URL fields
 * and passes the table to SDKApiClient; later calls reuse the cached apiHostResponse. Most
 * endpoint methods join a base URL, a path from ApiConstants or AdsApiConstants, the login session
 * id and the agent. They then pass the URL to performRequestGET, performRequestPOST or
 * performRequestPUT, which wrap an RXRequest or RxSessionIdRequest in an Observable.
 * requestRecharge and requestBills chain a server order, a vendor payment flow and a status query
 * into one stream.
 */
package com.renladex.bike.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.android.volley.Request;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyrequest.ArticleRequest;
import com.renladex.bike.api.volleyrequest.ArticlesCategoryRequest;
import com.renladex.bike.api.volleyrequest.GetActivitiesRequest;
import com.renladex.bike.api.volleyrequest.GetBikesRequest;
import com.renladex.bike.api.volleyrequest.GetUserInfoRequest;
import com.renladex.bike.api.volleyrequest.PostBikeStationsRequest;
import com.renladex.bike.api.volleyrequest.PostMemberFeedbackRequest;
import com.renladex.bike.api.volleyrequest.PostPhotoLikeRequest;
import com.renladex.bike.api.volleyrequest.RXRequest;
import com.renladex.bike.api.volleyrequest.RentalPhotoRequest;
import com.renladex.bike.api.volleyrequest.ReportBikeError;
import com.renladex.bike.api.volleyrequest.RxMultipartRequest;
import com.renladex.bike.api.volleyrequest.RxSessionIdRequest;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyrequest.VersionRequest;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.api.volleyresponse.ActivitiesResponse;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.ArticlesCategoryResponse;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.BikeStationsResponse;
import com.renladex.bike.api.volleyresponse.BillsInfoResponse;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.api.volleyresponse.FeedbackCategorieResponse;
import com.renladex.bike.api.volleyresponse.ForbiddenAreasResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.api.volleyresponse.MessageResponse;
import com.renladex.bike.api.volleyresponse.MessageStatsResponse;
import com.renladex.bike.api.volleyresponse.PostBillsResponse;
import com.renladex.bike.api.volleyresponse.PostDepositResponse;
import com.renladex.bike.api.volleyresponse.PostRefundResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.api.volleyresponse.RechargeResponse;
import com.renladex.bike.api.volleyresponse.RentalBillsResponse;
import com.renladex.bike.api.volleyresponse.RideTicketResponse;
import com.renladex.bike.api.volleyresponse.StringResourcesResponse;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.Appeal;
import com.renladex.bike.model.request.Bike;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.BikeStation;
import com.renladex.bike.model.request.BikeTrack;
import com.renladex.bike.model.request.BindingAgentRequest;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbackRequest;
import com.renladex.bike.model.request.FeedbackRestrictionRequest;
import com.renladex.bike.model.request.MemberFeedback;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.request.PutMessageRequest;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.model.request.Refund;
import com.renladex.bike.model.request.RentalBills;
import com.renladex.bike.model.request.RideTicketRequest;
import com.renladex.bike.model.request.SeasonTick;
import com.renladex.bike.model.request.TripRequest;
import com.renladex.bike.model.request.Version;
import com.renladex.bike.model.response.PostSeasonTicksReponse;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.pay.Alipay;
import com.renladex.bike.pay.PayPalPay;
import com.renladex.bike.pay.RedsysPay;
import com.renladex.bike.pay.WXPay;
import com.renladex.bike.settings.AppSettings;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.api.request.ArticlesRequest;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.ApiHostResponse;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Stateless apart from the static URL fields and the cached host table, so every method is static.
 * Callers reach the network only through checkURL-gated methods, which guarantee init has filled
 * the base URLs first.
 */
public class ApiClient {
    /*****************************************  apis  ***********************************************/

    public final static class ApiConstants {
        //自行车

        public static final String MEMBERS_GET_INFO = "/me";
        /**
         * One path serves three methods: GET in requestGetOrder, POST in requestPostOrder and PUT
         * in requestModifyOrder. The HTTP method alone tells the calls apart.
         */
        public static final String ORDERS = "/me/orders";

        /**
         * Read with GET in requestGetBikes and written with PUT in updateBike; both calls carry
         * the session id and agent in the query.
         */
        public static final String BIKES = "/bikes";
        public static final String FEEDBACKRESTRICITIONS = "/me/feedbackRestrictions";
        public static final String FEEDBACKCATEGORIES = "/feedbackCategories";
        public static final String FEEDBACK = "/me/faults";
        /**
         * Unlike the other paths, this one is joined to SDKApiClient.getBaseSystemUrl in
         * getMessageStats rather than to BIKE_BASE_URL. Keep it distinct from MESSAGES, which
         * lives under /me on the bike host.
         */
        public static final String MESSAGE = "/Messages";
        public static final String MESSAGES = "/me/messages";
        public static final String PHOTO_LIKE = "/rentalPhotoLikes";
        public static final String ARTICLES = "/articles";

        public static final String BIKE_COMMAND = "/bikes/command";

        /**
         * Sent with PUT by requestPostBikeTrack, despite that method's name.
         */
        public static final String BIKE_TRACKS = "/me/orders/trips";

        public static final String DEPOSIT_CARDS = "/depositCards";
        /**
         * POSTed by requestPostDeposit to open a payment. requestGetDesposit later reads it back
         * with an extra &id= query to learn the payment's status.
         */
        public static final String DEPOSIT = "/me/payments";
        public static final String BILLS = "/bills";//支付账单
        public static final String REFUND = "/me/account/refund";
        public static final String RENTALBILLINGRULES = "/rentalBillingRules";
        public static final String APPSETTINGS = "/appsettings";
        public static final String TRIPSHARE = "/me/sharedtrip";

        public static final String BIKE_STATIONS = "/bikestations";//站点
        public static final String BUSINESS_SCOPES = "/businessScopes";//营运区域列表
        public static final String FORBIDDEN_AREAS = "/forbiddenAreas";//禁停区列表
        /**
         * Fetched by requestStringResourcesObservable without a session id; the culture and
         * optional version go in the query.
         */
        public static final String GET_RESOURCES = "/resources";//多国语言资源文件
        public static final String RIDE_TICKET = "/me/coupons";
        public static final String APPEAL = "/me/appeals";
        /**
         * Target of the second step of uploadBike, which posts here only after the image upload
         * has returned its URL.
         */
        public static final String RentalPhoto = "/me/rentalPhotos";
        public static final String REPORT_BIKE_ERROR = "/me/abnormities";//上报开锁失败
        public static final String ACOUNTTRANSACTIONS = "/me/account/transactions";//流水
        public static final String RENTALBILLS = "/me/RentalBills";
        /**
         * GET target for querySeasonTicket; the order variant below is where postSeasonTick sends
         * its body.
         */
        public static final String SEASONTICKETS = "/seasonTickets";
        public static final String SEASONTICKETSORDER = "/seasonTickets/orders";
    }

    /**
     * The only absolute address here, overridable with the system property bike.serverAddressUrl. Its
     * response supplies every other host.
     */
    public static final String SERVERADDRESSURL = System.getProperty("bike.serverAddressUrl", "https://service.example/app/serviceaddresses");
    /**
     * Base for getAbsoluteUrl(subUrl) and getAbsoluteUrlWithSessionId(subUrl). It stays null until
     * init runs, which is why request URLs are built inside the checkURL continuation rather than
     * before it.
     */
    private static String BIKE_BASE_URL;

    /**
     * Host of the HTML5 pages. The four page URLs below, getInviteUrl and getTripUrl are all built
     * on it.
     */
    public static String HTML5_BASE_URL;
    /**
     * One host serves ads, activities, member file uploads, version checks and ad groups.
     * getAdsAbsoluteUrl and getActivitiesAbsoluteUrl both resolve against it.
     */
    public static String BASE_ADS_URL;
    /**
     * This and the next three fields are computed once in init from HTML5_BASE_URL. They only
     * change when init runs again with a new host table.
     */
    public static String HOW_TO_PARK_URL;
    public static String RIDE_AREA_DESCRIPTION_URL;
    public static String ABOUT_PORTAGE_URL;
    public static String MOBILE_CHARGE_URL;

    /**
     * Copies the three hosts out of the table by key, derives the page URLs, then hands the same
     * table to the login library's client. Any method that reads the static URL fields depends on
     * this having run.
     */
    public static void init(ApiHostResponse apiHostResponse) {
        BIKE_BASE_URL = apiHostResponse.getApiUrl("BikeApiBaseUrl");
        HTML5_BASE_URL = apiHostResponse.getApiUrl("BikeH5BaseUrl");
        BASE_ADS_URL = apiHostResponse.getApiUrl("InfrastructureApiBaseUrl");

        // The derived URLs differ only in the app and adcode query values. The fragment after '#'
        // is appended last so the query stays before it.
        HOW_TO_PARK_URL = HTML5_BASE_URL + "/main.html?channel=Lianlian&app=GlobalBike&header=false&adcode=HowToParkGlobal#/hot/ad";
        RIDE_AREA_DESCRIPTION_URL = HTML5_BASE_URL + "/main.html?channel=Lianlian&app=bike&header=false&adcode=RidingAreaExpl#/hot/ad";
        ABOUT_PORTAGE_URL = HTML5_BASE_URL + "/main.html?channel=Lianlian&app=bike&header=false&adcode=AboutPorterage#/hot/ad";
        MOBILE_CHARGE_URL = HTML5_BASE_URL + "/main.html?channel=Lianlian&app=GlobalBike&header=false&adcode=PhoneCharing#/hot/ad";

        // The login library's SDKApiClient receives the same table, so its own helpers such as
        // getBaseSystemUrl work from the same host set as this class.
        SDKApiClient.init(apiHostResponse);
    }

    /**
     * Gate used before almost every request. While the cache is empty it returns a fresh fetch of
     * the host table; once filled, it emits the cached value at once. Two calls made before the
     * first fetch completes each start their own fetch, and each one re-runs init when it lands.
     */
    public static Observable<ApiHostResponse> checkURL() {
        if (apiHostResponse == null) {

            return ApiClient.initServerAddressUrl();
        } else {
            // Observable.just emits on the subscribing thread without any network work, so later
            // requests skip the host lookup.
            return Observable.just(apiHostResponse);
        }
    }

    private static Observable<ApiHostResponse> requestServerAddressUrl() {
        // Only the agent identifies the caller here. The request still goes through the session
        // variant, because performRequestGET gets true for bSecurity.
        String url = SERVERADDRESSURL + "?agent=" + AppSettings.gAgent;
        return performRequestGET(true, url, null, null, ApiHostResponse.class);
    }

    public static Observable<ApiHostResponse> initServerAddressUrl() {
        // map runs once per successful fetch. A failed fetch leaves apiHostResponse null, so the
        // next checkURL call tries again.
        return requestServerAddressUrl().map(new Func1<ApiHostResponse, ApiHostResponse>() {
            @Override
            public ApiHostResponse call(ApiHostResponse response) {
                // init runs before the cache is stored. By the time checkURL can see a non-null
                // table, the base URLs are already filled.
                ApiClient.init(response);
                ApiClient.apiHostResponse = response;
                return response;
            }
        });
    }

    /**
     * Cache read by checkURL and written after init in initServerAddressUrl. While it is non-null,
     * the static URL fields hold values derived from it.
     */
    public static ApiHostResponse apiHostResponse;

    /**
     * Shares BASE_ADS_URL with getActivitiesAbsoluteUrl; both are plain concatenations with no
     * session id.
     */
    public static String getAdsAbsoluteUrl(String subUrl) {
        return getAbsoluteUrl(BASE_ADS_URL, subUrl);
    }

    public static String getActivitiesAbsoluteUrl(String subUrl) {
        return getAbsoluteUrl(BASE_ADS_URL, subUrl);
    }

    public static String getAbsoluteUrl(String subUrl) {
        return getAbsoluteUrl(BIKE_BASE_URL, subUrl);
    }

    /**
     * Resolves against BIKE_BASE_URL. The returned URL already opens its query with sessionId, so
     * callers add more parameters with '&', as in "&agent=".
     */
    public static String getAbsoluteUrlWithSessionId(String subUrl) {
        return getAbsoluteUrlWithSessionId(BIKE_BASE_URL, subUrl);
    }

    public static String getAbsoluteUrlWithSessionId(String baseUrl, String subUrl) {
        // The session id is read when this line runs. In the Observable methods that is inside the
        // checkURL continuation, that is, at subscription time, not when the method was called.
        return getAbsoluteUrl(baseUrl, subUrl) + "?sessionId=" + LoginLibrary.getInstance().getSessionId();
    }

    /**
     * Turns a request model into query text by reflection. Each readable, non-null field becomes
     * "&name=value", so a non-empty result always starts with '&'. For example, page=1, size=null
     * and ids={3,4} give "&page=1&ids=3&ids=4". A null model gives "".
     */
    public static String getParams(RequestModel params) {
        if (params == null) {
            return "";
        }
        // getDeclaredFields returns only fields declared on the runtime class itself, not
        // inherited ones. The Java specification also does not fix their order, so parameter order
        // can vary.
        Field[] fields = params.getClass().getDeclaredFields();
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < fields.length; j++) {
            try {
                String key = fields[j].getName();
                // Null fields are left out entirely, so an unset optional value never appears as
                // "name=null".
                if (fields[j].get(params) != null) {
                    Object value = fields[j].get(params);
                    // Object arrays repeat the key once per element instead of joining the values.
                    // An empty array adds nothing.
                    if (value.getClass().isArray()) {
                        for (Object item : (Object[]) value) {
                            sb.append("&").append(key).append("=").append(String.valueOf(item));
                        }
                    } else {
                        // Values go through String.valueOf with no URL encoding, so the text
                        // appears in the query exactly as toString produces it.
                        sb.append("&").append(key).append("=").append(String.valueOf(fields[j].get(params)));

                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String getAbsoluteUrl(String baseUrl, String subUrl) {
        return baseUrl + subUrl;
    }

    /**
     * Queues an already-built request on the login library's shared client. Execution, threading
     * and tag-based cancellation happen there.
     */
    private static void performRequest(ApiRequest request) {
        SDKApiClient.getInstance().performRequest(request);
    }

    /**
     * Uploads files as a multipart request to the ads host's member-file path, with the model's
     * fields as the query and no session.
     */
    public static Observable<UploadFileResponse> requestUploadImage(UploadImageRequest uploadImageRequest, List<File> fileList) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<UploadFileResponse>>() {
            @Override
            public Observable<UploadFileResponse> call(ApiHostResponse apiHostResponse) {
                // substring(1) drops the leading '&' from getParams, so the query reads
                // "?key=value...". The model needs at least one readable non-null field, because
                // substring(1) on an empty string throws StringIndexOutOfBoundsException.
                return performMultipartRequest(getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.MEMBERFILE) + "?" + getParams(uploadImageRequest).substring(1), null, uploadImageRequest, UploadFileResponse.class, false, fileList);
            }
        });
    }

    public static Observable<QuerySeasonTicketReponse> querySeasonTicket() {
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<QuerySeasonTicketReponse>>() {
            @Override
            public Observable<QuerySeasonTicketReponse> call(ApiHostResponse apiHostResponse) {
                // Passes a null tag, so cancel(tag) cannot target this call.
                return performRequestGET(true, ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.SEASONTICKETS) + "&agent=" + AppSettings.gAgent, null, null, QuerySeasonTicketReponse.class);
            }
        });
    }

    public static Observable<PostSeasonTicksReponse> postSeasonTick(SeasonTick body) {
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<PostSeasonTicksReponse>>() {
            @Override
            public Observable<PostSeasonTicksReponse> call(ApiHostResponse apiHostResponse) {
                // The ticket model goes as the POST body; the query carries only the session id
                // and agent.
                return performRequestPOST(true, ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.SEASONTICKETSORDER) + "&agent=" + AppSettings.gAgent, null, null, body, PostSeasonTicksReponse.class);
            }
        });
    }

    /**
     * Callback form. It subscribes to checkURL itself and, once hosts are known, queues a
     * GetBikesRequest built from the coordinates and type. Nothing is returned, and a failure to
     * load hosts reaches callBack.onFailure.
     */
    public static void requestGetBikes(final Object tag, final double latitude, final double longitude, final int type, final ApiCallback<GetBikesResponse> callBack) {

        checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {

                ApiClient.performRequest(new GetBikesRequest(tag, latitude, longitude, type, callBack));

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                // Status 0 with null headers and body marks a failure that happened before any
                // HTTP exchange, here the host lookup.
                callBack.onFailure(0, null, throwable, null);

            }
        });

    }

    /**
     * Same pattern as the callback requestGetBikes. The params string is handed unchanged to
     * GetActivitiesRequest.
     */
    public static void requestActivities(Object tag, ApiCallback<ActivitiesResponse> activitiesResponseApiCallback, String params) {

        checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {

                ApiClient.performRequest(new GetActivitiesRequest(tag, activitiesResponseApiCallback, params));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                activitiesResponseApiCallback.onFailure(0, null, throwable, null);

            }
        });
    }

    /**
     * Observable form. The Bike model supplies query parameters, and the caller's tag allows later
     * cancellation through cancel.
     */
    public static Observable<GetBikesResponse> requestGetBikes(final Object tag, final Bike getBikeRequest) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<GetBikesResponse>>() {
            @Override
            public Observable<GetBikesResponse> call(ApiHostResponse apiHostResponse) {

                return performRequestGET(true, ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.BIKES) + "&agent=" + AppSettings.gAgent, tag, getBikeRequest, GetBikesResponse.class);
            }
        });
    }

    /**
     * The bike is sent as the PUT body. Its tag is a fresh Object that no caller holds, so cancel
     * cannot reach this request.
     */
    public static Observable<GetBikesResponse> updateBike(final Bike bike) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<GetBikesResponse>>() {
            @Override
            public Observable<GetBikesResponse> call(ApiHostResponse apiHostResponse) {

                return performRequestPUT(true, ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.BIKES) + "&agent=" + AppSettings.gAgent, new Object(), null, bike, GetBikesResponse.class);
            }
        });

    }

    /**
     * Uses the non-session request type (false) even though the URL still carries sessionId from
     * getAbsoluteUrlWithSessionId.
     */
    public static Observable<FeedbackCategorieResponse> getFeedbackCategories(final Object tag, final FeedbackCategory feedbackCategory) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<FeedbackCategorieResponse>>() {
            @Override
            public Observable<FeedbackCategorieResponse> call(ApiHostResponse apiHostResponse) {
                return performRequestGET(false, ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.FEEDBACKCATEGORIES) + "&agent=" + AppSettings.gAgent, tag, feedbackCategory, FeedbackCategorieResponse.class);

            }
        });

    }

    /**
     * The feedback model is sent as the POST body, not as query parameters.
     */
    public static Observable<ResponseModel> feedback(final Object tag, final FeedbackRequest feedbackRequest) {
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<ResponseModel>>() {
            @Override
            public Observable<ResponseModel> call(ApiHostResponse apiHostResponse) {
                return performRequestPOST(true, ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.FEEDBACK) + "&agent=" + AppSettings.gAgent, tag, null, feedbackRequest, ResponseModel.class);

            }
        });
    }

    /**
     * 上传照片，成功之后把照片的URL设置到租车照片请求中再提交
     */
    public static Observable<ResponseModel> uploadBike(UploadImageRequest uploadImageRequest, final RentalPhotoRequest uploadCallRequest, List<File> fileList) {
        // Two-step chain. A multipart upload of the files comes first; its returned file URL is
        // written into uploadCallRequest, which is then POSTed to the rental-photo path. The
        // subscriber sees only the second response. An upload error skips the POST and reaches
        // onError.
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<ResponseModel>>() {
            @Override
            public Observable<ResponseModel> call(final ApiHostResponse apiHostResponse) {
                // The upload goes to the ads host without a session (bSecurity false), while the
                // follow-up POST uses the session variant.
                return ApiClient.<UploadFileResponse>performMultipartRequest(getAbsoluteUrl(BASE_ADS_URL, AdsApiConstants.MEMBERFILE) + "?" + getParams(uploadImageRequest), null, uploadImageRequest, UploadFileResponse.class, false, fileList)
                .flatMap(new Func1<UploadFileResponse, Observable<ResponseModel>>() {
                    @Override
                    public Observable<ResponseModel> call(UploadFileResponse uploadFileReponse) {

                        // This mutates the caller's request object, so after success it holds the
                        // uploaded URL. The assignment must come before the POST, which serializes
                        // that object as its body.
                        uploadCallRequest.url = uploadFileReponse.data.url;

                        // No agent is added to this URL, unlike most session-bearing calls.
                        return performRequestPOST(true,
                                ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.RentalPhoto),
                                new Object(), null,
                                uploadCallRequest,
                                ResponseModel.class);
                    }
                });
            }
        });
    }

    /**
     * 设置一个他的消息的状态
     */
    public static Observable<ResponseModel> putMessageRead(final PutMessageRequest putMessageRequest ) {

        // The same object is passed as both params and body, so its fields can end up in the query
        // as well as the PUT body.
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<ResponseModel>>() {
            @Override
            public Observable<ResponseModel> call(ApiHostResponse apiHostResponse) {

                return performRequestPUT(true, ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.MESSAGES) + "&agent=" + AppSettings.gAgent, new Object(), putMessageRequest, putMessageRequest, ResponseModel.class);
            }
        });


    }

    /**
     * 设置反馈信息
     */
    public static Observable<ResponseModel> feedbackRestrictions(final FeedbackRestrictionRequest feedbackRestrictionRequest) {

        // The restriction model is the POST body; the tag is a fresh Object, so cancel cannot
        // reach this request.
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<ResponseModel>>() {
            @Override
            public Observable<ResponseModel> call(ApiHostResponse apiHostResponse) {

                return performRequestPOST(true, ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.FEEDBACKRESTRICITIONS) + "&agent=" + AppSettings.gAgent, new Object(), null, feedbackRestrictionRequest, ResponseModel.class);
            }
        });


    }

    /**
     * Reads the caller's messages under /me; the MessageRequest fields serve as query parameters.
     */
    public static Observable<MessageResponse> getMessage(final MessageRequest para) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<MessageResponse>>() {
            @Override
            public Observable<MessageResponse> call(ApiHostResponse apiHostResponse) {

                return performRequestGET(true, ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.MESSAGES) + "&agent=" + AppSettings.gAgent, new Object(), para, MessageResponse.class);
            }
        });

    }

    /**
     * 消息统计
     */
    public static Observable<MessageStatsResponse> getMessageStats(final MessageRequest para) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<MessageStatsResponse>>() {
            @Override
            public Observable<MessageStatsResponse> call(ApiHostResponse apiHostResponse) {

                // The URL comes from the login library's base system URL rather than BIKE_BASE_URL
                // and ends with "?". No session id or agent is added here, yet the session request
                // type is still chosen.
                return performRequestGET(true, SDKApiClient.getBaseSystemUrl(ApiConstants.MESSAGE) + "/Stats?", new Object(), para, MessageStatsResponse.class);

            }
        });

    }

    /**
     * 发送自行车指令
     */
    public static Observable<BikeCommandResponse> requestPostBikeCommand(final BikeCommand bikeCommand) {

        // The command model is the POST body; the result arrives as BikeCommandResponse.
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<BikeCommandResponse>>() {
            @Override
            public Observable<BikeCommandResponse> call(ApiHostResponse apiHostResponse) {

                return performRequestPOST(true,
                        ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.BIKE_COMMAND) + "&agent=" + AppSettings.gAgent,
                        new Object(),
                        null, bikeCommand, BikeCommandResponse.class);
            }
        });


    }

    /**
     * Callback form. The value string is passed to PostPhotoLikeRequest, and a host-lookup failure
     * is reported with status 0.
     */
    public static void requestPostPhotoLike(Object tag, final String value, final ApiCallback<ResponseModel> apiCallback) {

        checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {

                ApiClient.performRequest(new PostPhotoLikeRequest(tag, value, apiCallback));

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                apiCallback.onFailure(0, null, throwable, null);
            }
        });

    }

    /**
     * 下单
     */

    public static Observable<PutAndPostOrderResponse> requestPostOrder(final Object tag, final Bike orderrequest) {

        // Places an order by POSTing the Bike model. The response type is shared with
        // requestModifyOrder, which PUTs to the same path.
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<PutAndPostOrderResponse>>() {

            @Override
            public Observable<PutAndPostOrderResponse> call(ApiHostResponse apiHostResponse) {
                return performRequestPOST(true,
                        ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.ORDERS) + "&agent=" + AppSettings.gAgent,
                        tag,
                        null, orderrequest, PutAndPostOrderResponse.class);
            }
        });
    }

    /**
     * The RentalBills model supplies query parameters for the listing.
     */
    public static Observable<RentalBillsResponse> getRentalBills(final RentalBills para) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<RentalBillsResponse>>() {
            @Override
            public Observable<RentalBillsResponse> call(ApiHostResponse apiHostResponse) {
                return performRequestGET(true, ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.RENTALBILLS) + "&agent=" + AppSettings.gAgent, new Object(), para, RentalBillsResponse.class);
            }
        });
    }

    /**
     * No model is sent; session id and agent alone identify the caller.
     */
    public static Observable<UserInfoResponse> getUserInfo() {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<UserInfoResponse>>() {

            @Override
            public Observable<UserInfoResponse> call(ApiHostResponse apiHostResponse) {

                return performRequestGET(true, getAbsoluteUrlWithSessionId(ApiConstants.MEMBERS_GET_INFO) + "&agent=" + AppSettings.gAgent, new Object(), null, UserInfoResponse.class);
            }
        });

    }

    /**
     * 修改用户信息
     */
    public static Observable<UserInfoResponse> modifyUserInfo(final PutUserInfo putUserInfo) {

        // PUTs the changed fields to /me; the response is the same UserInfoResponse that
        // getUserInfo returns.
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<UserInfoResponse>>() {
            @Override
            public Observable<UserInfoResponse> call(ApiHostResponse apiHostResponse) {

                return performRequestPUT(true, getAbsoluteUrlWithSessionId(ApiConstants.MEMBERS_GET_INFO) + "&agent=" + AppSettings.gAgent, new Object(), null, putUserInfo, UserInfoResponse.class);
            }
        });

    }

    /**
     * 修改订单
     */
    public static Observable<PutAndPostOrderResponse> requestModifyOrder(final Object tag, final Bike orderrequest) {
        // Same URL and body type as requestPostOrder; only the HTTP method differs.
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<PutAndPostOrderResponse>>() {
            @Override
            public Observable<PutAndPostOrderResponse> call(ApiHostResponse apiHostResponse) {
                return performRequestPUT(true,
                        ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.ORDERS) + "&agent=" + AppSettings.gAgent,
                        tag,
                        null, orderrequest, PutAndPostOrderResponse.class);
            }
        });
    }

    /**
     * Also POSTs to /me, the user-info path, with the binding model as body and a null tag.
     */
    public static Observable<ResponseModel> requestBindingAgent(final BindingAgentRequest bindingAgentRequest) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<ResponseModel>>() {

            @Override
            public Observable<ResponseModel> call(ApiHostResponse apiHostResponse) {
                return performRequestPOST(true, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.MEMBERS_GET_INFO) + "&agent=" + AppSettings.gAgent, null, null, bindingAgentRequest, ResponseModel.class);

            }
        });


    }

    /**
     * 流水
     */
    public static Observable<AccountTransactionResponse> requestGetAccountTransaction(final Object tag, final AccountTransactionRequest reqeustModel) {

        // The caller's tag lets cancel drop a pending transaction listing.
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<AccountTransactionResponse>>() {
            @Override
            public Observable<AccountTransactionResponse> call(ApiHostResponse apiHostResponse) {

                return performRequestGET(true, ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.ACOUNTTRANSACTIONS) + "&agent=" + AppSettings.gAgent, tag, reqeustModel, AccountTransactionResponse.class);

            }
        });
    }

    /**
     * The Bike model supplies query parameters for the order lookup rather than a body.
     */
    public static Observable<GetOrderResponse> requestGetOrder(final Object tag, final Bike bike) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<GetOrderResponse>>() {
            @Override
            public Observable<GetOrderResponse> call(ApiHostResponse apiHostResponse) {

                return performRequestGET(true, ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.ORDERS) + "&agent=" + AppSettings.gAgent, tag, bike, GetOrderResponse.class);
            }
        });

    }

    /**
     * First step of requestRecharge. The response carries the vendor instruction string and the
     * deposit id that the later status query uses.
     */
    public static Observable<PostDepositResponse> requestPostDeposit(final Object tag, final Deposit deposit) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<PostDepositResponse>>() {
            @Override
            public Observable<PostDepositResponse> call(ApiHostResponse apiHostResponse) {

                return performRequestPOST(true,
                        ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.DEPOSIT) + "&agent=" + AppSettings.gAgent,
                        tag,
                        null, deposit, PostDepositResponse.class);
            }
        });


    }

    /**
     * First step of requestBills. It reuses the Deposit model as body, but its response exposes
     * the instruction string as an object with orderString.
     */
    public static Observable<PostBillsResponse> requestPostBills(final Object tag, final Deposit deposit) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<PostBillsResponse>>() {
            @Override
            public Observable<PostBillsResponse> call(ApiHostResponse apiHostResponse) {


                return performRequestPOST(true,
                        ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.BILLS) + "&agent=" + AppSettings.gAgent,
                        tag,
                        null, deposit, PostBillsResponse.class);

            }
        });


    }

    /**
     * The id is concatenated into the query without encoding. requestRecharge calls this after a
     * successful payment to read the final status.
     */
    public static Observable<RechargeResponse> requestGetDesposit(final String id) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<RechargeResponse>>() {
            @Override
            public Observable<RechargeResponse> call(ApiHostResponse apiHostResponse) {
                return performRequestGET(true, ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.DEPOSIT) + "&id=" + id + "&agent=" + AppSettings.gAgent, new Object(), null, RechargeResponse.class);
            }
        });

    }


    /**
     * Declared as ResponseModel while the inner request yields BillsInfoResponse, so callers
     * receive the subtype statically typed as the base model.
     */
    public static Observable<ResponseModel> requestGetBills(final String id) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<BillsInfoResponse>>() {


            @Override
            public Observable<BillsInfoResponse> call(ApiHostResponse apiHostResponse) {

                return performRequestGET(true, getAbsoluteUrlWithSessionId(ApiConstants.BILLS) + "&id=" + id + "&agent=" + AppSettings.gAgent, new Object(), null, BillsInfoResponse.class);
            }
        });


    }

    public static Observable<PostRefundResponse> requestPostRefund(final Object tag, final Refund refund) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<PostRefundResponse>>() {
            @Override
            public Observable<PostRefundResponse> call(ApiHostResponse apiHostResponse) {
                return performRequestPOST(true,
                        ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.REFUND) + "&agent=" + AppSettings.gAgent,
                        tag,
                        null, refund, PostRefundResponse.class);
            }
        });

    }

    /**
     * Wraps the bare trip id in a TripRequest so it can be sent as a PUT body.
     */
    public static Observable<ResponseModel> putTripShare(final String tripId) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<ResponseModel>>() {
            @Override
            public Observable<ResponseModel> call(ApiHostResponse apiHostResponse) {
                TripRequest tripRequest = new TripRequest();
                tripRequest.id = tripId;

                return performRequestPUT(true, getAbsoluteUrlWithSessionId(ApiConstants.TRIPSHARE) + "&agent=" + AppSettings.gAgent, new Object(), null, tripRequest, ResponseModel.class);
            }
        });
    }

    /**
     * The response type is written out in full because the imported AppSettings, which supplies
     * gAgent, is a different class with the same simple name.
     */
    public static Observable<com.renladex.bike.model.response.AppSettings> getAppSettings() {
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<com.renladex.bike.model.response.AppSettings>>() {
            @Override
            public Observable<com.renladex.bike.model.response.AppSettings> call(ApiHostResponse apiHostResponse) {
                return performRequestGET(true, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.APPSETTINGS) + "&agent=" + AppSettings.gAgent, null, null, com.renladex.bike.model.response.AppSettings.class);
            }
        });

    }

    /**
     * Payment pipeline. It posts the deposit, starts the vendor payment with the returned
     * instruction string, and on success reads the deposit back. If the server still reports
     * Pending, it errors with code 900; otherwise it emits the result. A declined payment emits a
     * RechargeResponse with success false instead of an error.
     */
    public static Observable<RechargeResponse> requestRecharge(final Activity context, final Deposit deposit) {

        // A fresh Object tag means this deposit request cannot be cancelled through cancel.
        return requestPostDeposit(new Object(), deposit)
        .flatMap(new Func1<PostDepositResponse, Observable<Pair<PostDepositResponse, Observable<Alipay.PayResult>>>>() {
            @Override
            public Observable<Pair<PostDepositResponse, Observable<Alipay.PayResult>>> call(final PostDepositResponse postDepositResponse) {

                Observable<Alipay.PayResult> payObservable = null;

                // Only these four vendor values produce a payment stream. PayPal and Redsys also
                // receive deposit.kind.
                if (deposit.vender == Deposit.PaymentMehod.Alipay) {
                    payObservable = Alipay.createObservable(context, postDepositResponse.data.instructionString);
                } else if (deposit.vender == Deposit.PaymentMehod.WeChatApp) {
                    payObservable = WXPay.createObservable(context, postDepositResponse.data.instructionString);
                } else if (deposit.vender == Deposit.PaymentMehod.PayPal) {
                    payObservable = PayPalPay.createObservable(context, postDepositResponse.data.instructionString, deposit.kind);
                } else if (deposit.vender == Deposit.PaymentMehod.Redsys) {
                    payObservable = RedsysPay.createObservable(context, postDepositResponse.data.instructionString, deposit.kind);
                }

                // The pair keeps the server response beside the payment stream, because the next
                // step needs the deposit id from the first and must subscribe to the second.
                return Observable.just(new Pair<>(postDepositResponse, payObservable));
            }
        })
        .flatMap(new Func1<Pair<PostDepositResponse, Observable<Alipay.PayResult>>, Observable<RechargeResponse>>() {
            @Override
            public Observable<RechargeResponse> call(final Pair<PostDepositResponse, Observable<Alipay.PayResult>> postDepositResponseObservablePair) {
                // The payment stream is subscribed on a new thread, and its result is delivered on
                // the Android main thread, where the status query is started.
                return postDepositResponseObservablePair.second.subscribeOn(Schedulers.newThread())
                                                               .observeOn(AndroidSchedulers.mainThread())
                                                               .flatMap(new Func1<Alipay.PayResult, Observable<RechargeResponse>>() {
                                                                   @Override
                                                                   public Observable<RechargeResponse> call(final Alipay.PayResult payResult) {

                                                                       // Only a successful payment triggers a second server
                                                                       // call. Otherwise the result is built locally from
                                                                       // payResult.
                                                                       if (payResult.isPaySuccess) {
                                                                           return requestGetDesposit(postDepositResponseObservablePair.first.data.depositId)
                                                                           .flatMap(new Func1<RechargeResponse, Observable<RechargeResponse>>() {
                                                                               @Override
                                                                               public Observable<RechargeResponse> call(RechargeResponse recharge) {
                                                                                   // For example, if the vendor reports success but the
                                                                                   // server has not yet confirmed, status is Pending.
                                                                                   // The subscriber then gets onError with a
                                                                                   // ServiceThrowable coded 900 and the server's
                                                                                   // message, not a value.
                                                                                   if (recharge.data.status == RechargeResponse.Status.Pending) {

                                                                                       return Observable.error(new ServiceThrowable(recharge.message, 900, ServiceThrowable.THROWABLERESON.SERVER));
                                                                                   }
                                                                                   return Observable.just(recharge);
                                                                               }
                                                                           });
                                                                       } else {
                                                                           // The payment result text becomes the message, so
                                                                           // callers must check success rather than rely on
                                                                           // onError for a declined payment.
                                                                           RechargeResponse r = new RechargeResponse();
                                                                           r.message = payResult.getResult();
                                                                           r.success = false;
                                                                           return Observable.just(r);
                                                                       }
                                                                   }
                                                               });
            }
        });
    }

    /**
     * Same shape as requestRecharge for bills. It supports three vendors, and on success it reads
     * the bill by its numeric id without any Pending check.
     */
    public static Observable<ResponseModel> requestBills(final Activity context, final Deposit deposit) {
        return requestPostBills(new Object(), deposit)
        .flatMap(new Func1<PostBillsResponse, Observable<Pair<PostBillsResponse, Observable<Alipay.PayResult>>>>() {
            @Override
            public Observable<Pair<PostBillsResponse, Observable<Alipay.PayResult>>> call(final PostBillsResponse postBillsResponse) {

                Observable<Alipay.PayResult> payObservable = null;

                // Bills expose the vendor instruction as instructionString.orderString, whereas
                // deposits pass instructionString itself.
                if (deposit.vender == Deposit.PaymentMehod.Alipay) {
                    payObservable = Alipay.createObservable(context, postBillsResponse.data.instructionString.orderString);
                } else if (deposit.vender == Deposit.PaymentMehod.WeChatApp) {
                    payObservable = WXPay.createObservable(context, postBillsResponse.data.instructionString.orderString);
                } else if (deposit.vender == Deposit.PaymentMehod.PayPal) {
                    payObservable = PayPalPay.createObservable(context, postBillsResponse.data.instructionString.orderString, deposit.kind);
                }

                return Observable.just(new Pair<>(postBillsResponse, payObservable));
            }
        })
        .flatMap(new Func1<Pair<PostBillsResponse, Observable<Alipay.PayResult>>, Observable<ResponseModel>>() {

            @Override
            public Observable<ResponseModel> call(final Pair<PostBillsResponse, Observable<Alipay.PayResult>> postBillsResponseObservablePair) {
                return postBillsResponseObservablePair.second.subscribeOn(Schedulers.newThread())
                                                               .observeOn(AndroidSchedulers.mainThread())
                                                               .flatMap(new Func1<Alipay.PayResult, Observable<ResponseModel>>() {
                                                                   @Override
                                                                   public Observable<ResponseModel> call(final Alipay.PayResult payResult) {

                                                                       if (payResult.isPaySuccess) {
                                                                           // The bill id is numeric in the response and is
                                                                           // turned into text with String.valueOf for the
                                                                           // query.
                                                                           return requestGetBills(String.valueOf(postBillsResponseObservablePair.first.data.id));
                                                                       } else {
                                                                           // A declined payment becomes a plain ResponseModel
                                                                           // with success false and the vendor's result text.
                                                                           ResponseModel r = new ResponseModel();
                                                                           r.message = payResult.getResult();
                                                                           r.success = false;
                                                                           return Observable.just(r);
                                                                       }

                                                                   }
                                                               });
            }
        });


    }

    /**
     * Sends the track as a PUT body to the trips path under orders.
     */
    public static Observable<ResponseModel> requestPostBikeTrack(final Object tag, final BikeTrack bikeTrackInfo) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<ResponseModel>>() {
            @Override
            public Observable<ResponseModel> call(ApiHostResponse apiHostResponse) {

                return performRequestPUT(true,
                        ApiClient.getAbsoluteUrlWithSessionId(ApiConstants.BIKE_TRACKS) + "&agent=" + AppSettings.gAgent,
                        tag,
                        null, bikeTrackInfo, ResponseModel.class);

            }
        });


    }

    /**
     * Callback form. The feedback model goes to PostMemberFeedbackRequest, and a host-lookup
     * failure calls onFailure with status 0.
     */
    public static void requestPostMemberFeedback(Object tag, MemberFeedback memberFeedback, ApiCallback<ResponseModel> apiCallback) {

        checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {

                ApiClient.performRequest(new PostMemberFeedbackRequest(tag, memberFeedback, apiCallback));

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                apiCallback.onFailure(0, null, throwable, null);
            }
        });

    }

    /**
     * The appeal is the POST body; the caller's tag allows cancellation.
     */
    public static Observable<ResponseModel> requestPostAppeal(final Object tag, final Appeal appeal) {
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<ResponseModel>>() {
            @Override
            public Observable<ResponseModel> call(ApiHostResponse apiHostResponse) {
                return performRequestPOST(true, getAbsoluteUrlWithSessionId(ApiConstants.APPEAL) + "&agent=" + AppSettings.gAgent, tag, null, appeal, ResponseModel.class);
            }
        });
    }

    /**
     * Callback form. The raw params string is passed to ArticlesCategoryRequest once hosts are
     * known.
     */
    public static void requestGetArticlesCategories(Object tag, final ApiCallback<ArticlesCategoryResponse> callback, String params) {

        checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {

                ApiClient.performRequest(new ArticlesCategoryRequest(tag, callback, params));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * Takes a prebuilt request. On a host-lookup failure it reports through that request's own
     * callback, since no separate callback is passed in.
     */
    public static void requestArticle(final ArticleRequest request) {

        checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {

                performRequest(request);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                request.getCallback().onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * Uses the login library's ArticlesRequest type instead of a request class from this package.
     */
    @Deprecated
    public static void requestGetArticles(Object tag, final ApiCallback<Articles> callback, String params) {

        checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {

                ApiClient.performRequest(new ArticlesRequest(tag, callback, params));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * Goes to the ads host without a session. The URL ends with "?", and the AdGroup model is
     * passed as params.
     */
    public static Observable<AdGroupsResponse> requestGetAdGroupsObservable(final AdGroup adGroup) {
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<AdGroupsResponse>>() {
            @Override
            public Observable<AdGroupsResponse> call(ApiHostResponse lianlianapiHostResponse) {

                String url = getAbsoluteUrl(BASE_ADS_URL, ApiClient.AdsApiConstants.ADS_GROUPS) + "?";
                return performRequestGET(false, url, null, adGroup, AdGroupsResponse.class);
            }
        });
    }

    /**
     * Same pattern as ad groups, against the ads host's latest-version path, with the Version
     * model as params.
     */
    public static Observable<VersionResponse> requestCheckVersionObservable(final Version version) {
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<VersionResponse>>() {
            @Override
            public Observable<VersionResponse> call(ApiHostResponse apiHostResponse) {
                String url = getAbsoluteUrl(BASE_ADS_URL, ApiClient.AdsApiConstants.ADS_VERSION) + "?";
                return performRequestGET(false, url, null, version, VersionResponse.class);
            }
        });

    }

    /**
     * Builds its own query instead of using getParams. For example, version 0 and "en-US" give
     * "culture=en-US", while version 3 adds "&version=3"; zero means no version filter. The
     * organization argument is not used in the URL.
     */
    public static Observable<StringResourcesResponse> requestStringResourcesObservable(final int version, @NonNull final String language, @NonNull final String organization) {
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<StringResourcesResponse>>() {
            @Override
            public Observable<StringResourcesResponse> call(ApiHostResponse lianlianapiHostResponse) {

                StringBuilder params = new StringBuilder();
                params.append("culture=").append(language);
                if (version != 0) {
                    params.append("&version=").append(version);
                }
                // Joins to BIKE_BASE_URL directly, so no session id is added.
                String url = getAbsoluteUrl(BIKE_BASE_URL, ApiClient.ApiConstants.GET_RESOURCES) + "?" + params.toString();
                return performRequestGET(false, url, null, null, StringResourcesResponse.class);
            }
        });

    }

    /********************工具函数****************************************************/
    public static String getInviteUrl(String UserID, String NickName, String Language) {
        // Falls back to "" so callers can tell that building the link failed.
        String invite = "";

        try {
            // Only the nickname is URL-encoded as UTF-8; the id, language and agent go into the
            // format arguments as given.
            invite = String.format(HTML5_BASE_URL + "/signUp.html?inviterId=%s&nickName=%s&lang=%s&agent=%s", UserID, URLEncoder.encode(NickName, "utf-8"), Language, AppSettings.gAgent);


        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException is only possible if the charset name is unknown, and
            // then the empty string is returned.
            invite = "";
        }

        return invite;
    }

    /**
     * The language is fixed to en-US, and the agent is joined into the format string itself rather
     * than passed as an argument.
     */
    public static String getTripUrl(String TripID, String UserSession) {
        return String.format(HTML5_BASE_URL + "/trip.html?id=%s&sessionId=%s&agent=" + AppSettings.gAgent + "&lang=en-US", TripID, UserSession);
    }

    /**
     * Cancels every queued request created with this exact tag object. Calls that pass a fresh new
     * Object() cannot be reached this way.
     */
    public static void cancel(Object tag) {
        SDKApiClient.getInstance().cancelAll(tag);
    }

    /**
     * Callback form of getUserInfo. It builds a GetUserInfoRequest after hosts are known, and
     * reports a host-lookup failure with status 0.
     */
    public static void requestGetUserInfo(final Object tag, final ApiCallback<UserInfoResponse> callBack) {

        checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {

                ApiClient.performRequest(new GetUserInfoRequest(tag, callBack));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                callBack.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * Paths joined to BASE_ADS_URL rather than BIKE_BASE_URL.
     */
    public static final class AdsApiConstants {
        public static final String ADS_MEMBER_FILES = "/MemberFiles";
        public static final String ADS_VERSION = "/Versions/Latest";
        public static final String ADS_ARTICLES = "/Articles";
        public static final String ADS_ARTICLES_CATEGORIES = "/Articles/Categories";
        public static final String ADS_KEYWORDS = "/Keywords";
        public static final String SYSNOTICE = "/Messages";
        public static final String ADS = "/ads";
        /**
         * Same value as ADS_MEMBER_FILES; the upload methods use this name.
         */
        public static final String MEMBERFILE = "/MemberFiles";
        public static final String ADS_GROUPS = "/AdGroups";
        public static final String ACTIVITIES = "/Activities";
        public static final String MEMBER_FEEDBACK = "/MemberFeedbacks";

    }

    /**
     * Callback form of requestCheckVersionObservable. It passes a raw params string to
     * VersionRequest.
     */
    @Deprecated
    public static void requestCheckVersion(Object tag, ApiCallback<VersionResponse> callback, String params) {

        checkURL().subscribe(new Action1<ApiHostResponse>() {
            @Override
            public void call(ApiHostResponse apiHostResponse) {

                performRequest(new VersionRequest(tag, callback, params));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                callback.onFailure(0, null, throwable, null);
            }
        });
    }

    /**
     * Uses the non-session request type even though the URL carries sessionId. The station model
     * supplies query parameters.
     */
    public static Observable<BikeStationsResponse> requestGetBikeStations(final BikeStation position) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<BikeStationsResponse>>() {
            @Override
            public Observable<BikeStationsResponse> call(ApiHostResponse apiHostResponse) {

                return performRequestGET(false, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.BIKE_STATIONS) + "&agent=" + AppSettings.gAgent, null, position, BikeStationsResponse.class);
            }
        });
    }

    public static Observable<BusinessScopesResponse> requestGetRideArea(String cityName) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<BusinessScopesResponse>>() {
            @Override
            public Observable<BusinessScopesResponse> call(ApiHostResponse apiHostResponse) {

                // No session id is added. The city name is appended without encoding, so it
                // appears in the URL exactly as passed.
                return performRequestGET(false, ApiClient.getAbsoluteUrl(ApiClient.ApiConstants.BUSINESS_SCOPES) + "?city=" + cityName, null, null, BusinessScopesResponse.class);


            }
        });

    }

    /**
     * Posts the station request model as body, with a null tag.
     */
    public static Observable<ResponseModel> requestPostBikeStations(final PostBikeStationsRequest param) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<ResponseModel>>() {
            @Override
            public Observable<ResponseModel> call(ApiHostResponse apiHostResponse) {

                return performRequestPOST(true, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.BIKE_STATIONS) + "&agent=" + AppSettings.gAgent, null, null, param, ResponseModel.class);


            }
        });

    }

    public static Observable<ResponseModel> reportUnlockError(final ReportBikeError param) {

        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<ResponseModel>>() {
            @Override
            public Observable<ResponseModel> call(ApiHostResponse apiHostResponse) {
                // Carries the session id but, unlike most calls, no agent parameter.
                return performRequestPOST(true, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.REPORT_BIKE_ERROR), null, null, param, ResponseModel.class);
            }
        });

    }

    /**
     * The RideTicketRequest fields form the query, and the caller's tag enables cancellation.
     */
    public static Observable<RideTicketResponse> requestGetRideTicket(final Object tag, final RideTicketRequest request) {
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<RideTicketResponse>>() {
            @Override
            public Observable<RideTicketResponse> call(ApiHostResponse lianlianapiHostResponse) {

                return performRequestGET(true, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.RIDE_TICKET) + "&agent=" + AppSettings.gAgent, tag, request, RideTicketResponse.class);
            }
        });
    }

    public static Observable<ForbiddenAreasResponse> requestForbiddenAreas(final double longitude, final double latitude) {
        return checkURL().flatMap(new Func1<ApiHostResponse, Observable<ForbiddenAreasResponse>>() {
            @Override
            public Observable<ForbiddenAreasResponse> call(ApiHostResponse lianlianapiHostResponse) {

                // The coordinates are turned into text by string concatenation, using
                // Double.toString. For example, 2.1734 gives "2.1734", while very small magnitudes
                // such as 0.0001 give "1.0E-4".
                String url = getAbsoluteUrl(ApiClient.ApiConstants.FORBIDDEN_AREAS) + "?agent=" + AppSettings.gAgent + "&longitude=" + longitude + "&latitude=" + latitude;

                return performRequestGET(false, url, null, null, ForbiddenAreasResponse.class);
            }
        });
    }

    /***************************************************************************************************/
    // method: 0 = GET, 1 = POST, 2 = PUT
    public static <T extends ResponseModel> Observable<T> performRequestGET(boolean bSecurity, String url, Object tag, RequestModel params, Class clazz) {
        // bSecurity only chooses the request class: true wraps an RxSessionIdRequest, false an
        // RXRequest. The URL is used as given either way.
        if (bSecurity) {
            return performRequestWithSession(Request.Method.GET, url, tag, params, null, clazz);
        } else {
            return performRequest(Request.Method.GET, url, tag, params, null, clazz);
        }
    }

    /**
     * Same choice as performRequestGET, with a body model sent alongside any query params.
     */
    public static <T extends ResponseModel> Observable<T> performRequestPOST(boolean bSecurity, String url, Object tag, RequestModel params, RequestModel body, Class clazz) {
        if (bSecurity) {
            return performRequestWithSession(Request.Method.POST, url, tag, params, body, clazz);
        } else {
            return performRequest(Request.Method.POST, url, tag, params, body, clazz);
        }
    }

    /**
     * PUT counterpart with the same bSecurity switch and body handling.
     */
    public static <T extends ResponseModel> Observable<T> performRequestPUT(boolean bSecurity, String url, Object tag, RequestModel params, RequestModel body, Class clazz) {
        if (bSecurity) {
            return performRequestWithSession(Request.Method.PUT, url, tag, params, body, clazz);
        } else {
            return performRequest(Request.Method.PUT, url, tag, params, body, clazz);
        }
    }

    /**
     * Adapts the callback-based RxMultipartRequest to an Observable that emits one response and
     * completes, or errors. Nothing is sent until subscription, and each subscription sends a new
     * upload.
     */
    public static <T extends ResponseModel> Observable<T> performMultipartRequest(final String url, final RequestModel params, final RequestModel body, final Class clazz, final boolean bSecurity, final List files) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {

                // bSecurity and the file list are passed through to the multipart request. This
                // method does not build or check the URL.
                performRequest(new RxMultipartRequest(url, params, body, clazz, bSecurity, new ApiCallback<ResponseModel>() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> responseHeaders, Throwable throwable, String responseBody) {
                        // The transport failure is logged here, then replaced by a ClientThrowable
                        // with a fixed message. The original throwable does not reach the
                        // subscriber.
                        throwable.printStackTrace();
                        // Unsubscribing only silences these callbacks; the upload itself keeps
                        // running unless cancelled by tag.
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }

                        subscriber.onError(new ClientThrowable("网络连接失败"));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onApiStatusCode(int statusCode, Map<String, String> responseHeaders, String message) {

                        DebugLog.d(message);
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }

                        // A non-success status from the API becomes a ServiceThrowable carrying
                        // the server message and status code, tagged as a server-side reason.
                        subscriber.onError(new ServiceThrowable(message, statusCode, ServiceThrowable.THROWABLERESON.SERVER));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onSuccess(Map<String, String> responseHeaders, ResponseModel responseData) {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        // The unchecked cast trusts clazz to match T. A mismatch would only
                        // surface as a ClassCastException in the subscriber.
                        subscriber.onNext((T) responseData);
                        subscriber.onCompleted();
                    }
                }, files));
            }
        });
    }

    /**
     * Observable adapter for RxSessionIdRequest. Transport failures become ClientThrowable, API
     * status errors become ServiceThrowable with the status code, and success emits the parsed
     * model once and completes.
     */
    public static <T extends ResponseModel> Observable<T> performRequestWithSession(final int method, final String url, final Object tag, final RequestModel params, final RequestModel body, final Class clazz) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                // clazz tells the request which response class to parse into. The callback then
                // casts the result to T.
                ApiRequest request = new RxSessionIdRequest(tag, url, method, params, body, clazz, new ApiCallback<ResponseModel>() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> responseHeaders, Throwable throwable, String responseBody) {

                        if (subscriber.isUnsubscribed()) {
                            return;
                        }

                        subscriber.onError(new ClientThrowable("网络连接失败"));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onApiStatusCode(int statusCode, Map<String, String> responseHeaders, String message) {

                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        subscriber.onError(new ServiceThrowable(message, statusCode, ServiceThrowable.THROWABLERESON.SERVER));
                        subscriber.onCompleted();


                    }

                    @Override
                    public void onSuccess(Map<String, String> responseHeaders, ResponseModel responseData) {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        subscriber.onNext((T) responseData);
                        subscriber.onCompleted();
                    }
                });

                // The request is queued only when a subscriber arrives, so building the Observable
                // alone sends nothing.
                performRequest(request);
            }
        });
    }

    /**
     * Same adapter as performRequestWithSession, but built on RXRequest; performRequestGET, POST
     * and PUT choose it when bSecurity is false.
     */
    public static <T extends ResponseModel> Observable<T> performRequest(final int method, final String url, final Object tag, final RequestModel params, final RequestModel body, final Class clazz) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {

                // Unlike the multipart adapter, this failure path does not log the throwable
                // before replacing it with a ClientThrowable.
                ApiRequest request = new RXRequest(tag, url, method, params, body, clazz, new ApiCallback<ResponseModel>() {
                    @Override
                    public void onFailure(int statusCode, Map<String, String> responseHeaders, Throwable throwable, String responseBody) {

                        if (subscriber.isUnsubscribed()) {
                            return;
                        }

                        subscriber.onError(new ClientThrowable("网络连接失败"));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onApiStatusCode(int statusCode, Map<String, String> responseHeaders, String message) {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        subscriber.onError(new ServiceThrowable(message, statusCode, ServiceThrowable.THROWABLERESON.SERVER));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onSuccess(Map<String, String> responseHeaders, ResponseModel responseData) {
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        subscriber.onNext((T) responseData);
                        subscriber.onCompleted();
                    }
                });

                // This overload differs from performRequest(ApiRequest) only in its parameters.
                // Here it hands the finished request to the shared SDK client.
                performRequest(request);
            }
        });

    }

}
