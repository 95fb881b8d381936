package com.alrevex.app.proxyman;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class MultiplexingConfig extends
        GeneratedMessageLite<MultiplexingConfig, MultiplexingConfig.Builder> implements
        MultiplexingConfigOrBuilder {
    private MultiplexingConfig() {
        xudpProxyUDP443_ = "";
    }
    public static final int ENABLED_FIELD_NUMBER = 1;
    private boolean enabled_;
    /**
     * <code>bool enabled = 1;</code>
     * @return The enabled.
     */
    @Override
    public boolean getEnabled() {
        return enabled_;
    }
    /**
     * <code>bool enabled = 1;</code>
     * @param value The enabled to set.
     */
    private void setEnabled(boolean value) {

        enabled_ = value;
    }
    /**
     * <code>bool enabled = 1;</code>
     */
    private void clearEnabled() {

        enabled_ = false;
    }

    public static final int CONCURRENCY_FIELD_NUMBER = 2;
    private int concurrency_;
    /**
     * <code>int32 concurrency = 2;</code>
     * @return The concurrency.
     */
    @Override
    public int getConcurrency() {
        return concurrency_;
    }
    /**
     * <code>int32 concurrency = 2;</code>
     * @param value The concurrency to set.
     */
    private void setConcurrency(int value) {

        concurrency_ = value;
    }
    /**
     * <code>int32 concurrency = 2;</code>
     */
    private void clearConcurrency() {

        concurrency_ = 0;
    }

    public static final int XUDPCONCURRENCY_FIELD_NUMBER = 3;
    private int xudpConcurrency_;
    /**
     * <code>int32 xudpConcurrency = 3;</code>
     * @return The xudpConcurrency.
     */
    @Override
    public int getXudpConcurrency() {
        return xudpConcurrency_;
    }
    /**
     * <code>int32 xudpConcurrency = 3;</code>
     * @param value The xudpConcurrency to set.
     */
    private void setXudpConcurrency(int value) {

        xudpConcurrency_ = value;
    }
    /**
     * <code>int32 xudpConcurrency = 3;</code>
     */
    private void clearXudpConcurrency() {

        xudpConcurrency_ = 0;
    }

    public static final int XUDPPROXYUDP443_FIELD_NUMBER = 4;
    private String xudpProxyUDP443_;
    /**
     * <code>string xudpProxyUDP443 = 4;</code>
     * @return The xudpProxyUDP443.
     */
    @Override
    public String getXudpProxyUDP443() {
        return xudpProxyUDP443_;
    }
    /**
     * <code>string xudpProxyUDP443 = 4;</code>
     * @return The bytes for xudpProxyUDP443.
     */
    @Override
    public ByteString
    getXudpProxyUDP443Bytes() {
        return ByteString.copyFromUtf8(xudpProxyUDP443_);
    }
    /**
     * <code>string xudpProxyUDP443 = 4;</code>
     * @param value The xudpProxyUDP443 to set.
     */
    private void setXudpProxyUDP443(
            String value) {
        value.getClass();

        xudpProxyUDP443_ = value;
    }
    /**
     * <code>string xudpProxyUDP443 = 4;</code>
     */
    private void clearXudpProxyUDP443() {

        xudpProxyUDP443_ = getDefaultInstance().getXudpProxyUDP443();
    }
    /**
     * <code>string xudpProxyUDP443 = 4;</code>
     * @param value The bytes for xudpProxyUDP443 to set.
     */
    private void setXudpProxyUDP443Bytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        xudpProxyUDP443_ = value.toStringUtf8();

    }

    public static MultiplexingConfig parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static MultiplexingConfig parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MultiplexingConfig parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static MultiplexingConfig parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MultiplexingConfig parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static MultiplexingConfig parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MultiplexingConfig parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static MultiplexingConfig parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MultiplexingConfig parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static MultiplexingConfig parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MultiplexingConfig parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static MultiplexingConfig parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(MultiplexingConfig prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    MultiplexingConfig, Builder> implements
            MultiplexingConfigOrBuilder {
        // Construct using com.alrevex.app.proxyman.MultiplexingConfig.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>bool enabled = 1;</code>
         * @return The enabled.
         */
        @Override
        public boolean getEnabled() {
            return instance.getEnabled();
        }
        /**
         * <code>bool enabled = 1;</code>
         * @param value The enabled to set.
         * @return This builder for chaining.
         */
        public Builder setEnabled(boolean value) {
            copyOnWrite();
            instance.setEnabled(value);
            return this;
        }
        /**
         * <code>bool enabled = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearEnabled() {
            copyOnWrite();
            instance.clearEnabled();
            return this;
        }

        /**
         * <code>int32 concurrency = 2;</code>
         * @return The concurrency.
         */
        @Override
        public int getConcurrency() {
            return instance.getConcurrency();
        }
        /**
         * <code>int32 concurrency = 2;</code>
         * @param value The concurrency to set.
         * @return This builder for chaining.
         */
        public Builder setConcurrency(int value) {
            copyOnWrite();
            instance.setConcurrency(value);
            return this;
        }
        /**
         * <code>int32 concurrency = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearConcurrency() {
            copyOnWrite();
            instance.clearConcurrency();
            return this;
        }

        /**
         * <code>int32 xudpConcurrency = 3;</code>
         * @return The xudpConcurrency.
         */
        @Override
        public int getXudpConcurrency() {
            return instance.getXudpConcurrency();
        }
        /**
         * <code>int32 xudpConcurrency = 3;</code>
         * @param value The xudpConcurrency to set.
         * @return This builder for chaining.
         */
        public Builder setXudpConcurrency(int value) {
            copyOnWrite();
            instance.setXudpConcurrency(value);
            return this;
        }
        /**
         * <code>int32 xudpConcurrency = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearXudpConcurrency() {
            copyOnWrite();
            instance.clearXudpConcurrency();
            return this;
        }

        /**
         * <code>string xudpProxyUDP443 = 4;</code>
         * @return The xudpProxyUDP443.
         */
        @Override
        public String getXudpProxyUDP443() {
            return instance.getXudpProxyUDP443();
        }
        /**
         * <code>string xudpProxyUDP443 = 4;</code>
         * @return The bytes for xudpProxyUDP443.
         */
        @Override
        public ByteString
        getXudpProxyUDP443Bytes() {
            return instance.getXudpProxyUDP443Bytes();
        }
        /**
         * <code>string xudpProxyUDP443 = 4;</code>
         * @param value The xudpProxyUDP443 to set.
         * @return This builder for chaining.
         */
        public Builder setXudpProxyUDP443(
                String value) {
            copyOnWrite();
            instance.setXudpProxyUDP443(value);
            return this;
        }
        /**
         * <code>string xudpProxyUDP443 = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearXudpProxyUDP443() {
            copyOnWrite();
            instance.clearXudpProxyUDP443();
            return this;
        }
        /**
         * <code>string xudpProxyUDP443 = 4;</code>
         * @param value The bytes for xudpProxyUDP443 to set.
         * @return This builder for chaining.
         */
        public Builder setXudpProxyUDP443Bytes(
                ByteString value) {
            copyOnWrite();
            instance.setXudpProxyUDP443Bytes(value);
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
                return new MultiplexingConfig();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "enabled_",
                        "concurrency_",
                        "xudpConcurrency_",
                        "xudpProxyUDP443_",
                };
                String info =
                        "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0007\u0002" +
                                "\u0004\u0003\u0004\u0004\u0208";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<MultiplexingConfig> parser = PARSER;
                if (parser == null) {
                    synchronized (MultiplexingConfig.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<MultiplexingConfig>(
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


    private static final MultiplexingConfig DEFAULT_INSTANCE;
    static {
        MultiplexingConfig defaultInstance = new MultiplexingConfig();
        GeneratedMessageLite.registerDefaultInstance(
                MultiplexingConfig.class, defaultInstance);
        DEFAULT_INSTANCE = defaultInstance;
    }

    public static MultiplexingConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<MultiplexingConfig> PARSER;

    public static Parser<MultiplexingConfig> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
