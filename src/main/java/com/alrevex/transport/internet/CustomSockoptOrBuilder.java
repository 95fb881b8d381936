package com.alrevex.transport.internet;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read-only view shared by CustomSockopt and its builder; each of the six string fields has a
 * String getter and a UTF-8 ByteString getter, and an unset field reads as the empty string.
 */
public interface CustomSockoptOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * <code>string system = 1;</code>
     */
    String getSystem();

    /**
     * <code>string system = 1;</code>
     */
    ByteString
    getSystemBytes();

    /**
     * <code>string network = 2;</code>
     */
    String getNetwork();

    /**
     * <code>string network = 2;</code>
     */
    ByteString
    getNetworkBytes();

    /**
     * <code>string level = 3;</code>
     */
    String getLevel();

    /**
     * <code>string level = 3;</code>
     */
    ByteString
    getLevelBytes();

    /**
     * <code>string opt = 4;</code>
     */
    String getOpt();

    /**
     * <code>string opt = 4;</code>
     */
    ByteString
    getOptBytes();

    /**
     * <code>string value = 5;</code>
     */
    String getValue();

    /**
     * <code>string value = 5;</code>
     */
    ByteString
    getValueBytes();

    /**
     * <code>string type = 6;</code>
     */
    String getType();

    /**
     * <code>string type = 6;</code>
     */
    ByteString
    getTypeBytes();
}
