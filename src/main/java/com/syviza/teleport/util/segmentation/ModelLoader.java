package com.syviza.teleport.util.segmentation;

import android.content.Context;
import android.content.res.AssetManager;

import com.syviza.teleport.util.crypto.AesDecryptor;
import com.u.securekeys.SecureEnvironment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import kotlin.d.b.g;
import kotlin.d.b.i;
import kotlin.g.d;
import kotlin.g.e;

public final class ModelLoader {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(g marker) {
            this();
        }

        /**
         * Must run before loadModelBytes, which reads its keys from SecureEnvironment.
         */
        public final void initSecureEnvironment(Context context) {
            i.b(context, "context");
            SecureEnvironment.a(context);
        }
    }

    /**
     * Builds the decryption inputs from a bundled asset, stored keys and the caller's signature,
     * then decrypts the model asset. Every failure, checked or not, reaches the caller unwrapped.
     */
    public final byte[] loadModelBytes(AssetManager assetManager, byte[] signature) {
        try {
            i.b(assetManager, "assetManager");
            i.b(signature, "signature");
            InputStream isWatermark = assetManager.open("watermark2.png");
            Charset charset = d.a;
            Reader reader = new InputStreamReader(isWatermark, charset);
            BufferedReader bufferedReader = reader instanceof BufferedReader ? (BufferedReader) reader
                    : new BufferedReader(reader, 8192);
            String text;
            try {
                text = kotlin.io.b.a(bufferedReader);
            } catch (Exception readError) {
                // Close quietly so the read error is the one reported.
                try {
                    bufferedReader.close();
                } catch (Exception ignored) {
                }
                throw readError;
            } catch (Throwable fatal) {
                bufferedReader.close();
                throw fatal;
            }
            bufferedReader.close();
            // Derives a value from the text of the watermark asset; the decryptor needs it
            // together with the signature.
            String strWatermark = e.a(e.c(text, 17), 1);
            InputStream inputStream = assetManager.open("graph.af");
            // The model stream is handed to the decryptor; this method never closes it.
            AesDecryptor aesDecryptor = AesDecryptor.INSTANCE;
            i.a(inputStream, "inputStream");
            String key = SecureEnvironment.a("key1");
            i.a(key, "SecureEnvironment.getString(\"key1\")");
            String encoding = SecureEnvironment.a("encoding");
            i.a(encoding, "SecureEnvironment.getString(\"encoding\")");
            String encodingType = SecureEnvironment.a("encodingType");
            i.a(encodingType, "SecureEnvironment.getString(\"encodingType\")");
            return aesDecryptor.decrypt(inputStream, key, signature, strWatermark, encoding, encodingType);
        } catch (Throwable thrown) {
            // Lets checked IO errors pass through undeclared, without a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
