/*
 * Plain holder pairing a NamedColor with a text label; both start null.
 */
package script.server;

import oz.client.NamedColor;

public class ColorLabel {
  public NamedColor color = null;
  public String label = null;
}
