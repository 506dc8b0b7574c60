/*
 * Exposes one int, assigned at class initialization rather than inlined.
 */
package com.github.kr328.clash.service;

public final class PrivateRouteIds {
  public static final int bypass_private_route;

  static {
    bypass_private_route = 2130903041;
  }
}
