/*
 * Builds and dispatches "me"-scoped API actions. Each public method creates one action object and
 * fills it through setters, a request-entity builder passed to initEntity, or a query map passed
 * to prepareAction. It then returns the int produced by the inherited initAction. The controller
 * keeps no per-request state: the handler, action controller and the "me" path segment go to the
 * superclass once, at construction. getScheduledActionId later maps contact-upload actions back to
 * fixed negative ids using the source recorded on them.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import android.os.Handler;
import android.text.TextUtils;

import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;
import co.midalor.sdk.internal.net.action.v2.enums.OrderType;
import co.midalor.sdk.internal.net.action.v2.me.pojo.DeleteContactRequestEntity;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request method follows the same order: build the action, attach its body or query
 * parameters, then call initAction last so the action is complete when it is handed over.
 */
public class MeApiController extends AbsApiController<IMeApiResponseProcessor> implements IMeApiController {

    /**
     * Returned by getScheduledActionId for PostContacts actions from the matching source; the
     * three values are distinct negative numbers, one per source.
     */
    public static final int FACEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -100;
    public static final int GOOGLE_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -101;
    public static final int PHONEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID = -102;
    private static final String PATH_SEGMENT = "me";
    /**
     * Sentinel for "leave this parameter out". addIntValueToMapProcedure drops any value equal to
     * it, so -1 can never be sent as a real page, page size, score or adjacent count.
     */
    private static final int NOT_SPECIFIED = -1;

    public MeApiController(Handler handler, IActionController actionController) {
        // The "me" segment is fixed for every action this controller builds.
        super(handler, actionController, PATH_SEGMENT);
    }

    @Override
    public int putMe(PutMe.PutMeRequestEntityBuilder putMeRequestEntityBuilder) {
        PutMe action = new PutMe();
        // The builder supplies the request body; initEntity runs before initAction so the body is
        // already attached.
        action.initEntity(putMeRequestEntityBuilder);
        return initAction(action);
    }

    @Override
    public int getAchievements() {
        GetAchievements getAchievements = new GetAchievements();
        return initAction(getAchievements);
    }

    @Override
    public int deleteAchievement(String achievementUuid) {
        DeleteAchievement deleteAchievement = new DeleteAchievement();
        // The UUID is set on the action itself, not in a body or query map.
        deleteAchievement.setAchievementUuid(achievementUuid);
        return initAction(deleteAchievement);
    }

    @Override
    public int getLeaderboards() {
        GetLeaderboards getLeaderboards = new GetLeaderboards();
        return initAction(getLeaderboards);
    }

    /**
     * Adds the value as a decimal string only when the map is non-null, the key is non-empty and
     * the value is not -1. For example, 0 is added as "0", while -1 adds nothing.
     */
    private void addIntValueToMapProcedure(Map<String, String> map, String key, int value) {
        if (map != null && value != NOT_SPECIFIED && !TextUtils.isEmpty(key)) {
            map.put(key, Integer.toString(value));
        }
    }

    @Override
    public int getLeaderboard(String leaderboardKey) {
        GetLeaderboard getLeaderboard = new GetLeaderboard();
        getLeaderboard.setKey(leaderboardKey);
        return initAction(getLeaderboard);
    }

