package com.alrevex.transport.internet;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * <pre>
 * Sockopt: equivalent to setsockopt
 * </pre>
 */

public final class CustomSockopt extends GeneratedMessageLite<CustomSockopt, CustomSockopt.Builder> implements CustomSockoptOrBuilder {
    public static final int SYSTEM_FIELD_NUMBER = 1;
    public static final int NETWORK_FIELD_NUMBER = 2;
    public static final int LEVEL_FIELD_NUMBER = 3;
    public static final int OPT_FIELD_NUMBER = 4;
    public static final int VALUE_FIELD_NUMBER = 5;
    public static final int TYPE_FIELD_NUMBER = 6;
    private static volatile Parser<CustomSockopt> PARSER;
    private static final CustomSockopt DEFAULT_INSTANCE = new CustomSockopt();
    private String system_;
    private String network_;
    private String level_;
    private String opt_;
    private String value_;
    private String type_;

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CustomSockopt();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\0\u0006\0\0\u0001\u0006\u0006\0\0\0\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0208\u0005\u0208\u0006\u0208", new Object[]{"system_", "network_", "level_", "opt_", "value_", "type_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<CustomSockopt> parser = PARSER;
                if (parser == null) {
                    synchronized (CustomSockopt.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return Byte.valueOf((byte) 1);
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public String getSystem() {
        return this.system_;
    }

    public ByteString getSystemBytes() {
        return ByteString.copyFromUtf8(this.system_);
    }

    private void clearSystem() {
        this.system_ = getDefaultInstance().getSystem();
    }

    private void setSystem(String value) {
        value.getClass();
        this.system_ = value;
    }

    private void setSystemBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.system_ = value.toStringUtf8();
    }

    public String getNetwork() {
        return this.network_;
    }

    public ByteString getNetworkBytes() {
        return ByteString.copyFromUtf8(this.network_);
    }

    private void clearNetwork() {
        this.network_ = getDefaultInstance().getNetwork();
    }

    private void setNetwork(String value) {
        value.getClass();
        this.network_ = value;
    }

    private void setNetworkBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.network_ = value.toStringUtf8();
    }

    public String getLevel() {
        return this.level_;
    }

    public ByteString getLevelBytes() {
        return ByteString.copyFromUtf8(this.level_);
    }

    private void clearLevel() {
        this.level_ = getDefaultInstance().getLevel();
    }

    private void setLevel(String value) {
        value.getClass();
        this.level_ = value;
    }

