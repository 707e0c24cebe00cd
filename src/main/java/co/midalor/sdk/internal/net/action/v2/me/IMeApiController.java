/*
 * Declares the user-scoped calls the SDK can make, covering profile updates, achievements,
 * leaderboards, feeds, contacts, gifts, social posts and identities. Every method returns an int
 * id instead of a result. The answer arrives later under that id, so a caller must keep the id to
 * match the answer to its request.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;

import java.util.List;

/**
 * The "me" API. Each method sends its request and returns the id under which the answer reaches
 * the response processor.
 */
public interface IMeApiController {
    int putMe(PutMe.PutMeRequestEntityBuilder putMeRequestEntityBuilder);

    int getAchievements();

    int deleteAchievement(String achievementUuid);

    int getLeaderboards();

    int getLeaderboard(String leaderboardKey);

    /**
     * Takes the whole query object, whose ints left at -1 count as unset.
     */
    int getLeaderboardScores(RaveLeaderboardsRequest request);

    int postFacebookToken(String facebookToken);

    int getNextAchievement();

    int getFeedsByQuery(FeedType feedType, MeApiController.GetFeedsRequestBuilder getFeedsRequestBuilder);

    int getAchievementNextContacts();

    int getFriendsListForApplication(String applicationUuid);

    int postActivityBrags(String messageType, List<String> recipientUuidsList);

    /**
     * The field names which of each contact's values the list holds, so EMAILS means
     * contactsValueList holds email addresses.
     */
    int postContacts(String marketingToken, ContactsSource contactsSource, ContactsPostField contactsField,
                     List<String> contactsValueList);

    int getContacts(String thirdPartyName);

    /**
     * The paged overload. The shorter form takes no limit or offset.
     */
    int getContacts(String thirdPartyName, int limit, int offset);

    int getFacebookContacts();

    int getMeGameRecommendations(String applicationUuid, int limit, int offset);

    int getGifts();

    int getGiftsCount();

    int sendGift(String giftKey, String message, List<String> recipientUuidsList);

    int requestGift(String giftKey, String message, List<String> recipientUuidsList);

    int getGiftRequests();

    int postProfileImage(String imageUrl);

    int postFacebookContacts(String facebookToken);

    int postTwitterMessageWithMedia(String tokenId, String tokenSecret, String message, String imageUrl);

    int postTwitterMessage(String tokenId, String tokenSecret, String message);

    /**
     * excludeContacts and limit share their names with GetMeUsersByAppUuid's query parameters
     * exclude_contacts and limit.
     */
    int getRandomUsersForApplication(String applicationUuid, boolean excludeContacts, int limit);

    int deleteContact(String uuid);

    int sendGiftToExternalContacts(String giftIdentifier, List<String> extContactsRequestList,
                                   List<String> giftContentUuidsList);

    int attachGiftTypeForExternalIdsWithKey(String key, String giftType, int oldInd, String extIds);

    int fetchIdentities();

    int fetchIdentitiesForApplication();
}
