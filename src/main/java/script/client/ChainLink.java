/*
 * Declares open and close plus two ways to attach another ChainLink, one of which also takes an
 * int count.
 */
package script.client;

public
interface ChainLink {
  void open();
  void close();
  void attach(ChainLink link);
  void attachAt(ChainLink link, int link_count);
}
