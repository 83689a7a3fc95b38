/*
 * Holds one Redsys payment step, the payment page URL and the form data to post there as JSON
 * text, through plain accessors.
 */
package com.renladex.bike.model;

/**
 * Redsys 支付指令：支付页地址和要提交的表单数据（JSON）。
 */
public class RedsysInfo {
    private String url;
    private String formdata;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormdata() {
        return formdata;
    }

    public void setFormdata(String formdata) {
        this.formdata = formdata;
    }
}
