package com.alrevex.transport.internet;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.alrevex.common.net.IPOrDomain;
import com.alrevex.common.serial.TypedMessage;
import com.alrevex.common.serial.TypedMessageOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class StreamConfig extends GeneratedMessageLite<StreamConfig, StreamConfig.Builder> implements StreamConfigOrBuilder {
    public static final int ADDRESS_FIELD_NUMBER = 8;
    private static final StreamConfig DEFAULT_INSTANCE;
    private static volatile Parser<StreamConfig> PARSER = null;
    public static final int PORT_FIELD_NUMBER = 9;
    public static final int PROTOCOL_NAME_FIELD_NUMBER = 5;
    public static final int QUIC_PARAMS_FIELD_NUMBER = 12;
    public static final int SECURITY_SETTINGS_FIELD_NUMBER = 4;
    public static final int SECURITY_TYPE_FIELD_NUMBER = 3;
    public static final int SOCKET_SETTINGS_FIELD_NUMBER = 6;
    public static final int TCPMASKS_FIELD_NUMBER = 11;
    public static final int TRANSPORT_SETTINGS_FIELD_NUMBER = 2;
    public static final int UDPMASKS_FIELD_NUMBER = 10;
    private IPOrDomain address_;
    private int bitField0_;
    private int port_;
    private QuicParams quicParams_;
    private SocketConfig socketSettings_;
    private String protocolName_ = "";
    private Internal.ProtobufList<TransportConfig> transportSettings_ = emptyProtobufList();
    private String securityType_ = "";
    private Internal.ProtobufList<TypedMessage> securitySettings_ = emptyProtobufList();
    private Internal.ProtobufList<TypedMessage> udpmasks_ = emptyProtobufList();
    private Internal.ProtobufList<TypedMessage> tcpmasks_ = emptyProtobufList();

    private StreamConfig() {
    }

    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<StreamConfig, Builder> implements StreamConfigOrBuilder {
        private Builder() {
            super(StreamConfig.DEFAULT_INSTANCE);
        }

        public boolean hasAddress() {
            return ((StreamConfig) this.instance).hasAddress();
        }

        public IPOrDomain getAddress() {
            return ((StreamConfig) this.instance).getAddress();
        }

        public Builder setAddress(IPOrDomain value) {
            copyOnWrite();
            ((StreamConfig) this.instance).setAddress(value);
            return this;
        }

        public Builder setAddress(IPOrDomain.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).setAddress((IPOrDomain) builderForValue.build());
            return this;
        }

        public Builder mergeAddress(IPOrDomain value) {
            copyOnWrite();
            ((StreamConfig) this.instance).mergeAddress(value);
            return this;
        }

        public Builder clearAddress() {
            copyOnWrite();
            ((StreamConfig) this.instance).clearAddress();
            return this;
        }

        public int getPort() {
            return ((StreamConfig) this.instance).getPort();
        }

        public Builder setPort(int value) {
            copyOnWrite();
            ((StreamConfig) this.instance).setPort(value);
            return this;
        }

        public Builder clearPort() {
            copyOnWrite();
            ((StreamConfig) this.instance).clearPort();
            return this;
        }

        public String getProtocolName() {
            return ((StreamConfig) this.instance).getProtocolName();
        }

        public ByteString getProtocolNameBytes() {
            return ((StreamConfig) this.instance).getProtocolNameBytes();
        }

        public Builder setProtocolName(String value) {
            copyOnWrite();
            ((StreamConfig) this.instance).setProtocolName(value);
            return this;
        }

        public Builder clearProtocolName() {
            copyOnWrite();
            ((StreamConfig) this.instance).clearProtocolName();
            return this;
        }

        public Builder setProtocolNameBytes(ByteString value) {
            copyOnWrite();
            ((StreamConfig) this.instance).setProtocolNameBytes(value);
            return this;
        }

        public List<TransportConfig> getTransportSettingsList() {
            return Collections.unmodifiableList(((StreamConfig) this.instance).getTransportSettingsList());
        }

        public int getTransportSettingsCount() {
            return ((StreamConfig) this.instance).getTransportSettingsCount();
        }

        public TransportConfig getTransportSettings(int index) {
            return ((StreamConfig) this.instance).getTransportSettings(index);
        }

        public Builder setTransportSettings(int index, TransportConfig value) {
            copyOnWrite();
            ((StreamConfig) this.instance).setTransportSettings(index, value);
            return this;
        }

        public Builder setTransportSettings(int index, com.alrevex.transport.internet.TransportConfig.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).setTransportSettings(index, (TransportConfig) builderForValue.build());
            return this;
        }

        public Builder addTransportSettings(TransportConfig value) {
            copyOnWrite();
            ((StreamConfig) this.instance).addTransportSettings(value);
            return this;
        }

        public Builder addTransportSettings(int index, TransportConfig value) {
            copyOnWrite();
            ((StreamConfig) this.instance).addTransportSettings(index, value);
            return this;
        }

        public Builder addTransportSettings(com.alrevex.transport.internet.TransportConfig.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).addTransportSettings((TransportConfig) builderForValue.build());
            return this;
        }

        public Builder addTransportSettings(int index, com.alrevex.transport.internet.TransportConfig.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).addTransportSettings(index, (TransportConfig) builderForValue.build());
            return this;
        }

        public Builder addAllTransportSettings(Iterable<? extends TransportConfig> values) {
            copyOnWrite();
            ((StreamConfig) this.instance).addAllTransportSettings(values);
            return this;
        }

        public Builder clearTransportSettings() {
            copyOnWrite();
            ((StreamConfig) this.instance).clearTransportSettings();
            return this;
        }

        public Builder removeTransportSettings(int index) {
            copyOnWrite();
            ((StreamConfig) this.instance).removeTransportSettings(index);
            return this;
        }

        public String getSecurityType() {
            return ((StreamConfig) this.instance).getSecurityType();
        }

        public ByteString getSecurityTypeBytes() {
            return ((StreamConfig) this.instance).getSecurityTypeBytes();
        }

        public Builder setSecurityType(String value) {
            copyOnWrite();
            ((StreamConfig) this.instance).setSecurityType(value);
            return this;
        }

        public Builder clearSecurityType() {
            copyOnWrite();
            ((StreamConfig) this.instance).clearSecurityType();
            return this;
        }

        public Builder setSecurityTypeBytes(ByteString value) {
            copyOnWrite();
            ((StreamConfig) this.instance).setSecurityTypeBytes(value);
            return this;
        }

        public List<TypedMessage> getSecuritySettingsList() {
            return Collections.unmodifiableList(((StreamConfig) this.instance).getSecuritySettingsList());
        }

        public int getSecuritySettingsCount() {
            return ((StreamConfig) this.instance).getSecuritySettingsCount();
        }

        public TypedMessage getSecuritySettings(int index) {
            return ((StreamConfig) this.instance).getSecuritySettings(index);
        }

        public Builder setSecuritySettings(int index, TypedMessage value) {
            copyOnWrite();
            ((StreamConfig) this.instance).setSecuritySettings(index, value);
            return this;
        }

        public Builder setSecuritySettings(int index, TypedMessage.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).setSecuritySettings(index, (TypedMessage) builderForValue.build());
            return this;
        }

        public Builder addSecuritySettings(TypedMessage value) {
            copyOnWrite();
            ((StreamConfig) this.instance).addSecuritySettings(value);
            return this;
        }

        public Builder addSecuritySettings(int index, TypedMessage value) {
            copyOnWrite();
            ((StreamConfig) this.instance).addSecuritySettings(index, value);
            return this;
        }

        public Builder addSecuritySettings(TypedMessage.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).addSecuritySettings((TypedMessage) builderForValue.build());
            return this;
        }

        public Builder addSecuritySettings(int index, TypedMessage.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).addSecuritySettings(index, (TypedMessage) builderForValue.build());
            return this;
        }

        public Builder addAllSecuritySettings(Iterable<? extends TypedMessage> values) {
            copyOnWrite();
            ((StreamConfig) this.instance).addAllSecuritySettings(values);
            return this;
        }

        public Builder clearSecuritySettings() {
            copyOnWrite();
            ((StreamConfig) this.instance).clearSecuritySettings();
            return this;
        }

        public Builder removeSecuritySettings(int index) {
            copyOnWrite();
            ((StreamConfig) this.instance).removeSecuritySettings(index);
            return this;
        }

        public List<TypedMessage> getUdpmasksList() {
            return Collections.unmodifiableList(((StreamConfig) this.instance).getUdpmasksList());
        }

        public int getUdpmasksCount() {
            return ((StreamConfig) this.instance).getUdpmasksCount();
        }

        public TypedMessage getUdpmasks(int index) {
            return ((StreamConfig) this.instance).getUdpmasks(index);
        }

        public Builder setUdpmasks(int index, TypedMessage value) {
            copyOnWrite();
            ((StreamConfig) this.instance).setUdpmasks(index, value);
            return this;
        }

        public Builder setUdpmasks(int index, TypedMessage.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).setUdpmasks(index, (TypedMessage) builderForValue.build());
            return this;
        }

        public Builder addUdpmasks(TypedMessage value) {
            copyOnWrite();
            ((StreamConfig) this.instance).addUdpmasks(value);
            return this;
        }

        public Builder addUdpmasks(int index, TypedMessage value) {
            copyOnWrite();
            ((StreamConfig) this.instance).addUdpmasks(index, value);
            return this;
        }

        public Builder addUdpmasks(TypedMessage.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).addUdpmasks((TypedMessage) builderForValue.build());
            return this;
        }

        public Builder addUdpmasks(int index, TypedMessage.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).addUdpmasks(index, (TypedMessage) builderForValue.build());
            return this;
        }

        public Builder addAllUdpmasks(Iterable<? extends TypedMessage> values) {
            copyOnWrite();
            ((StreamConfig) this.instance).addAllUdpmasks(values);
            return this;
        }

        public Builder clearUdpmasks() {
            copyOnWrite();
            ((StreamConfig) this.instance).clearUdpmasks();
            return this;
        }

        public Builder removeUdpmasks(int index) {
            copyOnWrite();
            ((StreamConfig) this.instance).removeUdpmasks(index);
            return this;
        }

        public List<TypedMessage> getTcpmasksList() {
            return Collections.unmodifiableList(((StreamConfig) this.instance).getTcpmasksList());
        }

        public int getTcpmasksCount() {
            return ((StreamConfig) this.instance).getTcpmasksCount();
        }

        public TypedMessage getTcpmasks(int index) {
            return ((StreamConfig) this.instance).getTcpmasks(index);
        }

        public Builder setTcpmasks(int index, TypedMessage value) {
            copyOnWrite();
            ((StreamConfig) this.instance).setTcpmasks(index, value);
            return this;
        }

        public Builder setTcpmasks(int index, TypedMessage.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).setTcpmasks(index, (TypedMessage) builderForValue.build());
            return this;
        }

        public Builder addTcpmasks(TypedMessage value) {
            copyOnWrite();
            ((StreamConfig) this.instance).addTcpmasks(value);
            return this;
        }

        public Builder addTcpmasks(int index, TypedMessage value) {
            copyOnWrite();
            ((StreamConfig) this.instance).addTcpmasks(index, value);
            return this;
        }

        public Builder addTcpmasks(TypedMessage.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).addTcpmasks((TypedMessage) builderForValue.build());
            return this;
        }

        public Builder addTcpmasks(int index, TypedMessage.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).addTcpmasks(index, (TypedMessage) builderForValue.build());
            return this;
        }

        public Builder addAllTcpmasks(Iterable<? extends TypedMessage> values) {
            copyOnWrite();
            ((StreamConfig) this.instance).addAllTcpmasks(values);
            return this;
        }

        public Builder clearTcpmasks() {
            copyOnWrite();
            ((StreamConfig) this.instance).clearTcpmasks();
            return this;
        }

        public Builder removeTcpmasks(int index) {
            copyOnWrite();
            ((StreamConfig) this.instance).removeTcpmasks(index);
            return this;
        }

        public boolean hasQuicParams() {
            return ((StreamConfig) this.instance).hasQuicParams();
        }

        public QuicParams getQuicParams() {
            return ((StreamConfig) this.instance).getQuicParams();
        }

        public Builder setQuicParams(QuicParams value) {
            copyOnWrite();
            ((StreamConfig) this.instance).setQuicParams(value);
            return this;
        }

        public Builder setQuicParams(com.alrevex.transport.internet.QuicParams.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).setQuicParams((QuicParams) builderForValue.build());
            return this;
        }

        public Builder mergeQuicParams(QuicParams value) {
            copyOnWrite();
            ((StreamConfig) this.instance).mergeQuicParams(value);
            return this;
        }

        public Builder clearQuicParams() {
            copyOnWrite();
            ((StreamConfig) this.instance).clearQuicParams();
            return this;
        }

        public boolean hasSocketSettings() {
            return ((StreamConfig) this.instance).hasSocketSettings();
        }

        public SocketConfig getSocketSettings() {
            return ((StreamConfig) this.instance).getSocketSettings();
        }

        public Builder setSocketSettings(SocketConfig value) {
            copyOnWrite();
            ((StreamConfig) this.instance).setSocketSettings(value);
            return this;
        }

        public Builder setSocketSettings(com.alrevex.transport.internet.SocketConfig.Builder builderForValue) {
            copyOnWrite();
            ((StreamConfig) this.instance).setSocketSettings((SocketConfig) builderForValue.build());
            return this;
        }

        public Builder mergeSocketSettings(SocketConfig value) {
            copyOnWrite();
            ((StreamConfig) this.instance).mergeSocketSettings(value);
            return this;
        }

        public Builder clearSocketSettings() {
            copyOnWrite();
            ((StreamConfig) this.instance).clearSocketSettings();
            return this;
        }
    }

    public boolean hasAddress() {
        return (this.bitField0_ & 1) != 0;
    }

    public IPOrDomain getAddress() {
        return this.address_ == null ? IPOrDomain.getDefaultInstance() : this.address_;
    }

    private void setAddress(IPOrDomain value) {
        value.getClass();
        this.address_ = value;
        this.bitField0_ |= 1;
    }

    private void mergeAddress(IPOrDomain value) {
        value.getClass();
        if (this.address_ == null || this.address_ == IPOrDomain.getDefaultInstance()) {
            this.address_ = value;
        } else {
            this.address_ = (IPOrDomain) ((IPOrDomain.Builder) IPOrDomain.newBuilder(this.address_).mergeFrom(value)).buildPartial();
        }
        this.bitField0_ |= 1;
    }

    private void clearAddress() {
        this.address_ = null;
        this.bitField0_ &= -2;
    }

    public int getPort() {
        return this.port_;
    }

    private void setPort(int value) {
        this.port_ = value;
    }

    private void clearPort() {
        this.port_ = 0;
    }

    public String getProtocolName() {
        return this.protocolName_;
    }

    public ByteString getProtocolNameBytes() {
        return ByteString.copyFromUtf8(this.protocolName_);
    }

    private void setProtocolName(String value) {
        value.getClass();
        this.protocolName_ = value;
    }

    private void clearProtocolName() {
        this.protocolName_ = getDefaultInstance().getProtocolName();
    }

    private void setProtocolNameBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.protocolName_ = value.toStringUtf8();
    }

    public List<TransportConfig> getTransportSettingsList() {
        return this.transportSettings_;
    }

    public List<? extends TransportConfigOrBuilder> getTransportSettingsOrBuilderList() {
        return this.transportSettings_;
    }

    public int getTransportSettingsCount() {
        return this.transportSettings_.size();
    }

    public TransportConfig getTransportSettings(int index) {
        return (TransportConfig) this.transportSettings_.get(index);
    }

    public TransportConfigOrBuilder getTransportSettingsOrBuilder(int index) {
        return (TransportConfigOrBuilder) this.transportSettings_.get(index);
    }

    private void ensureTransportSettingsIsMutable() {
        if (!this.transportSettings_.isModifiable()) {
            this.transportSettings_ = GeneratedMessageLite.mutableCopy(this.transportSettings_);
        }
    }

    private void setTransportSettings(int index, TransportConfig value) {
        value.getClass();
        ensureTransportSettingsIsMutable();
        this.transportSettings_.set(index, value);
    }

    private void addTransportSettings(TransportConfig value) {
        value.getClass();
        ensureTransportSettingsIsMutable();
        this.transportSettings_.add(value);
    }

    private void addTransportSettings(int index, TransportConfig value) {
        value.getClass();
        ensureTransportSettingsIsMutable();
        this.transportSettings_.add(index, value);
    }

    private void addAllTransportSettings(Iterable<? extends TransportConfig> values) {
        ensureTransportSettingsIsMutable();
        AbstractMessageLite.addAll(values, this.transportSettings_);
    }

    private void clearTransportSettings() {
        this.transportSettings_ = emptyProtobufList();
    }

    private void removeTransportSettings(int index) {
        ensureTransportSettingsIsMutable();
        this.transportSettings_.remove(index);
    }

    public String getSecurityType() {
        return this.securityType_;
    }

    public ByteString getSecurityTypeBytes() {
        return ByteString.copyFromUtf8(this.securityType_);
    }

    private void setSecurityType(String value) {
        value.getClass();
        this.securityType_ = value;
    }

    private void clearSecurityType() {
        this.securityType_ = getDefaultInstance().getSecurityType();
    }

    private void setSecurityTypeBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        this.securityType_ = value.toStringUtf8();
    }

    public List<TypedMessage> getSecuritySettingsList() {
        return this.securitySettings_;
    }

    public List<? extends TypedMessageOrBuilder> getSecuritySettingsOrBuilderList() {
        return this.securitySettings_;
    }

    public int getSecuritySettingsCount() {
        return this.securitySettings_.size();
    }

    public TypedMessage getSecuritySettings(int index) {
        return (TypedMessage) this.securitySettings_.get(index);
    }

    public TypedMessageOrBuilder getSecuritySettingsOrBuilder(int index) {
        return (TypedMessageOrBuilder) this.securitySettings_.get(index);
    }

    private void ensureSecuritySettingsIsMutable() {
        if (!this.securitySettings_.isModifiable()) {
            this.securitySettings_ = GeneratedMessageLite.mutableCopy(this.securitySettings_);
        }
    }

    private void setSecuritySettings(int index, TypedMessage value) {
        value.getClass();
        ensureSecuritySettingsIsMutable();
        this.securitySettings_.set(index, value);
    }

    private void addSecuritySettings(TypedMessage value) {
        value.getClass();
        ensureSecuritySettingsIsMutable();
        this.securitySettings_.add(value);
    }

    private void addSecuritySettings(int index, TypedMessage value) {
        value.getClass();
        ensureSecuritySettingsIsMutable();
        this.securitySettings_.add(index, value);
    }

    private void addAllSecuritySettings(Iterable<? extends TypedMessage> values) {
        ensureSecuritySettingsIsMutable();
        AbstractMessageLite.addAll(values, this.securitySettings_);
    }

    private void clearSecuritySettings() {
        this.securitySettings_ = emptyProtobufList();
    }

    private void removeSecuritySettings(int index) {
        ensureSecuritySettingsIsMutable();
        this.securitySettings_.remove(index);
    }

    public List<TypedMessage> getUdpmasksList() {
        return this.udpmasks_;
    }

    public List<? extends TypedMessageOrBuilder> getUdpmasksOrBuilderList() {
        return this.udpmasks_;
    }

    public int getUdpmasksCount() {
        return this.udpmasks_.size();
    }

    public TypedMessage getUdpmasks(int index) {
        return (TypedMessage) this.udpmasks_.get(index);
    }

    public TypedMessageOrBuilder getUdpmasksOrBuilder(int index) {
        return (TypedMessageOrBuilder) this.udpmasks_.get(index);
    }

    private void ensureUdpmasksIsMutable() {
        if (!this.udpmasks_.isModifiable()) {
            this.udpmasks_ = GeneratedMessageLite.mutableCopy(this.udpmasks_);
        }
    }

    private void setUdpmasks(int index, TypedMessage value) {
        value.getClass();
        ensureUdpmasksIsMutable();
        this.udpmasks_.set(index, value);
    }

    private void addUdpmasks(TypedMessage value) {
        value.getClass();
        ensureUdpmasksIsMutable();
        this.udpmasks_.add(value);
    }

    private void addUdpmasks(int index, TypedMessage value) {
        value.getClass();
        ensureUdpmasksIsMutable();
        this.udpmasks_.add(index, value);
    }

    private void addAllUdpmasks(Iterable<? extends TypedMessage> values) {
        ensureUdpmasksIsMutable();
        AbstractMessageLite.addAll(values, this.udpmasks_);
    }

    private void clearUdpmasks() {
        this.udpmasks_ = emptyProtobufList();
    }

    private void removeUdpmasks(int index) {
        ensureUdpmasksIsMutable();
        this.udpmasks_.remove(index);
    }

    public List<TypedMessage> getTcpmasksList() {
        return this.tcpmasks_;
    }

    public List<? extends TypedMessageOrBuilder> getTcpmasksOrBuilderList() {
        return this.tcpmasks_;
    }

    public int getTcpmasksCount() {
        return this.tcpmasks_.size();
    }

    public TypedMessage getTcpmasks(int index) {
        return (TypedMessage) this.tcpmasks_.get(index);
    }

    public TypedMessageOrBuilder getTcpmasksOrBuilder(int index) {
        return (TypedMessageOrBuilder) this.tcpmasks_.get(index);
    }

    private void ensureTcpmasksIsMutable() {
        if (!this.tcpmasks_.isModifiable()) {
            this.tcpmasks_ = GeneratedMessageLite.mutableCopy(this.tcpmasks_);
        }
    }

    private void setTcpmasks(int index, TypedMessage value) {
        value.getClass();
        ensureTcpmasksIsMutable();
        this.tcpmasks_.set(index, value);
    }

    private void addTcpmasks(TypedMessage value) {
        value.getClass();
        ensureTcpmasksIsMutable();
        this.tcpmasks_.add(value);
    }

    private void addTcpmasks(int index, TypedMessage value) {
        value.getClass();
        ensureTcpmasksIsMutable();
        this.tcpmasks_.add(index, value);
    }

    private void addAllTcpmasks(Iterable<? extends TypedMessage> values) {
        ensureTcpmasksIsMutable();
        AbstractMessageLite.addAll(values, this.tcpmasks_);
    }

    private void clearTcpmasks() {
        this.tcpmasks_ = emptyProtobufList();
    }

    private void removeTcpmasks(int index) {
        ensureTcpmasksIsMutable();
        this.tcpmasks_.remove(index);
    }

    public boolean hasQuicParams() {
        return (this.bitField0_ & 2) != 0;
    }

    public QuicParams getQuicParams() {
        return this.quicParams_ == null ? QuicParams.getDefaultInstance() : this.quicParams_;
    }

    private void setQuicParams(QuicParams value) {
        value.getClass();
        this.quicParams_ = value;
        this.bitField0_ |= 2;
    }

    private void mergeQuicParams(QuicParams value) {
        value.getClass();
        if (this.quicParams_ == null || this.quicParams_ == QuicParams.getDefaultInstance()) {
            this.quicParams_ = value;
        } else {
            this.quicParams_ = (QuicParams) ((com.alrevex.transport.internet.QuicParams.Builder) QuicParams.newBuilder(this.quicParams_).mergeFrom(value)).buildPartial();
        }
        this.bitField0_ |= 2;
    }

    private void clearQuicParams() {
        this.quicParams_ = null;
        this.bitField0_ &= -3;
    }

    public boolean hasSocketSettings() {
        return (this.bitField0_ & 4) != 0;
    }

    public SocketConfig getSocketSettings() {
        return this.socketSettings_ == null ? SocketConfig.getDefaultInstance() : this.socketSettings_;
    }

    private void setSocketSettings(SocketConfig value) {
        value.getClass();
        this.socketSettings_ = value;
        this.bitField0_ |= 4;
    }

    private void mergeSocketSettings(SocketConfig value) {
        value.getClass();
        if (this.socketSettings_ == null || this.socketSettings_ == SocketConfig.getDefaultInstance()) {
            this.socketSettings_ = value;
        } else {
            this.socketSettings_ = (SocketConfig) ((com.alrevex.transport.internet.SocketConfig.Builder) SocketConfig.newBuilder(this.socketSettings_).mergeFrom(value)).buildPartial();
        }
        this.bitField0_ |= 4;
    }

    private void clearSocketSettings() {
        this.socketSettings_ = null;
        this.bitField0_ &= -5;
    }

    public static StreamConfig parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (StreamConfig) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static StreamConfig parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (StreamConfig) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static StreamConfig parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (StreamConfig) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static StreamConfig parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (StreamConfig) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static StreamConfig parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (StreamConfig) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static StreamConfig parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (StreamConfig) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static StreamConfig parseFrom(InputStream input) throws IOException {
        return (StreamConfig) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static StreamConfig parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (StreamConfig) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static StreamConfig parseDelimitedFrom(InputStream input) throws IOException {
        return (StreamConfig) parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static StreamConfig parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (StreamConfig) parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static StreamConfig parseFrom(CodedInputStream input) throws IOException {
        return (StreamConfig) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static StreamConfig parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (StreamConfig) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(StreamConfig prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new StreamConfig();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\n\u0000\u0001\u0002\f\n\u0000\u0004\u0000\u0002\u001b\u0003Ȉ\u0004\u001b\u0005Ȉ\u0006ဉ\u0002\bဉ\u0000\t\u000b\n\u001b\u000b\u001b\fဉ\u0001", new Object[]{"bitField0_", "transportSettings_", TransportConfig.class, "securityType_", "securitySettings_", TypedMessage.class, "protocolName_", "socketSettings_", "address_", "port_", "udpmasks_", TypedMessage.class, "tcpmasks_", TypedMessage.class, "quicParams_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<StreamConfig> parser = PARSER;
                if (parser == null) {
                    synchronized (StreamConfig.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<StreamConfig>(DEFAULT_INSTANCE);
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

    static {
        DEFAULT_INSTANCE = new StreamConfig();
        GeneratedMessageLite.registerDefaultInstance(StreamConfig.class, DEFAULT_INSTANCE);
    }

    public static StreamConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<StreamConfig> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
