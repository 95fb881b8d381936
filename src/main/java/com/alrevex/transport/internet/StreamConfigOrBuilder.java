package com.alrevex.transport.internet;

public interface StreamConfigOrBuilder extends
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
     * Repeated field with no has-method: an absent field reads as an empty list, and index lookups
     * past the count throw.
     */
    java.util.List<TransportConfig>
    getTransportSettingsList();
    TransportConfig getTransportSettings(int index);
    int getTransportSettingsCount();

    /**
     * @return The securityType.
     */
    String getSecurityType();
    /**
     * @return The bytes for securityType.
     */
    com.google.protobuf.ByteString
    getSecurityTypeBytes();

    /**
     * Security settings are typed messages, held apart from the securityType name string.
     */
    java.util.List<com.alrevex.common.serial.TypedMessage>
    getSecuritySettingsList();
    com.alrevex.common.serial.TypedMessage getSecuritySettings(int index);
    int getSecuritySettingsCount();

    /**
     * @return Whether the socketSettings field is set.
     */
    boolean hasSocketSettings();
    /**
     * @return The socketSettings.
     */
    SocketConfig getSocketSettings();

    /**
     * @return Whether the address field is set.
     */
    boolean hasAddress();
    /**
     * @return The address.
     */
    com.alrevex.common.net.IPOrDomain getAddress();

    /**
     * @return The port.
     */
    int getPort();

    /**
     * Tcp masks and udp masks are separate repeated lists of typed messages, and either may be
     * empty.
     */
    java.util.List<com.alrevex.common.serial.TypedMessage>
    getTcpmasksList();
    com.alrevex.common.serial.TypedMessage getTcpmasks(int index);
    int getTcpmasksCount();

    java.util.List<com.alrevex.common.serial.TypedMessage>
    getUdpmasksList();
    com.alrevex.common.serial.TypedMessage getUdpmasks(int index);
    int getUdpmasksCount();

    /**
     * @return Whether the quicParams field is set.
     */
    boolean hasQuicParams();
    /**
     * @return The quicParams.
     */
    QuicParams getQuicParams();
}
