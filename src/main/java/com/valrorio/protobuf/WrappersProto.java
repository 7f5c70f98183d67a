/*
 * Empty extension hook: registerAllExtensions leaves the given registry unchanged.
 */
package com.valrorio.protobuf;

import com.google.protobuf.ExtensionRegistryLite;

public final class WrappersProto {
  private WrappersProto() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
}
