/*
 * Holds the decoded fields of one device response and can be passed between components as a
 * Parcelable. The parser fills it through the setters. The getters expose type, flags, run state,
 * mode, strength and value, while ackCode, subCommand and sequence travel only through the parcel.
 */
package com.velvabex.app.fitness.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class CommandResponse implements Parcelable {

    private byte type;
    private byte ackCode;
    private byte subCommand;
    private byte flags;
    private byte runState;
    private byte mode;
    private byte strength;
    /**
     * Two-byte value parsed from the response; the parcel carries it widened to an int.
     */
    private short value;
    private byte sequence; //命令序列

    public CommandResponse() {

    }

    /**
     * Must read in exactly the order writeToParcel writes: type, ackCode, subCommand, flags,
     * runState, mode, strength, value as an int, then sequence.
     */
    protected CommandResponse(Parcel in) {
        type = in.readByte();
        ackCode = in.readByte();
        subCommand = in.readByte();
        flags = in.readByte();
        runState = in.readByte();
        mode = in.readByte();
        strength = in.readByte();
        value = (short) in.readInt();
        sequence = in.readByte();
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Creator<CommandResponse> CREATOR = new Creator<CommandResponse>() {
        @Override
        public CommandResponse createFromParcel(Parcel in) {
            return new CommandResponse(in);
        }

        @Override
        public CommandResponse[] newArray(int size) {
            return new CommandResponse[size];
        }
    };

    public byte getType() {
        return type;
    }

    public byte getFlags() {
        return flags;
    }

    public byte getRunState() {
        return runState;
    }

    public byte getMode() {
        return mode;
    }

    public byte getStrength() {
        return strength;
    }

    public short getValue() {
        return value;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setAckCode(byte ackCode) {
        this.ackCode = ackCode;
    }

    public void setSubCommand(byte subCommand) {
        this.subCommand = subCommand;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public void setRunState(byte runState) {
        this.runState = runState;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setStrength(byte strength) {
        this.strength = strength;
    }

    public void setValue(short value) {
        this.value = (short) (value & 0xffff);
    }

    public void setSequence(byte sequence) {
        this.sequence = sequence;
    }

    @Override
    public int describeContents() {
        // No file descriptors are stored, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(type);
        dest.writeByte(ackCode);
        dest.writeByte(subCommand);
        // The flags parameter shadows the field, so this.flags is needed to write the response
        // flags rather than the parcel write flags.
        dest.writeByte(this.flags);
        dest.writeByte(runState);
        dest.writeByte(mode);
        dest.writeByte(strength);
        // Written as an int and narrowed back to short on read, so the value survives the round
        // trip unchanged.
        dest.writeInt(value);
        dest.writeByte(sequence);
    }
}
