/*
 * Reads a JSON status reply delivered through Volley and posts notifications for a sale, a service
 * problem or a new app version. The reply's "data" array holds objects with "name" and "value",
 * and each entry is handled only while "check_updates" is on. The constructor's saleState,
 * problemState and updateVersion are compared with each value to decide whether to notify, and a
 * handled value is written to "sale_val", "problem_val" or "update_val". A malformed entry ends
 * the loop there, and entries already handled keep their effects.
 */
package app.browser.support;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.AppUtils;
import app.common.model.NotificationType;

import com.peldevia.maki.R;

import com.android.volley.Response;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateCheckCallback<T> implements Response.Listener<String> {
    public final SharedPreferences prefs;
    /**
     * A "true" sale value notifies only when it differs from this, so a sale already stored as
     * "true" stays silent.
     */
    public final String saleState;
    public final Context context;
    /**
     * A reported version equal to this counts as already announced and is skipped.
     */
    public final String updateVersion;
    /**
     * Only the exact string "false" lets a "true" problem value notify; a null or any other value
     * never does.
     */
    public final String problemState;

    @Override
    public void onResponse(String response) {
        String respon = response;
        try {
            // checkNotNull throws NullPointerException on a null response, and only JSONException
            // is caught below.
            Intrinsics.checkNotNull(respon);

            JSONObject obj = new JSONObject(respon);
            JSONArray array = obj.getJSONArray("data");
            int len = array.length();

            for (int i = 0; i < len; ++i) {
                JSONObject statusObject = array.getJSONObject(i);
                // getString turns a JSON true into the string "true", so both forms match the
                // comparisons below; a missing "value" throws and stops all later entries.
                String value = statusObject.getString("value");
                // Read again for each entry, so turning the setting off skips every remaining
                // entry without leaving the loop.
                if (prefs.getBoolean("check_updates", true)) {
                    String string = statusObject.getString("name");
                    if (string != null) {
                        switch (string) {
                            case "sales": {
                                // With the default true, a missing "maki_plus" still allows sales;
                                // a false skips the entry and leaves "sale_val" unwritten.
                                if (!prefs.getBoolean("maki_plus", true)) {
                                    continue;
                                }
                                // Example: value "true" with saleState "false" notifies; with
                                // saleState "true" it does not; a "false" value never notifies but
                                // is still stored.
                                if (Intrinsics.areEqual(value, "true") && !Intrinsics.areEqual(value, saleState) && prefs.getBoolean("check_updates", true)) {
                                    String facebookSale = context.getString(R.string.maki_sale);
                                    String saleSummary = context.getString(R.string.maki_sale_summary);
                                    Intrinsics.checkNotNullExpressionValue(saleSummary, "mContext.getString(R.string.maki_sale_summary)");

                                    AppUtils.showNotification(facebookSale, saleSummary, NotificationType.Sale, AppUtils.getNotificationId() + 1, prefs, context);
                                }
                                SharedPreferences.Editor edit = prefs.edit();
                                // Written whether or not a notification was shown.
                                edit.putString("sale_val", value).apply();
                                break;
                            }
                            case "problem": {
                                // Unlike sales, problem entries do not depend on "maki_plus".
                                if (Intrinsics.areEqual(value, "true") && Intrinsics.areEqual(problemState, "false")) {
                                    String problemValue = context.getString(R.string.facebook_problems);
                                    String appProblem = context.getString(R.string.facebook_problems_summary);
                                    Intrinsics.checkNotNullExpressionValue(appProblem, "mContext.getString(R.str…acebook_problems_summary)");

                                    AppUtils.showNotification(problemValue, appProblem, NotificationType.Problem, AppUtils.getNotificationId() + 40, prefs, context);
                                }
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putString("problem_val", value).apply();
                                break;
                            }
                            case "update": {
                                String appVersion = AppUtils.getAppVersion(context);
                                Locale locale = Locale.ROOT;
                                Intrinsics.checkNotNullExpressionValue(locale, "Locale.ROOT");
                                // Lowercasing with Locale.ROOT lets "Beta" or "BETA" in the
                                // installed version name match the "beta" check regardless of
                                // device language.
                                String lowerVersion = appVersion.toLowerCase(locale);
                                Intrinsics.checkNotNullExpressionValue(lowerVersion, "(this as java.lang.String).toLowerCase(locale)");
                                // Skip beta builds and versions that are installed or already announced
                                if (StringsKt.contains(lowerVersion, "beta", false)
                                        || Intrinsics.areEqual(value, AppUtils.getAppVersion(context))
                                        || Intrinsics.areEqual(value, updateVersion)) {
                                    // continue also skips the "update_val" write, so a skipped
                                    // version is not recorded.
                                    continue;
                                }
                                Context mContext = context;
                                String versionSummary = mContext.getString(R.string.maki_update_summary, mContext.getString(R.string.store_name));
                                Intrinsics.checkNotNullExpressionValue(versionSummary, "mContext.getString(R.str…ing(R.string.store_name))");

                                Object[] args = new Object[0];
                                // String.format with no arguments turns "%%" into "%"; any other
                                // leftover specifier throws a format exception, which the
                                // JSONException handler does not catch.
                                versionSummary = String.format(versionSummary, Arrays.copyOf(args, args.length));
                                Intrinsics.checkNotNullExpressionValue(versionSummary, "java.lang.String.format(format, *args)");

                                AppUtils.showNotification(context.getString(R.string.maki_update), versionSummary, NotificationType.Update, AppUtils.getNotificationId() + 20, prefs, context);
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putString("update_val", value).apply();
                                break;
                            }
                            // Unknown names are ignored and nothing is written for them.
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public UpdateCheckCallback(SharedPreferences prefs, String saleState, Context context, String updateVersion, String problemState) {
        this.prefs = prefs;
        this.saleState = saleState;
        this.context = context;
        this.updateVersion = updateVersion;
        this.problemState = problemState;
    }
}
