/*
 * Turns a request's parameter map into the string sent to the server: the map is written as JSON,
 * encrypted with AES in CBC mode using the key and IV held in MainModule, and then Base64-encoded.
 */
package cn.dorlebex.hyplugin_reader.http;

import android.util.Base64;

import cn.dorlebex.hyplugin_reader.MainModule;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HttpCommon {

    /**
     * 参数加密：JSON 后用 AES/CBC/PKCS5Padding（密钥 MainModule.PrivateKey，向量 MainModule.iv）加密，再 Base64
     */
    public static String Encrypt(Map<String, Object> param) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key is the UTF-8 bytes of MainModule.PrivateKey and the IV is those of
            // MainModule.iv. A null value, a key that is not 16, 24 or 32 bytes, or an IV that is
            // not 16 bytes fails here.
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(MainModule.PrivateKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(MainModule.iv.getBytes(StandardCharsets.UTF_8)));
            byte[] encrypted = cipher.doFinal(JSON.toJSONString(param).getBytes(StandardCharsets.UTF_8));
            // NO_WRAP leaves out line breaks, so the result is a single line.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure becomes an unchecked exception, so the caller gets no string at all.
            throw new IllegalStateException(e);
        }
    }
}
