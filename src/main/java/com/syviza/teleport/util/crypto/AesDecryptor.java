/*
 * Decrypts a whole stream into memory with a JCA cipher. The hex secret is first unmasked byte by
 * byte against the package hash, the IV is the UTF-8 bytes of ivKey, and the caller names both the
 * cipher transformation and the key algorithm. After copying, both the cipher stream and the
 * source stream are closed and the full plaintext is returned as a byte array.
 */
package com.syviza.teleport.util.crypto;

import com.syviza.teleport.util.misc.SnackbarHexKt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.internal.Intrinsics;

public final class AesDecryptor {

    public static final AesDecryptor INSTANCE;

    static {
        AesDecryptor aesDecryptor = new AesDecryptor();
        INSTANCE = aesDecryptor;
    }

    private AesDecryptor() {

    }

    /**
     * Throws whatever Cipher.getInstance, init or the stream read raise, for example when encoding
     * names an unknown transformation or the unmasked key length does not suit the algorithm.
     */
    public final byte[] decrypt(InputStream inputStream, String secret, byte[] packageSHA, String ivKey, String encoding, String encodingType) throws java.lang.Throwable {
        Intrinsics.checkParameterIsNotNull(inputStream, "inputStream");
        Intrinsics.checkParameterIsNotNull(secret, "secret");
        Intrinsics.checkParameterIsNotNull(packageSHA, "packageSHA");
        Intrinsics.checkParameterIsNotNull(ivKey, "ivKey");
        Intrinsics.checkParameterIsNotNull(encoding, "encoding");
        Intrinsics.checkParameterIsNotNull(encodingType, "encodingType");

        Cipher ciph = Cipher.getInstance(encoding);
        byte[] secretKey = SnackbarHexKt.hexToBytes(secret);
        int length = secretKey.length;
        byte[] key = new byte[length];
        // The stored secret is XOR-masked with the package signature hash
        int keyIndex = 0;
        int len = secretKey.length;
        for (int secretIndex = 0; secretIndex < len; secretIndex++) {
            // The hash repeats cyclically: with a 32-byte secret and a 20-byte hash, key byte 25
            // is secret[25] ^ packageSHA[5]. keyIndex always equals secretIndex, so the key is as
            // long as the secret; an empty packageSHA makes the modulo throw ArithmeticException.
            key[keyIndex] = (byte) (secretKey[secretIndex] ^ packageSHA[keyIndex % packageSHA.length]);
            keyIndex++;
        }

        Charset charset = kotlin.text.Charsets.UTF_8;
        byte[] ivBytes = ivKey.getBytes(charset);
        Intrinsics.checkExpressionValueIsNotNull((Object) ivBytes, "(this as java.lang.String).getBytes(charset)");
        Key secretKeySpec = new SecretKeySpec(key, encodingType);
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        // Mode 2 is Cipher.DECRYPT_MODE.
        ciph.init(2, secretKeySpec, ivSpec);
        CipherInputStream cipherStream = new CipherInputStream(inputStream, ciph);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Copies through an 8192-byte buffer into memory, so the whole plaintext must fit in the
        // heap.
        kotlin.io.ByteStreamsKt.copyTo((InputStream) cipherStream, (OutputStream) baos, 8192);
        cipherStream.close();
        inputStream.close();
        byte[] byteArray = baos.toByteArray();
        Intrinsics.checkExpressionValueIsNotNull((Object) byteArray, "baos.toByteArray()");
        return byteArray;
    }

}
