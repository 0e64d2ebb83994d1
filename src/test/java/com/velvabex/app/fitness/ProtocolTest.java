/*
 * Unit-tests the BLE byte layer with no activity running. It covers Packet splitting raw bytes
 * into length-type frames, BleConnectionManager's private beacon filter reached by reflection, and
 * ControlCommand building and parsing framed commands. Frames are compared as hex through
 * ByteUtils.bytesToHex, so expected values read byte by byte.
 */
package com.velvabex.app.fitness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvabex.app.fitness.bean.Frame;
import com.velvabex.app.fitness.bean.Packet;
import com.velvabex.app.fitness.protocol.CommandResponse;
import com.velvabex.app.fitness.protocol.ControlCommand;
import com.velvabex.app.fitness.service.BleConnectionManager;
import com.velvabex.app.fitness.util.ByteUtils;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Takes ints so byte values above 0x7F need no casts; each keeps only its low 8 bits.
     */
    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /** An advertisement: a name record, then a manufacturer record ending in the given text. */
    private static byte[] advertisement(int manufacturerLength, String ending) {
        // Four name bytes, then a 2-byte length and type header, then manufacturerLength data
        // bytes; for 17 that is 23 bytes, with the text at the end and zeros before it.
        byte[] record = new byte[4 + 2 + manufacturerLength];
        // The length byte is manufacturerLength + 1 because it counts the type byte as well.
        System.arraycopy(bytes(3, 0x09, 'F', 'T', manufacturerLength + 1, 0xFF), 0, record, 0, 6);
        byte[] text = ending.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, record, record.length - text.length, text.length);
        return record;
    }

    private static boolean matchesBeacon(byte[] record, String filter) throws Exception {
        // Reflection is needed because the method is private; a rename or a change of parameter
        // types throws NoSuchMethodException here.
        Method method = BleConnectionManager.class.getDeclaredMethod("matchesBeaconFilter", byte[].class, String.class);
        method.setAccessible(true);
        return (Boolean) method.invoke(new BleConnectionManager(Phone.app()), record, filter);
    }

    /** The 8-byte payload of a B2 frame, as hex. */
    private static String payload(byte[] frame) {
        // Skips the 2 header bytes (4 hex digits) and keeps the next 8 bytes, leaving checksum and
        // tail out.
        return ByteUtils.bytesToHex(frame).substring(4, 20);
    }

    @Test
    public void packetsDropTrailingZerosAndStopAtBadLengths() {
        // The three trailing zeros are cut, leaving 7 bytes; the frames are then 2,01,06 and
        // 3,FF,AA,BB, where each length counts the type and the data.
        Packet packet = new Packet(bytes(2, 0x01, 0x06, 3, 0xFF, 0xAA, 0xBB, 0, 0, 0));
        assertEquals(7, packet.raw.length);
        assertEquals(2, packet.frames.size());
        Frame second = packet.frames.get(1);
        assertEquals(0xFF, second.type);
        assertArrayEquals(bytes(0xAA, 0xBB), second.data);
        assertEquals("@Len = 03, @Type = 0xFF -> AA BB ", second.toString());

        // A zero length ends parsing, so the frame after it is never read, and a length of 0x90
        // yields no frame either; a length of 5 with only 3 bytes left instead keeps the bytes
        // that are there.
        assertEquals(1, new Packet(bytes(2, 0x01, 0x06, 0, 3, 0xFF, 0xAA, 0xBB)).frames.size());
        assertEquals(1, new Packet(bytes(2, 0x01, 0x06, 0x90, 0xFF, 0xAA)).frames.size());
        Packet truncated = new Packet(bytes(2, 0x01, 0x06, 5, 0xFF, 0xAA, 0xBB));
        assertEquals(2, truncated.frames.size());
        assertArrayEquals(bytes(0xAA, 0xBB), truncated.frames.get(1).data);
        // Three zeros trim to nothing and give no frames; null input leaves raw null rather than
        // throwing.
        assertTrue(new Packet(new byte[3]).frames.isEmpty());
        assertNull(new Packet(null).raw);
    }

    @Test
    public void theBeaconFilterWantsSeventeenManufacturerBytesEndingInTheBeacon() throws Exception {
        // The match ignores case but not a changed last letter, and needs a manufacturer record of
        // exactly 17 bytes: 16 and 18 fail, as does an advertisement with none.
        assertTrue(matchesBeacon(advertisement(17, "-M1-FDORE"), "-M1-FDORE"));
        assertTrue(matchesBeacon(advertisement(17, "-m1-fdore"), "-M1-FDORE"));
        assertFalse(matchesBeacon(advertisement(17, "-M1-FDORX"), "-M1-FDORE"));
        assertFalse(matchesBeacon(advertisement(16, "-M1-FDORE"), "-M1-FDORE"));
        assertFalse(matchesBeacon(advertisement(18, "-M1-FDORE"), "-M1-FDORE"));
        assertFalse(matchesBeacon(bytes(3, 0x09, 'F', 'T'), "-M1-FDORE"));
    }

    @Test
    public void commandFramesHaveHeadLengthChecksumAndTail() {
        ControlCommand command = new ControlCommand();
        // Head 44, length 02, payload b1 01, checksum 02 + b1 + 01 = b4, tail 54.
        assertEquals("4402b101b454", ByteUtils.bytesToHex(command.buildSyncCommand()));
        // checksum: 8 + b2 + 01 + 0f + 01 + 21 + 05 + 2c + 01 = 0x11e, low byte 1e
        assertEquals("4408b2010f0121052c011e54", ByteUtils.bytesToHex(command.buildFullCommand(1, 2, 5, (short) 300)));
    }

    @Test
    public void eachSettingFlagsAndChangesOnlyItsOwnField() {
        ControlCommand command = new ControlCommand();
        command.buildFullCommand(1, 2, 5, (short) 300);
        // Each builder raises only its own flag (04 strength, 01 start or pause, 08 time) on top
        // of the command's kept state: strength 05 becomes 09 and stays 09 in the later frames,
        // run state 01 becomes 00, and time 2c01 becomes 5802, 300 and 600 little-endian.
        assertEquals("b201040121092c01", payload(command.buildSettingCommand("STRENGTH", 9)));
        assertEquals("b201010021092c01", payload(command.buildSettingCommand("STARTORPAUSE", 0)));
        assertEquals("b201080021095802", payload(command.buildValueCommand((short) 600)));
    }

    @Test
    public void repliesKeepOnlyTheFieldsTheirFlagsName() {
        // Flags 0x05 name run state and strength, so mode and value read 0 although the bytes
        // carry 0x23 and 300; flags 0x0A name the other two.
        CommandResponse some = ControlCommand.parseResponse(bytes(0x44, 7, 0xB2, 0x01, 0x05, 1, 0x23, 9, 0x2C, 0x01));
        assertEquals((byte) 0xB2, some.getType());
        assertEquals(1, some.getRunState());
        assertEquals(0, some.getMode());
        assertEquals(9, some.getStrength());
        assertEquals(0, some.getValue());

        CommandResponse others = ControlCommand.parseResponse(bytes(0x44, 8, 0xB2, 0x01, 0x0A, 1, 0x23, 9, 0x2C, 0x01));
        assertEquals(0, others.getRunState());
        assertEquals(0x23, others.getMode());
        assertEquals(0, others.getStrength());
        assertEquals(300, others.getValue());

        // A B1 reply only two bytes after its header still yields its type.
        assertEquals((byte) 0xB1, ControlCommand.parseResponse(bytes(0x44, 9, 0xB1, 0x01)).getType());
    }
}
