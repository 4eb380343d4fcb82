/*
 * Holds a public NamedColor target and a String label, both null until set.
 */
package script.client;

import oz.client.NamedColor;

public
class ElementRef {
  public NamedColor target = null;
  public String label = null;
  public ElementRef() {
  }
}