    /**
     * Copies the key, contacts-only flag and version onto the action, then builds the optional
     * query map. Example: page 2, page size -1, empty uuid, score 1500 and adjacent 3 give
     * {page=2, score=1500, adjacent=3}.
     */
    private int getLeaderboardScoresInternal(RaveLeaderboardsRequest request) {
        GetLeaderboardScores getLeaderboardScores = new GetLeaderboardScores();
        getLeaderboardScores.setLeaderboardKey(request.getKey());
        getLeaderboardScores.setContactsOnly(request.isContacts());
        getLeaderboardScores.setVersion(request.getVersion());
        Map<String, String> queryParams = new HashMap<String, String>();
        addIntValueToMapProcedure(queryParams, "page", request.getPage());
        addIntValueToMapProcedure(queryParams, "page_size", request.getPageSize());
        // TextUtils.isEmpty treats both null and "" as empty, so either one leaves user_uuid out.
        if (!TextUtils.isEmpty(request.getUuid())) {
            queryParams.put("user_uuid", request.getUuid());
        }
        addIntValueToMapProcedure(queryParams, "score", request.getScore());
        addIntValueToMapProcedure(queryParams, "adjacent", request.getAdjacent());

        // prepareAction runs only after every optional entry is in the map.
        getLeaderboardScores.prepareAction(queryParams);
        return initAction(getLeaderboardScores);
    }

    @Override
    public int getLeaderboardScores(RaveLeaderboardsRequest request) {
        return getLeaderboardScoresInternal(request);
    }

    @Override
    public int postFacebookToken(String facebookToken) {
        PostFacebookToken postFacebookToken = new PostFacebookToken();
        // The token is wrapped in a builder so it travels as the request body.
        PostFacebookToken.PostFacebookTokenRequestEntityBuilder requestEntityBuilder = new PostFacebookToken.PostFacebookTokenRequestEntityBuilder();
        requestEntityBuilder.setFacebookToken(facebookToken);
        postFacebookToken.initEntity(requestEntityBuilder);
        return initAction(postFacebookToken);
    }

    @Override
    public int getNextAchievement() {
        return initAction(new GetNextAchievement());
    }

    @Override
    public int getFeedsByQuery(FeedType feedType, GetFeedsRequestBuilder getFeedsRequestBuilder) {
        GetActivities getActivitiesAction = new GetActivities();
        getActivitiesAction.setFeedType(feedType);
        // The builder is dereferenced here, so getFeedsRequestBuilder must not be null; its map
        // may be empty when nothing was set.
        getActivitiesAction.prepareAction(getFeedsRequestBuilder.getQueryMap());
        return initAction(getActivitiesAction);
    }

    @Override
    public int getAchievementNextContacts() {
        return initAction(new GetAchievementNextContacts());
    }

    @Override
    public int getFriendsListForApplication(String applicationUuid) {
        GetFriendsForApplication getFriendsForApplication = new GetFriendsForApplication();
        getFriendsForApplication.setAppUuid(applicationUuid);
        return initAction(getFriendsForApplication);
    }

    @Override
    public int postActivityBrags(String messageType, List<String> recipientUuidsList) {
        PostActivityBrags action = new PostActivityBrags();
        PostActivityBrags.PostActivityBragEntityBuilder requestEntityBuilder = new PostActivityBrags.PostActivityBragEntityBuilder();
        requestEntityBuilder.setMessageType(messageType).setRecipientsList(recipientUuidsList);
        action.initEntity(requestEntityBuilder);
        return initAction(action);
    }

