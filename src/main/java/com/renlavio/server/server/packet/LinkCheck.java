/*
 * Builds the keep-alive request and its acknowledgement. Each is a 13-byte packet: the 10-byte
 * header with command "7" or "8" and body length 3, then the three-byte value at bytes 10–12.
 */
package com.renlavio.server.server.packet;

import java.nio.ByteBuffer;

public final class LinkCheck {

    public static final int LINK_CHECK_BODY_LENGTH = 3;
    public static final int LINK_CHECK_BODY_POSITION = 10;
    public static final int LINK_CHECK_ACK_BODY_LENGTH = 3;
    public static final int LINK_CHECK_ACK_BODY_POSITION = 10;
    /**
     * These values are static but not final, so reassigning one changes every link-check packet
     * built afterwards.
     */
    public static String LINK_CHECK_VALUE = "100";
    public static String LINK_CHECK_ACK_VALUE = "100";

    public static ByteBuffer makeLinkCheckBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(Header.HEADER_LENGTH + LinkCheck.LINK_CHECK_BODY_LENGTH);
        Packet.setDefaultByte(buffer);
        Header.putHeader(buffer, Header.COMMAND_LINK_CHECK, LinkCheck.LINK_CHECK_BODY_LENGTH);

        buffer.put(LinkCheck.LINK_CHECK_BODY_POSITION, LINK_CHECK_VALUE.getBytes());

        return buffer;
    }

    public static ByteBuffer makeLinkCheckAckBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(Header.HEADER_LENGTH + LinkCheck.LINK_CHECK_ACK_BODY_LENGTH);
        Packet.setDefaultByte(buffer);
        Header.putHeader(buffer, Header.COMMAND_LINK_CHECK_ACK, LinkCheck.LINK_CHECK_ACK_BODY_LENGTH);

        buffer.put(LinkCheck.LINK_CHECK_ACK_BODY_POSITION, LINK_CHECK_ACK_VALUE.getBytes());

        return buffer;
    }
}
