package com.alrevex.proxy.vless;

/**
 * Implemented by both Account and its Builder, so readers can take either one. Unset strings read
 * as "", never null. uint32 fields come back as Java int, so 4294967295 reads as -1. When
 * hasReverse is false, getReverse returns the default Reverse rather than null. getTestseed throws
 * for an index outside 0 to getTestseedCount() - 1.
 */
public interface AccountOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string id = 1;</code>
     * @return The id.
     */
    java.lang.String getId();
    /**
     * <code>string id = 1;</code>
     * @return The bytes for id.
     */
    com.google.protobuf.ByteString
    getIdBytes();

    /**
     * <code>string flow = 2;</code>
     * @return The flow.
     */
    java.lang.String getFlow();
    /**
     * <code>string flow = 2;</code>
     * @return The bytes for flow.
     */
    com.google.protobuf.ByteString
    getFlowBytes();

    /**
     * <code>string encryption = 3;</code>
     * @return The encryption.
     */
    java.lang.String getEncryption();
    /**
     * <code>string encryption = 3;</code>
     * @return The bytes for encryption.
     */
    com.google.protobuf.ByteString
    getEncryptionBytes();

    /**
     * <code>uint32 XorMode = 4;</code>
     * @return The xorMode.
     */
    int getXorMode();

    /**
     * <code>uint32 Seconds = 5;</code>
     * @return The seconds.
     */
    int getSeconds();

    /**
     * <code>string padding = 6;</code>
     * @return The padding.
     */
    java.lang.String getPadding();
    /**
     * <code>string padding = 6;</code>
     * @return The bytes for padding.
     */
    com.google.protobuf.ByteString
    getPaddingBytes();

    /**
     * <code>Reverse reverse = 7;</code>
     */
    boolean hasReverse();
    /**
     * <code>Reverse reverse = 7;</code>
     */
    Reverse getReverse();

    /**
     * <code>uint32 Testpre = 8;</code>
     * @return The testpre.
     */
    int getTestpre();

    /**
     * <code>repeated uint32 Testseed = 9;</code>
     * @return A list containing the testseed.
     */
    java.util.List<Integer> getTestseedList();
    /**
     * <code>repeated uint32 Testseed = 9;</code>
     * @return The count of testseed.
     */
    int getTestseedCount();
    /**
     * <code>repeated uint32 Testseed = 9;</code>
     * @param index The index of the element to return.
     * @return The testseed at the given index.
     */
    int getTestseed(int index);
}