    @Override
    public int postContacts(String marketingToken, ContactsSource contactsSource, ContactsPostField contactsField,
                            List<String> contactsValueList) {
        // Both variables stay null until a case below assigns them; each of the handled sources
        // sets a builder and a new PostContacts.
        IAction.RequestEntityBuilder requestEntityBuilder = null;
        PostContacts postContacts = null;
        switch (contactsSource) {
            // CONTACTS and GG share one builder. The source itself is recorded, and the value list
            // becomes emails, usernames or UUIDs depending on contactsField.
            case CONTACTS:
            case GG:
                PostContacts.PostContactsRequestEntityBuilder contactsRequest =
                        new PostContacts.PostContactsRequestEntityBuilder();
                requestEntityBuilder = contactsRequest;
                switch (contactsField) {
                    case EMAILS:
                        contactsRequest.setSources(contactsSource).setEmails(contactsValueList);
                        break;
                    case USERNAMES:
                        contactsRequest.setSources(contactsSource).setUsers(contactsValueList);
                        break;
                    case UUIDS:
                        contactsRequest.setSources(contactsSource).setUUIDs(contactsValueList);
                        break;
                }
                postContacts = new PostContacts();
                break;

            case FACEBOOK:
                PostContacts.PostFacebookContactsRequestEntityBuilder facebookSource =
                        new PostContacts.PostFacebookContactsRequestEntityBuilder();
                requestEntityBuilder = facebookSource;
                // For this source the token comes from the enum's extra data, not from
                // contactsValueList.
                facebookSource.setFacebookToken(contactsSource.getExtraData());
                postContacts = new PostContacts();
                break;
            case GOOGLE:
                PostContacts.PostGoogleContactsRequestEntityBuilder google =
                        new PostContacts.PostGoogleContactsRequestEntityBuilder();
                requestEntityBuilder = google;
                google.setToken(contactsSource.getExtraData());
                // Only the Google branch forwards marketingToken, passing it in as the app UUID.
                google.setAppUUID(marketingToken);
                postContacts = new PostContacts();
                break;
        }
        // The source is stored on the action so getScheduledActionId can later choose the schedule
        // id from it.
        postContacts.setSource(contactsSource);
        postContacts.initEntity(requestEntityBuilder);

        return initAction(postContacts);
    }

    @Override
    public int getContacts(String thirdPartyName) {
        GetContacts getContacts = new GetContacts();
        // With a null name, prepareAction is never called, so the action is sent without any query
        // map.
        if (thirdPartyName != null) {
            Map<String, String> queryParams = new HashMap<String, String>(2);
            queryParams.put("with_third_party", thirdPartyName);
            getContacts.prepareAction(queryParams);
        }
        return initAction(getContacts);
    }

    @Override
    public int getContacts(String thirdPartyName, int limit, int offset) {
        GetContacts getContacts = new GetContacts();
        // Unlike the one-argument overload, this always sends offset and limit. Example: limit 20
        // and offset 40 give {offset=40, limit=20}, plus with_third_party when a name is given.
        Map<String, String> queryParams = new HashMap<String, String>(2);
        if (thirdPartyName != null) {
            queryParams.put("with_third_party", thirdPartyName);
        }
        queryParams.put("offset", Integer.toString(offset));
        queryParams.put("limit", Integer.toString(limit));
        getContacts.prepareAction(queryParams);
        return initAction(getContacts);
    }

    @Override
    public int getFacebookContacts() {
        return initAction(new GetFacebookContacts());
    }

    @Override
    public int getMeGameRecommendations(String applicationUuid, int limit, int offset) {
        GetMeGameRecommendations getMeGameRecommendations = new GetMeGameRecommendations();
        Map<String, String> queryParams = new HashMap<String, String>(2);
        queryParams.put("offset", Integer.toString(offset));
        queryParams.put("limit", Integer.toString(limit));
        // app_uuid is put as given, with no null or empty check.
        queryParams.put("app_uuid", applicationUuid);
        getMeGameRecommendations.prepareAction(queryParams);
        return initAction(getMeGameRecommendations);
    }

    @Override
    public int getGifts() {
        GetGifts getGifts = new GetGifts();
        return initAction(getGifts);
    }

    @Override
    public int getGiftsCount() {
        GetGiftsCount getGiftsCount = new GetGiftsCount();
        return initAction(getGiftsCount);
    }

    @Override
    public int sendGift(String giftKey, String message, List<String> recipientUuidsList) {
        // Gift actions take their data through their constructors rather than a separate builder.
        SendGift sendGift = new SendGift(giftKey, message, recipientUuidsList);
        return initAction(sendGift);
    }

    @Override
    public int requestGift(String giftKey, String message, List<String> recipientUuidsList) {
        RequestGift requestGift = new RequestGift(giftKey, message, recipientUuidsList);
        return initAction(requestGift);
    }

