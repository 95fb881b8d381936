package com.alrevex.proxy.vless;

public final class Account extends
        com.google.protobuf.GeneratedMessageLite<
                Account, Account.Builder> implements
        AccountOrBuilder {
    private Account() {
        id_ = "";
        flow_ = "";
        encryption_ = "";
        padding_ = "";
        testseed_ = emptyIntList();
    }
    private int bitField0_;
    public static final int ID_FIELD_NUMBER = 1;
    private java.lang.String id_;
    /**
     * <code>string id = 1;</code>
     * @return The id.
     */
    @java.lang.Override
    public java.lang.String getId() {
        return id_;
    }
    /**
     * <code>string id = 1;</code>
     * @return The bytes for id.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(id_);
    }
    /**
     * <code>string id = 1;</code>
     * @param value The id to set.
     */
    private void setId(
            java.lang.String value) {
        value.getClass();
        id_ = value;
    }
    /**
     * <code>string id = 1;</code>
     */
    private void clearId() {
        id_ = getDefaultInstance().getId();
    }
    /**
     * <code>string id = 1;</code>
     * @param value The bytes for id to set.
     */
    private void setIdBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        id_ = value.toStringUtf8();
    }

    public static final int FLOW_FIELD_NUMBER = 2;
    private java.lang.String flow_;
    /**
     * <code>string flow = 2;</code>
     * @return The flow.
     */
    @java.lang.Override
    public java.lang.String getFlow() {
        return flow_;
    }
    /**
     * <code>string flow = 2;</code>
     * @return The bytes for flow.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getFlowBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(flow_);
    }
    /**
     * <code>string flow = 2;</code>
     * @param value The flow to set.
     */
    private void setFlow(
            java.lang.String value) {
        value.getClass();
        flow_ = value;
    }
    /**
     * <code>string flow = 2;</code>
     */
    private void clearFlow() {
        flow_ = getDefaultInstance().getFlow();
    }
    /**
     * <code>string flow = 2;</code>
     * @param value The bytes for flow to set.
     */
    private void setFlowBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        flow_ = value.toStringUtf8();
    }

    public static final int ENCRYPTION_FIELD_NUMBER = 3;
    private java.lang.String encryption_;
    /**
     * <code>string encryption = 3;</code>
     * @return The encryption.
     */
    @java.lang.Override
    public java.lang.String getEncryption() {
        return encryption_;
    }
    /**
     * <code>string encryption = 3;</code>
     * @return The bytes for encryption.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getEncryptionBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(encryption_);
    }
    /**
     * <code>string encryption = 3;</code>
     * @param value The encryption to set.
     */
    private void setEncryption(
            java.lang.String value) {
        value.getClass();
        encryption_ = value;
    }
    /**
     * <code>string encryption = 3;</code>
     */
    private void clearEncryption() {
        encryption_ = getDefaultInstance().getEncryption();
    }
    /**
     * <code>string encryption = 3;</code>
     * @param value The bytes for encryption to set.
     */
    private void setEncryptionBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        encryption_ = value.toStringUtf8();
    }

    public static final int XORMODE_FIELD_NUMBER = 4;
    private int xorMode_;
    /**
     * <code>uint32 XorMode = 4;</code>
     * @return The xorMode.
     */
    @java.lang.Override
    public int getXorMode() {
        return xorMode_;
    }
    /**
     * <code>uint32 XorMode = 4;</code>
     * @param value The xorMode to set.
     */
    private void setXorMode(int value) {

        xorMode_ = value;
    }
    /**
     * <code>uint32 XorMode = 4;</code>
     */
    private void clearXorMode() {

        xorMode_ = 0;
    }

    public static final int SECONDS_FIELD_NUMBER = 5;
    private int seconds_;
    /**
     * <code>uint32 Seconds = 5;</code>
     * @return The seconds.
     */
    @java.lang.Override
    public int getSeconds() {
        return seconds_;
    }
    /**
     * <code>uint32 Seconds = 5;</code>
     * @param value The seconds to set.
     */
    private void setSeconds(int value) {

        seconds_ = value;
    }
    /**
     * <code>uint32 Seconds = 5;</code>
     */
    private void clearSeconds() {

        seconds_ = 0;
    }

    public static final int PADDING_FIELD_NUMBER = 6;
    private java.lang.String padding_;
    /**
     * <code>string padding = 6;</code>
     * @return The padding.
     */
    @java.lang.Override
    public java.lang.String getPadding() {
        return padding_;
    }
    /**
     * <code>string padding = 6;</code>
     * @return The bytes for padding.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getPaddingBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(padding_);
    }
    /**
     * <code>string padding = 6;</code>
     * @param value The padding to set.
     */
    private void setPadding(
            java.lang.String value) {
        value.getClass();
        padding_ = value;
    }
    /**
     * <code>string padding = 6;</code>
     */
    private void clearPadding() {
        padding_ = getDefaultInstance().getPadding();
    }
    /**
     * <code>string padding = 6;</code>
     * @param value The bytes for padding to set.
     */
    private void setPaddingBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        padding_ = value.toStringUtf8();
    }

    public static final int REVERSE_FIELD_NUMBER = 7;
    private Reverse reverse_;
    /**
     * <code>Reverse reverse = 7;</code>
     */
    @java.lang.Override
    public boolean hasReverse() {
        return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>Reverse reverse = 7;</code>
     */
    @java.lang.Override
    public Reverse getReverse() {
        return reverse_ == null ? Reverse.getDefaultInstance() : reverse_;
    }
    /**
     * <code>Reverse reverse = 7;</code>
     */
    private void setReverse(Reverse value) {
        value.getClass();
        reverse_ = value;
        bitField0_ |= 0x00000001;
    }
    /**
     * <code>Reverse reverse = 7;</code>
     */
    private void mergeReverse(Reverse value) {
        value.getClass();
        if (reverse_ != null &&
                reverse_ != Reverse.getDefaultInstance()) {
            reverse_ =
                    Reverse.newBuilder(reverse_).mergeFrom(value).buildPartial();
        } else {
            reverse_ = value;
        }
        bitField0_ |= 0x00000001;
    }
    /**
     * <code>Reverse reverse = 7;</code>
     */
    private void clearReverse() {  reverse_ = null;
        bitField0_ = (bitField0_ & ~0x00000001);
    }

    public static final int TESTPRE_FIELD_NUMBER = 8;
    private int testpre_;
    /**
     * <code>uint32 Testpre = 8;</code>
     * @return The testpre.
     */
    @java.lang.Override
    public int getTestpre() {
        return testpre_;
    }
    /**
     * <code>uint32 Testpre = 8;</code>
     * @param value The testpre to set.
     */
    private void setTestpre(int value) {

        testpre_ = value;
    }
    /**
     * <code>uint32 Testpre = 8;</code>
     */
    private void clearTestpre() {

        testpre_ = 0;
    }

    public static final int TESTSEED_FIELD_NUMBER = 9;
    private com.google.protobuf.Internal.IntList testseed_;
    /**
     * <code>repeated uint32 Testseed = 9;</code>
     * @return A list containing the testseed.
     */
    @java.lang.Override
    public java.util.List<Integer>
    getTestseedList() {
        return testseed_;
    }
    /**
     * <code>repeated uint32 Testseed = 9;</code>
     * @return The count of testseed.
     */
    @java.lang.Override
    public int getTestseedCount() {
        return testseed_.size();
    }
    /**
     * <code>repeated uint32 Testseed = 9;</code>
     * @param index The index of the element to return.
     * @return The testseed at the given index.
     */
    @java.lang.Override
    public int getTestseed(int index) {
        return testseed_.getInt(index);
    }
    private int testseedMemoizedSerializedSize = -1;
    private void ensureTestseedIsMutable() {
        com.google.protobuf.Internal.IntList tmp = testseed_;
        if (!tmp.isModifiable()) {
            testseed_ =
                    com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
        }
    }
    /**
     * <code>repeated uint32 Testseed = 9;</code>
     * @param index The index to set the value at.
     * @param value The testseed to set.
     */
    private void setTestseed(
            int index, int value) {
        ensureTestseedIsMutable();
        testseed_.setInt(index, value);
    }
    /**
     * <code>repeated uint32 Testseed = 9;</code>
     * @param value The testseed to add.
     */
    private void addTestseed(int value) {
        ensureTestseedIsMutable();
        testseed_.addInt(value);
    }
    /**
     * <code>repeated uint32 Testseed = 9;</code>
     * @param values The testseed to add.
     */
    private void addAllTestseed(
            java.lang.Iterable<? extends Integer> values) {
        ensureTestseedIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(
                values, testseed_);
    }
    /**
     * <code>repeated uint32 Testseed = 9;</code>
     */
    private void clearTestseed() {
        testseed_ = emptyIntList();
    }

    public static Account parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Account parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Account parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Account parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Account parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static Account parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static Account parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static Account parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Account parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static Account parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Account parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static Account parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Account prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    Account, Builder> implements
            AccountOrBuilder {
        // Construct using com.alrevex.proxy.vless.Account.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>string id = 1;</code>
         * @return The id.
         */
        @java.lang.Override
        public java.lang.String getId() {
            return instance.getId();
        }
        /**
         * <code>string id = 1;</code>
         * @return The bytes for id.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getIdBytes() {
            return instance.getIdBytes();
        }
        /**
         * <code>string id = 1;</code>
         * @param value The id to set.
         * @return This builder for chaining.
         */
        public Builder setId(
                java.lang.String value) {
            copyOnWrite();
            instance.setId(value);
            return this;
        }
        /**
         * <code>string id = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearId() {
            copyOnWrite();
            instance.clearId();
            return this;
        }
        /**
         * <code>string id = 1;</code>
         * @param value The bytes for id to set.
         * @return This builder for chaining.
         */
        public Builder setIdBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setIdBytes(value);
            return this;
        }

        /**
         * <code>string flow = 2;</code>
         * @return The flow.
         */
        @java.lang.Override
        public java.lang.String getFlow() {
            return instance.getFlow();
        }
        /**
         * <code>string flow = 2;</code>
         * @return The bytes for flow.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getFlowBytes() {
            return instance.getFlowBytes();
        }
        /**
         * <code>string flow = 2;</code>
         * @param value The flow to set.
         * @return This builder for chaining.
         */
        public Builder setFlow(
                java.lang.String value) {
            copyOnWrite();
            instance.setFlow(value);
            return this;
        }
        /**
         * <code>string flow = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearFlow() {
            copyOnWrite();
            instance.clearFlow();
            return this;
        }
        /**
         * <code>string flow = 2;</code>
         * @param value The bytes for flow to set.
         * @return This builder for chaining.
         */
        public Builder setFlowBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setFlowBytes(value);
            return this;
        }

        /**
         * <code>string encryption = 3;</code>
         * @return The encryption.
         */
        @java.lang.Override
        public java.lang.String getEncryption() {
            return instance.getEncryption();
        }
        /**
         * <code>string encryption = 3;</code>
         * @return The bytes for encryption.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getEncryptionBytes() {
            return instance.getEncryptionBytes();
        }
        /**
         * <code>string encryption = 3;</code>
         * @param value The encryption to set.
         * @return This builder for chaining.
         */
        public Builder setEncryption(
                java.lang.String value) {
            copyOnWrite();
            instance.setEncryption(value);
            return this;
        }
        /**
         * <code>string encryption = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearEncryption() {
            copyOnWrite();
            instance.clearEncryption();
            return this;
        }
        /**
         * <code>string encryption = 3;</code>
         * @param value The bytes for encryption to set.
         * @return This builder for chaining.
         */
        public Builder setEncryptionBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setEncryptionBytes(value);
            return this;
        }

        /**
         * <code>uint32 XorMode = 4;</code>
         * @return The xorMode.
         */
        @java.lang.Override
        public int getXorMode() {
            return instance.getXorMode();
        }
        /**
         * <code>uint32 XorMode = 4;</code>
         * @param value The xorMode to set.
         * @return This builder for chaining.
         */
        public Builder setXorMode(int value) {
            copyOnWrite();
            instance.setXorMode(value);
            return this;
        }
        /**
         * <code>uint32 XorMode = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearXorMode() {
            copyOnWrite();
            instance.clearXorMode();
            return this;
        }

        /**
         * <code>uint32 Seconds = 5;</code>
         * @return The seconds.
         */
        @java.lang.Override
        public int getSeconds() {
            return instance.getSeconds();
        }
        /**
         * <code>uint32 Seconds = 5;</code>
         * @param value The seconds to set.
         * @return This builder for chaining.
         */
        public Builder setSeconds(int value) {
            copyOnWrite();
            instance.setSeconds(value);
            return this;
        }
        /**
         * <code>uint32 Seconds = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearSeconds() {
            copyOnWrite();
            instance.clearSeconds();
            return this;
        }

        /**
         * <code>string padding = 6;</code>
         * @return The padding.
         */
        @java.lang.Override
        public java.lang.String getPadding() {
            return instance.getPadding();
        }
        /**
         * <code>string padding = 6;</code>
         * @return The bytes for padding.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getPaddingBytes() {
            return instance.getPaddingBytes();
        }
        /**
         * <code>string padding = 6;</code>
         * @param value The padding to set.
         * @return This builder for chaining.
         */
        public Builder setPadding(
                java.lang.String value) {
            copyOnWrite();
            instance.setPadding(value);
            return this;
        }
        /**
         * <code>string padding = 6;</code>
         * @return This builder for chaining.
         */
        public Builder clearPadding() {
            copyOnWrite();
            instance.clearPadding();
            return this;
        }
        /**
         * <code>string padding = 6;</code>
         * @param value The bytes for padding to set.
         * @return This builder for chaining.
         */
        public Builder setPaddingBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setPaddingBytes(value);
            return this;
        }

        /**
         * <code>Reverse reverse = 7;</code>
         */
        @java.lang.Override
        public boolean hasReverse() {
            return instance.hasReverse();
        }
        /**
         * <code>Reverse reverse = 7;</code>
         */
        @java.lang.Override
        public Reverse getReverse() {
            return instance.getReverse();
        }
        /**
         * <code>Reverse reverse = 7;</code>
         */
        public Builder setReverse(Reverse value) {
            copyOnWrite();
            instance.setReverse(value);
            return this;
        }
        /**
         * <code>Reverse reverse = 7;</code>
         */
        public Builder setReverse(
                Reverse.Builder builderForValue) {
            copyOnWrite();
            instance.setReverse(builderForValue.build());
            return this;
        }
        /**
         * <code>Reverse reverse = 7;</code>
         */
        public Builder mergeReverse(Reverse value) {
            copyOnWrite();
            instance.mergeReverse(value);
            return this;
        }
        /**
         * <code>Reverse reverse = 7;</code>
         */
        public Builder clearReverse() {  copyOnWrite();
            instance.clearReverse();
            return this;
        }

        /**
         * <code>uint32 Testpre = 8;</code>
         * @return The testpre.
         */
        @java.lang.Override
        public int getTestpre() {
            return instance.getTestpre();
        }
        /**
         * <code>uint32 Testpre = 8;</code>
         * @param value The testpre to set.
         * @return This builder for chaining.
         */
        public Builder setTestpre(int value) {
            copyOnWrite();
            instance.setTestpre(value);
            return this;
        }
        /**
         * <code>uint32 Testpre = 8;</code>
         * @return This builder for chaining.
         */
        public Builder clearTestpre() {
            copyOnWrite();
            instance.clearTestpre();
            return this;
        }

        /**
         * <code>repeated uint32 Testseed = 9;</code>
         * @return A list containing the testseed.
         */
        @java.lang.Override
        public java.util.List<Integer>
        getTestseedList() {
            return java.util.Collections.unmodifiableList(
                    instance.getTestseedList());
        }
        /**
         * <code>repeated uint32 Testseed = 9;</code>
         * @return The count of testseed.
         */
        @java.lang.Override
        public int getTestseedCount() {
            return instance.getTestseedCount();
        }
        /**
         * <code>repeated uint32 Testseed = 9;</code>
         * @param index The index of the element to return.
         * @return The testseed at the given index.
         */
        @java.lang.Override
        public int getTestseed(int index) {
            return instance.getTestseed(index);
        }
        /**
         * <code>repeated uint32 Testseed = 9;</code>
         * @param index The index to set the value at.
         * @param value The testseed to set.
         * @return This builder for chaining.
         */
        public Builder setTestseed(
                int index, int value) {
            copyOnWrite();
            instance.setTestseed(index, value);
            return this;
        }
        /**
         * <code>repeated uint32 Testseed = 9;</code>
         * @param value The testseed to add.
         * @return This builder for chaining.
         */
        public Builder addTestseed(int value) {
            copyOnWrite();
            instance.addTestseed(value);
            return this;
        }
        /**
         * <code>repeated uint32 Testseed = 9;</code>
         * @param values The testseed to add.
         * @return This builder for chaining.
         */
        public Builder addAllTestseed(
                java.lang.Iterable<? extends Integer> values) {
            copyOnWrite();
            instance.addAllTestseed(values);
            return this;
        }
        /**
         * <code>repeated uint32 Testseed = 9;</code>
         * @return This builder for chaining.
         */
        public Builder clearTestseed() {
            copyOnWrite();
            instance.clearTestseed();
            return this;
        }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Account();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "bitField0_",
                        "id_",
                        "flow_",
                        "encryption_",
                        "xorMode_",
                        "seconds_",
                        "padding_",
                        "reverse_",
                        "testpre_",
                        "testseed_",
                };
                String info =
                        "\u0000\t\u0000\u0001\u0001\t\t\u0000\u0001\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u000b" +
                                "\u0005\u000b\u0006\u0208\u0007\u1009\u0000\b\u000b\t+";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<Account> parser = PARSER;
                if (parser == null) {
                    synchronized (Account.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                    parser =
                                            new DefaultInstanceBasedParser<Account>(
                                                    DEFAULT_INSTANCE);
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


    private static final Account DEFAULT_INSTANCE;
    static {
        Account defaultInstance = new Account();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                Account.class, defaultInstance);
    }

    public static Account getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<Account> PARSER;

    public static com.google.protobuf.Parser<Account> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
