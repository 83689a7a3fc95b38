/*
 * A parking report for a bike: its code, text, one photo URL and the position.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 违停举报
 */
public class FeedbackRestrictionRequest implements RequestModel {
    public String bikeCode;
    public String content;
    public String photoUrl;
    public double longitude;
    public double latitude;
}
