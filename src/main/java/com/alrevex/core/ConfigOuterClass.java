/*
 * Offers a static extension-registration hook that adds nothing; instances cannot be created.
 */
package com.alrevex.core;

import com.google.protobuf.ExtensionRegistryLite;

public final class ConfigOuterClass {
  private ConfigOuterClass() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
}
