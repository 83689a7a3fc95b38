package com.bratarel.loginlib.api;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bratarel.loginlib.api.callback.error.DefaultErrorListener;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.ApiHostResponse;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Sends a GET with the mobile number (encoded) and the business kind in the query string; the
 * enum's string form is used as the value. The request is added to the owner's queue directly, so
 * performRequest's logging is skipped.
 */
class MockVeriCodeSend implements Action1<ApiHostResponse> {
    final SDKApiClient owner;
    final String mobile;
    final MemberVeriCodeBusinessKind businessKind;
    final Response.Listener listener;

    MockVeriCodeSend(SDKApiClient owner, String mobile, MemberVeriCodeBusinessKind businessKind, Response.Listener listener) {
        this.owner = owner;
        this.mobile = mobile;
        this.businessKind = businessKind;
        this.listener = listener;
    }

    @Override
    public void call(ApiHostResponse apiHostResponse) {
        String url = System.getProperty("bike.mockVeriCodeUrl", "http://testapi.example:8024") + "/Vericodes/Send?mobile=" + Uri.encode(mobile)
                + "&businessKind=" + businessKind;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                listener, DefaultErrorListener.newInstance(null));
        owner.mRequestQueue.add(request);
    }
}
