/*
 * POSTs a member's feedback to the ads host as JSON. The constructor fixes the URL and the
 * response type and keeps the feedback. getRequestBody turns the kept feedback into text with the
 * inherited GSON each time Volley asks for the body.
 */
package com.renladex.bike.api.volleyrequest;

import com.android.volley.Request;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.MemberFeedback;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * POST INFRA/MemberFeedbacks: the member's feedback, sent as JSON. Carries the session.
 */
public class PostMemberFeedbackRequest extends ApiRequest<ResponseModel> {

    private final MemberFeedback memberFeedback;

    public PostMemberFeedbackRequest(Object tag, MemberFeedback memberFeedback, ApiCallback<ResponseModel> callback) {
        super(Request.Method.POST, ApiClient.getAdsAbsoluteUrl(ApiClient.AdsApiConstants.MEMBER_FEEDBACK),
                tag, ResponseModel.class, callback);
        // Stored as given. Later changes to the object's fields still reach the body, because
        // serialization happens only when the body is built.
        this.memberFeedback = memberFeedback;
    }

    @Override
    protected String getRequestBody() {
        // A null memberFeedback gives the JSON text "null".
        return GSON.toJson(memberFeedback);
    }
}
