/*
 * Wraps one raw byte buffer as a list of frames. Null or empty input leaves raw null and frames
 * empty. Otherwise trailing zero bytes are stripped and the rest is handed to FrameParser.
 * toString prints the trimmed bytes in hex, then each frame on its own line.
 */
package com.velvabex.app.fitness.bean;

import java.util.LinkedList;
import java.util.List;

import com.velvabex.app.fitness.util.ByteUtils;

public class Packet {
    public List<Frame> frames = new LinkedList<>();
    public byte[] raw;

    public Packet(byte[] data) {
        if (!ByteUtils.isEmpty(data)) {
            // Trimming first keeps zero padding out of raw, and stops a last frame whose declared
            // length runs into the padding from absorbing those zeros into its clamped payload.
            raw = ByteUtils.trimTrailingZeros(data);
            frames.addAll(FrameParser.parseFrames(raw));
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("preParse: %s\npostParse:\n",
                ByteUtils.formatHex(raw)));
        for (int i = 0; i < frames.size(); ++i) {
            sb.append(frames.get(i).toString());
            // A newline goes only between frames, so the output has no trailing line break.
            if (i != frames.size() - 1)
                sb.append("\n");
        }
        return sb.toString();
    }
}
