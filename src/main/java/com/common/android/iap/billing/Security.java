/*
 * A single static check. It decodes the Base64 key into an RSA PublicKey, then verifies the Base64
 * signature over the UTF-8 bytes of the signed data with SHA1withRSA. Every failure ends as false
 * with a warning log, so no exception reaches the caller.
 */
package com.common.android.iap.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.common.android.utils.TLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's Base64 X.509 RSA public key.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * False when any part is empty, or the key or signature cannot be read, or the signature does
     * not match the signed data.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            TLog.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // X509EncodedKeySpec expects the DER SubjectPublicKeyInfo form, which is what the
            // Base64 key must decode to.
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // The verified bytes must equal the signed bytes exactly, so UTF-8 is named here
            // instead of relying on the platform default.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            TLog.w(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
