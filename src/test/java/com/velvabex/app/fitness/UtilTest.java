package com.velvabex.app.fitness;

import static com.velvabex.app.fitness.ProtocolTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvabex.app.fitness.util.ByteUtils;
import com.velvabex.app.fitness.util.CountdownTimer;
import com.velvabex.app.fitness.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void byteUtilsConvertSignedBytesAndRejectBadRanges() {
        assertEquals("007fff80", ByteUtils.bytesToHex(bytes(0x00, 0x7F, 0xFF, 0x80)));
        assertEquals("0AFF", ByteUtils.formatHex(bytes(0x0A, 0xFF)));
        assertEquals("", ByteUtils.formatHex(null));
        assertArrayEquals(bytes(0x01, 0x2C), ByteUtils.shortToBytes((short) 300));
        assertArrayEquals(bytes(0xFF, 0xFE), ByteUtils.shortToBytes((short) -2));
        assertEquals(-2, ByteUtils.bytesToShort(bytes(0xFF, 0xFE)));
        assertArrayEquals(bytes(3, 4, 5), ByteUtils.copyRange(bytes(1, 2, 3, 4, 5), 2, 4));
        assertNull(ByteUtils.copyRange(bytes(1, 2, 3), 2, 1));
        assertNull(ByteUtils.copyRange(bytes(1, 2, 3), 0, 3));
        assertArrayEquals(bytes(1, 0, 2), ByteUtils.trimTrailingZeros(bytes(1, 0, 2, 0, 0)));
        assertEquals(0, ByteUtils.trimTrailingZeros(new byte[4]).length);
    }

    @Test
    public void hexWordsDecodeWordByWordAndIgnoreAnOddDigit() {
        assertEquals("AB", StringUtils.hexWordsToString("41 42"));
        assertEquals("-M", StringUtils.hexWordsToString("2D 4D"));
        assertEquals("A", StringUtils.hexToString("414"));
    }

    @Test
    public void theCountdownTicksEachIntervalThenFinishesAndStopHaltsIt() {
        final List<String> heard = new ArrayList<>();
        CountdownTimer timer = new CountdownTimer();
        timer.setIntervalTime(1000);
        timer.setListener(new CountdownTimer.OnTickListener() {
            @Override
            public void onFinish() {
                heard.add("finish");
            }

            @Override
            public void onTick(long time) {
                heard.add(String.valueOf(time));
            }
        });
        timer.setTotalTime(2500);
        timer.start();
        Phone.run(5000);
        assertEquals("[2500, 1500, finish]", heard.toString());

        heard.clear();
        timer.start();
        Phone.run(0);
        timer.stop();
        Phone.run(5000);
        assertEquals("[2500]", heard.toString());

        CountdownTimer unset = new CountdownTimer();
        try {
            unset.start();
            throw new AssertionError("a timer without time or interval should not start");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("totalTime"));
        }
    }
}
