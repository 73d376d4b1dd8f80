package com.bralenex.probe;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * STAND-IN for the speaker side of the audio hardware, covering a gap of the Robolectric host: its
 * AudioTrack takes no short[] data in MODE_STATIC (write returns 0 and play() then throws), so the
 * shorts are handed on as 16-bit little-endian bytes, which it does take. Registered in
 * robolectric.properties.
 */
@Implements(value = AudioTrack.class, isInAndroidSdk = false)
public class ProbeAudioTrack extends ShadowAudioTrack {
    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts,
            int format, boolean isBlocking) {
        ByteBuffer bytes = ByteBuffer.allocate(sizeInShorts * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(audioData, offsetInShorts, sizeInShorts);
        return native_write_byte(bytes.array(), 0, sizeInShorts * 2, format, isBlocking) / 2;
    }
}
