package com.renlavio.server;

import com.renlavio.server.server.packet.Bind;
import com.renlavio.server.server.packet.CommonMessage;
import com.renlavio.server.server.packet.Header;
import com.renlavio.server.server.packet.Packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * A client of the gateway's TCP protocol, built with the server's own packet classes. Each packet
 * goes out in one write, or in pieces with sendInPieces.
 */
class GatewayClient implements AutoCloseable {
    private final Socket socket;
    private final DataInputStream in;

    GatewayClient(int port) throws IOException {
        socket = new Socket("localhost", port);
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
    }

    /** Sends a bind and answers its result code. */
    String bind(String id, String pwd) throws IOException {
        send(Bind.makeBindBuffer(id, pwd));
        return Bind.getBindAckResultCode(read(Header.HEADER_LENGTH + Bind.BIND_ACK_BODY_LENGTH));
    }

    void send(ByteBuffer... buffers) throws IOException {
        sendInPieces(new int[0], buffers);
    }

    /** Sends the bytes in pieces cut at the given offsets, pausing between them as a slow network does. */
    void sendInPieces(int[] cuts, ByteBuffer... buffers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (ByteBuffer buffer : buffers) {
            out.write(buffer.array(), 0, buffer.capacity());
        }
        byte[] bytes = out.toByteArray();
        int from = 0;
        for (int cut : cuts) {
            socket.getOutputStream().write(bytes, from, cut - from);
            socket.getOutputStream().flush();
            from = cut;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        socket.getOutputStream().write(bytes, from, bytes.length - from);
        socket.getOutputStream().flush();
    }

    ByteBuffer read(int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return ByteBuffer.wrap(bytes);
    }

    /** Reads one packet: its header, then the body length the header names. */
    ByteBuffer readPacket() throws IOException {
        ByteBuffer header = read(Header.HEADER_LENGTH);
        ByteBuffer packet = ByteBuffer.allocate(Header.HEADER_LENGTH + Integer.parseInt(Header.getBodyLength(header)));
        packet.put(header.array()).put(read(packet.remaining()).array());
        return packet;
    }

    /** True when nothing arrives within the given time. */
    boolean silentFor(int millis) throws IOException {
        socket.setSoTimeout(millis);
        try {
            return in.read() == -1;
        } catch (SocketTimeoutException e) {
            return true;
        } finally {
            socket.setSoTimeout(5000);
        }
    }

    /** True when the server closes the connection within the given time. */
    boolean closedWithin(int millis) throws IOException {
        socket.setSoTimeout(millis);
        try {
            while (in.read() != -1) { }
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /** The common part of a deliver packet: header, message id, sender, receiver and request time. */
    static ByteBuffer deliver(int bodyLength, String msgId) {
        ByteBuffer buffer = ByteBuffer.allocate(Header.HEADER_LENGTH + bodyLength);
        Packet.setDefaultByte(buffer);
        Header.putHeader(buffer, Header.COMMAND_DELIVER, bodyLength);
        CommonMessage.putMessageIdForDeliver(buffer, msgId);
        CommonMessage.putSenderForDeliver(buffer, "0212345678");
        CommonMessage.putReceiverForDeliver(buffer, "01012345678");
        CommonMessage.putRequestTimeForDeliver(buffer, "20261217120000");
        return buffer;
    }

    /** A file part of an MMS or Kakao deliver: a 40-byte name, an 8-byte size, then the bytes. */
    static ByteBuffer file(String name, byte[] content) {
        ByteBuffer buffer = ByteBuffer.allocate(48 + content.length);
        buffer.put(0, name.getBytes());
        buffer.put(40, Integer.toString(content.length).getBytes());
        buffer.put(48, content);
        return buffer;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
