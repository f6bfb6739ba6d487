// Stand-in for Google Play services (the served 17.x builds are on AndroidX, which does not mix with
// this project's support library): the attestation
// response, a JWS.
package com.google.android.gms.safetynet;

public final class SafetyNetApi {
    public static class AttestationResponse {
        private final String jwsResult;

        public AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
