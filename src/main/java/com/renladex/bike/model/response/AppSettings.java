/*
 * Server-supplied app settings, parsed from JSON by Gson. The data block holds deposit and fine
 * amounts, payment vendors, service contacts, ads, business scopes, order limits, Bluetooth ranges
 * and the currency code. Field initializers act as defaults when a key is missing, because Gson
 * builds these classes through their no-argument constructors and keeps the initialized values.
 * getCurrency turns the stored code into a display name and symbol through java.util.Currency.
 */
package com.renladex.bike.model.response;

import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.model.request.Deposit;
import com.google.gson.annotations.SerializedName;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

/**
 * 单车系统设置信息
 */
public class AppSettings extends ResponseModel {

  public Data data;

  public static class Data {

    /**
     * Gson maps the JSON key appconfig onto this field; the other SerializedName fields below are
     * renamed the same way.
     */
    @SerializedName(value = "appconfig")
    public AppConfig appConfig;

    public double foregiftAmount;

    public double parkingFineAmount;

    @Deprecated
    public int unlockCountDown;

    public int feedbackRestrictionCreditPoint;

    @SerializedName(value = "paymentVendors")
    public List<Payment> payments;

    @SerializedName(value = "serviceTel")
    public String tel = "4000000000";
    public String qq;
    public String agentLogo;
    public double creditExchangeRate;
    public List<Ads> advertisements;
    public int freeChargeDuration;
    public int dayFreeDurationUpperLimit;
    public int dayCreditPointsUpperLimit;
    public int firstForegiftCreditAmount;
    public String areaCode;
    public double minTopUpAmount;

    public List<BusinessScopesResponse.Data.ScopeItem> businessScopes;

    public int orderCancelMaxCount;

    public int orderPendingDuration;

    // 取消订单后，需重新租用的间隔时间
    public int orderRenewInterval;

    public boolean allowFinishOrderOutofScope;

    public String ActivityTel; //手机号码

    public boolean isRegisterIdentity;

    public List<BikeFault> bikeFaults;

    public int seasonticketFreeDuration;

    public String seasonTicketDeductionKind;

    public int parkingFilteringParameters;

    @SerializedName(value = "unlockDistance")
    public int distanceBetweenPeopleAndBike;

    public double parkingFineDiscount;

    public int beepDistance;

    @Deprecated
    public List<RentalBillingRules.Item> prices;

    public String currency = "CNY";

    /**
     * Builds a new Currency on every call; an unknown code makes java.util.Currency.getInstance
     * throw, and so does a null one, so the CNY default helps only when the key is missing
     * altogether.
     */
    public Currency getCurrency() {
      return Currency.makeCurrency(currency);
    }

  }

  public static class AppConfig {
    /**
     * These defaults apply when the appconfig object lacks the keys; bluetooth stays null if it is
     * missing.
     */
    public int bikeNearDistance = 10;
    public int unlockCountdown = 100;
    public BluetoothReceptionRange bluetooth;
  }

  public static class BluetoothReceptionRange {
    public int shakeMax;
    public int shakeMin;
    public int searchMin;
    public int searchMax;

    public BluetoothReceptionRange() {
    }
  }

  public static class Payment {
    @SerializedName(value = "iconUrl")
    public String pictureUrl;
    public String name;
    @SerializedName(value = "code")
    public Deposit.PaymentMehod code;
  }

  public static class BikeFault {
    public int id;
    public String name;
    // 用户界面上显示的名字
    public String uiCode;
  }

  public static class Currency {
    public String name = "人民币";
    public String currencyCode = "CNY";
    public String customFormatting = "￥";

    /**
     * The display name and symbol come from the device's default locale, so the same code can be
     * shown differently on different phones; the field defaults are replaced every time.
     */
    public static Currency makeCurrency(String currencyCode) {
      java.util.Currency c = java.util.Currency.getInstance(currencyCode);
      Currency currency = new Currency();
      currency.currencyCode = currencyCode;
      currency.name = c.getDisplayName();
      currency.customFormatting = c.getSymbol();
      return currency;
    }
  }
}
