/*
 * Read-only view of handler counts and hit tallies, as carried in snapshots.
 */
package oz.server.monitor;

public interface HandlerCounterView {

  int getDataModuleCount();

  long getFormCount();

  int getControlCount();

  int getCacheHits();

  int getScheduleHits();

}
