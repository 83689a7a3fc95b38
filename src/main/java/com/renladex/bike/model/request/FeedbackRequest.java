/*
 * A fault report for a bike: its code, free text, chosen categories and photo URLs.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 故障反馈
 */
public class FeedbackRequest implements RequestModel {
    public String bikeCode;
    public String content;
    public String[] categories;
    public String[] photoUrls;
}
