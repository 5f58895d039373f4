/*
 * Builds and parses the bind request and bind acknowledgement packets. Each builder allocates
 * exactly header plus body bytes and lets Packet.setDefaultByte prepare the buffer. It then writes
 * the 10-byte header through Header.putHeader and places body fields at absolute offsets counted
 * from the start of the packet. The getters read those same offsets back as strings through
 * Packet.getString.
 */
package com.renlavio.server.server.packet;

import java.nio.ByteBuffer;

public final class Bind {

    /**
     * Body offsets include the 10-byte header: the id occupies bytes 10–29, the password bytes
     * 30–49 and the encryption flag byte 50, so a bind packet is 10 + 41 = 51 bytes.
     */
    public static final int BIND_BODY_LENGTH            =   41;
    public static final int BIND_ID_LENGTH              =   20;
    public static final int BIND_ID_POSITION            =   10;
    public static final int BIND_PWD_LENGTH             =   20;
    public static final int BIND_PWD_POSITION           =   30;
    public static final int BIND_ENCRYPTION_LENGTH      =   1;
    public static final int BIND_ENCRYPTION_POSITION    =   50;

    /**
     * The acknowledgement carries only a two-byte result code at bytes 10–11, giving a 12-byte
     * packet.
     */
    public static final int BIND_ACK_BODY_LENGTH        =   2;
    public static final int BIND_ACK_RESULT_CODE_LENGTH =   2;
    public static final int BIND_ACK_RESULT_CODE_POSITION = 10;

    public static final String ENCRYPTION = "0";

    public static ByteBuffer makeBindBuffer(String id, String pwd) {
        ByteBuffer buffer = ByteBuffer.allocate(Header.HEADER_LENGTH + Bind.BIND_BODY_LENGTH);
        Packet.setDefaultByte(buffer);
        Header.putHeader(buffer, Header.COMMAND_BIND, Bind.BIND_BODY_LENGTH);

        // Absolute puts leave the position unchanged. A null id or password leaves that field as
        // setDefaultByte prepared it. Each value must fit 20 bytes in the default charset, or the
        // write runs into the next field.
        if ( id != null )		buffer.put(Bind.BIND_ID_POSITION,		 id.getBytes());
        if ( pwd != null )		buffer.put(Bind.BIND_PWD_POSITION,		pwd.getBytes());

        // The encryption flag is always written with the constant value, whatever the caller
        // passes.
        buffer.put(Bind.BIND_ENCRYPTION_POSITION, Bind.ENCRYPTION.getBytes());

        return buffer;
    }

    public static ByteBuffer makeBindAckBuffer(String resultCode) {
        ByteBuffer buffer = ByteBuffer.allocate(Header.HEADER_LENGTH + Bind.BIND_ACK_BODY_LENGTH);
        Packet.setDefaultByte(buffer);
        Header.putHeader(buffer, Header.COMMAND_BIND_ACK, Bind.BIND_ACK_BODY_LENGTH);

        // A null result code leaves bytes 10–11 as prepared; a code longer than two bytes does not
        // fit the 12-byte buffer.
        if (resultCode != null) buffer.put(Bind.BIND_ACK_RESULT_CODE_POSITION, resultCode.getBytes());

        return buffer;
    }

    public static String getBindId(final ByteBuffer buffer) {
        if (buffer == null) return null;

        // Each getter moves the buffer's position: reading the id leaves it at 30, so callers that
        // rely on the position must reset it afterwards.
        buffer.position(BIND_ID_POSITION);

        byte[] destArray = new byte[BIND_ID_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static String getBindPwd(final ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(BIND_PWD_POSITION);

        byte[] destArray = new byte[BIND_PWD_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static String getBindEncryption(final ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(BIND_ENCRYPTION_POSITION);

        byte[] destArray = new byte[BIND_ENCRYPTION_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static String getBindAckResultCode(final ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(BIND_ACK_RESULT_CODE_POSITION);

        byte[] destArray = new byte[BIND_ACK_RESULT_CODE_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }
}
