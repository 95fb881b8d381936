package com.alrevex.transport.internet;

/**
 * Read view shared by QuicParams and its Builder. Up is a uint64 held in a signed long, so values
 * above Long.MAX_VALUE read back as negative.
 */
public interface QuicParamsOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string congestion = 1;</code>
     * @return The congestion.
     */
    String getCongestion();
    /**
     * <code>string congestion = 1;</code>
     * @return The bytes for congestion.
     */
    com.google.protobuf.ByteString
    getCongestionBytes();

    /**
     * <code>uint64 up = 2;</code>
     * @return The up.
     */
    long getUp();
}
