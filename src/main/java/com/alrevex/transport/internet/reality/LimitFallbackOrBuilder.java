/*
 * Getters for the three fallback limits, implemented by LimitFallback and by its Builder, which
 * reads its current instance.
 */
package com.alrevex.transport.internet.reality;

import com.google.protobuf.MessageLiteOrBuilder;

public interface LimitFallbackOrBuilder extends MessageLiteOrBuilder {
    long getAfterBytes();

    long getBurstBytesPerSec();

    long getBytesPerSec();
}
