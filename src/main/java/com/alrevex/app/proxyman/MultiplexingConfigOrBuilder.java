package com.alrevex.app.proxyman;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read-only view shared by MultiplexingConfig and its Builder. Unset fields read as proto3
 * defaults: false, zero, or an empty string, so a zero concurrency cannot be told apart from one
 * never set.
 */
public interface MultiplexingConfigOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * <code>bool enabled = 1;</code>
     * @return The enabled.
     */
    boolean getEnabled();

    /**
     * <code>int32 concurrency = 2;</code>
     * @return The concurrency.
     */
    int getConcurrency();

    /**
     * <code>int32 xudpConcurrency = 3;</code>
     * @return The xudpConcurrency.
     */
    int getXudpConcurrency();

    /**
     * <code>string xudpProxyUDP443 = 4;</code>
     * @return The xudpProxyUDP443.
     */
    String getXudpProxyUDP443();
    /**
     * <code>string xudpProxyUDP443 = 4;</code>
     * @return The bytes for xudpProxyUDP443.
     */
    ByteString
    getXudpProxyUDP443Bytes();
}
