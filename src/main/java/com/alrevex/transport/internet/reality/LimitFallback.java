package com.alrevex.transport.internet.reality;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class LimitFallback extends GeneratedMessageLite<LimitFallback, LimitFallback.Builder> implements LimitFallbackOrBuilder {
    public static final int AFTER_BYTES_FIELD_NUMBER = 1;
    private static final LimitFallback DEFAULT_INSTANCE = new LimitFallback();
    public static final int BYTES_PER_SEC_FIELD_NUMBER = 2;
    public static final int BURST_BYTES_PER_SEC_FIELD_NUMBER = 3;
    private static volatile Parser<LimitFallback> PARSER;
    private long afterBytes_;
    private long burstBytesPerSec_;
    private long bytesPerSec_;

    static {
        GeneratedMessageLite.registerDefaultInstance(LimitFallback.class, DEFAULT_INSTANCE);
    }

    private LimitFallback() {
    }

    public static final class Builder extends GeneratedMessageLite.Builder<LimitFallback, Builder> implements LimitFallbackOrBuilder {
        private Builder() {
            super(LimitFallback.DEFAULT_INSTANCE);
        }

        @Override // com.alrevex.transport.internet.reality.LimitFallbackOrBuilder
        public long getAfterBytes() {
            return ((LimitFallback) instance).getAfterBytes();
        }

        public Builder setAfterBytes(long value) {
            copyOnWrite();
            ((LimitFallback) instance).setAfterBytes(value);
            return this;
        }

        public Builder clearAfterBytes() {
            copyOnWrite();
            ((LimitFallback) instance).clearAfterBytes();
            return this;
        }

        @Override // com.alrevex.transport.internet.reality.LimitFallbackOrBuilder
        public long getBytesPerSec() {
            return ((LimitFallback) instance).getBytesPerSec();
        }

        public Builder setBytesPerSec(long value) {
            copyOnWrite();
            ((LimitFallback) instance).setBytesPerSec(value);
            return this;
        }

        public Builder clearBytesPerSec() {
            copyOnWrite();
            ((LimitFallback) instance).clearBytesPerSec();
            return this;
        }

        @Override // com.alrevex.transport.internet.reality.LimitFallbackOrBuilder
        public long getBurstBytesPerSec() {
            return ((LimitFallback) instance).getBurstBytesPerSec();
        }

        public Builder setBurstBytesPerSec(long value) {
            copyOnWrite();
            ((LimitFallback) instance).setBurstBytesPerSec(value);
            return this;
        }

        public Builder clearBurstBytesPerSec() {
            copyOnWrite();
            ((LimitFallback) instance).clearBurstBytesPerSec();
            return this;
        }
    }

    @Override // com.alrevex.transport.internet.reality.LimitFallbackOrBuilder
    public long getAfterBytes() {
        return this.afterBytes_;
    }

    private void setAfterBytes(long value) {
        this.afterBytes_ = value;
    }

    private void clearAfterBytes() {
        this.afterBytes_ = 0;
    }

    @Override // com.alrevex.transport.internet.reality.LimitFallbackOrBuilder
    public long getBytesPerSec() {
        return this.bytesPerSec_;
    }

    private void setBytesPerSec(long value) {
        this.bytesPerSec_ = value;
    }

    private void clearBytesPerSec() {
        this.bytesPerSec_ = 0;
    }

    @Override // com.alrevex.transport.internet.reality.LimitFallbackOrBuilder
    public long getBurstBytesPerSec() {
        return this.burstBytesPerSec_;
    }

    private void setBurstBytesPerSec(long value) {
        this.burstBytesPerSec_ = value;
    }

    private void clearBurstBytesPerSec() {
        this.burstBytesPerSec_ = 0;
    }

    public static LimitFallback parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LimitFallback parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LimitFallback parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LimitFallback parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LimitFallback parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static LimitFallback parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static LimitFallback parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static LimitFallback parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LimitFallback parseDelimitedFrom(InputStream input) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static LimitFallback parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LimitFallback parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static LimitFallback parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(LimitFallback prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new LimitFallback();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0003\u0002\u0003\u0003\u0003", new Object[]{"afterBytes_", "bytesPerSec_", "burstBytesPerSec_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<LimitFallback> parser = PARSER;
                Parser<LimitFallback> parser2 = parser;
                if (parser == null) {
                    synchronized (LimitFallback.class) {
                        parser = PARSER;
                        parser2 = parser;
                        if (parser == null) {
                            Parser<LimitFallback> parser3 = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            parser2 = parser3;
                            PARSER = parser3;
                        }
                    }
                }
                return parser2;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static LimitFallback getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<LimitFallback> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
