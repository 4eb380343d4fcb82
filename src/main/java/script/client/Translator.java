package script.client;

interface
Translator {
  /**
   * Implementations map an input string to its localized form.
   */
  String translate(String in);
}
