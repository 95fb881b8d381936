package com.alrevex.transport.internet;

import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class QuicParams extends
        GeneratedMessageLite<QuicParams,
                QuicParams.Builder> implements
        QuicParamsOrBuilder {
    private QuicParams() {
        congestion_ = "";
    }
    public static final int CONGESTION_FIELD_NUMBER = 1;
    private String congestion_;
    /**
     * <code>string congestion = 1;</code>
     * @return The congestion.
     */
    @Override
    public String getCongestion() {
        return congestion_;
    }
    /**
     * <code>string congestion = 1;</code>
     * @return The bytes for congestion.
     */
    @Override
    public com.google.protobuf.ByteString
    getCongestionBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(congestion_);
    }
    /**
     * <code>string congestion = 1;</code>
     * @param value The congestion to set.
     */
    private void setCongestion(
            String value) {
        value.getClass();
        congestion_ = value;
    }
    /**
     * <code>string congestion = 1;</code>
     */
    private void clearCongestion() {

        congestion_ = getDefaultInstance().getCongestion();
    }
    /**
     * <code>string congestion = 1;</code>
     * @param value The bytes for congestion to set.
     */
    private void setCongestionBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        congestion_ = value.toStringUtf8();

    }

    public static final int UP_FIELD_NUMBER = 2;
    private long up_;
    /**
     * <code>uint64 up = 2;</code>
     * @return The up.
     */
    @Override
    public long getUp() {
        return up_;
    }
    /**
     * <code>uint64 up = 2;</code>
     * @param value The up to set.
     */
    private void setUp(long value) {

        up_ = value;
    }
    /**
     * <code>uint64 up = 2;</code>
     */
    private void clearUp() {

        up_ = 0L;
    }

    public static QuicParams parseFrom(
            ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static QuicParams parseFrom(
            ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static QuicParams parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static QuicParams parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static QuicParams parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static QuicParams parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static QuicParams parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static QuicParams parseFrom(
            InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static QuicParams parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static QuicParams parseDelimitedFrom(
            InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static QuicParams parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static QuicParams parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(QuicParams prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    QuicParams, Builder> implements
            QuicParamsOrBuilder {
        // Construct using com.alrevex.transport.internet.QuicParams.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>string congestion = 1;</code>
         * @return The congestion.
         */
        @Override
        public String getCongestion() {
            return instance.getCongestion();
        }
        /**
         * <code>string congestion = 1;</code>
         * @return The bytes for congestion.
         */
        @Override
        public com.google.protobuf.ByteString
        getCongestionBytes() {
            return instance.getCongestionBytes();
        }
        /**
         * <code>string congestion = 1;</code>
         * @param value The congestion to set.
         * @return This builder for chaining.
         */
        public Builder setCongestion(
                String value) {
            copyOnWrite();
            instance.setCongestion(value);
            return this;
        }
        /**
         * <code>string congestion = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearCongestion() {
            copyOnWrite();
            instance.clearCongestion();
            return this;
        }
        /**
         * <code>string congestion = 1;</code>
         * @param value The bytes for congestion to set.
         * @return This builder for chaining.
         */
        public Builder setCongestionBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setCongestionBytes(value);
            return this;
        }

        /**
         * <code>uint64 up = 2;</code>
         * @return The up.
         */
        @Override
        public long getUp() {
            return instance.getUp();
        }
        /**
         * <code>uint64 up = 2;</code>
         * @param value The up to set.
         * @return This builder for chaining.
         */
        public Builder setUp(long value) {
            copyOnWrite();
            instance.setUp(value);
            return this;
        }
        /**
         * <code>uint64 up = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearUp() {
            copyOnWrite();
            instance.clearUp();
            return this;
        }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new QuicParams();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "congestion_",
                        "up_",
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002" +
                                "\u0003";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<QuicParams> parser = PARSER;
                if (parser == null) {
                    synchronized (QuicParams.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<QuicParams>(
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


    private static final QuicParams DEFAULT_INSTANCE;
    static {
        QuicParams defaultInstance = new QuicParams();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                QuicParams.class, defaultInstance);
    }

    public static QuicParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<QuicParams> PARSER;

    public static com.google.protobuf.Parser<QuicParams> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

}
