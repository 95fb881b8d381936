package com.alrevex.transport.internet;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class SocketConfig extends GeneratedMessageLite< SocketConfig, SocketConfig.Builder > implements SocketConfigOrBuilder {
    private SocketConfig() {
        this.bindAddress_ = ByteString.EMPTY;
        this.dialerProxy_ = "";
        this.tcpCongestion_ = "";
        this.interface_ = "";
        this.customSockopt_ = emptyProtobufList();
        this.trustedXForwardedFor_ = GeneratedMessageLite.emptyProtobufList();
    }

    public enum TProxyMode implements Internal.EnumLite {
        Off(0),
        TProxy(1),
        Redirect(2),
        UNRECOGNIZED(-1),
        ;

        public static final int Off_VALUE = 0;
        public static final int TProxy_VALUE = 1;
        public static final int Redirect_VALUE = 2;

        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        @Deprecated
        public static TProxyMode valueOf(int value) {
            return forNumber(value);
        }

        public static TProxyMode forNumber(int value) {
            switch (value) {
                case 0: return Off;
                case 1: return TProxy;
                case 2: return Redirect;
                default: return null;
            }
        }

        public static Internal.EnumLiteMap<TProxyMode>
                internalGetValueMap() {
            return internalValueMap;
        }
        private static final Internal.EnumLiteMap<
                TProxyMode> internalValueMap =
                new Internal.EnumLiteMap<TProxyMode>() {
                    @Override
                    public TProxyMode findValueByNumber(int number) {
                        return TProxyMode.forNumber(number);
                    }
                };

        public static Internal.EnumVerifier
                internalGetVerifier() {
            return TProxyModeVerifier.INSTANCE;
        }

        private static final class TProxyModeVerifier implements
                Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new TProxyModeVerifier();
            @Override
            public boolean isInRange(int number) {
                return TProxyMode.forNumber(number) != null;
            }
        }

        private final int value;

        TProxyMode(int value) {
            this.value = value;
        }
    }

    private int bitField0_;
    public static final int MARK_FIELD_NUMBER = 1;
    private int mark_;
    @Override
    public int getMark() {
        return mark_;
    }

    private void setMark(int value) {
        mark_ = value;
    }

    private void clearMark() {
        mark_ = 0;
    }

    public static final int TFO_FIELD_NUMBER = 2;
    private int tfo_;
    @Override
    public int getTfo() {
        return tfo_;
    }

    private void setTfo(int value) {
        tfo_ = value;
    }

    private void clearTfo() {
        tfo_ = 0;
    }

    public static final int TPROXY_FIELD_NUMBER = 3;
    private int tproxy_;
    @Override
    public int getTproxyValue() {
        return tproxy_;
    }
    @Override
    public TProxyMode getTproxy() {
        TProxyMode result = TProxyMode.forNumber(tproxy_);
        return result == null ? TProxyMode.UNRECOGNIZED : result;
    }
    private void setTproxyValue(int value) {
        tproxy_ = value;
    }

    private void setTproxy(TProxyMode value) {
        tproxy_ = value.getNumber();
    }

    private void clearTproxy() {
        tproxy_ = 0;
    }

    public static final int RECEIVE_ORIGINAL_DEST_ADDRESS_FIELD_NUMBER = 4;
    private boolean receiveOriginalDestAddress_;
    @Override
    public boolean getReceiveOriginalDestAddress() {
        return receiveOriginalDestAddress_;
    }

    private void setReceiveOriginalDestAddress(boolean value) {
        receiveOriginalDestAddress_ = value;
    }

    private void clearReceiveOriginalDestAddress() {
        receiveOriginalDestAddress_ = false;
    }

    public static final int BIND_ADDRESS_FIELD_NUMBER = 5;
    private ByteString bindAddress_;
    @Override
    public ByteString getBindAddress() {
        return bindAddress_;
    }

    private void setBindAddress(ByteString value) {
        value.getClass();
        bindAddress_ = value;
    }

    private void clearBindAddress() {
        bindAddress_ = getDefaultInstance().getBindAddress();
    }

    public static final int BIND_PORT_FIELD_NUMBER = 6;
    private int bindPort_;
    @Override
    public int getBindPort() {
        return bindPort_;
    }

    private void setBindPort(int value) {
        bindPort_ = value;
    }

    private void clearBindPort() {
        bindPort_ = 0;
    }

    public static final int ACCEPT_PROXY_PROTOCOL_FIELD_NUMBER = 7;
    private boolean acceptProxyProtocol_;
    @Override
    public boolean getAcceptProxyProtocol() {
        return acceptProxyProtocol_;
    }

    private void setAcceptProxyProtocol(boolean value) {
        acceptProxyProtocol_ = value;
    }

    private void clearAcceptProxyProtocol() {
        acceptProxyProtocol_ = false;
    }

    public static final int DOMAIN_STRATEGY_FIELD_NUMBER = 8;
    private int domainStrategy_;
    @Override
    public int getDomainStrategyValue() {
        return domainStrategy_;
    }
    @Override
    public DomainStrategy getDomainStrategy() {
        DomainStrategy result = DomainStrategy.forNumber(domainStrategy_);
        return result == null ? DomainStrategy.UNRECOGNIZED : result;
    }
    private void setDomainStrategyValue(int value) {
        domainStrategy_ = value;
    }

    private void setDomainStrategy(DomainStrategy value) {
        domainStrategy_ = value.getNumber();
    }

    private void clearDomainStrategy() {
        domainStrategy_ = 0;
    }

    public static final int DIALER_PROXY_FIELD_NUMBER = 9;
    private String dialerProxy_;
    @Override
    public String getDialerProxy() {
        return dialerProxy_;
    }
    @Override
    public ByteString getDialerProxyBytes() {
        return ByteString.copyFromUtf8(dialerProxy_);
    }
    private void setDialerProxy(String value) {
        value.getClass();
        dialerProxy_ = value;
    }

    private void clearDialerProxy() {
        dialerProxy_ = getDefaultInstance().getDialerProxy();
    }

    private void setDialerProxyBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        dialerProxy_ = value.toStringUtf8();
    }

    public static final int TCP_KEEP_ALIVE_INTERVAL_FIELD_NUMBER = 10;
    private int tcpKeepAliveInterval_;
    @Override
    public int getTcpKeepAliveInterval() {
        return tcpKeepAliveInterval_;
    }

    private void setTcpKeepAliveInterval(int value) {
        tcpKeepAliveInterval_ = value;
    }

    private void clearTcpKeepAliveInterval() {
        tcpKeepAliveInterval_ = 0;
    }

    public static final int TCP_KEEP_ALIVE_IDLE_FIELD_NUMBER = 11;
    private int tcpKeepAliveIdle_;
    @Override
    public int getTcpKeepAliveIdle() {
        return tcpKeepAliveIdle_;
    }

    private void setTcpKeepAliveIdle(int value) {
        tcpKeepAliveIdle_ = value;
    }

    private void clearTcpKeepAliveIdle() {
        tcpKeepAliveIdle_ = 0;
    }

    public static final int TCP_CONGESTION_FIELD_NUMBER = 12;
    private String tcpCongestion_;
    @Override
    public String getTcpCongestion() {
        return tcpCongestion_;
    }
    @Override
    public ByteString getTcpCongestionBytes() {
        return ByteString.copyFromUtf8(tcpCongestion_);
    }
    private void setTcpCongestion(String value) {
        value.getClass();
        tcpCongestion_ = value;
    }

    private void clearTcpCongestion() {
        tcpCongestion_ = getDefaultInstance().getTcpCongestion();
    }

    private void setTcpCongestionBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        tcpCongestion_ = value.toStringUtf8();
    }

    public static final int INTERFACE_FIELD_NUMBER = 13;
    private String interface_;
    @Override
    public String getInterface() {
        return interface_;
    }
    @Override
    public ByteString getInterfaceBytes() {
        return ByteString.copyFromUtf8(interface_);
    }
    private void setInterface(String value) {
        value.getClass();
        interface_ = value;
    }

    private void clearInterface() {
        interface_ = getDefaultInstance().getInterface();
    }

    private void setInterfaceBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        interface_ = value.toStringUtf8();
    }

    public static final int V6ONLY_FIELD_NUMBER = 14;
    private boolean v6Only_;
    @Override
    public boolean getV6Only() {
        return v6Only_;
    }

    private void setV6Only(boolean value) {
        v6Only_ = value;
    }

    private void clearV6Only() {
        v6Only_ = false;
    }

    public static final int TCP_WINDOW_CLAMP_FIELD_NUMBER = 15;
    private int tcpWindowClamp_;
    @Override
    public int getTcpWindowClamp() {
        return tcpWindowClamp_;
    }

    private void setTcpWindowClamp(int value) {
        tcpWindowClamp_ = value;
    }

    private void clearTcpWindowClamp() {
        tcpWindowClamp_ = 0;
    }

    public static final int TCP_USER_TIMEOUT_FIELD_NUMBER = 16;
    private int tcpUserTimeout_;
    @Override
    public int getTcpUserTimeout() {
        return tcpUserTimeout_;
    }

    private void setTcpUserTimeout(int value) {
        tcpUserTimeout_ = value;
    }

    private void clearTcpUserTimeout() {
        tcpUserTimeout_ = 0;
    }

    public static final int TCP_MAX_SEG_FIELD_NUMBER = 17;
    private int tcpMaxSeg_;
    @Override
    public int getTcpMaxSeg() {
        return tcpMaxSeg_;
    }

    private void setTcpMaxSeg(int value) {
        tcpMaxSeg_ = value;
    }

    private void clearTcpMaxSeg() {
        tcpMaxSeg_ = 0;
    }

    public static final int PENETRATE_FIELD_NUMBER = 18;
    private boolean penetrate_;
    @Override
    public boolean getPenetrate() {
        return penetrate_;
    }

    private void setPenetrate(boolean value) {
        penetrate_ = value;
    }

    private void clearPenetrate() {
        penetrate_ = false;
    }

    public static final int TCP_MPTCP_FIELD_NUMBER = 19;
    private boolean tcpMptcp_;
    @Override
    public boolean getTcpMptcp() {
        return tcpMptcp_;
    }

    private void setTcpMptcp(boolean value) {
        tcpMptcp_ = value;
    }

    private void clearTcpMptcp() {
        tcpMptcp_ = false;
    }

    public static final int CUSTOMSOCKOPT_FIELD_NUMBER = 20;
    private Internal.ProtobufList< CustomSockopt > customSockopt_;
    @Override
    public List< CustomSockopt > getCustomSockoptList() {
        return customSockopt_;
    }

    public List<? extends CustomSockoptOrBuilder> getCustomSockoptOrBuilderList() {
        return customSockopt_;
    }
    @Override
    public int getCustomSockoptCount() {
        return customSockopt_.size();
    }

    @Override
    public CustomSockopt getCustomSockopt(int index) {
        return customSockopt_.get(index);
    }

    public CustomSockoptOrBuilder getCustomSockoptOrBuilder(int index) {
        return customSockopt_.get(index);
    }

    private void ensureCustomSockoptIsMutable() {
        Internal.ProtobufList<CustomSockopt> tmp = customSockopt_;
        if (!tmp.isModifiable()) {
            customSockopt_ =
                GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setCustomSockopt(
            int index, CustomSockopt value) {
        value.getClass();
        ensureCustomSockoptIsMutable();
        customSockopt_.set(index, value);
    }

    private void addCustomSockopt(CustomSockopt value) {
        value.getClass();
        ensureCustomSockoptIsMutable();
        customSockopt_.add(value);
    }

    private void addCustomSockopt(
            int index, CustomSockopt value) {
        value.getClass();
        ensureCustomSockoptIsMutable();
        customSockopt_.add(index, value);
    }

    private void addAllCustomSockopt(
            Iterable<? extends CustomSockopt> values) {
        ensureCustomSockoptIsMutable();
        AbstractMessageLite.addAll(
                values, customSockopt_);
    }

    private void clearCustomSockopt() {
        customSockopt_ = emptyProtobufList();
    }

    private void removeCustomSockopt(int index) {
        ensureCustomSockoptIsMutable();
        customSockopt_.remove(index);
    }

    public static final int ADDRESS_PORT_STRATEGY_FIELD_NUMBER = 21;
    private int addressPortStrategy_;
    @Override
    public int getAddressPortStrategyValue() {
        return addressPortStrategy_;
    }
    @Override
    public AddressPortStrategy getAddressPortStrategy() {
        AddressPortStrategy result = AddressPortStrategy.forNumber(addressPortStrategy_);
        return result == null ? AddressPortStrategy.UNRECOGNIZED : result;
    }
    private void setAddressPortStrategyValue(int value) {
        addressPortStrategy_ = value;
    }

    private void setAddressPortStrategy(AddressPortStrategy value) {
        addressPortStrategy_ = value.getNumber();
    }

    private void clearAddressPortStrategy() {
        addressPortStrategy_ = 0;
    }

    public static final int HAPPY_EYEBALLS_FIELD_NUMBER = 22;
    private HappyEyeballsConfig happyEyeballs_;
    @Override
    public boolean hasHappyEyeballs() {
        return ((bitField0_ & 0x00000001) != 0);
    }
    @Override
    public HappyEyeballsConfig getHappyEyeballs() {
        return happyEyeballs_ == null ? HappyEyeballsConfig.getDefaultInstance() : happyEyeballs_;
    }
    private void setHappyEyeballs(HappyEyeballsConfig value) {
        value.getClass();
        happyEyeballs_ = value;
        bitField0_ |= 0x00000001;
    }

    private void mergeHappyEyeballs(HappyEyeballsConfig value) {
        value.getClass();
        if (happyEyeballs_ != null &&
                happyEyeballs_ != HappyEyeballsConfig.getDefaultInstance()) {
            happyEyeballs_ = HappyEyeballsConfig.newBuilder(happyEyeballs_).mergeFrom(value).buildPartial();
        } else {
            happyEyeballs_ = value;
        }
        bitField0_ |= 0x00000001;
    }

    private void clearHappyEyeballs() {
        happyEyeballs_ = null;
        bitField0_ = (bitField0_ & ~0x00000001);
    }

    public static final int TRUSTED_X_FORWARDED_FOR_FIELD_NUMBER = 23;
    private Internal.ProtobufList< String > trustedXForwardedFor_;
    @Override
    public List< String > getTrustedXForwardedForList() {
        return trustedXForwardedFor_;
    }
    @Override
    public int getTrustedXForwardedForCount() {
        return trustedXForwardedFor_.size();
    }
    @Override
    public String getTrustedXForwardedFor(int index) {
        return trustedXForwardedFor_.get(index);
    }
    @Override
    public ByteString getTrustedXForwardedForBytes(int index) {
        return ByteString.copyFromUtf8(trustedXForwardedFor_.get(index));
    }
    private void ensureTrustedXForwardedForIsMutable() {
        Internal.ProtobufList<String> tmp = trustedXForwardedFor_;
        if (!tmp.isModifiable()) {
            trustedXForwardedFor_ =
                GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setTrustedXForwardedFor(
            int index, String value) {
        value.getClass();
        ensureTrustedXForwardedForIsMutable();
        trustedXForwardedFor_.set(index, value);
    }

    private void addTrustedXForwardedFor(String value) {
        value.getClass();
        ensureTrustedXForwardedForIsMutable();
        trustedXForwardedFor_.add(value);
    }

    private void addAllTrustedXForwardedFor(
            Iterable<String> values) {
        ensureTrustedXForwardedForIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(
                values, trustedXForwardedFor_);
    }

    private void clearTrustedXForwardedFor() {
        trustedXForwardedFor_ = emptyProtobufList();
    }

    private void addTrustedXForwardedForBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        ensureTrustedXForwardedForIsMutable();
        trustedXForwardedFor_.add(value.toStringUtf8());
    }

    public static SocketConfig parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SocketConfig parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SocketConfig parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SocketConfig parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SocketConfig parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static SocketConfig parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static SocketConfig parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static SocketConfig parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static SocketConfig parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static SocketConfig parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static SocketConfig parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static SocketConfig parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(SocketConfig prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE : {
                return new SocketConfig();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "bitField0_",
                        "mark_",
                        "tfo_",
                        "tproxy_",
                        "receiveOriginalDestAddress_",
                        "bindAddress_",
                        "bindPort_",
                        "acceptProxyProtocol_",
                        "domainStrategy_",
                        "dialerProxy_",
                        "tcpKeepAliveInterval_",
                        "tcpKeepAliveIdle_",
                        "tcpCongestion_",
                        "interface_",
                        "v6Only_",
                        "tcpWindowClamp_",
                        "tcpUserTimeout_",
                        "tcpMaxSeg_",
                        "penetrate_",
                        "tcpMptcp_",
                        "customSockopt_",
                        CustomSockopt.class,
                        "addressPortStrategy_",
                        "happyEyeballs_",
                        "trustedXForwardedFor_",
                };
                String info =
                        "\u0000\u0017\u0000\u0001\u0001\u0017\u0017\u0000\u0002\u0000\u0001\u0004\u0002" +
                                "\u0004\u0003\f\u0004\u0007\u0005\n\u0006\u000b\u0007\u0007\b\f\t\u0208\n\u0004\u000b\u0004\f\u0208\r" +
                                "\u0208\u000e\u0007\u000f\u0004\u0010\u0004\u0011\u0004\u0012\u0007\u0013\u0007\u0014\u001b\u0015" +
                                "\f\u0016\u1009\u0000\u0017\u021a";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<SocketConfig> parser = PARSER;
                if (parser == null) {
                    synchronized (SocketConfig.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<SocketConfig>(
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


    // @@protoc_insertion_point(class_scope:com.alrevex.transport.internet.SocketConfig)
    private static final SocketConfig DEFAULT_INSTANCE;
    static {
        SocketConfig defaultInstance = new SocketConfig();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                SocketConfig.class, defaultInstance);
    }

    public static SocketConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<SocketConfig> PARSER;

    public static Parser<SocketConfig> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<
            SocketConfig, Builder> implements
            // @@protoc_insertion_point(builder_implements:com.alrevex.transport.internet.SocketConfig)
            SocketConfigOrBuilder {
        // Construct using SocketConfig.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        @Override
        public int getMark() {
            return instance.getMark();
        }
        public Builder setMark(int value) {
            copyOnWrite();
            instance.setMark(value);
            return this;
        }
        public Builder clearMark() {
            copyOnWrite();
            instance.clearMark();
            return this;
        }

        @Override
        public int getTfo() {
            return instance.getTfo();
        }
        public Builder setTfo(int value) {
            copyOnWrite();
            instance.setTfo(value);
            return this;
        }
        public Builder clearTfo() {
            copyOnWrite();
            instance.clearTfo();
            return this;
        }

        @Override
        public int getTproxyValue() {
            return instance.getTproxyValue();
        }
        public Builder setTproxyValue(int value) {
            copyOnWrite();
            instance.setTproxyValue(value);
            return this;
        }
        @Override
        public TProxyMode getTproxy() {
            return instance.getTproxy();
        }
        public Builder setTproxy(TProxyMode value) {
            copyOnWrite();
            instance.setTproxy(value);
            return this;
        }
        public Builder clearTproxy() {
            copyOnWrite();
            instance.clearTproxy();
            return this;
        }

        @Override
        public boolean getReceiveOriginalDestAddress() {
            return instance.getReceiveOriginalDestAddress();
        }
        public Builder setReceiveOriginalDestAddress(boolean value) {
            copyOnWrite();
            instance.setReceiveOriginalDestAddress(value);
            return this;
        }
        public Builder clearReceiveOriginalDestAddress() {
            copyOnWrite();
            instance.clearReceiveOriginalDestAddress();
            return this;
        }

        @Override
        public ByteString getBindAddress() {
            return instance.getBindAddress();
        }
        public Builder setBindAddress(ByteString value) {
            copyOnWrite();
            instance.setBindAddress(value);
            return this;
        }
        public Builder clearBindAddress() {
            copyOnWrite();
            instance.clearBindAddress();
            return this;
        }

        @Override
        public int getBindPort() {
            return instance.getBindPort();
        }
        public Builder setBindPort(int value) {
            copyOnWrite();
            instance.setBindPort(value);
            return this;
        }
        public Builder clearBindPort() {
            copyOnWrite();
            instance.clearBindPort();
            return this;
        }

        @Override
        public boolean getAcceptProxyProtocol() {
            return instance.getAcceptProxyProtocol();
        }
        public Builder setAcceptProxyProtocol(boolean value) {
            copyOnWrite();
            instance.setAcceptProxyProtocol(value);
            return this;
        }
        public Builder clearAcceptProxyProtocol() {
            copyOnWrite();
            instance.clearAcceptProxyProtocol();
            return this;
        }

        @Override
        public int getDomainStrategyValue() {
            return instance.getDomainStrategyValue();
        }
        public Builder setDomainStrategyValue(int value) {
            copyOnWrite();
            instance.setDomainStrategyValue(value);
            return this;
        }
        @Override
        public DomainStrategy getDomainStrategy() {
            return instance.getDomainStrategy();
        }
        public Builder setDomainStrategy(DomainStrategy value) {
            copyOnWrite();
            instance.setDomainStrategy(value);
            return this;
        }
        public Builder clearDomainStrategy() {
            copyOnWrite();
            instance.clearDomainStrategy();
            return this;
        }

        @Override
        public String getDialerProxy() {
            return instance.getDialerProxy();
        }
        @Override
        public ByteString getDialerProxyBytes() {
            return instance.getDialerProxyBytes();
        }
        public Builder setDialerProxy(String value) {
            copyOnWrite();
            instance.setDialerProxy(value);
            return this;
        }
        public Builder clearDialerProxy() {
            copyOnWrite();
            instance.clearDialerProxy();
            return this;
        }
        public Builder setDialerProxyBytes(ByteString value) {
            copyOnWrite();
            instance.setDialerProxyBytes(value);
            return this;
        }

        @Override
        public int getTcpKeepAliveInterval() {
            return instance.getTcpKeepAliveInterval();
        }
        public Builder setTcpKeepAliveInterval(int value) {
            copyOnWrite();
            instance.setTcpKeepAliveInterval(value);
            return this;
        }
        public Builder clearTcpKeepAliveInterval() {
            copyOnWrite();
            instance.clearTcpKeepAliveInterval();
            return this;
        }

        @Override
        public int getTcpKeepAliveIdle() {
            return instance.getTcpKeepAliveIdle();
        }
        public Builder setTcpKeepAliveIdle(int value) {
            copyOnWrite();
            instance.setTcpKeepAliveIdle(value);
            return this;
        }
        public Builder clearTcpKeepAliveIdle() {
            copyOnWrite();
            instance.clearTcpKeepAliveIdle();
            return this;
        }

        @Override
        public String getTcpCongestion() {
            return instance.getTcpCongestion();
        }
        @Override
        public ByteString getTcpCongestionBytes() {
            return instance.getTcpCongestionBytes();
        }
        public Builder setTcpCongestion(String value) {
            copyOnWrite();
            instance.setTcpCongestion(value);
            return this;
        }
        public Builder clearTcpCongestion() {
            copyOnWrite();
            instance.clearTcpCongestion();
            return this;
        }
        public Builder setTcpCongestionBytes(ByteString value) {
            copyOnWrite();
            instance.setTcpCongestionBytes(value);
            return this;
        }

        @Override
        public String getInterface() {
            return instance.getInterface();
        }
        @Override
        public ByteString getInterfaceBytes() {
            return instance.getInterfaceBytes();
        }
        public Builder setInterface(String value) {
            copyOnWrite();
            instance.setInterface(value);
            return this;
        }
        public Builder clearInterface() {
            copyOnWrite();
            instance.clearInterface();
            return this;
        }
        public Builder setInterfaceBytes(ByteString value) {
            copyOnWrite();
            instance.setInterfaceBytes(value);
            return this;
        }

        @Override
        public boolean getV6Only() {
            return instance.getV6Only();
        }
        public Builder setV6Only(boolean value) {
            copyOnWrite();
            instance.setV6Only(value);
            return this;
        }
        public Builder clearV6Only() {
            copyOnWrite();
            instance.clearV6Only();
            return this;
        }

        @Override
        public int getTcpWindowClamp() {
            return instance.getTcpWindowClamp();
        }
        public Builder setTcpWindowClamp(int value) {
            copyOnWrite();
            instance.setTcpWindowClamp(value);
            return this;
        }
        public Builder clearTcpWindowClamp() {
            copyOnWrite();
            instance.clearTcpWindowClamp();
            return this;
        }

        @Override
        public int getTcpUserTimeout() {
            return instance.getTcpUserTimeout();
        }
        public Builder setTcpUserTimeout(int value) {
            copyOnWrite();
            instance.setTcpUserTimeout(value);
            return this;
        }
        public Builder clearTcpUserTimeout() {
            copyOnWrite();
            instance.clearTcpUserTimeout();
            return this;
        }

        @Override
        public int getTcpMaxSeg() {
            return instance.getTcpMaxSeg();
        }
        public Builder setTcpMaxSeg(int value) {
            copyOnWrite();
            instance.setTcpMaxSeg(value);
            return this;
        }
        public Builder clearTcpMaxSeg() {
            copyOnWrite();
            instance.clearTcpMaxSeg();
            return this;
        }

        @Override
        public boolean getPenetrate() {
            return instance.getPenetrate();
        }
        public Builder setPenetrate(boolean value) {
            copyOnWrite();
            instance.setPenetrate(value);
            return this;
        }
        public Builder clearPenetrate() {
            copyOnWrite();
            instance.clearPenetrate();
            return this;
        }

        @Override
        public boolean getTcpMptcp() {
            return instance.getTcpMptcp();
        }
        public Builder setTcpMptcp(boolean value) {
            copyOnWrite();
            instance.setTcpMptcp(value);
            return this;
        }
        public Builder clearTcpMptcp() {
            copyOnWrite();
            instance.clearTcpMptcp();
            return this;
        }

        @Override
        public List< CustomSockopt > getCustomSockoptList() {
            return Collections.unmodifiableList(
                    instance.getCustomSockoptList());
        }
        @Override
        public int getCustomSockoptCount() {
            return instance.getCustomSockoptCount();
        }
        @Override
        public CustomSockopt getCustomSockopt(int index) {
            return instance.getCustomSockopt(index);
        }
        public Builder setCustomSockopt(
                int index, CustomSockopt value) {
            copyOnWrite();
            instance.setCustomSockopt(index, value);
            return this;
        }
        public Builder setCustomSockopt(
                int index, CustomSockopt.Builder builderForValue) {
            copyOnWrite();
            instance.setCustomSockopt(index, builderForValue.build());
            return this;
        }
        public Builder addCustomSockopt(CustomSockopt value) {
            copyOnWrite();
            instance.addCustomSockopt(value);
            return this;
        }
        public Builder addCustomSockopt(
                int index, CustomSockopt value) {
            copyOnWrite();
            instance.addCustomSockopt(index, value);
            return this;
        }
        public Builder addCustomSockopt(
                CustomSockopt.Builder builderForValue) {
            copyOnWrite();
            instance.addCustomSockopt(builderForValue.build());
            return this;
        }
        public Builder addCustomSockopt(
                int index, CustomSockopt.Builder builderForValue) {
            copyOnWrite();
            instance.addCustomSockopt(index, builderForValue.build());
            return this;
        }
        public Builder addAllCustomSockopt(
                Iterable<? extends CustomSockopt> values) {
            copyOnWrite();
            instance.addAllCustomSockopt(values);
            return this;
        }
        public Builder clearCustomSockopt() {
            copyOnWrite();
            instance.clearCustomSockopt();
            return this;
        }
        public Builder removeCustomSockopt(int index) {
            copyOnWrite();
            instance.removeCustomSockopt(index);
            return this;
        }

        @Override
        public int getAddressPortStrategyValue() {
            return instance.getAddressPortStrategyValue();
        }
        public Builder setAddressPortStrategyValue(int value) {
            copyOnWrite();
            instance.setAddressPortStrategyValue(value);
            return this;
        }
        @Override
        public AddressPortStrategy getAddressPortStrategy() {
            return instance.getAddressPortStrategy();
        }
        public Builder setAddressPortStrategy(AddressPortStrategy value) {
            copyOnWrite();
            instance.setAddressPortStrategy(value);
            return this;
        }
        public Builder clearAddressPortStrategy() {
            copyOnWrite();
            instance.clearAddressPortStrategy();
            return this;
        }

        @Override
        public boolean hasHappyEyeballs() {
            return instance.hasHappyEyeballs();
        }
        @Override
        public HappyEyeballsConfig getHappyEyeballs() {
            return instance.getHappyEyeballs();
        }
        public Builder setHappyEyeballs(HappyEyeballsConfig value) {
            copyOnWrite();
            instance.setHappyEyeballs(value);
            return this;
        }
        public Builder setHappyEyeballs(
                HappyEyeballsConfig.Builder builderForValue) {
            copyOnWrite();
            instance.setHappyEyeballs(builderForValue.build());
            return this;
        }
        public Builder mergeHappyEyeballs(HappyEyeballsConfig value) {
            copyOnWrite();
            instance.mergeHappyEyeballs(value);
            return this;
        }
        public Builder clearHappyEyeballs() {
            copyOnWrite();
            instance.clearHappyEyeballs();
            return this;
        }

        @Override
        public List< String > getTrustedXForwardedForList() {
            return Collections.unmodifiableList(
                    instance.getTrustedXForwardedForList());
        }
        @Override
        public int getTrustedXForwardedForCount() {
            return instance.getTrustedXForwardedForCount();
        }
        @Override
        public String getTrustedXForwardedFor(int index) {
            return instance.getTrustedXForwardedFor(index);
        }
        @Override
        public ByteString getTrustedXForwardedForBytes(int index) {
            return instance.getTrustedXForwardedForBytes(index);
        }
        public Builder setTrustedXForwardedFor(
                int index, String value) {
            copyOnWrite();
            instance.setTrustedXForwardedFor(index, value);
            return this;
        }
        public Builder addTrustedXForwardedFor(
                String value) {
            copyOnWrite();
            instance.addTrustedXForwardedFor(value);
            return this;
        }
        public Builder addAllTrustedXForwardedFor(
                Iterable<String> values) {
            copyOnWrite();
            instance.addAllTrustedXForwardedFor(values);
            return this;
        }
        public Builder clearTrustedXForwardedFor() {
            copyOnWrite();
            instance.clearTrustedXForwardedFor();
            return this;
        }
        public Builder addTrustedXForwardedForBytes(
                ByteString value) {
            copyOnWrite();
            instance.addTrustedXForwardedForBytes(value);
            return this;
        }

        // @@protoc_insertion_point(builder_scope:com.alrevex.transport.internet.SocketConfig)
    }

}
