package com.alrevex.common.serial;

/**
 * Read-only view shared by TypedMessage and its Builder, so callers can inspect type and value
 * without knowing whether they hold a built message or a builder.
 */
public interface TypedMessageOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <pre>
     * Message type of the serialized message.
     * </pre>
     *
     * <code>string type = 1;</code>
     *
     * @return The type.
     */
    String getType();

    /**
     * <pre>
     * Message type of the serialized message.
     * </pre>
     *
     * <code>string type = 1;</code>
     *
     * @return The bytes for type.
     */
    com.google.protobuf.ByteString
    getTypeBytes();

    /**
     * <pre>
     * Serialized proto message.
     * </pre>
     *
     * <code>bytes value = 2;</code>
     *
     * @return The value.
     */
    com.google.protobuf.ByteString getValue();
}
