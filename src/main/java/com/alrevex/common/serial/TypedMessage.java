package com.alrevex.common.serial;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * TypedMessage is a serializable proto message that can contain any arbitrary proto message along with the type name of that message.
 */
public final class TypedMessage extends
        com.google.protobuf.GeneratedMessageLite<
                TypedMessage, TypedMessage.Builder> implements
        TypedMessageOrBuilder {
    private TypedMessage() {
        type_ = "";
        value_ = com.google.protobuf.ByteString.EMPTY;
    }

    public static final int TYPE_FIELD_NUMBER = 1;
    private String type_;

    /**
     * <pre>
     * Message type of the serialized message.
     * </pre>
     * <p>
     * <code>string type = 1;</code>
     *
     * @return The type.
     */
    @Override
    public String getType() {
        return type_;
    }

    /**
     * <pre>
     * Message type of the serialized message.
     * </pre>
     * <p>
     * <code>string type = 1;</code>
     *
     * @return The bytes for type.
     */
    @Override
    public com.google.protobuf.ByteString
    getTypeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(type_);
    }

    /**
     * <pre>
     * Message type of the serialized message.
     * </pre>
     * <p>
     * <code>string type = 1;</code>
     *
     * @param value The type to set.
     */
    private void setType(
            String value) {
        value.getClass();

        type_ = value;
    }

    /**
     * <pre>
     * Message type of the serialized message.
     * </pre>
     * <p>
     * <code>string type = 1;</code>
     */
    private void clearType() {

        type_ = getDefaultInstance().getType();
    }

    /**
     * <pre>
     * Message type of the serialized message.
     * </pre>
     * <p>
     * <code>string type = 1;</code>
     *
     * @param value The bytes for type to set.
     */
    private void setTypeBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        type_ = value.toStringUtf8();

    }

    public static final int VALUE_FIELD_NUMBER = 2;
    private com.google.protobuf.ByteString value_;

    /**
     * <pre>
     * Serialized proto message.
     * </pre>
     * <p>
     * <code>bytes value = 2;</code>
     *
     * @return The value.
     */
    @Override
    public com.google.protobuf.ByteString getValue() {
        return value_;
    }

    /**
     * <pre>
     * Serialized proto message.
     * </pre>
     * <p>
     * <code>bytes value = 2;</code>
     *
     * @param value The value to set.
     */
    private void setValue(
            com.google.protobuf.ByteString value) {
        value.getClass();

        value_ = value;
    }

    /**
     * <pre>
     * Serialized proto message.
     * </pre>
     * <p>
     * <code>bytes value = 2;</code>
     */
    private void clearValue() {

        value_ = getDefaultInstance().getValue();
    }

    public static TypedMessage parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static TypedMessage parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static TypedMessage parseFrom(
            com.google.protobuf.ByteString data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static TypedMessage parseFrom(
            com.google.protobuf.ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static TypedMessage parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static TypedMessage parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static TypedMessage parseFrom(InputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static TypedMessage parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static TypedMessage parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static TypedMessage parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static TypedMessage parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static TypedMessage parseFrom(
            com.google.protobuf.CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static TypedMessage.Builder newBuilder() {
        return (TypedMessage.Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static TypedMessage.Builder newBuilder(TypedMessage prototype) {
        return (TypedMessage.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * <pre>
     * TypedMessage is a serializable proto message that can contain any arbitrary proto message along with the type name of that message.
     * </pre>
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<TypedMessage, Builder> implements
            TypedMessageOrBuilder {
        // Construct using com.alrevex.common.serial.TypedMessage.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <pre>
         * Message type of the serialized message.
         * </pre>
         * <p>
         * <code>string type = 1;</code>
         *
         * @return The type.
         */
        @Override
        public String getType() {
            return instance.getType();
        }

        /**
         * <pre>
         * Message type of the serialized message.
         * </pre>
         * <p>
         * <code>string type = 1;</code>
         *
         * @return The bytes for type.
         */
        @Override
        public com.google.protobuf.ByteString
        getTypeBytes() {
            return instance.getTypeBytes();
        }

        /**
         * <pre>
         * Message type of the serialized message.
         * </pre>
         * <p>
         * <code>string type = 1;</code>
         *
         * @param value The type to set.
         * @return This builder for chaining.
         */
        public Builder setType(
                String value) {
            copyOnWrite();
            instance.setType(value);
            return this;
        }

        /**
         * <pre>
         * Message type of the serialized message.
         * </pre>
         * <p>
         * <code>string type = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearType() {
            copyOnWrite();
            instance.clearType();
            return this;
        }

        /**
         * <pre>
         * Message type of the serialized message.
         * </pre>
         * <p>
         * <code>string type = 1;</code>
         *
         * @param value The bytes for type to set.
         * @return This builder for chaining.
         */
        public Builder setTypeBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setTypeBytes(value);
            return this;
        }


        /**
         * <pre>
         * Serialized proto message.
         * </pre>
         * <p>
         * <code>bytes value = 2;</code>
         *
         * @return The value.
         */
        @Override
        public com.google.protobuf.ByteString getValue() {
            return instance.getValue();
        }

        /**
         * <pre>
         * Serialized proto message.
         * </pre>
         * <p>
         * <code>bytes value = 2;</code>
         *
         * @param value The value to set.
         * @return This builder for chaining.
         */
        public Builder setValue(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setValue(value);
            return this;
        }

        /**
         * <pre>
         * Serialized proto message.
         * </pre>
         * <p>
         * <code>bytes value = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearValue() {
            copyOnWrite();
            instance.clearValue();
            return this;
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new TypedMessage();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "type_",
                        "value_",
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002" +
                                "\n";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<TypedMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (TypedMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<TypedMessage>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final TypedMessage DEFAULT_INSTANCE;

    static {
        TypedMessage defaultInstance = new TypedMessage();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                TypedMessage.class, defaultInstance);
    }

    public static TypedMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<TypedMessage> PARSER;

    public static com.google.protobuf.Parser<TypedMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
