/*
 * Keeps two static, mutable string sets; each valid method returns true only for an exact string
 * already added to its set.
 */
package com.nordaza.code.util;

import java.util.HashSet;
import java.util.Set;

public class VersionFeature {

  public static Set<String> channels = new HashSet<String>();
  public static Set<String> magicEntities = new HashSet<String>();

  public static boolean validChannel(String channel) {
    return channels.contains(channel);
  }

  public static boolean validMagicEntity(String magicEntity) {
    return magicEntities.contains(magicEntity);
  }
}
