/*
 * Builds display text from localized templates: it keeps a translation map that can come from the
 * server or from a bundled raw file, and fills placeholders such as {0}, {1}, unit keys and
 * agreement markers in resource strings. getOnlineStringResource fetches strings for the current
 * locale, reusing or persisting a cached response, and stores them in mapInTranslate.
 * getReplacedTextString returns that map if it is set and otherwise parses the raw file into it,
 * while getLocalReplacedTextString keeps a separate file-only map. resetTranslate drops the shared
 * map so the next lookup rebuilds it. The remaining methods are stateless substitutions driven by
 * string resources and the currency formatting from AppSettings.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.StringResourcesResponse;
import com.renladex.bike.settings.AppSettings;
import com.bratarel.loginlib.util.DebugLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import rx.Completable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * string format helper util
 * <p>
 * include replaced text and localization
 * <p>
 */
public class StringFormatHelper {

    /**
     * Shared between the online fetch and the file fallback: whichever assigned it last is what
     * getReplacedTextString returns until resetTranslate runs.
     */
    private static Map<String, String> mapInTranslate;
    /**
     * Filled only from the bundled raw file and never cleared here, so it keeps the language
     * chosen at its first load even if the locale later changes.
     */
    private static Map<String, String> localMapInTranslate;

    /**
     * Clears the map object in place before dropping the reference, so any caller still holding
     * the map returned earlier sees it empty; localMapInTranslate is left as it is.
     */
    public static void resetTranslate() {
        if (mapInTranslate != null) {
            mapInTranslate.clear();
            mapInTranslate = null;
        }
    }

