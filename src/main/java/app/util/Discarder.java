/*
 * Provides one static method that accepts any object, null included, and ignores it.
 */
package app.util;

public class Discarder {

  public static void discard(Object o) {
    /* Do nothing */
  }
}
