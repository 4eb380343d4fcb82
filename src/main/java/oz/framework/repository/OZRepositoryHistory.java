package oz.framework.repository;

/**
 * Read-only view of one history entry, as returned by HistoryList.getHistories.
 */
public interface OZRepositoryHistory {

    /**
     * @return String
     */
    public String getHistoryItemPath();

    /**
     * @return int
     */
    public int getHistoryItemVersion();

    /**
     * @return The date of the history entry.
     */
    public String getHistoryDate();

    /**
     * @return The name of the user who checked in this version.
     */
    public String getHistoryCheckInUser();
}