    /**
     * get online string resource from server
     */
    public static void getOnlineStringResource() {
        final StringResourcesResponse cachedResponse;
        final String culture;
        // The culture tag is the language, plus "-" and the script when LocaleUtility reports one;
        // the same tag keys both the request and the cached response.
        String script = LocaleUtility.getScript(Locale.getDefault());
        if (script != null) {
            culture = Locale.getDefault().getLanguage() + "-" + script;
        } else {
            culture = Locale.getDefault().getLanguage();
        }
        cachedResponse = SharedPreferencesUtil.getStringResourcesResponse(MainApplication.getApplication(), culture);
        // Version 0 is sent when nothing is cached; otherwise the cached version is sent, so that
        // a reply with empty contents and the same version can be served from the cache below.
        int version = cachedResponse == null ? 0 : cachedResponse.data.version;

        ApiClient.requestStringResourcesObservable(version, culture, Locale.getDefault().getCountry())
            .subscribe(new Subscriber<StringResourcesResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    DebugLog.w(e.getMessage());
                }

                @Override
                public void onNext(final StringResourcesResponse stringResourcesResponse) {
                    // Empty contents with a version equal to the cached one reuse the cached map;
                    // empty contents with any other version, or with no cache, leave
                    // mapInTranslate unchanged.
                    if (stringResourcesResponse.data.contents == null || stringResourcesResponse.data.contents.isEmpty()) {
                        if (cachedResponse != null && stringResourcesResponse.data.version == cachedResponse.data.version) {
                            mapInTranslate = cachedResponse.data.contents;
                        }
                    } else {
                        // New contents are published to mapInTranslate first and then persisted
                        // under the culture on an io thread without waiting, so the in-memory map
                        // is usable before the write finishes.
                        mapInTranslate = stringResourcesResponse.data.contents;
                        Completable.fromAction(() ->
                            SharedPreferencesUtil.putStringResourcesResponse(MainApplication.getApplication(), culture, stringResourcesResponse)
                        ).subscribeOn(Schedulers.io()).subscribe();
                    }
                }
            });
    }

    public static Map<String, String> getLocalReplacedTextString() {
        int textRawId;
        // The raw file is chosen by language alone: "zh" selects language_cn and every other
        // language selects language_en, and the choice has no effect once the map is cached.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            textRawId = R.raw.language_cn;
        } else {
            textRawId = R.raw.language_en;
        }

        if (localMapInTranslate != null) {
            return localMapInTranslate;
        }

        Scanner scanner = null;
        try {
            InputStream inputStream = MainApplication.getApplication().getResources().openRawResource(textRawId);
            scanner = new Scanner(inputStream).useDelimiter("\n");
            localMapInTranslate = new HashMap<>();
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // The "//" test runs before trim, so only lines that start with it in the first
                // column are skipped as comments.
                if (line.startsWith("//")) {
                    continue;
                }
                line = line.trim();
                // lines look like "key" = "value"
                String[] temp = line.split("\"");
                // Splitting a line such as "a" = "b" on quotes gives "", "a", " = ", "b", so index
                // 1 is the key and index 3 the value; lines with fewer than three quotes are
                // skipped, and a repeated key keeps its last value.
                if (temp.length >= 4) {
                    String key = temp[1];
                    String value = temp[3];
                    localMapInTranslate.put(key, value);
                }
            }
            return localMapInTranslate;
        } catch (Exception e) {
            DebugLog.e(e.getMessage());
            return null;
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
    }


    /**
     * get replaced string from ResourceStringFile
     */
    @NonNull
    public static Map<String, String> getReplacedTextString() {
        int textRawId;
        if (Locale.getDefault().getLanguage().equals("zh")) {
            textRawId = R.raw.language_cn;
        } else {
            textRawId = R.raw.language_en;
        }

        // A map set by getOnlineStringResource is returned here without touching the raw file; the
        // file is parsed, in the same way as getLocalReplacedTextString does, only when no map is
        // set.
        if (mapInTranslate != null) {
            return mapInTranslate;
        }

        Scanner scanner = null;
        try {
            InputStream inputStream = MainApplication.getApplication().getResources().openRawResource(textRawId);
            scanner = new Scanner(inputStream).useDelimiter("\n");
            // The new map is stored in the shared field before parsing, so it is what later calls
            // return, and a later online fetch may replace it.
            mapInTranslate = new HashMap<>();
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                if (line.startsWith("//")) {
                    continue;
                }
                line = line.trim();
                // lines look like "key" = "value"
                String[] temp = line.split("\"");
                if (temp.length >= 4) {
                    String key = temp[1];
                    String value = temp[3];
                    mapInTranslate.put(key, value);
                }
            }
            return mapInTranslate;
        } catch (Exception e) {
            DebugLog.e(e.getMessage());
            return null;
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
    }

    public static String getAgreementPlaceholder(String inputStr, String startStr, String endStr) {
        String result;
        // The result runs from the first startStr through the first endStr after it, inclusive:
        // for "a{k:v}b" with "{k" and "}" it is "{k:v}". endIndex + 1 covers a one-character
        // endStr, and if either marker is missing the whole input comes back.
        int startIndex = inputStr.indexOf(startStr);
        if (startIndex != -1) {
            int endIndex = inputStr.indexOf(endStr, startIndex);
            if (endIndex != -1) {
                result = inputStr.substring(startIndex, endIndex + 1);
            } else {
                result = inputStr;
            }
        } else {
            result = inputStr;
        }
        return result;
    }

    /**
     * Uses the same search as getAgreementPlaceholder and is true exactly when that method would
     * extract a substring rather than return the whole input.
     */
    public static boolean isAgreementPlaceholder(String inputStr, String startStr, String endStr) {
        boolean result = false;
        int startIndex = inputStr.indexOf(startStr);
        if (startIndex != -1) {
            int endIndex = inputStr.indexOf(endStr, startIndex);
            if (endIndex != -1) {
                result = true;
            }
        }
        return result;
    }

    public static String getAgreementValue(String agreementPlaceholder) {
        // Both braces are removed and the text after the last colon is kept: "{k:v}" becomes "v",
        // while text with no colon keeps all of it minus the braces.
        String resultStr = agreementPlaceholder.replace("{", "").replace("}", "");
        String[] strings = resultStr.split(":");
        resultStr = strings[strings.length - 1];
        return resultStr;
    }

    public static String getAgreementText(@NonNull Context context, String agreementFormat) {
        // Only the part of the AgreementKey resource before its first "}" serves as the start
        // marker, and "}" is the end marker.
        String agreementKey = context.getString(R.string.AgreementKey).split("\\}")[0];
        String agreementPlaceholder = getAgreementPlaceholder(agreementFormat, agreementKey, "}");
        String agreementValue = getAgreementValue(agreementPlaceholder);
        // If the marker is absent, the whole format is taken as the placeholder, so the result is
        // a single link whose text is what follows the format's last colon.
        return agreementFormat.replace(agreementPlaceholder, String.format("<a href=\"www\">%s</a>", agreementValue));
    }

    /**
     * split cost money text into the amount and the currency unit
     *
     * @param context
     * @param costMoneyString 123.00
     * @return {amount, unit}
     */
    public static String[] getCostMoneyParts(@NonNull Context context, String costMoneyString) {
        // Requires getCurrency() to be non-null. Every occurrence of the formatting string is
        // removed, so "12.00U" with unit "U" gives {"12.00", "U"}, and the unit is returned even
        // when it is absent from the input.
        String unitText = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
        String amountText = costMoneyString.replace(unitText, "");
        return new String[]{amountText, unitText};
    }

    /**
     * cost money text
     * ￥{0}元
     *
     * @param context
     * @param costMoneyFormat 钱｛0｝
     * @param arguments
     * @param costMoneyString 123.00
     * @return
     */
    public static String getCostMoneyText(@NonNull Context context, String costMoneyFormat, String arguments, @NonNull String costMoneyString) {
        // {0} and the unit key are substituted before String.format, so any % in costMoneyString
        // or in the currency formatting is read as a format specifier, and arguments fills a %s
        // left in costMoneyFormat.
        return String.format(costMoneyFormat.replace("{0}", costMoneyString).replace(context.getString(R.string.LinkeeUnitKey),
                AppSettings.getInstance().getAppSettings().getCurrency().customFormatting), arguments);
    }

    /**
     * cost money text
     * ￥{0}元
     *
     * @param context
     * @param costMoneyFormat 钱｛0｝
     * @param costMoneyString 123.00
     * @return
     */
    public static String getCostMoneyText(@NonNull Context context, String costMoneyFormat, @NonNull String costMoneyString) {
        // Does the same substitution without String.format, so % characters pass through
        // unchanged; a {1} left in the format is filled later by getUnitCostTimeText.
        return costMoneyFormat.replace("{0}", costMoneyString)
                .replace(context.getString(R.string.LinkeeUnitKey),
                        AppSettings.getInstance().getAppSettings().getCurrency().customFormatting);
    }

    public static String getCostMoneyText(@NonNull Context context, @NonNull String costMoneyString) {
        // Uses the P1_0_3_W4 resource as the money template.
        return context.getString(R.string.P1_0_3_W4).replace("{0}", costMoneyString)
                .replace(context.getString(R.string.LinkeeUnitKey),
                        AppSettings.getInstance().getAppSettings().getCurrency().customFormatting);
    }

    public static String getCostMoneyText(@NonNull Context context, double costMoneyDouble) {
        // The double is passed through NumericUtil.doubleRemovedTrailZero before it replaces {0}.
        return context.getString(R.string.P1_0_3_W4).replace("{0}", String.valueOf(NumericUtil.doubleRemovedTrailZero(costMoneyDouble)))
                .replace(context.getString(R.string.LinkeeUnitKey),
                        AppSettings.getInstance().getAppSettings().getCurrency().customFormatting);
    }

    /**
     * 分｛0｝
     * 小时｛0｝
     *
     * @param context
     * @param costTimeIntegerSeconds
     * @return
     */
    public static String getCostTimeText(@NonNull Context context, int costTimeIntegerSeconds) {
        // TimeUtil.moreThanHour picks the unit: the hour count with All_W16 when it holds,
        // otherwise the minute count with All_W15, both filled into P1_0_3_W5 at {0} and at
        // TimeUnitKey.
        if (TimeUtil.moreThanHour(costTimeIntegerSeconds)) {
            return context.getString(R.string.P1_0_3_W5)
                    .replace("{0}", String.valueOf(TimeUtil.getHour(costTimeIntegerSeconds)))
                    .replace(context.getString(R.string.TimeUnitKey), context.getString(R.string.All_W16));
        } else {
            return context.getString(R.string.P1_0_3_W5)
                    .replace("{0}", String.valueOf(TimeUtil.getMin(costTimeIntegerSeconds)))
                    .replace(context.getString(R.string.TimeUnitKey), context.getString(R.string.All_W15));
        }
    }

    /**
     * 0.00元/小时
     *
     * @param context
     * @param costMoneyFormat
     * @param costMoneyString
     * @param costTimeIntegerSeconds
     * @return
     */
    public static String getUnitCostTimeText(@NonNull Context context, String costMoneyFormat, @NonNull String costMoneyString, int costTimeIntegerSeconds) {
        // The money part, {0} and the currency unit, is filled first; {1} and TimeUnitKey are then
        // filled with hours or minutes by the same moreThanHour test as getCostTimeText.
        String result = getCostMoneyText(context, costMoneyFormat, costMoneyString);
        if (TimeUtil.moreThanHour(costTimeIntegerSeconds)) {
            result = result.replace("{1}", String.valueOf(TimeUtil.getHour(costTimeIntegerSeconds)))
                    .replace(context.getString(R.string.TimeUnitKey), context.getString(R.string.All_W16));
        } else {
            result = result.replace("{1}", String.valueOf(TimeUtil.getMin(costTimeIntegerSeconds)))
                    .replace(context.getString(R.string.TimeUnitKey), context.getString(R.string.All_W15));
        }
        return result;
    }

    /**
     * split distance text into the number and the length unit
     * 18.2KM
     *
     * @param context
     * @param metersString
     * @param isEnglish
     * @return
     */
    public static String[] getDistanceParts(@NonNull Context context, String metersString, boolean isEnglish) {
        // isEnglish selects All_W13 or All_W12 as the unit to strip and return, and only that one
        // unit text is removed.
        if (isEnglish) {
            String numberText = metersString.replace(context.getString(R.string.All_W13), "");
            return new String[]{numberText, context.getString(R.string.All_W13)};
        } else {
            String numberText = metersString.replace(context.getString(R.string.All_W12), "");
            return new String[]{numberText, context.getString(R.string.All_W12)};
        }
    }

    /**
     * get distance text
     * 18.2KM
     *
     * @param context
     * @param metersInteger
     * @param kmThresholdMeters
     * @return
     */
    public static String getDistanceText(@NonNull Context context, int metersInteger, int kmThresholdMeters) {
        // Only values strictly above kmThresholdMeters switch to All_W13,
        // rounded to a tenth of a kilometre: 1500 m gives 1.5, 1999 m gives 2.
        if (metersInteger > kmThresholdMeters) {
            return context.getString(R.string.P1_0_3_W0).replace("{0}", NumericUtil.doubleRemovedTrailZero(Math.round(metersInteger / 100.0) / 10.0))
                    .replace(context.getString(R.string.LengthUnitKey), context.getString(R.string.All_W13));
        } else {
            // At or below the threshold, the integer metre count goes in unrounded with All_W12,
            // so with a threshold of 1000, 1000 m gives 1000 while 1001 m switches to All_W13.
            return context.getString(R.string.P1_0_3_W0).replace("{0}", String.valueOf(metersInteger))
                    .replace(context.getString(R.string.LengthUnitKey), context.getString(R.string.All_W12));
        }
    }

    /**
     * @param shouldFormatStr 1.《linkee自行车骑行服务协议》 and so on.
     * @return
     */
    public static String getLinkFormat(String shouldFormatStr) {
        // Produces the same anchor markup, with href "www", as getAgreementText.
        return "<a href=\"www\">" + shouldFormatStr + "</a>";
    }

    /**
     * 获取带货币的数据格式
     * @param context
     * @param currencyFormat 钱｛0｝，{0}为值占位符
     * @param currencyString
     * @return
     */
    public static String getCurrencyNumber(@NonNull Context context, String currencyFormat, @NonNull String currencyString) {
        // Falls back to an empty string when the currency or its formatting is missing, so
        // CurrencyUnitKey is then deleted from the text instead of left in place.
        String currencyCustomFormatting = "";
        if (AppSettings.getInstance().getAppSettings().getCurrency() != null) {
            if (!TextUtils.isEmpty(AppSettings.getInstance().getAppSettings().getCurrency().customFormatting)) {
                currencyCustomFormatting = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
            }
        }
        // The unit key is replaced before {0}, so a "{0}" inside the currency formatting would
        // also be filled with currencyString.
        return currencyFormat
                .replace(context.getString(R.string.CurrencyUnitKey), currencyCustomFormatting).replace("{0}", currencyString);
    }

    public static String getCurrencyRatioNumber(@NonNull Context context, String currencyFormat, double currencyNumber) {
        String currencyCustomFormatting = "";
        if (AppSettings.getInstance().getAppSettings().getCurrency() != null) {
            if (!TextUtils.isEmpty(AppSettings.getInstance().getAppSettings().getCurrency().customFormatting)) {
                currencyCustomFormatting = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
            }
        }
        // CurrencyUnitKey and LinkeeUnitKey both map to the same formatting, so templates that use
        // either marker work; the number goes through NumericUtil.doubleRemovedTrailZero before
        // filling {0}.
        return currencyFormat
                .replace(context.getString(R.string.CurrencyUnitKey), currencyCustomFormatting)
                .replace(context.getString(R.string.LinkeeUnitKey), currencyCustomFormatting)
                .replace("{0}", NumericUtil.doubleRemovedTrailZero(currencyNumber));
    }
}
