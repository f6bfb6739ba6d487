/*
 * Reports two device facts to the SDK's server. uploadPackageList fetches a list of package names,
 * keeps the installed ones in a shared static list and sets packagesSent so later calls skip the
 * fetch. uploadInstalledPackages posts that list, and on success clears it and resets the flag, so
 * the list has to be filled first or the upload does nothing. checkDeviceIntegrity runs a
 * SafetyNet attestation and stores the outcome in the HTTP client's "genuine" header: "1" or "0"
 * for the basicIntegrity verdict, and "-1" whenever no verdict could be read.
 */
package com.draviza.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.draviza.sdk.R;
import com.draviza.sdk.api.ApiUrls;
import com.draviza.sdk.api.model.ResultModel;
import com.draviza.sdk.lib.network.BbgHttpClient;
import com.draviza.sdk.lib.network.callback.ResponseCallback;
import com.draviza.sdk.log.LogHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.List;

import org.json.JSONObject;

public class IntegrityChecker {

    private static List<String> packageNames = new ArrayList<>();
    private static boolean packagesSent = false;

    public static void uploadPackageList(Context context) {
        // Only a successful fetch sets this flag, so a failed fetch is retried on the next call.
        if (packagesSent) return;

        String url = ApiUrls.getInstance().getExpPackagesUrl();
        BbgHttpClient.getInstance().get(url, null, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // A reply without a code reads as -1, which is FAIL_CODE, and is ignored.
                int code = object.optInt(ResultModel.STATUS_CODE_KEY, -1);
                try {
                    if (code == ResultModel.SUCCESS_CODE) {
                        String json = object.optString(ResultModel.RESULT_KEY);
                        if (json != null) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<Collection<String>>() {
                            }.getType();
                            Collection<String> packages = gson.fromJson(json, type);
                            for (String p : packages) {
                                if (isPackageInstalled(context, p)) {
                                    packageNames.add(p);
                                }
                            }
                            // This is set even when none of the packages is installed; the list
                            // then stays empty, uploadInstalledPackages returns early, and nothing
                            // resets the flag.
                            packagesSent = true;
                        }
                    }
                } catch (Exception ex) {
                    LogHelper.logDebug("/users/exppackages Gson error");
                }
            }

            @Override
            public void onFailure(int code, String reason) {
            }
        });
    }

    private static boolean isPackageInstalled(Context ctx, String packagename) {
        PackageInfo info = null;
        try {
            info = ctx.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        return info != null;
    }

    public static void uploadInstalledPackages(Map params) {
        // With nothing collected, the caller's params are left untouched and no request is sent.
        if (packageNames.size() == 0) return;

        // The map gets the same list object that the success handler clears.
        params.put("packages", packageNames);

        String url = ApiUrls.getInstance().getExpPackageReportUrl();
        BbgHttpClient.getInstance().postObject(url, true, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                int code = object.optInt(ResultModel.STATUS_CODE_KEY, -1);
                if (code == ResultModel.SUCCESS_CODE) {
                    // A failed post keeps the list and the flag, so a later call sends the same
                    // names again.
                    packagesSent = false;
                    packageNames.clear();
                }
            }

            @Override
            public void onFailure(int code, String reason) {

            }
        });
    }

    public static void checkDeviceIntegrity(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode == ConnectionResult.SUCCESS) {
            String SAFETYNET_API_KEY = new String(Base64.decode(activity.getString(R.string.bbg_check_api), Base64.NO_WRAP));

            // Each call makes a fresh 32-byte random nonce, and the listener compares the signed
            // payload's nonce against it.
            final byte[] nonce = new byte[32];
            new SecureRandom().nextBytes(nonce);
            // The listeners are tied to the activity and are removed when it stops, so a result
            // that arrives later leaves the header unchanged.
            SafetyNet.getClient(activity).attest(nonce, SAFETYNET_API_KEY)
                    .addOnSuccessListener(activity,
                            new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                                @Override
                                public void onSuccess(SafetyNetApi.AttestationResponse response) {
                                    checkAttestation(response);
                                }

                                public void checkAttestation(SafetyNetApi.AttestationResponse response) {
                                    boolean basicIntegrity = false;
                                    try {
                                        final String jwsResult = response.getJwsResult();
                                        // A JWS has three dot-separated parts: header, payload and
                                        // signature. The character class makes split treat the dot
                                        // literally.
                                        final String[] jwsSplit = jwsResult.split("[.]");
                                        if (jwsSplit.length == 3) {
                                            // Header and signature are decoded only so that
                                            // malformed Base64 throws and lands in the catch,
                                            // which sets -1.
                                            Base64.decode(jwsSplit[0], Base64.URL_SAFE | Base64.NO_WRAP);
                                            final byte[] jwsPayloadJson = Base64.decode(jwsSplit[1], Base64.URL_SAFE | Base64.NO_WRAP);
                                            Base64.decode(jwsSplit[2], Base64.URL_SAFE | Base64.NO_WRAP);

                                            JSONObject jsonObject = new JSONObject(new String((jwsPayloadJson), "utf-8"));
                                            // A response to another request (another nonce) is not this device's answer.
                                            if (!Base64.encodeToString(nonce, Base64.NO_WRAP).equals(jsonObject.optString("nonce"))) {
                                                throw new IllegalStateException("nonce mismatch");
                                            }
                                            basicIntegrity = jsonObject.optBoolean("basicIntegrity");
                                            BbgHttpClient.getInstance().setHeader("genuine", basicIntegrity ? "1" : "0");
                                        } else {
                                            BbgHttpClient.getInstance().setHeader("genuine", "-1");
                                        }
                                    } catch (Exception ex) {
                                        BbgHttpClient.getInstance().setHeader("genuine", "-1");
                                    }
                                }
                            })
                    .addOnFailureListener(activity,
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    BbgHttpClient.getInstance().setHeader("genuine", "-1");
                                }
                            });
        } else {
            // Without Play services no attestation is tried, and the header is set to -1 straight
            // away.
            BbgHttpClient.getInstance().setHeader("genuine", "-1");
        }
    }
}
