/*
 * Empty extension hook: registerAllExtensions leaves the given registry unchanged.
 */
package com.valrorio.protobuf;

public final class WrappersProto {
  private WrappersProto() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
}
