/*
 * Keeps one shared session manager that stores user data as cache entries under fixed keys: the
 * msisdn, the auth token, subscription info and user info. init must run before any save or get,
 * because it creates the settings cache those methods use and the shared config store. The msisdn
 * is encrypted with AES-CBC when a local encryption secret is configured and decrypted on read;
 * the other values are stored as plain strings or Gson JSON.
 */
package app.user;

import android.content.Context;

import app.config.ServerConfig;
import app.crypto2.CryptoUtils;
import app.settings.cache.CacheEntry;
import app.settings.cache.UserSettingsCache;

import com.google.gson.Gson;
import com.vallevel.baseline.http.api_action.dtos.UserInfoDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class UserSessionManager {

    public static UserSessionManager instance;

    public static Context appContext;

    public AppConfigStore configStore;

    public UserSettingsCache settingsStore;

    /**
     * Lazily creates the instance. createInstance rechecks inside a synchronized method, so
     * concurrent first calls still end up with one object.
     */
    public static UserSessionManager getInstance() {
        if (null == instance) {
            instance = createInstance();
        }

        return instance;
    }

    public static synchronized UserSessionManager createInstance() {
        if (null == instance) {
            instance = new UserSessionManager();
        }

        return instance;
    }

    /**
     * The config store is created once and then reused, but each init builds a new settings cache
     * and inserts its defaults.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        if (AppConfigStore.instance == null) {
            AppConfigStore.instance = new AppConfigStore(context);
        }
        configStore = AppConfigStore.instance;
        settingsStore = new UserSettingsCache(appContext);
        settingsStore.insertDefaults();
    }

    public void saveMsisdn(String msisdn) {
        try {
            String encryptionSecret = ServerConfig.appLocalEncryptionSecret;

            // With a missing or empty secret, the msisdn is stored as plain text.
            if (null != encryptionSecret) {
                if (!encryptionSecret.isEmpty()) {
                    // A null value is stored as is, without encryption

                    if (null != msisdn){
                        // A fresh 32-byte random salt per save gives a different derived key each
                        // time, so the salt must be stored with the ciphertext.
                        byte[] salt = new byte[32];
                        CryptoUtils.secureRandom.nextBytes(salt);

                        // use passphrase & salt to build an AES key
                        SecretKey key = CryptoUtils.deriveKey(encryptionSecret, salt);

                        // encrypt the value using a CBC mode cipher
                        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        // The IV is one cipher block long, which is 16 bytes for AES, and is
                        // random for each save.
                        byte[] iv = new byte[cipher.getBlockSize()];
                        CryptoUtils.secureRandom.nextBytes(iv);
                        IvParameterSpec ivParams = new IvParameterSpec(iv);
                        cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
                        byte[] cipherBytes = cipher.doFinal(msisdn.getBytes("UTF-8"));

                        // output salt, iv, and ciphertext as base64
                        msisdn = String.format("%s%s%s%s%s", CryptoUtils.encodeBase64(salt), "]",
                                CryptoUtils.encodeBase64(iv), "]", CryptoUtils.encodeBase64(cipherBytes));
                    }
                }
            }
        } catch (GeneralSecurityException e) {
            // Crypto and encoding failures are rethrown unchecked, so nothing is stored when
            // encryption fails.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        CacheEntry entry = new CacheEntry("user_msisdn", msisdn);
        settingsStore.update(entry);
    }

    public String getMsisdn() {
        String encryptedSubscriberId = null;
        CacheEntry entry = settingsStore.getSetting("user_msisdn");
        encryptedSubscriberId = entry.value;
        String encryptionSecret = ServerConfig.appLocalEncryptionSecret;
        // A missing or empty stored value returns null. A value is decrypted only when a secret is
        // set; otherwise it is returned as stored.
        if (null != encryptedSubscriberId) {
            if (!encryptedSubscriberId.isEmpty()) {
                if (null != encryptionSecret) {
                    if (!encryptionSecret.isEmpty()) {
                        encryptedSubscriberId = CryptoUtils.decrypt(encryptedSubscriberId, encryptionSecret);
                    }
                }
                return encryptedSubscriberId;
            }
        }
        return null;
    }

    public void saveAuthToken(String userAuthToken) {
        // A null token is saved as a single space, so the stored entry is never null.
        if (null == userAuthToken) {
            // Store a single space instead of null
            userAuthToken = " ";
        }

        CacheEntry entry = new CacheEntry("user_auth_token_id", userAuthToken);
        settingsStore.update(entry);
    }

    public void saveSubscriptionInfo(UserSubscriptionDTO subscriptionInfo) {
        String serializedValue = "";
        // A null subscription is saved as an empty string rather than JSON.
        if (null != subscriptionInfo) {
            Gson g = new Gson();
            serializedValue = g.toJson(subscriptionInfo);
        }

        CacheEntry entry = new CacheEntry("user_subscription_info", serializedValue);
        settingsStore.update(entry);
    }

    public void saveUserInfo(UserInfoDTO userInfo) {
        String serializedValue = "";
        // A null user info is saved as an empty string; otherwise it is saved as Gson JSON.
        if (null != userInfo) {
            Gson g = new Gson();
            serializedValue = g.toJson(userInfo);
        }

        CacheEntry entry = new CacheEntry("user_info", serializedValue);
        settingsStore.update(entry);
    }


}
