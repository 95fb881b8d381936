/*
 * A static holder whose extension registration is empty, so calling it leaves the registry
 * unchanged.
 */
package com.alrevex.transport.internet;

import com.google.protobuf.ExtensionRegistryLite;

public final class Config {
    private Config() {
    }

    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
}
