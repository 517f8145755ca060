/*
 * Builds small greyscale PNG test images as base64, and lets a Robolectric test block on an
 * asynchronous call by draining the main looper until the call's sink holds an answer.
 */
package com.ralnevio.facesdk.web;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Test images and a wait for an answer posted back to the main looper. */
final class Web {
    private Web() {
    }

    /** A 64x64 PNG as unwrapped base64: kind 0 rings, any other kind stripes. */
    static String png(int kind) {
        int[] px = new int[64 * 64];
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // Rings take the whole distance from (32, 28) times 12 modulo 256: the centre is
                // 0, and (0, 28), 32 away, gives 384 % 256 = 128. Stripes switch every 8 columns
                // between y and 200 + y.
                int v = kind == 0 ? (int) Math.hypot(x - 32, y - 28) * 12 % 256 : (x / 8 % 2) * 200 + y;
                px[y * 64 + x] = 0xFF000000 | v << 16 | v << 8 | v;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(px, 64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Starts a call with a sink for its answer; waits (10 s at most) until it arrives on the main looper. */
    static <T> T call(Consumer<Consumer<T>> start) throws InterruptedException {
        AtomicReference<T> answer = new AtomicReference<>();
        start.accept(value -> {
            // An answer delivered on another thread throws here before it is stored, so the wait
            // ends in "no answer".
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            answer.set(value);
        });
        // A null answer counts as none, so it also ends in "no answer".
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (answer.get() == null) Thread.sleep(20);
        }
        assertTrue("no answer", answer.get() != null);
        return answer.get();
    }
}
