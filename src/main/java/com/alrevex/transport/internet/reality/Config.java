package com.alrevex.transport.internet.reality;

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
import java.util.List;

/**
 * REALITY 配置
 */
public final class Config extends GeneratedMessageLite<Config, Config.Builder> implements ConfigOrBuilder {
    private Config() {}

    private int bitField0_;

    public static final int SHOW_FIELD_NUMBER = 1;
    private boolean show_;

    @Override
    public boolean getShow() { return show_; }
    private void setShow(boolean value) { show_ = value; }
    private void clearShow() { show_ = false; }

    public static final int DEST_FIELD_NUMBER = 2;
    private String dest_ = "";

    @Override
    public String getDest() { return dest_; }
    @Override
    public ByteString getDestBytes() { return ByteString.copyFromUtf8(dest_); }
    private void setDest(String value) { value.getClass(); dest_ = value; }
    private void clearDest() { dest_ = getDefaultInstance().getDest(); }
    private void setDestBytes(ByteString value) { checkByteStringIsUtf8(value); dest_ = value.toStringUtf8(); }

    public static final int TYPE_FIELD_NUMBER = 3;
    private String type_ = "";

    @Override
    public String getType() { return type_; }
    @Override
    public ByteString getTypeBytes() { return ByteString.copyFromUtf8(type_); }
    private void setType(String value) { value.getClass(); type_ = value; }
    private void clearType() { type_ = getDefaultInstance().getType(); }
    private void setTypeBytes(ByteString value) { checkByteStringIsUtf8(value); type_ = value.toStringUtf8(); }

    public static final int XVER_FIELD_NUMBER = 4;
    private long xver_;

    @Override
    public long getXver() { return xver_; }
    private void setXver(long value) { xver_ = value; }
    private void clearXver() { xver_ = 0; }

    public static final int SERVER_NAMES_FIELD_NUMBER = 5;
    private Internal.ProtobufList<String> serverNames_ = GeneratedMessageLite.emptyProtobufList();

    @Override
    public List<String> getServerNamesList() { return serverNames_; }
    @Override
    public int getServerNamesCount() { return serverNames_.size(); }
    @Override
    public String getServerNames(int index) { return serverNames_.get(index); }
    @Override
    public ByteString getServerNamesBytes(int index) { return ByteString.copyFromUtf8(serverNames_.get(index)); }
    private void ensureServerNamesIsMutable() {
        Internal.ProtobufList<String> tmp = serverNames_;
        if (!tmp.isModifiable()) serverNames_ = GeneratedMessageLite.mutableCopy(tmp);
    }
    private void setServerNames(int index, String value) { value.getClass(); ensureServerNamesIsMutable(); serverNames_.set(index, value); }
    private void addServerNames(String value) { value.getClass(); ensureServerNamesIsMutable(); serverNames_.add(value); }
    private void addAllServerNames(Iterable<String> values) { ensureServerNamesIsMutable(); AbstractMessageLite.addAll(values, serverNames_); }
    private void clearServerNames() { serverNames_ = GeneratedMessageLite.emptyProtobufList(); }
    private void addServerNamesBytes(ByteString value) { checkByteStringIsUtf8(value); ensureServerNamesIsMutable(); serverNames_.add(value.toStringUtf8()); }

    public static final int PRIVATE_KEY_FIELD_NUMBER = 6;
    private ByteString privateKey_ = ByteString.EMPTY;

    @Override
    public ByteString getPrivateKey() { return privateKey_; }
    private void setPrivateKey(ByteString value) { value.getClass(); privateKey_ = value; }
    private void clearPrivateKey() { privateKey_ = getDefaultInstance().getPrivateKey(); }

    public static final int MIN_CLIENT_VER_FIELD_NUMBER = 7;
    private ByteString minClientVer_ = ByteString.EMPTY;

    @Override
    public ByteString getMinClientVer() { return minClientVer_; }
    private void setMinClientVer(ByteString value) { value.getClass(); minClientVer_ = value; }
    private void clearMinClientVer() { minClientVer_ = getDefaultInstance().getMinClientVer(); }

    public static final int MAX_CLIENT_VER_FIELD_NUMBER = 8;
    private ByteString maxClientVer_ = ByteString.EMPTY;

    @Override
    public ByteString getMaxClientVer() { return maxClientVer_; }
    private void setMaxClientVer(ByteString value) { value.getClass(); maxClientVer_ = value; }
    private void clearMaxClientVer() { maxClientVer_ = getDefaultInstance().getMaxClientVer(); }

