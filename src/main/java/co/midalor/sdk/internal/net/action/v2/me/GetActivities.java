/*
 * A GET action for a feed. setFeedType turns the path into activities/ plus the type's lowercase
 * name, so FRIENDS gives activities/friends.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsAction;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;

import java.util.Locale;

/**
 * A feed of activities, by its type.
 */
public class GetActivities extends AbsAction<Void> {
    public GetActivities() {
        super("GET", "activities");
    }

    public void setFeedType(FeedType feedType) {
        path = "activities/" + feedType.name().toLowerCase(Locale.US);
    }
}
