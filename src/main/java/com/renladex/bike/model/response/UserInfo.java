/*
 * User profile and account state as parsed from the server, plus helpers for the season ticket.
 * calculatedSeasonTicketCountDown turns the expiry timestamp into seconds remaining, which
 * hasSeasonTicket and displaySeasonText then read, so it has to run before those see a current
 * value. displaySeasonText picks a localized template by days, hours or minutes, swaps its unit
 * placeholders for unit words and renders it either with an icon or as plain text. The nickname
 * and portrait getters read the login library instead of the parsed fields.
 */
package com.renladex.bike.model.response;

import android.content.Context;
import android.text.Spanned;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.google.gson.annotations.SerializedName;
import com.bratarel.loginlib.LoginLibrary;

import org.joda.time.DateTime;

import java.util.Arrays;

/**
 * 用户信息
 */
public class UserInfo {

  public boolean isReLogin;

  public String id;

  public String nickName;

  public String portraitUrl;

  public String credentialCode;

  public String placeId;

  public String seasonTicketExpiry;

  public double seasonTicketCountDown;

  public DepositAccount foregiftAccount;

  public DepositAccount depositAccount;

  public String creditPoint;

  public String creditAmount;

  public String distanceRode = "0";

  public String durationRode = "0";

  public String freeDuration;

  public String freeDurationToday;

  @Deprecated
  public String overdraft = "0";

  public boolean isFreeForegift;

  @SerializedName(value = "foregiftStatus")
  public ForegiftRefundStatus foregiftRefundStatus;

  public boolean isRegisterIdentity;

  public boolean hasForegiftRecord = true;

  public int couponsCount;

  public int parkingFineCount;

  public long difWithServerTime = 0;

  public static enum ForegiftRefundStatus {
    Refunding, Unpaid, Paid
  }

  /**
   * Counts a ticket as active only with more than 30 seconds left, so one about to run out, or
   * already expired, is treated as absent.
   */
  public boolean hasSeasonTicket() {
    return seasonTicketCountDown > 30;
  }

  public Spanned displaySeasonText(Context context, boolean isHtml) {
    int textId;
    String text;
    // Rounds seconds up to whole minutes. For example, 3661 s gives duration 62, hour 1, min 2 and
    // day 0; under an hour, min keeps all the minutes.
    int duration = (int) Math.ceil(seasonTicketCountDown / 60);
    int hour = duration / 60;
    int min = hour > 0 ? duration % 60 : duration;
    int day = hour / 24;

    Object[] valuesInHTML;

    // 对花括号进行转义
    String everySplitSymbol = context.getString(R.string.TimeUnitKey).replace("{", "\\{").replace("}", "\\}");

    if (day > 0) {// 大于一天用天表示
      // Exactly one day is shown as hours: 86400 s gives 1440 minutes, hour 24, min 0 and day 1,
      // so it takes the hour-only template with 24.
      if (day == 1 && min == 0 && hour % 24 == 0) {
        // 只有天数没有小时也没有分钟
        textId = isHtml ? R.string.seasonticks_time_only_hour : R.string.main_season_ticks_time_only_hour;
        text = context.getString(textId).replaceFirst(everySplitSymbol, context.getString(R.string.All_W16));
        valuesInHTML = new Object[]{R.drawable.tongpiao_date, hour};
      } else if (hour % 24 > 0) { // 有天数有小时
        hour = hour % 24;
        textId = isHtml ? R.string.P2_11_S1_2 : R.string.P2_0_S4_2;
        // The template holds two unit placeholders; the first becomes the day word and the second
        // the hour word, so their order in the string must match.
        text = context.getString(textId).replaceFirst(everySplitSymbol, context.getString(R.string.All_W17)).replaceFirst(everySplitSymbol, context.getString(R.string.All_W16));
        valuesInHTML = new Object[]{R.drawable.tongpiao_date, day, hour};
      } else { // 只有天数没有小时
        textId = isHtml ? R.string.seasonticks_time_only_day : R.string.main_season_ticks_time_only_day;
        text = context.getString(textId).replaceFirst(everySplitSymbol, context.getString(R.string.All_W17));
        valuesInHTML = new Object[]{R.drawable.tongpiao_date, day};
      }
    } else if (hour < 1) { // 无日，无小时
      textId = isHtml ? R.string.seasonticks_time_only_min : R.string.main_season_ticks_time_only_min;
      text = context.getString(textId).replaceFirst(everySplitSymbol, context.getString(R.string.All_W15));
      valuesInHTML = new Object[]{R.drawable.tongpiao_date, duration};
    } else if (min == 0) { // 没有分钟
      textId = isHtml ? R.string.seasonticks_time_only_hour : R.string.main_season_ticks_time_only_hour;
      text = context.getString(textId).replaceFirst(everySplitSymbol, context.getString(R.string.All_W16));
      valuesInHTML = new Object[]{R.drawable.tongpiao_date, hour};
    } else { // 全都有
      textId = isHtml ? R.string.seasonticks_time_max_hour : R.string.main_season_ticks_time_max_hour;
      text = context.getString(textId).replaceFirst(everySplitSymbol, context.getString(R.string.All_W16)).replaceFirst(everySplitSymbol, context.getString(R.string.All_W15));
      valuesInHTML = new Object[]{R.drawable.tongpiao_date, hour, min};
    }

    // The first array slot is the icon resource; the plain variant drops it, so the remaining
    // numbers line up with the template's arguments.
    if (isHtml) {
      return GoBikeHtml.fromHtml(context, text, valuesInHTML);
    } else {
      // 非 HTML 文本不带图标
      return GoBikeHtml.fromHtml(context, text, Arrays.copyOfRange(valuesInHTML, 1, valuesInHTML.length));
    }
  }

  /**
   * 计算日票剩余秒数
   *
   * @param userInfo
   */
  public static void calculatedSeasonTicketCountDown(UserInfo userInfo) {
    // Parses the expiry string as an ISO date-time; a null expiry makes Joda use the current time
    // and so gives a countdown of about 0, while a malformed string throws.
    DateTime ending = new DateTime(userInfo.seasonTicketExpiry);
    DateTime now = DateTime.now();
    // Truncates both times to whole seconds before subtracting, then casts to int; a past expiry
    // gives a negative value, which hasSeasonTicket treats as no ticket.
    userInfo.seasonTicketCountDown = (int) (ending.getMillis() / 1000 - now.getMillis() / 1000);
  }

  public static class DepositAccount {
    public double availableAmount;
    public boolean isLocked = false;
  }

  /**
   * Ignores the parsed nickName field and returns the login library's value; getPortraitUrl works
   * the same way for the portrait.
   */
  public String getNickName() {
    return LoginLibrary.getInstance().getNickName();
  }

  public String getPortraitUrl() {
    return LoginLibrary.getInstance().getPortrait();
  }
}
