package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;

/**
 * The scores of a leaderboard, of all users or of the user's contacts only; a version other than
 * -1 is sent in the query.
 */
public class GetLeaderboardScores extends AbsAction<Void> {
    private String leaderboardKey;
    private boolean contactsOnly;

    public GetLeaderboardScores() {
        super("GET", "leaderboards");
    }

    public void setLeaderboardKey(String leaderboardKey) {
        this.leaderboardKey = leaderboardKey;
    }

    public void setContactsOnly(boolean contactsOnly) {
        this.contactsOnly = contactsOnly;
    }

    public void setVersion(int version) {
        if (version != -1) {
            queryParams.put("version", Integer.toString(version));
        }
    }

    @Override
    public String getPath() {
        return "leaderboards/" + leaderboardKey + (contactsOnly ? "/contacts" : "") + "/scores";
    }
}
