/*
 * Declares the read-only getters of a protobuf-lite config message for the transport. Each string
 * field also has a ByteString twin that returns its raw UTF-8 bytes. Each repeated field offers
 * its whole list, a count and lookup by index.
 */
package com.alrevex.transport.internet.reality;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface ConfigOrBuilder extends MessageLiteOrBuilder {
    boolean getShow();

    String getDest();

    ByteString getDestBytes();

    String getType();

    ByteString getTypeBytes();

    long getXver();

    List<String> getServerNamesList();

    int getServerNamesCount();

    /**
     * Index i must lie from zero to getServerNamesCount() minus one, as with the other indexed
     * getters.
     */
    String getServerNames(int i);

    ByteString getServerNamesBytes(int i);

    ByteString getPrivateKey();

    ByteString getMinClientVer();

    ByteString getMaxClientVer();

    long getMaxTimeDiff();

    List<ByteString> getShortIdsList();

    int getShortIdsCount();

    ByteString getShortIds(int i);

    ByteString getMldsa65Seed();

    ByteString getPublicKey();

    String getFingerprint();

    ByteString getFingerprintBytes();

    String getServerName();

    ByteString getServerNameBytes();

    ByteString getShortId();

    String getSpiderX();

    ByteString getSpiderXBytes();

    List<Long> getSpiderYList();

    int getSpiderYCount();

    long getSpiderY(int i);

    ByteString getMldsa65Verify();

    /**
     * The upload and download limits are message fields, so has-methods tell an unset limit apart
     * from one holding default values.
     */
    boolean hasLimitFallbackUpload();

    LimitFallback getLimitFallbackUpload();

    boolean hasLimitFallbackDownload();

    LimitFallback getLimitFallbackDownload();

    String getMasterKeyLog();

    ByteString getMasterKeyLogBytes();
}
