/*
 * Extends AWT Color with thirteen public, final named constants. Each constant is built through
 * the one constructor from red, green and blue components, and callers share these fixed
 * instances.
 */
package oz.client;

import java.awt.Color;

public
class NamedColor extends Color {
  /**
   * Components run from 0 to 255; Color throws IllegalArgumentException for any value outside that
   * range, so every constant below must stay within it.
   */
  public NamedColor(int r, int g, int b) {
    super(r, g, b);
  }

  public static final NamedColor
  white = new NamedColor(255, 255, 255);
  public static final NamedColor
  lightGray = new NamedColor(192, 192, 192);
  public static final NamedColor
  gray = new NamedColor(128, 128, 128);
  public static final NamedColor
  darkGray = new NamedColor(64, 64, 64);
  public static final NamedColor
  black = new NamedColor(0, 0, 0);
  public static final NamedColor
  red = new NamedColor(255, 0, 0);
  public static final NamedColor
  pink = new NamedColor(255, 175, 175);
  public static final NamedColor
  orange = new NamedColor(255, 200, 0);
  public static final NamedColor
  yellow = new NamedColor(255, 255, 0);
  public static final NamedColor
  green = new NamedColor(0, 255, 0);
  public static final NamedColor
  magenta = new NamedColor(255, 0, 255);
  public static final NamedColor
  cyan = new NamedColor(0, 255, 255);
  public static final NamedColor
  blue = new NamedColor(0, 0, 255);
}
