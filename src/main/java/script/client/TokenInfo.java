/*
 * Holds a token's name, kind and text as public fields; the constructor presets index to -1.
 */
package script.client;

public
class TokenInfo {

  public String name;
  public String kind;
  public String text;
  public int index;

  public TokenInfo(String name, String kind, String text) {
    this.name = name;
    this.kind = kind;
    this.text = text;
    index = -1;
  }

}
