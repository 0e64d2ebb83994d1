/*
 * Frames a subclass payload for sending. encode asks buildPayload for the body, stores its length
 * and checksum, then serialize writes head, length, payload, checksum and tail in that order. The
 * frame parts live in fields, so serialize returns a full frame only after encode has set them.
 */
package com.velvabex.app.fitness.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class CommandPacket {

    private byte head = 0x44;
    private byte tail = 0x54;
    private byte length;
    private byte checksum;
    private byte[] payload;

    /**
     * 构建主体部分
     */
    public abstract byte[] buildPayload();

    /**
     * 校验算法
     */
    protected byte computeChecksum(byte offset, byte[] source) {
        for (int i = 0; i < source.length; i++) {
            offset = (byte) (offset + source[i]);
        }
        // Each addition wraps to a byte, so the sum stays in -128..127 and the remainder by 255
        // leaves it unchanged; e.g. length 2 with payload B1 01 gives 2+177+1=180, byte B4.
        return (byte) (offset % 0xFF);
    }

    /**
     * 数据包
     */
    public byte[] encode() {
        payload = buildPayload(); //主体数据
        length = (byte) payload.length; //主体长度
        checksum = computeChecksum(length, payload); //校验和
        return serialize(); //序列化
    }

    /**
     * 对象序列化
     */
    public byte[] serialize() {
        byte[] result = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            os.write(new byte[]{head});
            os.write(new byte[]{length});
            os.write(payload);
            os.write(new byte[]{checksum});
            os.write(new byte[]{tail});
            result = os.toByteArray();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            try {
                os.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }
}
