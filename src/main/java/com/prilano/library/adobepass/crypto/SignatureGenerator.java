package com.prilano.library.adobepass.crypto;

import android.util.Base64;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;

/**
 * Signs texts with the private key of a PKCS#12 key store (SHA-256 with RSA, Base64).
 */
public final class SignatureGenerator {

    private final PrivateKey privateKey;

    private SignatureGenerator(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Reads the first private key of the PKCS#12 stream, opened with the password.
     */
    public static SignatureGenerator getInstance(InputStream pkcs12, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(pkcs12, password.toCharArray());
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (keyStore.isKeyEntry(alias)) {
                return new SignatureGenerator((PrivateKey) keyStore.getKey(alias, password.toCharArray()));
            }
        }
        throw new IllegalArgumentException("No private key in the key store");
    }

    public String generateSignature(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey);
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
