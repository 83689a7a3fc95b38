/*
 * Request body for an appeal, carrying its text; newInstance builds one from given content.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 申诉内容
 */
public class Appeal implements RequestModel {
    public String content;

    public static Appeal newInstance(String content) {
        Appeal appeal = new Appeal();
        appeal.content = content;
        return appeal;
    }
}
