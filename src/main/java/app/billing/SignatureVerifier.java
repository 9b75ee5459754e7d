package app.billing;

import strings.StringDecoder;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class SignatureVerifier {
   public static final String logTag = StringDecoder.decode("", "");
   public static final String keyAlgorithm = StringDecoder.decode("", "");
   public static final String signatureAlgorithm = StringDecoder.decode("", "");

   public static boolean verify(String base64PublicKey, String signedData, String signature) {
      if (!TextUtils.isEmpty(signedData)
         && !TextUtils.isEmpty(base64PublicKey)
         && !TextUtils.isEmpty(signature)) {
         try {
            PublicKey key = parsePublicKey(base64PublicKey);
            return verifySignature(key, signedData, signature);
         } catch (IOException e) {
            Log.e(logTag, StringDecoder.decode("", "") + e.getMessage());
            return false;
         }
      } else {
         Log.w(logTag, StringDecoder.decode("", ""));
         return false;
      }
   }

   public static PublicKey parsePublicKey(String key) throws IOException {
      try {
         byte[] decodedKey = Base64.decode(key, 0);
         KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
         return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
      } catch (NoSuchAlgorithmException e) {
         throw new RuntimeException(e);
      } catch (InvalidKeySpecException e) {
         String msg = StringDecoder.decode("", "") + e;
         Log.w(logTag, msg);
         throw new IOException(msg);
      }
   }

   public static Boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
      byte[] signatureBytes;
      try {
         signatureBytes = Base64.decode(signature, 0);
      } catch (IllegalArgumentException e) {
         Log.w(logTag, StringDecoder.decode("", ""));
         return false;
      }

      try {
         Signature sig = Signature.getInstance(signatureAlgorithm);
         sig.initVerify(publicKey);
         sig.update(signedData.getBytes());
         if (!sig.verify(signatureBytes)) {
            Log.w(logTag, StringDecoder.decode("", ""));
            return false;
         } else {
            return true;
         }
      } catch (NoSuchAlgorithmException e) {
         throw new RuntimeException(e);
      } catch (InvalidKeyException e) {
         Log.e(logTag, StringDecoder.decode("", ""));
      } catch (SignatureException e) {
         Log.e(logTag, StringDecoder.decode("", ""));
      }

      return false;
   }
}