    public static final int MAX_TIME_DIFF_FIELD_NUMBER = 9;
    private long maxTimeDiff_;

    @Override
    public long getMaxTimeDiff() { return maxTimeDiff_; }
    private void setMaxTimeDiff(long value) { maxTimeDiff_ = value; }
    private void clearMaxTimeDiff() { maxTimeDiff_ = 0; }

    public static final int SHORT_IDS_FIELD_NUMBER = 10;
    private Internal.ProtobufList<ByteString> shortIds_ = emptyProtobufList();

    @Override
    public List<ByteString> getShortIdsList() { return shortIds_; }
    @Override
    public int getShortIdsCount() { return shortIds_.size(); }
    @Override
    public ByteString getShortIds(int index) { return shortIds_.get(index); }
    private void ensureShortIdsIsMutable() {
        Internal.ProtobufList<ByteString> tmp = shortIds_;
        if (!tmp.isModifiable()) shortIds_ = GeneratedMessageLite.mutableCopy(tmp);
    }
    private void setShortIds(int index, ByteString value) { value.getClass(); ensureShortIdsIsMutable(); shortIds_.set(index, value); }
    private void addShortIds(ByteString value) { value.getClass(); ensureShortIdsIsMutable(); shortIds_.add(value); }
    private void addAllShortIds(Iterable<? extends ByteString> values) { ensureShortIdsIsMutable(); AbstractMessageLite.addAll(values, shortIds_); }
    private void clearShortIds() { shortIds_ = emptyProtobufList(); }

    public static final int MLDSA65_SEED_FIELD_NUMBER = 11;
    private ByteString mldsa65Seed_ = ByteString.EMPTY;

    @Override
    public ByteString getMldsa65Seed() { return mldsa65Seed_; }
    private void setMldsa65Seed(ByteString value) { value.getClass(); mldsa65Seed_ = value; }
    private void clearMldsa65Seed() { mldsa65Seed_ = getDefaultInstance().getMldsa65Seed(); }

    public static final int LIMIT_FALLBACK_UPLOAD_FIELD_NUMBER = 12;
    private LimitFallback limitFallbackUpload_;

    @Override
    public boolean hasLimitFallbackUpload() { return (bitField0_ & 0x00000001) != 0; }
    @Override
    public LimitFallback getLimitFallbackUpload() {
        return limitFallbackUpload_ == null ? LimitFallback.getDefaultInstance() : limitFallbackUpload_;
    }
    private void setLimitFallbackUpload(LimitFallback value) {
        value.getClass();
        limitFallbackUpload_ = value;
        bitField0_ |= 0x00000001;
    }
    private void mergeLimitFallbackUpload(LimitFallback value) {
        value.getClass();
        if (limitFallbackUpload_ != null && limitFallbackUpload_ != LimitFallback.getDefaultInstance()) {
            limitFallbackUpload_ = LimitFallback.newBuilder(limitFallbackUpload_).mergeFrom(value).buildPartial();
        } else { limitFallbackUpload_ = value; }
        bitField0_ |= 0x00000001;
    }
    private void clearLimitFallbackUpload() { limitFallbackUpload_ = null; bitField0_ &= ~0x00000001; }

    public static final int LIMIT_FALLBACK_DOWNLOAD_FIELD_NUMBER = 13;
    private LimitFallback limitFallbackDownload_;

    @Override
    public boolean hasLimitFallbackDownload() { return (bitField0_ & 0x00000002) != 0; }
    @Override
    public LimitFallback getLimitFallbackDownload() {
        return limitFallbackDownload_ == null ? LimitFallback.getDefaultInstance() : limitFallbackDownload_;
    }
    private void setLimitFallbackDownload(LimitFallback value) {
        value.getClass();
        limitFallbackDownload_ = value;
        bitField0_ |= 0x00000002;
    }
    private void mergeLimitFallbackDownload(LimitFallback value) {
        value.getClass();
        if (limitFallbackDownload_ != null && limitFallbackDownload_ != LimitFallback.getDefaultInstance()) {
            limitFallbackDownload_ = LimitFallback.newBuilder(limitFallbackDownload_).mergeFrom(value).buildPartial();
        } else { limitFallbackDownload_ = value; }
        bitField0_ |= 0x00000002;
    }
    private void clearLimitFallbackDownload() { limitFallbackDownload_ = null; bitField0_ &= ~0x00000002; }

    public static final int FINGERPRINT_FIELD_NUMBER = 21;
    private String fingerprint_ = "";