    private void setLevelBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.level_ = value.toStringUtf8();
    }

    public String getOpt() {
        return this.opt_;
    }

    public ByteString getOptBytes() {
        return ByteString.copyFromUtf8(this.opt_);
    }

    private void clearOpt() {
        this.opt_ = getDefaultInstance().getOpt();
    }

    private void setOpt(String value) {
        value.getClass();
        this.opt_ = value;
    }

    private void setOptBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.opt_ = value.toStringUtf8();
    }

    public String getValue() {
        return this.value_;
    }

    public ByteString getValueBytes() {
        return ByteString.copyFromUtf8(this.value_);
    }

    private void clearValue() {
        this.value_ = getDefaultInstance().getValue();
    }

    private void setValue(String value) {
        value.getClass();
        this.value_ = value;
    }

    private void setValueBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.value_ = value.toStringUtf8();
    }

    public String getType() {
        return this.type_;
    }

    public ByteString getTypeBytes() {
        return ByteString.copyFromUtf8(this.type_);
    }

    private void clearType() {
        this.type_ = getDefaultInstance().getType();
    }

    private void setType(String value) {
        value.getClass();
        this.type_ = value;
    }

    private void setTypeBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.type_ = value.toStringUtf8();
    }

    public static CustomSockopt parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CustomSockopt parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CustomSockopt parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CustomSockopt parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CustomSockopt parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CustomSockopt parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CustomSockopt parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static CustomSockopt parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CustomSockopt parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static CustomSockopt parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CustomSockopt parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static CustomSockopt parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(CustomSockopt prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static CustomSockopt getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<CustomSockopt> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(CustomSockopt.class, DEFAULT_INSTANCE);
    }

    private CustomSockopt() {
        this.system_ = "";
        this.network_ = "";
        this.level_ = "";
        this.opt_ = "";
        this.value_ = "";
        this.type_ = "";
    }

    public static final class Builder extends GeneratedMessageLite.Builder<CustomSockopt, Builder> implements CustomSockoptOrBuilder {
        private Builder() {
            super(CustomSockopt.DEFAULT_INSTANCE);
        }

        public String getSystem() {
            return this.instance.getSystem();
        }

        public ByteString getSystemBytes() {
            return this.instance.getSystemBytes();
        }

        public Builder setSystem(String value) {
            copyOnWrite();
            ((CustomSockopt) this.instance).setSystem(value);
            return this;
        }

        public Builder clearSystem() {
            copyOnWrite();
            ((CustomSockopt) this.instance).clearSystem();
            return this;
        }

        public Builder setSystemBytes(ByteString value) {
            copyOnWrite();
            ((CustomSockopt) this.instance).setSystemBytes(value);
            return this;
        }

        public String getNetwork() {
            return this.instance.getNetwork();
        }

        public ByteString getNetworkBytes() {
            return this.instance.getNetworkBytes();
        }

        public Builder setNetwork(String value) {
            copyOnWrite();
            ((CustomSockopt) this.instance).setNetwork(value);
            return this;
        }

        public Builder clearNetwork() {
            copyOnWrite();
            ((CustomSockopt) this.instance).clearNetwork();
            return this;
        }

        public Builder setNetworkBytes(ByteString value) {
            copyOnWrite();
            ((CustomSockopt) this.instance).setNetworkBytes(value);
            return this;
        }

        public String getLevel() {
            return this.instance.getLevel();
        }

        public ByteString getLevelBytes() {
            return this.instance.getLevelBytes();
        }

        public Builder setLevel(String value) {
            copyOnWrite();
            ((CustomSockopt) this.instance).setLevel(value);
            return this;
        }

        public Builder clearLevel() {
            copyOnWrite();
            ((CustomSockopt) this.instance).clearLevel();
            return this;
        }

        public Builder setLevelBytes(ByteString value) {
            copyOnWrite();
            ((CustomSockopt) this.instance).setLevelBytes(value);
            return this;
        }

        public String getOpt() {
            return this.instance.getOpt();
        }

        public ByteString getOptBytes() {
            return this.instance.getOptBytes();
        }

        public Builder setOpt(String value) {
            copyOnWrite();
            ((CustomSockopt) this.instance).setOpt(value);
            return this;
        }

        public Builder clearOpt() {
            copyOnWrite();
            ((CustomSockopt) this.instance).clearOpt();
            return this;
        }

        public Builder setOptBytes(ByteString value) {
            copyOnWrite();
            ((CustomSockopt) this.instance).setOptBytes(value);
            return this;
        }

        public String getValue() {
            return this.instance.getValue();
        }

        public ByteString getValueBytes() {
            return this.instance.getValueBytes();
        }

        public Builder setValue(String value) {
            copyOnWrite();
            ((CustomSockopt) this.instance).setValue(value);
            return this;
        }

        public Builder clearValue() {
            copyOnWrite();
            ((CustomSockopt) this.instance).clearValue();
            return this;
        }

        public Builder setValueBytes(ByteString value) {
            copyOnWrite();
            ((CustomSockopt) this.instance).setValueBytes(value);
            return this;
        }

        public String getType() {
            return this.instance.getType();
        }

        public ByteString getTypeBytes() {
            return this.instance.getTypeBytes();
        }

        public Builder setType(String value) {
            copyOnWrite();
            ((CustomSockopt) this.instance).setType(value);
            return this;
        }

        public Builder clearType() {
            copyOnWrite();
            ((CustomSockopt) this.instance).clearType();
            return this;
        }

        public Builder setTypeBytes(ByteString value) {
            copyOnWrite();
            ((CustomSockopt) this.instance).setTypeBytes(value);
            return this;
        }
    }
}