    @Override
    public int getGiftRequests() {
        GetGiftRequests getGiftRequests = new GetGiftRequests();
        return initAction(getGiftRequests);
    }

    @Override
    public int postProfileImage(String imageUrl) {
        PostMeProfileImageUpload postMeProfileImageUpload = new PostMeProfileImageUpload();
        // The image URL is set directly on the action.
        postMeProfileImageUpload.setImageUrl(imageUrl);
        return initAction(postMeProfileImageUpload);
    }

    @Override
    public int postFacebookContacts(String facebookToken) {
        PostMeFacebookContacts postMeFacebookContacts = new PostMeFacebookContacts();
        // Reuses PostFacebookToken's builder, so the body has the same shape as in
        // postFacebookToken, but it is sent through a different action.
        PostFacebookToken.PostFacebookTokenRequestEntityBuilder requestEntityBuilder = new PostFacebookToken.PostFacebookTokenRequestEntityBuilder();
        requestEntityBuilder.setFacebookToken(facebookToken);
        postMeFacebookContacts.initEntity(requestEntityBuilder);
        return initAction(postMeFacebookContacts);
    }

    @Override
    public int postTwitterMessageWithMedia(String tokenId, String tokenSecret, String message, String imageUrl) {
        PostTwitterMessageWithMedia postTwitterMessage = new PostTwitterMessageWithMedia();
        PostTwitterMessageWithMedia.PostTwitterMessageWithMediaEntityBuilder requestEntityBuilder = new PostTwitterMessageWithMedia.PostTwitterMessageWithMediaEntityBuilder();
        // The text and token pair go in the body builder, while the image URL is set on the action
        // itself.
        requestEntityBuilder.setTwitterMessage(message).setTokenKey(tokenId).setTokenSecret(tokenSecret);
        postTwitterMessage.setImageUrl(imageUrl);
        postTwitterMessage.initEntity(requestEntityBuilder);
        return initAction(postTwitterMessage);
    }

    @Override
    public int postTwitterMessage(String tokenId, String tokenSecret, String message) {
        PostTwitterMessage postTwitterMessage = new PostTwitterMessage();
        PostTwitterMessage.PostTwitterMessageEntityBuilder requestEntityBuilder = new PostTwitterMessage.PostTwitterMessageEntityBuilder();
        // Same body fields as the media variant, but without an image URL.
        requestEntityBuilder.setTwitterMessage(message).setTokenKey(tokenId).setTokenSecret(tokenSecret);
        postTwitterMessage.initEntity(requestEntityBuilder);
        return initAction(postTwitterMessage);
    }

    /**
     * Only PostContacts actions get a schedule id, chosen by their source. GG, other sources and
     * all other actions return NO_SCHEDULED_ACTION_ID.
     */
    @Override
    public int getScheduledActionId(IAction<?> action) {
        if (action instanceof PostContacts) {
            // The source read here is the one set by postContacts before initEntity.
            switch (((PostContacts) action).getSource()) {
                case CONTACTS:
                    return PHONEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;
                case FACEBOOK:
                    return FACEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;
                case GOOGLE:
                    return GOOGLE_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID;
                default:
                    break;
            }
        }
        return IActionController.NO_SCHEDULED_ACTION_ID;
    }

    @Override
    public int getRandomUsersForApplication(String applicationUuid, boolean excludeContacts, int limit) {
        // The app UUID, exclude flag and limit are set on the action rather than passed through a
        // query map.
        GetMeUsersByAppUuid getMeUserByAppUuid = new GetMeUsersByAppUuid();
        getMeUserByAppUuid.setAppUuid(applicationUuid);
        getMeUserByAppUuid.setExcludeContacts(excludeContacts);
        getMeUserByAppUuid.setLimit(limit);
        return initAction(getMeUserByAppUuid);
    }

