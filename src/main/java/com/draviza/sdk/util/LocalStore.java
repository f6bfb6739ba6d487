/*
 * Static helpers that persist SDK state in SharedPreferences: FAQ URL, captcha flag, role info and
 * the pending payment result list as strings or Gson JSON, each in a preferences file named like
 * its key, plus a per-key verify counter. The SDK config and login user are instead
 * Java-serialized and Base64-encoded into the default preferences by saveObject. Writes use
 * apply(), which updates memory at once and writes to disk later.
 */
package com.draviza.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.draviza.sdk.api.model.MAPIUser;
import com.draviza.sdk.api.model.RoleInfo;
import com.draviza.sdk.api.model.SDKConfig;
import com.draviza.sdk.log.LogHelper;
import com.draviza.sdk.pay.PaymentResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存取本地保存的数据
 */

public class LocalStore {
    /**
     * One shared Gson instance with default settings, used for role info and payment lists.
     */
    private static final Gson gson = new GsonBuilder().create();

    /**
     * Counts down a per-key allowance kept as one JSON object: an unseen key starts at 3, so calls
     * return false, false, false and then true, and that true call removes the key so the cycle
     * restarts. Unparsable stored JSON also returns true.
     */
    public static boolean consumeVerifyCount(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences("sp_verify_consume", Context.MODE_PRIVATE);
        try {
            JSONObject jsonObject = new JSONObject(sp.getString("sp_verify_consume", "{}"));
            int countTime = jsonObject.optInt(key, 3);
            if (countTime == 0) {
                jsonObject.remove(key);
                sp.edit().putString("sp_verify_consume", jsonObject.toString()).apply();
                return true;
            } else {
                jsonObject.put(key, countTime - 1);
                sp.edit().putString("sp_verify_consume", jsonObject.toString()).apply();
                return false;
            }
        } catch (JSONException e) {
            return true;
        }
    }

    public static String getFaqUrl(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("sp_faq_url", Context.MODE_PRIVATE);
        return sp.getString("sp_faq_url", "");
    }

    public static void setFaqUrl(Context ctx, String faqUrl) {
        SharedPreferences sp = ctx.getSharedPreferences("sp_faq_url", Context.MODE_PRIVATE);
        sp.edit().putString("sp_faq_url", faqUrl).apply();
    }

    public static void saveSdkConfig(Context ctx, SDKConfig config) {
        saveObject(ctx, "sp_sdk_config", config);
    }

    public static void setCaptchaEnable(Context ctx, boolean enable) {
        SharedPreferences sp = ctx.getSharedPreferences("sp_captcha_enable", Context.MODE_PRIVATE);
        sp.edit().putBoolean("sp_captcha_enable", enable).apply();
    }

    public static MAPIUser getCurrentLoginUser(Context ctx) {
        return (MAPIUser) SharedPrefsUtil.getObject(ctx, "sp_current_login_user");
    }

    public static void saveCurrentLoginUser(Context ctx, MAPIUser user) {
        saveObject(ctx, "sp_current_login_user", user);
    }

    public static RoleInfo getRoleInfo(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("sp_role_info", Context.MODE_PRIVATE);
        String roleInfo = sp.getString("sp_role_info", "");
        // Empty means never saved or cleared by clearRoleInfo, and yields null.
        return "".equals(roleInfo) ? null : gson.fromJson(roleInfo, RoleInfo.class);
    }

    public static void saveRoleInfo(Context ctx, RoleInfo roleInfo) {
        SharedPreferences sp = ctx.getSharedPreferences("sp_role_info", Context.MODE_PRIVATE);
        sp.edit().putString("sp_role_info", gson.toJson(roleInfo)).apply();
    }

    public static void clearRoleInfo(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("sp_role_info", Context.MODE_PRIVATE);
        // Writes "" rather than removing the key; getRoleInfo treats that as absent.
        sp.edit().putString("sp_role_info", "").apply();
    }

    /**
     * 将对象以序列化方式存放到 sharepreference 中
     */
    private static void saveObject(Context ctx, String key, Object obj) {
        // obj must be Serializable; otherwise writeObject throws NotSerializableException, an
        // IOException, and only the log line results.
        try {
            // 保存对象
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
            // 先将序列化结果写到byte缓存中，其实就分配一个内存空间
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bos);
            // 将对象序列化写入byte缓存
            os.writeObject(obj);
            // 将序列化的数据编码为字符串保存
            String encodedData = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            // Stored in the default preferences file, not in a key-named file like the other
            // settings.
            editor.putString(key, encodedData);
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.logObject("保存obj失败");
        }
    }

    public static void removePaymentResult(Context context, PaymentResult result) {
        if (result == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("sp_payment_result_list", Context.MODE_PRIVATE);
        String resultListJson = sp.getString("sp_payment_result_list", "");
        if ("".equals(resultListJson)) {
            return;
        }
        ArrayList<PaymentResult> paymentResultList = gson.fromJson(resultListJson, new TypeToken<ArrayList<PaymentResult>>() {
        }.getType());
        if (paymentResultList == null || paymentResultList.size() <= 0) {
            return;
        }
        // Removes every entry with the same order number; i-- re-checks the same index after a
        // removal, so [A, A, B] minus A gives [B].
        for (int i = 0; i < paymentResultList.size(); i++) {
            PaymentResult pr = paymentResultList.get(i);
            if (result.getOrderNum().equals(pr.getOrderNum())) {
                paymentResultList.remove(i--);
            }
        }
        // The list is written back even when nothing matched.
        sp.edit().putString("sp_payment_result_list", gson.toJson(paymentResultList)).apply();
    }

    public static ArrayList<PaymentResult> getPaymentResultList(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_payment_result_list", Context.MODE_PRIVATE);
        String resultListJson = sp.getString("sp_payment_result_list", "");
        // Null when nothing was ever stored, so callers must check for null as well as empty.
        return "".equals(resultListJson) ? null : gson.fromJson(resultListJson, new TypeToken<ArrayList<PaymentResult>>() {
        }.getType());
    }
}