    @Override
    public String getFingerprint() { return fingerprint_; }
    @Override
    public ByteString getFingerprintBytes() { return ByteString.copyFromUtf8(fingerprint_); }
    private void setFingerprint(String value) { value.getClass(); fingerprint_ = value; }
    private void clearFingerprint() { fingerprint_ = getDefaultInstance().getFingerprint(); }
    private void setFingerprintBytes(ByteString value) { checkByteStringIsUtf8(value); fingerprint_ = value.toStringUtf8(); }

    public static final int SERVER_NAME_FIELD_NUMBER = 22;
    private String serverName_ = "";

    @Override
    public String getServerName() { return serverName_; }
    @Override
    public ByteString getServerNameBytes() { return ByteString.copyFromUtf8(serverName_); }
    private void setServerName(String value) { value.getClass(); serverName_ = value; }
    private void clearServerName() { serverName_ = getDefaultInstance().getServerName(); }
    private void setServerNameBytes(ByteString value) { checkByteStringIsUtf8(value); serverName_ = value.toStringUtf8(); }

    public static final int PUBLIC_KEY_FIELD_NUMBER = 23;
    private ByteString publicKey_ = ByteString.EMPTY;

    @Override
    public ByteString getPublicKey() { return publicKey_; }
    private void setPublicKey(ByteString value) { value.getClass(); publicKey_ = value; }
    private void clearPublicKey() { publicKey_ = getDefaultInstance().getPublicKey(); }

    public static final int SHORT_ID_FIELD_NUMBER = 24;
    private ByteString shortId_ = ByteString.EMPTY;

    @Override
    public ByteString getShortId() { return shortId_; }
    private void setShortId(ByteString value) { value.getClass(); shortId_ = value; }
    private void clearShortId() { shortId_ = getDefaultInstance().getShortId(); }

    public static final int MLDSA65_VERIFY_FIELD_NUMBER = 25;
    private ByteString mldsa65Verify_ = ByteString.EMPTY;

    @Override
    public ByteString getMldsa65Verify() { return mldsa65Verify_; }
    private void setMldsa65Verify(ByteString value) { value.getClass(); mldsa65Verify_ = value; }
    private void clearMldsa65Verify() { mldsa65Verify_ = getDefaultInstance().getMldsa65Verify(); }

    public static final int SPIDER_X_FIELD_NUMBER = 26;
    private String spiderX_ = "";

    @Override
    public String getSpiderX() { return spiderX_; }
    @Override
    public ByteString getSpiderXBytes() { return ByteString.copyFromUtf8(spiderX_); }
    private void setSpiderX(String value) { value.getClass(); spiderX_ = value; }
    private void clearSpiderX() { spiderX_ = getDefaultInstance().getSpiderX(); }
    private void setSpiderXBytes(ByteString value) { checkByteStringIsUtf8(value); spiderX_ = value.toStringUtf8(); }

    public static final int SPIDER_Y_FIELD_NUMBER = 27;
    private Internal.LongList spiderY_ = emptyLongList();

    @Override
    public List<Long> getSpiderYList() { return spiderY_; }
    @Override
    public int getSpiderYCount() { return spiderY_.size(); }
    @Override
    public long getSpiderY(int index) { return spiderY_.getLong(index); }
    private void ensureSpiderYIsMutable() {
        Internal.LongList tmp = spiderY_;
        if (!tmp.isModifiable()) spiderY_ = GeneratedMessageLite.mutableCopy(tmp);
    }
    private void setSpiderY(int index, long value) { ensureSpiderYIsMutable(); spiderY_.setLong(index, value); }
    private void addSpiderY(long value) { ensureSpiderYIsMutable(); spiderY_.addLong(value); }
    private void addAllSpiderY(Iterable<? extends Long> values) { ensureSpiderYIsMutable(); AbstractMessageLite.addAll(values, spiderY_); }
    private void clearSpiderY() { spiderY_ = emptyLongList(); }

    private int spiderYMemoizedSerializedSize = -1;

    public static final int MASTER_KEY_LOG_FIELD_NUMBER = 31;
    private String masterKeyLog_ = "";

    @Override
    public String getMasterKeyLog() { return masterKeyLog_; }
    @Override
    public ByteString getMasterKeyLogBytes() { return ByteString.copyFromUtf8(masterKeyLog_); }
    private void setMasterKeyLog(String value) { value.getClass(); masterKeyLog_ = value; }
    private void clearMasterKeyLog() { masterKeyLog_ = getDefaultInstance().getMasterKeyLog(); }
    private void setMasterKeyLogBytes(ByteString value) { checkByteStringIsUtf8(value); masterKeyLog_ = value.toStringUtf8(); }

