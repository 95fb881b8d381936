package com.alrevex.transport.internet;

/**
 * Pairs a protocol name with its typed settings. hasSettings tells an unset settings message from
 * one set to defaults.
 */
public interface TransportConfigOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * @return The protocolName.
     */
    String getProtocolName();
    /**
     * @return The bytes for protocolName.
     */
    com.google.protobuf.ByteString
    getProtocolNameBytes();

    /**
     * @return Whether the settings field is set.
     */
    boolean hasSettings();
    /**
     * @return The settings.
     */
    com.alrevex.common.serial.TypedMessage getSettings();
}
