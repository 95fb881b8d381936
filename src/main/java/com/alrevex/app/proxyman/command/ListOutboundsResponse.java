package com.alrevex.app.proxyman.command;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.alrevex.core.OutboundHandlerConfig;
import com.alrevex.core.OutboundHandlerConfigOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class ListOutboundsResponse extends
        com.google.protobuf.GeneratedMessageLite<ListOutboundsResponse, ListOutboundsResponse.Builder> implements ListOutboundsResponseOrBuilder {
    private ListOutboundsResponse() {
        outbounds_ = emptyProtobufList();
    }

    public static final int OUTBOUNDS_FIELD_NUMBER = 1;
    private Internal.ProtobufList<OutboundHandlerConfig> outbounds_;

    @Override
    public List<OutboundHandlerConfig> getOutboundsList() {
        return outbounds_;
    }

    public List<? extends OutboundHandlerConfigOrBuilder>
    getOutboundsOrBuilderList() {
        return outbounds_;
    }

    @Override
    public int getOutboundsCount() {
        return outbounds_.size();
    }

    @Override
    public OutboundHandlerConfig getOutbounds(int index) {
        return outbounds_.get(index);
    }

    public OutboundHandlerConfigOrBuilder getOutboundsOrBuilder(
            int index) {
        return outbounds_.get(index);
    }

    private void ensureOutboundsIsMutable() {
        com.google.protobuf.Internal.ProtobufList<OutboundHandlerConfig> tmp = outbounds_;
        if (!tmp.isModifiable()) {
            outbounds_ =
                    com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setOutbounds(
            int index, OutboundHandlerConfig value) {
        value.getClass();  //把此对象检查是否为空，为空则抛空指针异常，这里才是判断真正是否为空；
        ensureOutboundsIsMutable();
        outbounds_.set(index, value);
    }

    private void addOutbounds(OutboundHandlerConfig value) {
        value.getClass();
        ensureOutboundsIsMutable();
        outbounds_.add(value);
    }

    private void addOutbounds(
            int index, OutboundHandlerConfig value) {
        value.getClass();
        ensureOutboundsIsMutable();
        outbounds_.add(index, value);
    }

    private void addAllOutbounds(
            Iterable<? extends OutboundHandlerConfig> values) {
        ensureOutboundsIsMutable();
        AbstractMessageLite.addAll(
                values, outbounds_);
    }

    private void clearOutbounds() {
        outbounds_ = emptyProtobufList();
    }

    private void removeOutbounds(int index) {
        ensureOutboundsIsMutable();
        outbounds_.remove(index);
    }

    public static ListOutboundsResponse parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ListOutboundsResponse parseFrom(ByteBuffer data,
                                                  ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ListOutboundsResponse parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ListOutboundsResponse parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ListOutboundsResponse parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ListOutboundsResponse parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ListOutboundsResponse parseFrom(InputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static ListOutboundsResponse parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ListOutboundsResponse parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static ListOutboundsResponse parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ListOutboundsResponse parseFrom(
            CodedInputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static ListOutboundsResponse parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(ListOutboundsResponse prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ListOutboundsResponse();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "outbounds_",
                        OutboundHandlerConfig.class,
                };
                String info =
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<ListOutboundsResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (ListOutboundsResponse.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<ListOutboundsResponse>(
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

    private static final ListOutboundsResponse DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ListOutboundsResponse();
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                ListOutboundsResponse.class, DEFAULT_INSTANCE);
    }

    public static ListOutboundsResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ListOutboundsResponse> PARSER;

    public static Parser<ListOutboundsResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    ListOutboundsResponse, Builder> implements
            ListOutboundsResponseOrBuilder {
        // Construct using com.alrevex.app.proxyman.command.ListOutboundsResponse.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        @Override
        public List<OutboundHandlerConfig> getOutboundsList() {
            return Collections.unmodifiableList(
                    instance.getOutboundsList());
        }

        @Override
        public int getOutboundsCount() {
            return instance.getOutboundsCount();
        }

        @Override
        public OutboundHandlerConfig getOutbounds(int index) {
            return instance.getOutbounds(index);
        }

        public Builder setOutbounds(
                int index, OutboundHandlerConfig value) {
            copyOnWrite();
            instance.setOutbounds(index, value);
            return this;
        }

        public Builder setOutbounds(
                int index, OutboundHandlerConfig.Builder builderForValue) {
            copyOnWrite();
            instance.setOutbounds(index,
                    builderForValue.build());
            return this;
        }

        public Builder addOutbounds(OutboundHandlerConfig value) {
            copyOnWrite();
            instance.addOutbounds(value);
            return this;
        }

        public Builder addOutbounds(
                int index, OutboundHandlerConfig value) {
            copyOnWrite();
            instance.addOutbounds(index, value);
            return this;
        }

        public Builder addOutbounds(
                OutboundHandlerConfig.Builder builderForValue) {
            copyOnWrite();
            instance.addOutbounds(builderForValue.build());
            return this;
        }

        public Builder addOutbounds(
                int index, OutboundHandlerConfig.Builder builderForValue) {
            copyOnWrite();
            instance.addOutbounds(index,
                    builderForValue.build());
            return this;
        }

        public Builder addAllOutbounds(
                Iterable<? extends OutboundHandlerConfig> values) {
            copyOnWrite();
            instance.addAllOutbounds(values);
            return this;
        }

        public Builder clearOutbounds() {
            copyOnWrite();
            instance.clearOutbounds();
            return this;
        }

        public Builder removeOutbounds(int index) {
            copyOnWrite();
            instance.removeOutbounds(index);
            return this;
        }
    }
}