    public static Config parseFrom(ByteBuffer data) throws InvalidProtocolBufferException { return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data); }
    public static Config parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
    public static Config parseFrom(ByteString data) throws InvalidProtocolBufferException { return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data); }
    public static Config parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
    public static Config parseFrom(byte[] data) throws InvalidProtocolBufferException { return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data); }
    public static Config parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException { return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry); }
    public static Config parseFrom(InputStream input) throws IOException { return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input); }
    public static Config parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException { return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry); }
    public static Config parseDelimitedFrom(InputStream input) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, input); }
    public static Config parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException { return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry); }
    public static Config parseFrom(CodedInputStream input) throws IOException { return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input); }
    public static Config parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException { return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry); }

    public static Builder newBuilder() { return DEFAULT_INSTANCE.createBuilder(); }
    public static Builder newBuilder(Config prototype) { return DEFAULT_INSTANCE.createBuilder(prototype); }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: return new Config();
            case NEW_BUILDER: return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = new Object[] {
                    "bitField0_", "show_", "dest_", "type_", "xver_", "serverNames_",
                    "privateKey_", "minClientVer_", "maxClientVer_", "maxTimeDiff_",
                    "shortIds_", "mldsa65Seed_", "limitFallbackUpload_",
                    "limitFallbackDownload_", "fingerprint_", "serverName_",
                    "publicKey_", "shortId_", "mldsa65Verify_", "spiderX_", "spiderY_",
                    "masterKeyLog_",
                };
                return newMessageInfo(DEFAULT_INSTANCE,
                    "\u0000\u0015\u0000\u0001\u0001\u001f\u0015\u0000\u0003\u0000" +
                    "\u0001\u0007\u0002\u0208\u0003\u0208\u0004\u0003\u0005\u021a" +
                    "\u0006\n\u0007\n\b\n\t\u0003\n\u001c\u000b\n\f\u1009\u0000" +
                    "\r\u1009\u0001\u0015\u0208\u0016\u0208\u0017\n\u0018\n\u0019\n" +
                    "\u001a\u0208\u001b%\u001f\u0208",
                    objects);
            case GET_DEFAULT_INSTANCE: return DEFAULT_INSTANCE;
            case GET_PARSER:
                com.google.protobuf.Parser<Config> parser = PARSER;
                if (parser == null) {
                    synchronized (Config.class) {
                        parser = PARSER;
                        if (parser == null) { parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE); PARSER = parser; }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED: return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED: return null;
        }
        throw new UnsupportedOperationException();
    }

    private static final Config DEFAULT_INSTANCE;
    static { Config inst = new Config(); DEFAULT_INSTANCE = inst; GeneratedMessageLite.registerDefaultInstance(Config.class, DEFAULT_INSTANCE); }
    public static Config getDefaultInstance() { return DEFAULT_INSTANCE; }

    private static volatile Parser<Config> PARSER;
    public static Parser<Config> parser() { return DEFAULT_INSTANCE.getParserForType(); }

    /**
     * Builder for Config
     */
    public static final class Builder extends GeneratedMessageLite.Builder<Config, Builder> implements ConfigOrBuilder {
        private Builder() { super(DEFAULT_INSTANCE); }

        @Override public boolean getShow() { return instance.getShow(); }
        public Builder setShow(boolean value) { copyOnWrite(); instance.setShow(value); return this; }
        public Builder clearShow() { copyOnWrite(); instance.clearShow(); return this; }

        @Override public String getDest() { return instance.getDest(); }
        @Override public ByteString getDestBytes() { return instance.getDestBytes(); }
        public Builder setDest(String value) { copyOnWrite(); instance.setDest(value); return this; }
        public Builder clearDest() { copyOnWrite(); instance.clearDest(); return this; }
        public Builder setDestBytes(ByteString value) { copyOnWrite(); instance.setDestBytes(value); return this; }

        @Override public String getType() { return instance.getType(); }
        @Override public ByteString getTypeBytes() { return instance.getTypeBytes(); }
        public Builder setType(String value) { copyOnWrite(); instance.setType(value); return this; }
        public Builder clearType() { copyOnWrite(); instance.clearType(); return this; }
        public Builder setTypeBytes(ByteString value) { copyOnWrite(); instance.setTypeBytes(value); return this; }

        @Override public long getXver() { return instance.getXver(); }
        public Builder setXver(long value) { copyOnWrite(); instance.setXver(value); return this; }
        public Builder clearXver() { copyOnWrite(); instance.clearXver(); return this; }

        @Override public List<String> getServerNamesList() { return java.util.Collections.unmodifiableList(instance.getServerNamesList()); }
        @Override public int getServerNamesCount() { return instance.getServerNamesCount(); }
        @Override public String getServerNames(int index) { return instance.getServerNames(index); }
        @Override public ByteString getServerNamesBytes(int index) { return instance.getServerNamesBytes(index); }
        public Builder setServerNames(int index, String value) { copyOnWrite(); instance.setServerNames(index, value); return this; }
        public Builder addServerNames(String value) { copyOnWrite(); instance.addServerNames(value); return this; }
        public Builder addAllServerNames(Iterable<String> values) { copyOnWrite(); instance.addAllServerNames(values); return this; }
        public Builder clearServerNames() { copyOnWrite(); instance.clearServerNames(); return this; }
        public Builder addServerNamesBytes(ByteString value) { copyOnWrite(); instance.addServerNamesBytes(value); return this; }

        @Override public ByteString getPrivateKey() { return instance.getPrivateKey(); }
        public Builder setPrivateKey(ByteString value) { copyOnWrite(); instance.setPrivateKey(value); return this; }
        public Builder clearPrivateKey() { copyOnWrite(); instance.clearPrivateKey(); return this; }

        @Override public ByteString getMinClientVer() { return instance.getMinClientVer(); }
        public Builder setMinClientVer(ByteString value) { copyOnWrite(); instance.setMinClientVer(value); return this; }
        public Builder clearMinClientVer() { copyOnWrite(); instance.clearMinClientVer(); return this; }

        @Override public ByteString getMaxClientVer() { return instance.getMaxClientVer(); }
        public Builder setMaxClientVer(ByteString value) { copyOnWrite(); instance.setMaxClientVer(value); return this; }
        public Builder clearMaxClientVer() { copyOnWrite(); instance.clearMaxClientVer(); return this; }

        @Override public long getMaxTimeDiff() { return instance.getMaxTimeDiff(); }
        public Builder setMaxTimeDiff(long value) { copyOnWrite(); instance.setMaxTimeDiff(value); return this; }
        public Builder clearMaxTimeDiff() { copyOnWrite(); instance.clearMaxTimeDiff(); return this; }

        @Override public List<ByteString> getShortIdsList() { return java.util.Collections.unmodifiableList(instance.getShortIdsList()); }
        @Override public int getShortIdsCount() { return instance.getShortIdsCount(); }
        @Override public ByteString getShortIds(int index) { return instance.getShortIds(index); }
        public Builder setShortIds(int index, ByteString value) { copyOnWrite(); instance.setShortIds(index, value); return this; }
        public Builder addShortIds(ByteString value) { copyOnWrite(); instance.addShortIds(value); return this; }
        public Builder addAllShortIds(Iterable<? extends ByteString> values) { copyOnWrite(); instance.addAllShortIds(values); return this; }
        public Builder clearShortIds() { copyOnWrite(); instance.clearShortIds(); return this; }

        @Override public ByteString getMldsa65Seed() { return instance.getMldsa65Seed(); }
        public Builder setMldsa65Seed(ByteString value) { copyOnWrite(); instance.setMldsa65Seed(value); return this; }
        public Builder clearMldsa65Seed() { copyOnWrite(); instance.clearMldsa65Seed(); return this; }

        @Override public boolean hasLimitFallbackUpload() { return instance.hasLimitFallbackUpload(); }
        @Override public LimitFallback getLimitFallbackUpload() { return instance.getLimitFallbackUpload(); }
        public Builder setLimitFallbackUpload(LimitFallback value) { copyOnWrite(); instance.setLimitFallbackUpload(value); return this; }
        public Builder setLimitFallbackUpload(LimitFallback.Builder builderForValue) { copyOnWrite(); instance.setLimitFallbackUpload(builderForValue.build()); return this; }
        public Builder mergeLimitFallbackUpload(LimitFallback value) { copyOnWrite(); instance.mergeLimitFallbackUpload(value); return this; }
        public Builder clearLimitFallbackUpload() { copyOnWrite(); instance.clearLimitFallbackUpload(); return this; }

        @Override public boolean hasLimitFallbackDownload() { return instance.hasLimitFallbackDownload(); }
        @Override public LimitFallback getLimitFallbackDownload() { return instance.getLimitFallbackDownload(); }
        public Builder setLimitFallbackDownload(LimitFallback value) { copyOnWrite(); instance.setLimitFallbackDownload(value); return this; }
        public Builder setLimitFallbackDownload(LimitFallback.Builder builderForValue) { copyOnWrite(); instance.setLimitFallbackDownload(builderForValue.build()); return this; }
        public Builder mergeLimitFallbackDownload(LimitFallback value) { copyOnWrite(); instance.mergeLimitFallbackDownload(value); return this; }
        public Builder clearLimitFallbackDownload() { copyOnWrite(); instance.clearLimitFallbackDownload(); return this; }

        @Override public String getFingerprint() { return instance.getFingerprint(); }
        @Override public ByteString getFingerprintBytes() { return instance.getFingerprintBytes(); }
        public Builder setFingerprint(String value) { copyOnWrite(); instance.setFingerprint(value); return this; }
        public Builder clearFingerprint() { copyOnWrite(); instance.clearFingerprint(); return this; }
        public Builder setFingerprintBytes(ByteString value) { copyOnWrite(); instance.setFingerprintBytes(value); return this; }

        @Override public String getServerName() { return instance.getServerName(); }
        @Override public ByteString getServerNameBytes() { return instance.getServerNameBytes(); }
        public Builder setServerName(String value) { copyOnWrite(); instance.setServerName(value); return this; }
        public Builder clearServerName() { copyOnWrite(); instance.clearServerName(); return this; }
        public Builder setServerNameBytes(ByteString value) { copyOnWrite(); instance.setServerNameBytes(value); return this; }

        @Override public ByteString getPublicKey() { return instance.getPublicKey(); }
        public Builder setPublicKey(ByteString value) { copyOnWrite(); instance.setPublicKey(value); return this; }
        public Builder clearPublicKey() { copyOnWrite(); instance.clearPublicKey(); return this; }

        @Override public ByteString getShortId() { return instance.getShortId(); }
        public Builder setShortId(ByteString value) { copyOnWrite(); instance.setShortId(value); return this; }
        public Builder clearShortId() { copyOnWrite(); instance.clearShortId(); return this; }

        @Override public ByteString getMldsa65Verify() { return instance.getMldsa65Verify(); }
        public Builder setMldsa65Verify(ByteString value) { copyOnWrite(); instance.setMldsa65Verify(value); return this; }
        public Builder clearMldsa65Verify() { copyOnWrite(); instance.clearMldsa65Verify(); return this; }

        @Override public String getSpiderX() { return instance.getSpiderX(); }
        @Override public ByteString getSpiderXBytes() { return instance.getSpiderXBytes(); }
        public Builder setSpiderX(String value) { copyOnWrite(); instance.setSpiderX(value); return this; }
        public Builder clearSpiderX() { copyOnWrite(); instance.clearSpiderX(); return this; }
        public Builder setSpiderXBytes(ByteString value) { copyOnWrite(); instance.setSpiderXBytes(value); return this; }

        @Override public List<Long> getSpiderYList() { return java.util.Collections.unmodifiableList(instance.getSpiderYList()); }
        @Override public int getSpiderYCount() { return instance.getSpiderYCount(); }
        @Override public long getSpiderY(int index) { return instance.getSpiderY(index); }
        public Builder setSpiderY(int index, long value) { copyOnWrite(); instance.setSpiderY(index, value); return this; }
        public Builder addSpiderY(long value) { copyOnWrite(); instance.addSpiderY(value); return this; }
        public Builder addAllSpiderY(Iterable<? extends Long> values) { copyOnWrite(); instance.addAllSpiderY(values); return this; }
        public Builder clearSpiderY() { copyOnWrite(); instance.clearSpiderY(); return this; }

        @Override public String getMasterKeyLog() { return instance.getMasterKeyLog(); }
        @Override public ByteString getMasterKeyLogBytes() { return instance.getMasterKeyLogBytes(); }
        public Builder setMasterKeyLog(String value) { copyOnWrite(); instance.setMasterKeyLog(value); return this; }
        public Builder clearMasterKeyLog() { copyOnWrite(); instance.clearMasterKeyLog(); return this; }
        public Builder setMasterKeyLogBytes(ByteString value) { copyOnWrite(); instance.setMasterKeyLogBytes(value); return this; }
    }
}
