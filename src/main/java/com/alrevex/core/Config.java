package com.alrevex.core;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.alrevex.common.serial.TypedMessage;
import com.alrevex.common.serial.TypedMessageOrBuilder;

public final class Config extends
        GeneratedMessageLite<Config, Config.Builder> implements
        ConfigOrBuilder {
    private Config() {
        inbound_ = emptyProtobufList();
        outbound_ = emptyProtobufList();
        app_ = emptyProtobufList();
        extension_ = emptyProtobufList();
    }
    public static final int INBOUND_FIELD_NUMBER = 1;
    private Internal.ProtobufList<InboundHandlerConfig> inbound_;
    /**
     * <pre>
     *  Inbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
     */
    @java.lang.Override
    public java.util.List<InboundHandlerConfig> getInboundList() {
        return inbound_;
    }
    /**
     * <pre>
     *  Inbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
     */
    public java.util.List<? extends InboundHandlerConfigOrBuilder>
    getInboundOrBuilderList() {
        return inbound_;
    }
    /**
     * <pre>
     *  Inbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
     */
    @java.lang.Override
    public int getInboundCount() {
        return inbound_.size();
    }
    /**
     * <pre>
     *  Inbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
     */
    @java.lang.Override
    public InboundHandlerConfig getInbound(int index) {
        return inbound_.get(index);
    }
    /**
     * <pre>
     *  Inbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
     */
    public InboundHandlerConfigOrBuilder getInboundOrBuilder(
            int index) {
        return inbound_.get(index);
    }
    private void ensureInboundIsMutable() {
        Internal.ProtobufList<InboundHandlerConfig> tmp = inbound_;
        if (!tmp.isModifiable()) {
            inbound_ =
                    GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    /**
     * <pre>
     *  Inbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
     */
    private void setInbound(
            int index, InboundHandlerConfig value) {
        value.getClass();
        ensureInboundIsMutable();
        inbound_.set(index, value);
    }
    /**
     * <pre>
     *  Inbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
     */
    private void addInbound(InboundHandlerConfig value) {
        value.getClass();
        ensureInboundIsMutable();
        inbound_.add(value);
    }
    /**
     * <pre>
     *  Inbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
     */
    private void addInbound(
            int index, InboundHandlerConfig value) {
        value.getClass();
        ensureInboundIsMutable();
        inbound_.add(index, value);
    }
    /**
     * <pre>
     *  Inbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
     */
    private void addAllInbound(
            Iterable<? extends InboundHandlerConfig> values) {
        ensureInboundIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(
                values, inbound_);
    }
    /**
     * <pre>
     *  Inbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
     */
    private void clearInbound() {
        inbound_ = emptyProtobufList();
    }
    /**
     * <pre>
     *  Inbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
     */
    private void removeInbound(int index) {
        ensureInboundIsMutable();
        inbound_.remove(index);
    }

    public static final int OUTBOUND_FIELD_NUMBER = 2;
    private Internal.ProtobufList<OutboundHandlerConfig> outbound_;
    /**
     * <pre>
     *  Outbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
     */
    @java.lang.Override
    public java.util.List<OutboundHandlerConfig> getOutboundList() {
        return outbound_;
    }
    /**
     * <pre>
     *  Outbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
     */
    public java.util.List<? extends OutboundHandlerConfigOrBuilder>
    getOutboundOrBuilderList() {
        return outbound_;
    }
    /**
     * <pre>
     *  Outbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
     */
    @java.lang.Override
    public int getOutboundCount() {
        return outbound_.size();
    }
    /**
     * <pre>
     *  Outbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
     */
    @java.lang.Override
    public OutboundHandlerConfig getOutbound(int index) {
        return outbound_.get(index);
    }
    /**
     * <pre>
     *  Outbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
     */
    public OutboundHandlerConfigOrBuilder getOutboundOrBuilder(
            int index) {
        return outbound_.get(index);
    }
    private void ensureOutboundIsMutable() {
        Internal.ProtobufList<OutboundHandlerConfig> tmp = outbound_;
        if (!tmp.isModifiable()) {
            outbound_ =
                    GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    /**
     * <pre>
     *  Outbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
     */
    private void setOutbound(
            int index, OutboundHandlerConfig value) {
        value.getClass();
        ensureOutboundIsMutable();
        outbound_.set(index, value);
    }
    /**
     * <pre>
     *  Outbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
     */
    private void addOutbound(OutboundHandlerConfig value) {
        value.getClass();
        ensureOutboundIsMutable();
        outbound_.add(value);
    }
    /**
     * <pre>
     *  Outbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
     */
    private void addOutbound(
            int index, OutboundHandlerConfig value) {
        value.getClass();
        ensureOutboundIsMutable();
        outbound_.add(index, value);
    }
    /**
     * <pre>
     *  Outbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
     */
    private void addAllOutbound(
            Iterable<? extends OutboundHandlerConfig> values) {
        ensureOutboundIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(
                values, outbound_);
    }
    /**
     * <pre>
     *  Outbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
     */
    private void clearOutbound() {
        outbound_ = emptyProtobufList();
    }
    /**
     * <pre>
     *  Outbound handler configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
     */
    private void removeOutbound(int index) {
        ensureOutboundIsMutable();
        outbound_.remove(index);
    }

    public static final int APP_FIELD_NUMBER = 4;
    private Internal.ProtobufList<TypedMessage> app_;
    /**
     * <pre>
     *  Application configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
     */
    @java.lang.Override
    public java.util.List<TypedMessage> getAppList() {
        return app_;
    }
    /**
     * <pre>
     *  Application configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
     */
    public java.util.List<? extends TypedMessageOrBuilder>
    getAppOrBuilderList() {
        return app_;
    }
    /**
     * <pre>
     *  Application configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
     */
    @java.lang.Override
    public int getAppCount() {
        return app_.size();
    }
    /**
     * <pre>
     *  Application configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
     */
    @java.lang.Override
    public TypedMessage getApp(int index) {
        return app_.get(index);
    }
    /**
     * <pre>
     *  Application configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
     */
    public TypedMessageOrBuilder getAppOrBuilder(
            int index) {
        return app_.get(index);
    }
    private void ensureAppIsMutable() {
        Internal.ProtobufList<TypedMessage> tmp = app_;
        if (!tmp.isModifiable()) {
            app_ =
                    GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    /**
     * <pre>
     *  Application configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
     */
    private void setApp(
            int index, TypedMessage value) {
        value.getClass();
        ensureAppIsMutable();
        app_.set(index, value);
    }
    /**
     * <pre>
     *  Application configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
     */
    private void addApp(TypedMessage value) {
        value.getClass();
        ensureAppIsMutable();
        app_.add(value);
    }
    /**
     * <pre>
     *  Application configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
     */
    private void addApp(
            int index, TypedMessage value) {
        value.getClass();
        ensureAppIsMutable();
        app_.add(index, value);
    }
    /**
     * <pre>
     *  Application configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
     */
    private void addAllApp(
            Iterable<? extends TypedMessage> values) {
        ensureAppIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(
                values, app_);
    }
    /**
     * <pre>
     *  Application configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
     */
    private void clearApp() {
        app_ = emptyProtobufList();
    }
    /**
     * <pre>
     *  Application configurations.
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
     */
    private void removeApp(int index) {
        ensureAppIsMutable();
        app_.remove(index);
    }

    public static final int EXTENSION_FIELD_NUMBER = 6;
    private Internal.ProtobufList<TypedMessage> extension_;
    /**
     * <pre>
     * Extensions used by configurations
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
     */
    @java.lang.Override
    public java.util.List<TypedMessage> getExtensionList() {
        return extension_;
    }
    /**
     * <pre>
     * Extensions used by configurations
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
     */
    public java.util.List<? extends TypedMessageOrBuilder>
    getExtensionOrBuilderList() {
        return extension_;
    }
    /**
     * <pre>
     * Extensions used by configurations
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
     */
    @java.lang.Override
    public int getExtensionCount() {
        return extension_.size();
    }
    /**
     * <pre>
     * Extensions used by configurations
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
     */
    @java.lang.Override
    public TypedMessage getExtension(int index) {
        return extension_.get(index);
    }
    /**
     * <pre>
     * Extensions used by configurations
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
     */
    public TypedMessageOrBuilder getExtensionOrBuilder(
            int index) {
        return extension_.get(index);
    }
    private void ensureExtensionIsMutable() {
        Internal.ProtobufList<TypedMessage> tmp = extension_;
        if (!tmp.isModifiable()) {
            extension_ =
                    GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    /**
     * <pre>
     * Extensions used by configurations
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
     */
    private void setExtension(
            int index, TypedMessage value) {
        value.getClass();
        ensureExtensionIsMutable();
        extension_.set(index, value);
    }
    /**
     * <pre>
     * Extensions used by configurations
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
     */
    private void addExtension(TypedMessage value) {
        value.getClass();
        ensureExtensionIsMutable();
        extension_.add(value);
    }
    /**
     * <pre>
     * Extensions used by configurations
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
     */
    private void addExtension(
            int index, TypedMessage value) {
        value.getClass();
        ensureExtensionIsMutable();
        extension_.add(index, value);
    }
    /**
     * <pre>
     * Extensions used by configurations
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
     */
    private void addAllExtension(
            Iterable<? extends TypedMessage> values) {
        ensureExtensionIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(
                values, extension_);
    }
    /**
     * <pre>
     * Extensions used by configurations
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
     */
    private void clearExtension() {
        extension_ = emptyProtobufList();
    }
    /**
     * <pre>
     * Extensions used by configurations
     * </pre>
     *
     * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
     */
    private void removeExtension(int index) {
        ensureExtensionIsMutable();
        extension_.remove(index);
    }

    public static Config parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Config parseFrom(
            java.nio.ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Config parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Config parseFrom(
            com.google.protobuf.ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Config parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Config parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Config parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static Config parseFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Config parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Config parseDelimitedFrom(
            java.io.InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Config parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static Config parseFrom(
            com.google.protobuf.CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Config prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code com.alrevex.core.Config}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    Config, Builder> implements
            ConfigOrBuilder {
        // Construct using com.alrevex.core.Config.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <pre>
         *  Inbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
         */
        @java.lang.Override
        public java.util.List<InboundHandlerConfig> getInboundList() {
            return java.util.Collections.unmodifiableList(
                    instance.getInboundList());
        }
        /**
         * <pre>
         *  Inbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
         */
        @java.lang.Override
        public int getInboundCount() {
            return instance.getInboundCount();
        }/**
         * <pre>
         *  Inbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
         */
        @java.lang.Override
        public InboundHandlerConfig getInbound(int index) {
            return instance.getInbound(index);
        }
        /**
         * <pre>
         *  Inbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
         */
        public Builder setInbound(
                int index, InboundHandlerConfig value) {
            copyOnWrite();
            instance.setInbound(index, value);
            return this;
        }
        /**
         * <pre>
         *  Inbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
         */
        public Builder setInbound(
                int index, InboundHandlerConfig.Builder builderForValue) {
            copyOnWrite();
            instance.setInbound(index,
                    builderForValue.build());
            return this;
        }
        /**
         * <pre>
         *  Inbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
         */
        public Builder addInbound(InboundHandlerConfig value) {
            copyOnWrite();
            instance.addInbound(value);
            return this;
        }
        /**
         * <pre>
         *  Inbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
         */
        public Builder addInbound(
                int index, InboundHandlerConfig value) {
            copyOnWrite();
            instance.addInbound(index, value);
            return this;
        }
        /**
         * <pre>
         *  Inbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
         */
        public Builder addInbound(
                InboundHandlerConfig.Builder builderForValue) {
            copyOnWrite();
            instance.addInbound(builderForValue.build());
            return this;
        }
        /**
         * <pre>
         *  Inbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
         */
        public Builder addInbound(
                int index, InboundHandlerConfig.Builder builderForValue) {
            copyOnWrite();
            instance.addInbound(index, builderForValue.build());
            return this;
        }
        /**
         * <pre>
         *  Inbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
         */
        public Builder addAllInbound(
                Iterable<? extends InboundHandlerConfig> values) {
            copyOnWrite();
            instance.addAllInbound(values);
            return this;
        }
        /**
         * <pre>
         *  Inbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
         */
        public Builder clearInbound() {
            copyOnWrite();
            instance.clearInbound();
            return this;
        }
        /**
         * <pre>
         *  Inbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.InboundHandlerConfig inbound = 1;</code>
         */
        public Builder removeInbound(int index) {
            copyOnWrite();
            instance.removeInbound(index);
            return this;
        }

        /**
         * <pre>
         *  Outbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
         */
        @java.lang.Override
        public java.util.List<OutboundHandlerConfig> getOutboundList() {
            return java.util.Collections.unmodifiableList(
                    instance.getOutboundList());
        }
        /**
         * <pre>
         *  Outbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
         */
        @java.lang.Override
        public int getOutboundCount() {
            return instance.getOutboundCount();
        }/**
         * <pre>
         *  Outbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
         */
        @java.lang.Override
        public OutboundHandlerConfig getOutbound(int index) {
            return instance.getOutbound(index);
        }
        /**
         * <pre>
         *  Outbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
         */
        public Builder setOutbound(
                int index, OutboundHandlerConfig value) {
            copyOnWrite();
            instance.setOutbound(index, value);
            return this;
        }
        /**
         * <pre>
         *  Outbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
         */
        public Builder setOutbound(
                int index, OutboundHandlerConfig.Builder builderForValue) {
            copyOnWrite();
            instance.setOutbound(index,
                    builderForValue.build());
            return this;
        }
        /**
         * <pre>
         *  Outbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
         */
        public Builder addOutbound(OutboundHandlerConfig value) {
            copyOnWrite();
            instance.addOutbound(value);
            return this;
        }
        /**
         * <pre>
         *  Outbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
         */
        public Builder addOutbound(
                int index, OutboundHandlerConfig value) {
            copyOnWrite();
            instance.addOutbound(index, value);
            return this;
        }
        /**
         * <pre>
         *  Outbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
         */
        public Builder addOutbound(
                OutboundHandlerConfig.Builder builderForValue) {
            copyOnWrite();
            instance.addOutbound(builderForValue.build());
            return this;
        }
        /**
         * <pre>
         *  Outbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
         */
        public Builder addOutbound(
                int index, OutboundHandlerConfig.Builder builderForValue) {
            copyOnWrite();
            instance.addOutbound(index, builderForValue.build());
            return this;
        }
        /**
         * <pre>
         *  Outbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
         */
        public Builder addAllOutbound(
                Iterable<? extends OutboundHandlerConfig> values) {
            copyOnWrite();
            instance.addAllOutbound(values);
            return this;
        }
        /**
         * <pre>
         *  Outbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
         */
        public Builder clearOutbound() {
            copyOnWrite();
            instance.clearOutbound();
            return this;
        }
        /**
         * <pre>
         *  Outbound handler configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.core.OutboundHandlerConfig outbound = 2;</code>
         */
        public Builder removeOutbound(int index) {
            copyOnWrite();
            instance.removeOutbound(index);
            return this;
        }

        /**
         * <pre>
         *  Application configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
         */
        @java.lang.Override
        public java.util.List<TypedMessage> getAppList() {
            return java.util.Collections.unmodifiableList(
                    instance.getAppList());
        }
        /**
         * <pre>
         *  Application configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
         */
        @java.lang.Override
        public int getAppCount() {
            return instance.getAppCount();
        }/**
         * <pre>
         *  Application configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
         */
        @java.lang.Override
        public TypedMessage getApp(int index) {
            return instance.getApp(index);
        }
        /**
         * <pre>
         *  Application configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
         */
        public Builder setApp(
                int index, TypedMessage value) {
            copyOnWrite();
            instance.setApp(index, value);
            return this;
        }
        /**
         * <pre>
         *  Application configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
         */
        public Builder setApp(
                int index, TypedMessage.Builder builderForValue) {
            copyOnWrite();
            instance.setApp(index,
                    builderForValue.build());
            return this;
        }
        /**
         * <pre>
         *  Application configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
         */
        public Builder addApp(TypedMessage value) {
            copyOnWrite();
            instance.addApp(value);
            return this;
        }
        /**
         * <pre>
         *  Application configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
         */
        public Builder addApp(
                int index, TypedMessage value) {
            copyOnWrite();
            instance.addApp(index, value);
            return this;
        }
        /**
         * <pre>
         *  Application configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
         */
        public Builder addApp(
                TypedMessage.Builder builderForValue) {
            copyOnWrite();
            instance.addApp(builderForValue.build());
            return this;
        }
        /**
         * <pre>
         *  Application configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
         */
        public Builder addApp(
                int index, TypedMessage.Builder builderForValue) {
            copyOnWrite();
            instance.addApp(index, builderForValue.build());
            return this;
        }
        /**
         * <pre>
         *  Application configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
         */
        public Builder addAllApp(
                Iterable<? extends TypedMessage> values) {
            copyOnWrite();
            instance.addAllApp(values);
            return this;
        }
        /**
         * <pre>
         *  Application configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
         */
        public Builder clearApp() {
            copyOnWrite();
            instance.clearApp();
            return this;
        }
        /**
         * <pre>
         *  Application configurations.
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage app = 4;</code>
         */
        public Builder removeApp(int index) {
            copyOnWrite();
            instance.removeApp(index);
            return this;
        }

        /**
         * <pre>
         * Extensions used by configurations
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
         */
        @java.lang.Override
        public java.util.List<TypedMessage> getExtensionList() {
            return java.util.Collections.unmodifiableList(
                    instance.getExtensionList());
        }
        /**
         * <pre>
         * Extensions used by configurations
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
         */
        @java.lang.Override
        public int getExtensionCount() {
            return instance.getExtensionCount();
        }/**
         * <pre>
         * Extensions used by configurations
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
         */
        @java.lang.Override
        public TypedMessage getExtension(int index) {
            return instance.getExtension(index);
        }
        /**
         * <pre>
         * Extensions used by configurations
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
         */
        public Builder setExtension(
                int index, TypedMessage value) {
            copyOnWrite();
            instance.setExtension(index, value);
            return this;
        }
        /**
         * <pre>
         * Extensions used by configurations
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
         */
        public Builder setExtension(
                int index, TypedMessage.Builder builderForValue) {
            copyOnWrite();
            instance.setExtension(index,
                    builderForValue.build());
            return this;
        }
        /**
         * <pre>
         * Extensions used by configurations
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
         */
        public Builder addExtension(TypedMessage value) {
            copyOnWrite();
            instance.addExtension(value);
            return this;
        }
        /**
         * <pre>
         * Extensions used by configurations
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
         */
        public Builder addExtension(
                int index, TypedMessage value) {
            copyOnWrite();
            instance.addExtension(index, value);
            return this;
        }
        /**
         * <pre>
         * Extensions used by configurations
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
         */
        public Builder addExtension(
                TypedMessage.Builder builderForValue) {
            copyOnWrite();
            instance.addExtension(builderForValue.build());
            return this;
        }
        /**
         * <pre>
         * Extensions used by configurations
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
         */
        public Builder addExtension(
                int index, TypedMessage.Builder builderForValue) {
            copyOnWrite();
            instance.addExtension(index, builderForValue.build());
            return this;
        }
        /**
         * <pre>
         * Extensions used by configurations
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
         */
        public Builder addAllExtension(
                Iterable<? extends TypedMessage> values) {
            copyOnWrite();
            instance.addAllExtension(values);
            return this;
        }
        /**
         * <pre>
         * Extensions used by configurations
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
         */
        public Builder clearExtension() {
            copyOnWrite();
            instance.clearExtension();
            return this;
        }
        /**
         * <pre>
         * Extensions used by configurations
         * </pre>
         *
         * <code>repeated .com.alrevex.common.serial.TypedMessage extension = 6;</code>
         */
        public Builder removeExtension(int index) {
            copyOnWrite();
            instance.removeExtension(index);
            return this;
        }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Config();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "inbound_",
                        InboundHandlerConfig.class,
                        "outbound_",
                        OutboundHandlerConfig.class,
                        "app_",
                        TypedMessage.class,
                        "extension_",
                        TypedMessage.class,
                };
                String info =
                        "\u0000\u0004\u0000\u0000\u0001\u0006\u0004\u0000\u0004\u0000\u0001\u001b" +
                                "\u0002\u001b\u0004\u001b\u0006\u001b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<Config> parser = PARSER;
                if (parser == null) {
                    synchronized (Config.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<Config>(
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


    private static final Config DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new Config();
        GeneratedMessageLite.registerDefaultInstance(
                Config.class, DEFAULT_INSTANCE);
    }

    public static Config getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static com.google.protobuf.Parser<Config> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private static volatile com.google.protobuf.Parser<Config> PARSER;
}
