// Stand-in for Google Play services (the served 17.x builds are on AndroidX, which does not mix with
// this project's support library): attestation. With
// Play services it answers a JWS "header.payload.signature" (base64url) whose JSON payload holds
// the nonce (base64), the time, the package and basicIntegrity/ctsProfileMatch false: a stand-in
// can vouch for no device. It is signed with a key made for this process, as no Google key is
// here. Without Play services, or without an API key, the task fails. It keeps the nonces it is given.
package com.google.android.gms.safetynet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SafetyNetClient {
    public static final List<byte[]> nonces = Collections.synchronizedList(new ArrayList<byte[]>());
    private static KeyPair signingKey;
    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        nonces.add(nonce);
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            return new Task<>(null, new GooglePlayServicesNotAvailableException(status));
        }
        if (TextUtils.isEmpty(apiKey)) {
            return new Task<>(null, new IllegalArgumentException("API key required"));
        }
        try {
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .put("timestampMs", System.currentTimeMillis())
                    .put("apkPackageName", context.getPackageName())
                    .put("ctsProfileMatch", false)
                    .put("basicIntegrity", false);
            String signed = encode("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + encode(payload.toString().getBytes(StandardCharsets.UTF_8));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(signingKey().getPrivate());
            signature.update(signed.getBytes(StandardCharsets.UTF_8));
            return new Task<>(new SafetyNetApi.AttestationResponse(signed + "." + encode(signature.sign())), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static synchronized KeyPair signingKey() throws Exception {
        if (signingKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signingKey = generator.generateKeyPair();
        }
        return signingKey;
    }
}
