/*
 * Wraps a private Hashtable named handlers and offers only a constructor.
 */
package oz.server.monitor;

import java.util.Hashtable;

class HandlerTable {

  private Hashtable handlers = new Hashtable();

  HandlerTable() {
  }

}
