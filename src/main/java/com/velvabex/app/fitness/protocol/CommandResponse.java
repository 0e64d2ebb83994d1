package com.velvabex.app.fitness.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parsed device reply. Any field that parseResponse does not set stays 0.
 */
public class CommandResponse implements Parcelable {

    private byte type;
    private byte ackCode;
    private byte param1;
    private byte flags;
    private byte param3;
    private byte param4;
    private byte param5;
    private short value;
    private byte sequence; //命令序列

    public CommandResponse() {

    }

    /**
     * Must read in exactly the order writeToParcel writes: type, ackCode, param1, flags, param3 to
     * param5, value as an int, then sequence.
     */
    protected CommandResponse(Parcel in) {
        type = in.readByte();
        ackCode = in.readByte();
        param1 = in.readByte();
        flags = in.readByte();
        param3 = in.readByte();
        param4 = in.readByte();
        param5 = in.readByte();
        // value travels as an int. The cast keeps its low 16 bits, sign included.
        value = (short) in.readInt();
        sequence = in.readByte();
    }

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

    public byte getParam3() {
        return param3;
    }

    public byte getParam4() {
        return param4;
    }

    public byte getParam5() {
        return param5;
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

    public void setParam1(byte param1) {
        this.param1 = param1;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public void setParam3(byte param3) {
        this.param3 = param3;
    }

    public void setParam4(byte param4) {
        this.param4 = param4;
    }

    public void setParam5(byte param5) {
        this.param5 = param5;
    }

    public void setValue(short value) {
        this.value = (short) (value & 0xffff);
    }

    public void setSequence(byte sequence) {
        this.sequence = sequence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(type);
        dest.writeByte(ackCode);
        dest.writeByte(param1);
        dest.writeByte(this.flags);
        dest.writeByte(param3);
        dest.writeByte(param4);
        dest.writeByte(param5);
        // The short is widened to an int. The order must match the Parcel constructor.
        dest.writeInt(value);
        dest.writeByte(sequence);
    }
}
