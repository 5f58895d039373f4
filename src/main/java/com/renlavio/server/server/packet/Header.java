/*
 * Defines the 10-byte header that starts every packet, together with the command codes and body
 * sizes used with it. putHeader writes the version, command and body length with absolute puts
 * into a buffer the builder has already sized. The matching getters seek to each field and return
 * it through Packet.getString, moving the buffer position as they go. Command and body length
 * travel as text, not as binary integers.
 */
package com.renlavio.server.server.packet;

import com.renlavio.server.util.ByteUtil;

import java.nio.ByteBuffer;

public final class Header {

    /**
     * Header layout: version bytes 0–4, command byte 5, body length bytes 6–9; 5 + 1 + 4 = 10.
     */
    public static final int HEADER_LENGTH = 10;

    public static final String VERSION        = "ITN10";
    public static final int    VERSION_LENGTH =     5;
    public static final int    VERSION_POSITION =   0;

    public static final int COMMAND_LENGTH              =   1;
    public static final int COMMAND_POSITION            =   5;

    public static final String COMMAND_BIND             =       "1";
    public static final String COMMAND_BIND_ACK         =       "2";
    public static final String COMMAND_DELIVER          =       "3";
    public static final String COMMAND_DELIVER_ACK      =       "4";
    public static final String COMMAND_REPORT           =       "5";
    public static final String COMMAND_REPORT_ACK       =       "6";
    public static final String COMMAND_LINK_CHECK       =       "7";
    public static final String COMMAND_LINK_CHECK_ACK   =       "8";

    public static final int BODY_LENGTH =   4;
    public static final int BODY_POSITION = 6;

    /**
     * Expected body lengths per command. The builders in Bind, LinkCheck and the message classes
     * fill the header from their own constants instead.
     */
    public static final int BODY_BIND_LENGTH      =     41;
    public static final int BODY_BIND_ACK_LENGTH  =      2;
    public static final int BODY_LINK_CHECK_LENGTH =    3;
    public static final int BODY_LINK_CHECK_ACK_LENGTH =  3;

    public static final int BODY_DELIVER_SMS_LENGTH  =  239;
    public static final int BODY_DELIVER_SMS_ACK_LENGTH =21;
    public static final int BODY_DELIVER_LMS_LENGTH  = 2091;
    public static final int BODY_DELIVER_LMS_ACK_LENGTH =21;
    public static final int BODY_DELIVER_MMS_LENGTH = 2091;
    public static final int BODY_DELIVER_MMS_ACK_LENGTH = 21;
    public static final int BODY_REPORT_LENGTH      = 58;
    public static final int BODY_REPORT_ACK_LENGTH  = 1;

    public static void putVersion(final ByteBuffer buffer) {
        if (buffer == null) return;

        // Writes the constant version string, whose five characters match VERSION_LENGTH.
        buffer.put(Header.VERSION_POSITION, Header.VERSION.getBytes());
    }

    public static String getVersion(final ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(Header.VERSION_POSITION);

        byte[] destArray = new byte[Header.VERSION_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static void putCommand(final ByteBuffer buffer, String command) {
        if (buffer == null) return;

        // Command is not null-checked, so a null command throws NullPointerException from getBytes
        // once the buffer check passes.
        buffer.put(Header.COMMAND_POSITION, command.getBytes());
    }

    public static String getCommand(final ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(Header.COMMAND_POSITION);

        byte[] destArray = new byte[Header.COMMAND_LENGTH];
        buffer.get(destArray);

        return Packet.getString(destArray);
    }

    public static void putBodyLength(final ByteBuffer buffer, int bodyLength) {
        // The length is written as decimal text. For example, 41 becomes the two characters "41"
        // in bytes 6–7, while bytes 8–9 keep whatever setDefaultByte or an earlier write left
        // there.
        putBodyLength(buffer, Integer.toString(bodyLength));
    }

    public static String getBodyLength(final ByteBuffer buffer) {
        if (buffer == null) return null;

        buffer.position(Header.BODY_POSITION);

        byte[] destArray = new byte[Header.BODY_LENGTH];
        buffer.get(destArray);

        // Prints the four raw length bytes as hex to standard output on every call, before
        // converting them.
        System.out.println(ByteUtil.byteToHex(destArray));

        return Packet.getString(destArray);
    }

    public static void putBodyLength(final ByteBuffer buffer, String bodyLength) {
        if (buffer == null) return;

        // The length text must fit four bytes; a value of 10000 or more would spill into the body
        // at byte 10.
        buffer.put(Header.BODY_POSITION, bodyLength.getBytes());
    }

    public static void putHeader(final ByteBuffer buffer, String command, int bodyLength) {
        putHeader(buffer, command, Integer.toString(bodyLength));
    }

    public static void putHeader(final ByteBuffer buffer, String command, String bodyLength) {
        // The calls run version, command, then length, but each put is absolute, so their order
        // does not change the result.
        putVersion(buffer);

        putCommand(buffer, command);

        putBodyLength(buffer, bodyLength);
    }
}
