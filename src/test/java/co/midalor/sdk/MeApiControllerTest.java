/*
 * Drives MeApiController end to end. start registers a user and opens a session through
 * RaveAuthRESTAPI against a RaveServerStandIn. It then builds the controller on its own
 * HandlerThread, with a response processor that queues every answer. Each test calls a controller
 * method, which returns an action id; expect or answersIdOf takes the next queued answer and
 * checks that it carries that id. The request the server recorded last is then checked by method,
 * path, query or body, so answers are read strictly in call order, one at a time.
 */
package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.internal.core.auth.RaveAuthRESTAPI;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.ActionController;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsPostField;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.enums.FeedType;
import co.midalor.sdk.internal.net.action.v2.enums.OrderType;
import co.midalor.sdk.internal.net.action.v2.me.MeApiController;
import co.midalor.sdk.internal.net.action.v2.me.PutMe;
import co.midalor.standin.RaveServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;

/**
 * The real MeApiController with the project's ActionController, against the Rave server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeApiControllerTest {
    /**
     * Records each request it receives in received, in arrival order.
     */
    RaveServerStandIn server;
    HandlerThread thread;
    MeApiController me;
    /**
     * The response processor fills this queue on the handler thread and the test thread drains it;
     * each entry holds actionId, response and exception. With a capacity of 8, add throws once
     * eight answers sit unread, but every test reads each answer before making its next call.
     */
    final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(8);
    /**
     * The JSON answer of the latest expect call, kept so a test can check what the server
     * returned.
     */
    JSONObject answer;

    @Before
    public void start() throws Exception {
        server = new RaveServerStandIn(0, null);
        // Points the settings at this server before the auth client and the controller are made
        // below.
        RaveSettings.set(RaveSettings.General.ServerURL, server.getAddress());
        RaveAuthRESTAPI auth = new RaveAuthRESTAPI(RuntimeEnvironment.getApplication());
        String uuid = RaveAuthRESTAPITest.call(l -> auth.register(null, "alice", null, null, null, null, null, l)).uuid();
        // The session result is discarded; uuid() only asserts success. Later answers must echo
        // this user, as expect checks.
        RaveAuthRESTAPITest.call(l -> auth.createSession(null, uuid, l)).uuid();

        // The controller posts each answer through a Handler on this thread, so the test thread
        // has to wait on the queue.
        thread = new HandlerThread("me");
        thread.start();
        me = new MeApiController(new Handler(thread.getLooper()), new ActionController(RuntimeEnvironment.getApplication()));
        me.setResponseProcessor((actionId, response, exception) -> answers.add(new Object[]{actionId, response, exception}));
    }

    @After
    public void stop() {
        thread.quit();
        server.stop();
    }

    /** Makes the call, waits for its answer under the id it returned and gives the request sent. */
    RaveServerStandIn.Received expect(String method, String path, IntSupplier call) throws Exception {
        int id = call.getAsInt();
        // poll returns null after 10 seconds without an answer, and reading got[0] then throws,
        // failing the test. The int id is boxed, so assertEquals compares it with got[0] by value.
        Object[] got = answers.poll(10, TimeUnit.SECONDS);
        assertEquals(id, got[0]);
        assertNull(got[2]);
        answer = (JSONObject) got[1];
        // Every answer checked here must echo the user object with the username registered in
        // start.
        assertEquals("alice", answer.getJSONObject("user").getString("username"));
        // The last recorded request is treated as the one this call sent, which holds only because
        // calls run one at a time.
        RaveServerStandIn.Received request = server.received.get(server.received.size() - 1);
        assertEquals(method + " " + path, request.method + " " + request.path);
        return request;
    }

    @Test
    public void profile() throws Exception {
        User user = new User();
        user.displayName = "Al";
        // putMe sends the builder's User as the body, so the display name set above appears as
        // display_name.
        assertEquals("Al", expect("PUT", "/me", () -> me.putMe(new PutMe.PutMeRequestEntityBuilder(user)))
                .body.getString("display_name"));
        assertEquals("http://img/1.png", expect("POST", "/me/profile_image", () -> me.postProfileImage("http://img/1.png"))
                .body.getString("image_url"));
        // Plain GETs are checked only by method, path and the username in the answer.
        expect("GET", "/me/identities", me::fetchIdentities);
        expect("GET", "/me/identities/app", me::fetchIdentitiesForApplication);
    }

    @Test
    public void achievements() throws Exception {
        expect("GET", "/me/achievements", me::getAchievements);
        expect("DELETE", "/me/achievements/a-1", () -> me.deleteAchievement("a-1"));
        expect("GET", "/me/achievements/next", me::getNextAchievement);
        expect("GET", "/me/achievements/next/contacts", me::getAchievementNextContacts);
    }

    @Test
    public void leaderboardScoresSendOnlyTheValuesSet() throws Exception {
        expect("GET", "/me/leaderboards", me::getLeaderboards);
        expect("GET", "/me/leaderboards/lb-1", () -> me.getLeaderboard("lb-1"));
        // Only values set on the request become query parameters: page 2 and uuid u-1 give exactly
        // page=2 and user_uuid=u-1.
        assertEquals(Map.of("page", "2", "user_uuid", "u-1"), expect("GET", "/me/leaderboards/lb-1/scores",
                () -> me.getLeaderboardScores(new RaveLeaderboardsRequest("lb-1").setPage(2).setUuid("u-1"))).query);
        // setContacts(true) moves the request to the contacts/scores path. A score of 0 is still
        // sent, while the empty uuid is left out of the query.
        RaveLeaderboardsRequest request = new RaveLeaderboardsRequest("lb-1").setContacts(true).setVersion(3)
                .setPageSize(20).setScore(0).setAdjacent(5).setUuid("");
        assertEquals(Map.of("version", "3", "page_size", "20", "score", "0", "adjacent", "5"),
                expect("GET", "/me/leaderboards/lb-1/contacts/scores", () -> me.getLeaderboardScores(request)).query);
    }

    @Test
    public void postContactsBySourceAndFieldWithScheduledIds() throws Exception {
        List<String> values = List.of("a@x.io", "b@x.io");
        // The source enum is sent in lowercase as source, and the field enum names the body key
        // that holds the values: here emails, with both addresses in order.
        JSONObject body = expect("POST", "/me/contacts",
                () -> me.postContacts("m", ContactsSource.CONTACTS, ContactsPostField.EMAILS, values)).body;
        assertEquals("contacts", body.getString("source"));
        assertEquals("b@x.io", body.getJSONArray("emails").getString(1));
        // With the UUIDS field, the answer arrives under the fixed phonebook schedule id;
        // answersIdOf is used because only the id is checked.
        assertEquals(MeApiController.PHONEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID, answersIdOf(
                () -> me.postContacts("m", ContactsSource.CONTACTS, ContactsPostField.UUIDS, values)));
        assertTrue(server.received.get(server.received.size() - 1).body.has("uuids"));

        body = expect("POST", "/me/contacts", () -> me.postContacts("m", ContactsSource.GG, ContactsPostField.USERNAMES, values)).body;
        assertEquals("gg", body.getString("source"));
        assertTrue(body.has("usernames"));
        assertNotEquals(-1, me.getScheduledActionId(new co.midalor.sdk.internal.net.action.v2.me.PostContacts() {{
            setSource(ContactsSource.GOOGLE);
        }}));

        // setExtraData writes into the shared enum constant, so the token stays on FACEBOOK after
        // this test ends.
        ContactsSource.FACEBOOK.setExtraData("fb-token");
        assertEquals(MeApiController.FACEBOOK_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID,
                answersIdOf(() -> me.postContacts("m", ContactsSource.FACEBOOK, null, null)));
        assertEquals("fb-token", server.received.get(server.received.size() - 1).body.getString("facebook_token"));
        ContactsSource.GOOGLE.setExtraData("g-token");
        // The first argument reaches the body as app_uuid, next to google_token.
        assertEquals(MeApiController.GOOGLE_CONTACTS_UPDATE_ON_SCHEDULE_TASK_ID,
                answersIdOf(() -> me.postContacts("marketing", ContactsSource.GOOGLE, null, null)));
        body = server.received.get(server.received.size() - 1).body;
        assertEquals("g-token", body.getString("google_token"));
        assertEquals("marketing", body.getString("app_uuid"));
    }

    /**
     * Unlike expect, this checks only that the next answer carries the returned id; it does not
     * check the username, the path or the exception.
     */
    int answersIdOf(IntSupplier call) throws Exception {
        int id = call.getAsInt();
        assertEquals(id, answers.poll(10, TimeUnit.SECONDS)[0]);
        return id;
    }

    @Test
    public void contacts() throws Exception {
        expect("POST", "/me/contacts", () -> me.postContacts("m", ContactsSource.CONTACTS, ContactsPostField.EMAILS, List.of("a@x.io")));
        assertTrue(expect("GET", "/me/contacts", () -> me.getContacts(null)).query.isEmpty());
        assertEquals("a@x.io", answer.getJSONArray("emails").getString(0));
        assertEquals(Map.of("with_third_party", "fb"), expect("GET", "/me/contacts", () -> me.getContacts("fb")).query);
        // The arguments run filter, limit, offset, so (null, 10, 5) yields offset=5 and limit=10.
        assertEquals(Map.of("offset", "5", "limit", "10"), expect("GET", "/me/contacts", () -> me.getContacts(null, 10, 5)).query);
        // This DELETE carries a body, with the contact id wrapped as user.uuid.
        assertEquals("c-1", expect("DELETE", "/me/contacts", () -> me.deleteContact("c-1"))
                .body.getJSONObject("user").getString("uuid"));
        // After the deletion, the listing request has an empty body and the answer no longer holds
        // emails.
        assertTrue(expect("GET", "/me/contacts", () -> me.getContacts(null)).body.keySet().isEmpty());
        assertTrue(!answer.has("emails"));

        assertEquals("t-1", expect("POST", "/me/contacts/facebook", () -> me.postFacebookContacts("t-1")).body.getString("facebook_token"));
        expect("GET", "/me/contacts/facebook", me::getFacebookContacts);
        assertEquals("t-1", answer.getString("facebook_token"));
        assertEquals("t-2", expect("POST", "/me/facebook/token", () -> me.postFacebookToken("t-2")).body.getString("facebook_token"));
    }

    @Test
    public void usersAndFriends() throws Exception {
        expect("GET", "/me/apps/app-1/friends", () -> me.getFriendsListForApplication("app-1"));
        assertEquals(Map.of("exclude_contacts", "true", "limit", "5"),
                expect("GET", "/me/apps/app-1/users", () -> me.getRandomUsersForApplication("app-1", true, 5)).query);
        // An offset of 0 is still sent, unlike unset leaderboard fields.
        assertEquals(Map.of("offset", "0", "limit", "10"),
                expect("GET", "/me/games/recommendations", () -> me.getMeGameRecommendations(null, 10, 0)).query);
    }

    @Test
    public void feeds() throws Exception {
        // The builder sets time_offset 30 and DESC order, and setAnchorUUID adds anchorUUID; these
        // three make up the whole query.
        MeApiController.GetFeedsRequestBuilder query = new MeApiController.GetFeedsRequestBuilder().addTimeOffset(30).addOrder(OrderType.DESC);
        query.setAnchorUUID("f-1");
        assertEquals(Map.of("anchorUUID", "f-1", "time_offset", "30", "order", "DESC"),
                expect("GET", "/me/activities/friends", () -> me.getFeedsByQuery(FeedType.FRIENDS, query)).query);
        assertTrue(expect("GET", "/me/activities/me",
                () -> me.getFeedsByQuery(FeedType.ME, new MeApiController.GetFeedsRequestBuilder())).query.isEmpty());
        JSONObject body = expect("POST", "/me/activities/brags", () -> me.postActivityBrags("level_up", List.of("u-2"))).body;
        assertEquals("level_up", body.getString("message_type"));
        assertEquals("u-2", body.getJSONArray("recipients").getString(0));
    }

    @Test
    public void gifts() throws Exception {
        expect("GET", "/me/gifts", me::getGifts);
        expect("GET", "/me/gifts/count", me::getGiftsCount);
        assertEquals("thanks", expect("POST", "/me/gifts", () -> me.sendGift("coins", "thanks", List.of("u-2"))).body.getString("message"));
        assertEquals("coins", expect("POST", "/me/gifts/requests", () -> me.requestGift("coins", "please", List.of("u-2")))
                .body.getString("gift_type_key"));
        expect("GET", "/me/gifts/requests", me::getGiftRequests);
        assertEquals("please", answer.getString("message"));
        assertEquals("g-1", expect("POST", "/me/gifts/external",
                () -> me.sendGiftToExternalContacts("coins", List.of("e-1"), List.of("g-1"))).body.getJSONArray("gift_content_uuids").getString(0));
        // The controller takes key, gift type, index and ids, an order unlike PostGiftContent's
        // constructor. The 2 arrives as the integer old_index, and the ids arrive as one
        // comma-joined string.
        JSONObject body = expect("POST", "/me/gifts/content", () -> me.attachGiftTypeForExternalIdsWithKey("k", "coins", 2, "e-1,e-2")).body;
        assertEquals(2, body.getInt("old_index"));
        assertEquals("e-1,e-2", body.getString("external_ids"));
    }

    @Test
    public void twitter() throws Exception {
        // The arguments run token key, token secret, message, so (key, secret, hi) joins to "hi
        // key secret".
        JSONObject body = expect("POST", "/me/twitter/messages", () -> me.postTwitterMessage("key", "secret", "hi")).body;
        assertEquals("hi key secret", body.getString("message") + " " + body.getString("token_key") + " " + body.getString("token_secret"));
        body = expect("POST", "/me/twitter/media", () -> me.postTwitterMessageWithMedia("key", "secret", "hi", "http://img/2.png")).body;
        assertEquals("hi http://img/2.png", body.getString("message") + " " + body.getString("image_url"));
    }
}
