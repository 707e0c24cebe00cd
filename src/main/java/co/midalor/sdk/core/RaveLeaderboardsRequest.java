/*
 * Holds the parameters of a leaderboard scores query as a chainable builder. Each setter stores
 * one value and returns the same object, so calls such as new
 * RaveLeaderboardsRequest(key).setPage(2).setPageSize(25) can be strung together. The key is fixed
 * at construction. Every other field keeps its default until set: the ints stay at NOT_SET, the
 * uuid stays null and contacts stays false, so a reader can tell a value that was set from one
 * that was not.
 */
package co.midalor.sdk.core;

/**
 * A query for a leaderboard's scores. An int left unset is -1 and is not sent.
 */
public class RaveLeaderboardsRequest {
    /**
     * Marks an int the caller never set. Because the marker is -1, a real value of -1 cannot be
     * told apart from an unset one.
     */
    private static final int NOT_SET = -1;

    private final String key;
    private boolean contacts;
    private int version = NOT_SET;
    private int page = NOT_SET;
    private int pageSize = NOT_SET;
    private String uuid;
    private int score = NOT_SET;
    private int adjacent = NOT_SET;

    public RaveLeaderboardsRequest(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isContacts() {
        return contacts;
    }

    /**
     * The setters do no range checks, so a negative page or page size other than -1 is stored as
     * given.
     */
    public RaveLeaderboardsRequest setContacts(boolean contacts) {
        this.contacts = contacts;
        return this;
    }

    public int getVersion() {
        return version;
    }

    public RaveLeaderboardsRequest setVersion(int version) {
        this.version = version;
        return this;
    }

    public int getPage() {
        return page;
    }

    public RaveLeaderboardsRequest setPage(int page) {
        this.page = page;
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public RaveLeaderboardsRequest setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * The user whose neighbourhood of scores is asked for.
     */
    public String getUuid() {
        return uuid;
    }

    public RaveLeaderboardsRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public int getScore() {
        return score;
    }

    public RaveLeaderboardsRequest setScore(int score) {
        this.score = score;
        return this;
    }

    public int getAdjacent() {
        return adjacent;
    }

    public RaveLeaderboardsRequest setAdjacent(int adjacent) {
        this.adjacent = adjacent;
        return this;
    }
}
