// Stand-in for rncryptor-native (tgio:rncryptor-native, not served; the original wraps a native
// library): the RNCryptor v3 data format, handed on to JNCryptor (org.cryptonode.jncryptor).
// Ciphertext travels as Base64 text. Each call runs on a thread of its own.
package tgio.rncryptor;

import android.util.Base64;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.JNCryptor;

import java.nio.charset.StandardCharsets;

public class RNCryptorNative {

    public interface RNCryptorNativeCallback {
        void done(String result, Exception e);
    }

    private interface Job {
        String run() throws Exception;
    }

    private static void async(final Job job, final RNCryptorNativeCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    result = job.run();
                } catch (Exception e) {
                    callback.done(null, e);
                    return;
                }
                callback.done(result, null);
            }
        }).start();
    }

    /** Base64 RNCryptor data to the UTF-8 text it holds. */
    public static void decryptAsync(final String encrypted, final String password,
            RNCryptorNativeCallback callback) {
        async(new Job() {
            @Override
            public String run() throws Exception {
                JNCryptor cryptor = new AES256JNCryptor();
                byte[] plain = cryptor.decryptData(Base64.decode(encrypted, Base64.DEFAULT),
                        password.toCharArray());
                return new String(plain, StandardCharsets.UTF_8);
            }
        }, callback);
    }

    /** UTF-8 text to Base64 RNCryptor data. */
    public static void encryptAsync(final String raw, final String password,
            RNCryptorNativeCallback callback) {
        async(new Job() {
            @Override
            public String run() throws Exception {
                JNCryptor cryptor = new AES256JNCryptor();
                byte[] encrypted = cryptor.encryptData(raw.getBytes(StandardCharsets.UTF_8),
                        password.toCharArray());
                return Base64.encodeToString(encrypted, Base64.NO_WRAP);
            }
        }, callback);
    }
}
