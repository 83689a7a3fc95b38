/*
 * Request body for buying a season ticket, named by its id.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 购买季票（日票）的请求体
 */
public class SeasonTick implements RequestModel {
    public int seasonticketId;
}
