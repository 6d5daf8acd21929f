/*
 * Encrypts and decrypts byte arrays with RSA under one app-wide key pair. getKeyPair loads the
 * pair from the private "rsa2048" preferences, where the encoded keys are kept as Base64, or on
 * first call generates a 2048-bit pair and stores it there, so data encrypted before a restart
 * still decrypts after. Encryption uses the public key and decryption the private key of that same
 * pair.
 */
package com.fd036.lidl.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA-2048 (PKCS#1 padding) for the profile's database fields. The app's key pair is made on first
 * use and kept in its private preferences, so that what was stored reads back after a restart.
 */
public class RsaCrypt2048Utils {

    private static final String PREFS_NAME = "rsa2048";
    private static final String PUBLIC_KEY = "public_key";
    private static final String PRIVATE_KEY = "private_key";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private Context mContext;

    public RsaCrypt2048Utils(Context context) {
        mContext = context;
    }

    /**
     * With a 2048-bit key and PKCS#1 padding one call takes at most 245 bytes (256 minus 11);
     * doFinal throws on more.
     */
    public byte[] rsaEncrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKeyPair().getPublic());
        return cipher.doFinal(data);
    }

    public byte[] rsaDecrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKeyPair().getPrivate());
        return cipher.doFinal(data);
    }

    private KeyPair getKeyPair() throws Exception {
        // Locking on the class, not the instance, means two threads or two instances on first use
        // cannot each create and store a different pair.
        synchronized (RsaCrypt2048Utils.class) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String publicKey = prefs.getString(PUBLIC_KEY, null);
            String privateKey = prefs.getString(PRIVATE_KEY, null);
            if (publicKey == null || privateKey == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair keyPair = generator.generateKeyPair();
                // commit writes synchronously, so the keys are stored before this pair encrypts
                // anything.
                prefs.edit()
                        .putString(PUBLIC_KEY, Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP))
                        .putString(PRIVATE_KEY, Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP))
                        .commit();
                return keyPair;
            }
            KeyFactory factory = KeyFactory.getInstance("RSA");
            // Public keys are read as X.509 and private keys as PKCS#8, the formats getEncoded
            // produced when they were stored.
            PublicKey pub = factory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
            PrivateKey pri = factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)));
            return new KeyPair(pub, pri);
        }
    }
}
