/*
 * A static holder; registering extensions adds nothing, since the method body is empty.
 */
package com.alrevex.proxy.vless.outbound;

import com.google.protobuf.ExtensionRegistryLite;

public final class ConfigOuterClass {
    /**
     * The private constructor stops instances.
     */
    private ConfigOuterClass() {
    }

    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
}
