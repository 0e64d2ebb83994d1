/*
 * Builds framed control commands for the device and decodes its replies. One shared instance keeps
 * every field between calls. Each build method sets the command type and the fields it cares
 * about, then encode in CommandPacket calls buildPayload, which writes the fields that type needs.
 * Because fields persist, a B2 command always carries the last run state, mode, strength and time
 * even when only one of them changed. parseResponse is static and returns a CommandResponse filled
 * according to the response flags.
 */
package com.velvabex.app.fitness.protocol;

import com.velvabex.app.fitness.util.ByteUtils;
import com.velvabex.app.fitness.util.Logger2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ControlCommand extends CommandPacket {

    private byte commandType;
    private byte ackFlag;
    private byte subCommand;
    private byte selector;
    private byte runState;
    private byte mode;
    private byte strength;
    private byte[] time = new byte[2];

    /**
     * Created lazily by getInstance and shared by every caller, so all builders read and write the
     * same fields.
     */
    private static ControlCommand instance;

    public static ControlCommand getInstance() {
        if (instance == null) {
            instance = new ControlCommand();
        }
        return instance;
    }

    public byte[] buildSyncCommand() {
        // Payload becomes B1 01, framed as 44 02 B1 01 B4 54 with checksum 2+0xB1+1.
        commandType = (byte) 0xB1;
        ackFlag = 0x01;
        return encode();
    }

    /**
     * 档位
     *
     * @param runState
     */
    public byte[] buildRunStateCommand(int runState) {
        //2
        commandType = (byte) 0xB2;
        // Only runState changes here. mode, strength and time keep whatever the last command
        // set.
        subCommand = 0x01;
        // 0x0F sets all four field bits (0x01 run state, 0x02 mode, 0x04 strength, 0x08 time), the
        // same bits parseResponse tests in the reply flags.
        selector = 0x0F;
        // Only the low 8 bits of runState are sent.
        this.runState = (byte) runState;
        return encode();
    }

    /**
     * 全部参数
     */
    public byte[] buildFullCommand(int runState, int mode, int strength, short seconds) {
        //2
        commandType = (byte) 0xB2;
        subCommand = 0x01;
        selector = 0x0F;
        this.runState = (byte) runState;
        // The wire value is mode plus 31. For example, mode 5 is sent as 36 (0x24).
        this.mode = (byte) (mode + 31); //与mode值相差31
        // Like runState, strength keeps only its low 8 bits.
        this.strength = (byte) strength;
        // shortToBytes is big-endian, so the swap sends the time low byte first. For example,
        // 300 (0x012C) goes out as 2C 01.
        byte[] paramBytes = ByteUtils.shortToBytes(seconds);
        time = new byte[]{paramBytes[1], paramBytes[0]};
        return encode();
    }

    /**
     * 多个控制
     */
    public byte[] buildSettingCommand(String key, int value) {
        //2
        commandType = (byte) 0xB2;
        subCommand = 0x01;

        // A null key throws NullPointerException in the String switch; an unknown key leaves
        // selector at its previous value.
        switch (key) {
            case "STARTORPAUSE":
                selector = 0x01;
                break;
            case "MODE":
                selector = 0x02;
                break;
            case "STRENGTH":
                selector = 0x04;
                break;
        }

        // Only the field named by selector changes; e.g. ("MODE", 5) sets selector 0x02 and mode
        // 36. If selector still holds 0x08 or 0x0F from an earlier command, no case matches and
        // the frame is rebuilt unchanged.
        switch (selector) {
            case 0x01:
                runState = (byte) value;
                break;
            case 0x02:
                // Same +31 offset as mode in buildFullCommand.
                mode = (byte) (value + 31);
                break;
            case 0x04:
                strength = (byte) value;
                break;
        }

        return encode();
    }

    /**
     * 设置两字节参数值
     */
    public byte[] buildValueCommand(short seconds) {
        //2
        commandType = (byte) 0xB2;
        subCommand = 0x01;
        // 0x08 marks only the time as applied; e.g. 90 seconds (0x005A) is stored as 5A 00.
        selector = 0x08;
        byte[] paramBytes = ByteUtils.shortToBytes(seconds);
        time = new byte[]{paramBytes[1], paramBytes[0]};
        return encode();
    }

    /**
     * 停止命令
     */
    public byte[] buildStopCommand() {
        commandType = (byte) 0xB3;
        // Payload is just B3, framed as 44 01 B3 B4 54.
        return encode();
    }

    /**
     * 构建主体业务部分
     */
    @Override
    public byte[] buildPayload() {
        byte[] result = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            // Layout by type: B1 is type then ack. B2 is type, sub, selector, run state, mode,
            // strength and a 2-byte time (8 bytes); the selector's bits name the fields the device
            // applies. B3 is type only.
            outputStream.write(commandType);

            if (commandType == (byte) 0xB1) {
                outputStream.write(ackFlag);
            } else if (commandType == (byte) 0xB2) {
                outputStream.write(subCommand);
                outputStream.write(selector);
                outputStream.write(runState);
                outputStream.write(mode);
                outputStream.write(strength);
                // time is always 2 bytes, so every B2 payload is 8 bytes long.
                outputStream.write(time);
            } else if (commandType == (byte) 0xB3) {

            }

            result = outputStream.toByteArray();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 解析响应数据为CommandResponse
     */
    public static CommandResponse parseResponse(byte[] source) {
        // source must be non-null, since bytesToHex reads its length before anything else.
        String serializer = ByteUtils.bytesToHex(source);
        Logger2.log("action_response_serializer", "serializer=" + serializer);

        ByteArrayInputStream inputStream = new ByteArrayInputStream(source);
        CommandResponse response = new CommandResponse();

        try {
            // One byte is read at a time into this buffer; the first read takes the header byte
            // and drops it.
            byte[] responseBytes = new byte[1];
            inputStream.read(responseBytes);
            //header
            inputStream.read(responseBytes); //sequence
            response.setSequence(responseBytes[0]);
            //payload
            inputStream.read(responseBytes);
            response.setType(responseBytes[0]); //type
            Logger2.log("action_response_type", "type=" + responseBytes[0]);

            // B1 replies carry one acknowledgement byte; B2 replies carry sub command, flags and
            // the same field layout as the B2 payload.
            if (responseBytes[0] == (byte) 0xB1) {
                inputStream.read(responseBytes);
                response.setAckCode(responseBytes[0]);
            } else if (responseBytes[0] == (byte) 0xB2) {

                inputStream.read(responseBytes);
                response.setSubCommand(responseBytes[0]);

                inputStream.read(responseBytes);
                response.setFlags(responseBytes[0]);

                // Each field byte is consumed whether or not its flag bit is set, keeping later
                // fields at fixed offsets; the field is stored only when its bit is set.
                inputStream.read(responseBytes);
                if ((response.getFlags() & 0x01) == 0x01) {
                    response.setRunState(responseBytes[0]);
                }

                inputStream.read(responseBytes);
                if ((response.getFlags() & 0x02) == 0x02) {
                    response.setMode(responseBytes[0]);
                }

                inputStream.read(responseBytes);
                if ((response.getFlags() & 0x04) == 0x04) {
                    response.setStrength(responseBytes[0]);
                }

                byte[] paramBytes = new byte[2];
                inputStream.read(paramBytes);
                if ((response.getFlags() & 0x08) == 0x08) {
                    // The value arrives low byte first, so the swap restores big-endian order for
                    // bytesToShort; 2C 01 becomes 0x012C = 300.
                    response.setValue(ByteUtils.bytesToShort(new byte[]{paramBytes[1], paramBytes[0]}));
                }
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return response;
    }
}
