/*
 * Read-only access to per-category elapsed-time totals for forms, data modules and controls.
 */
package oz.server.monitor;

public interface TimerStatsView {

  long getDataModuleTime();

  long getFormTime();

  long getControlTime();

}
