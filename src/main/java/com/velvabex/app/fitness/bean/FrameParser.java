/*
 * Splits a byte buffer into back-to-back frames, each a length byte, a type byte, then the
 * payload. parseFrames starts at offset 0, asks parseFrame for a frame there, and advances past
 * it, stopping at the first position where no frame can be read.
 */
package com.velvabex.app.fitness.bean;

import java.util.ArrayList;
import java.util.List;

import com.velvabex.app.fitness.util.ByteUtils;

public class FrameParser {
    /**
     * Returns null if fewer than two bytes remain, if the signed length byte is zero or negative
     * (raw values 0x80 and above), or if no byte follows the header. The length counts the type
     * byte and the payload, so the payload ends at start+len-2 after the header, clamped to the
     * buffer's last index.
     */
    private static Frame parseFrame(byte[] fs, int start) {
        if (fs.length - start >= 2) {
            byte len = fs[start];
            if (len > 0) {
                byte type = fs[start + 1];

                start += 2;

                if (start < fs.length) {
                    Frame frame = new Frame();

                    int end = start + len - 2;
                    if (end >= fs.length) {
                        end = fs.length - 1;
                    }

                    frame.type = type & 0xFF;
                    frame.length = len;
                    frame.data = ByteUtils.copyRange(fs, start, end);
                    return frame;
                }
            }
        }
        return null;
    }

    public static List<Frame> parseFrames(byte[] fs) {
        List<Frame> frames = new ArrayList<>();
        int start = 0;
        while (start < fs.length) {
            Frame frame = parseFrame(fs, start);
            if (frame == null)
                break;

            frames.add(frame);
            // This skips the length byte plus the len bytes it covers. For 03 01 AA BB: len is 3,
            // type is 1, the payload is AA BB, and the next start is 4, which ends the loop. Since
            // the length is at least 1, each pass moves forward.
            start += frame.length + 1;
        }
        return frames;
    }
}
