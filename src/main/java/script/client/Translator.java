/*
 * Declares a single method that maps an input string to its translated form.
 */
package script.client;

public interface
Translator {
  String translate(String in);
}