    @Override
    public int deleteContact(final String uuid) {
        // The entity is built up front and captured by the anonymous builder below; it must be
        // final to be captured, and the builder returns this same instance on every call.
        final DeleteContactRequestEntity entity = new DeleteContactRequestEntity();
        // Only the UUID is set on the User; the entity carries nothing else about the contact.
        User user = new User();
        user.setUuid(uuid);
        entity.setUser(user);
        DeleteContact deleteContact = new DeleteContact();
        deleteContact.initEntity(new IAction.RequestEntityBuilder<DeleteContactRequestEntity>() {
            @Override
            public DeleteContactRequestEntity initRequestEntityBuilder() {
                return entity;
            }
        });
        return initAction(deleteContact);
    }

    @Override
    public int sendGiftToExternalContacts(String giftIdentifier, List<String> extContactsRequestList,
                                          List<String> giftContentUuidsList) {
        SendGiftExternal sendGiftExternal = new SendGiftExternal(giftIdentifier, extContactsRequestList, giftContentUuidsList);
        return initAction(sendGiftExternal);
    }

    @Override
    public int attachGiftTypeForExternalIdsWithKey(String key, String giftType, int oldInd, String extIds) {
        // The constructor takes its arguments in a different order from this method (extIds,
        // oldInd, giftType, key), so keep that order when editing.
        PostGiftContent postGiftContent = new PostGiftContent(extIds, oldInd, giftType, key);
        return initAction(postGiftContent);
    }

    @Override
    public int fetchIdentities() {
        // The boolean is the only difference between this call and fetchIdentitiesForApplication,
        // which passes true.
        return initAction(new GetIdentities(false));
    }

    @Override
    public int fetchIdentitiesForApplication() {
        return initAction(new GetIdentities(true));
    }

    /**
     * Collects optional feed query values; getQueryMap turns only the values that were set into
     * query parameters.
     */
    public static class GetFeedsRequestBuilder {

        private static final int DEF_TIMEOFFSET = -1;
        private static final String ANCHOR_UUID_QPARAM = "anchorUUID";
        private static final String TIME_OFFSET_QPARAM = "time_offset";
        private static final String ORDER_QPARAM = "order";

        private String anchorUUID;
        /**
         * Starts at -1, which means unset, so an explicit addTimeOffset(-1) is treated the same as
         * never setting it.
         */
        private int timeOffset = DEF_TIMEOFFSET;
        private OrderType order;

        int getTimeOffset() {
            return timeOffset;
        }

        /**
         * Returns this so calls can be chained; setAnchorUUID returns void and cannot be chained.
         */
        public GetFeedsRequestBuilder addTimeOffset(int timeOffset) {
            this.timeOffset = timeOffset;
            return this;
        }

        OrderType getOrder() {
            return order;
        }

        public GetFeedsRequestBuilder addOrder(OrderType order) {
            this.order = order;
            return this;
        }

        String getAnchorUUID() {
            return anchorUUID;
        }

        @SuppressWarnings("unused")
        public void setAnchorUUID(String anchorUUID) {
            this.anchorUUID = anchorUUID;
        }

        public Map<String, String> getQueryMap() {
            @SuppressWarnings("CollectionWithoutInitialCapacity")
            Map<String, String> params = new HashMap<String, String>();
            // Null and empty anchors are both left out.
            if (!TextUtils.isEmpty(anchorUUID)) {
                params.put(ANCHOR_UUID_QPARAM, anchorUUID);
            }
            if (timeOffset != DEF_TIMEOFFSET) { //if timeOffest was not set, don't add it to query map.
                params.put(TIME_OFFSET_QPARAM, Integer.toString(timeOffset));
            }
            if (order != null) {
                // The order is sent as the enum constant's name, so renaming an OrderType constant
                // changes the value on the wire.
                params.put(ORDER_QPARAM, order.name());
            }
            // A fresh map is built on each call, so later changes to the builder do not affect
            // maps already returned.
            return params;
        }
    }
}
