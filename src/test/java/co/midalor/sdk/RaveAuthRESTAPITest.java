/*
 * Exercises RaveAuthRESTAPI against a RaveServerStandIn started with the two-factor code OTP.
 * Every API method takes a listener. call hands it an Outcome, which implements all the listener
 * kinds, and blocks until its latch is released; the test then reads the value or error and checks
 * the request the server recorded last. start points the settings at a fresh server and resets the
 * shared two-factor token, and signIn chains register and createSession for tests that need a
 * current session.
 */
package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveTwoFactorAuthentication;
import co.midalor.sdk.internal.core.RaveTwoFactorAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.auth.RaveAuthRESTAPI;
import co.midalor.sdk.internal.dao.User;
import co.midalor.standin.RaveServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The real RaveAuthRESTAPI against the Rave server stand-in, started with a two-factor code.
 */
@RunWith(RobolectricTestRunner.class)
public class RaveAuthRESTAPITest {
    /**
     * This is both the code the server is started with and the answer the challenge policy gives
     * in the password session test.
     */
    static final String OTP = "424242";

    /** Takes whichever listener a call wants. */
    static class Outcome implements RaveAuthRESTAPI.AuthUserListener, RaveAuthRESTAPI.AuthSidListener,
            RaveAuthRESTAPI.AuthMergeListener, RaveAuthRESTAPI.AuthConnectStateListener, RaveCompletionListener {
        /**
         * The count is one, so the first callback releases call; a later callback would overwrite
         * value and error without anyone seeing it.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Object value;
        Collection<String> changeSet;
        RaveConnectPlugin.ConnectState state;
        RaveException error;

        public void onComplete(User user, RaveException e) { finish(user, e); }
        public void onComplete(String s, RaveException e) { finish(s, e); }
        public void onComplete(RaveException e) { finish(null, e); }
        public void onComplete(User user, Collection<String> changes, RaveConnectPlugin.ConnectState s, RaveException e) {
            changeSet = changes;
            state = s;
            finish(user, e);
        }
        void finish(Object v, RaveException e) {
            value = v;
            error = e;
            done.countDown();
        }
        /**
         * Asserts success, then returns a User's rave id, or a string result as it is; for
         * createSession that string is the sid, which one merge test keeps.
         */
        String uuid() {
            assertNull(error);
            return value instanceof User ? ((User) value).getRaveId() : (String) value;
        }
    }

    static class Plugin implements RaveConnectPlugin {
        final String key, source;
        final Map<String, Object> data = new HashMap<>();
        /**
         * Non-null by default; one test sets it to null to check that registration refuses to
         * send.
         */
        Object token = "token";

        Plugin(String key, String source, String... namesAndValues) {
            this.key = key;
            this.source = source;
            // Reads alternating names and values, so ("uid", "1") gives data {uid=1}; an odd count
            // would throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < namesAndValues.length; i += 2) data.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        public String getDisplayName() { return "Test " + key; }
        public String getRaveAuthKey() { return key; }
        public Map<String, Object> getRaveAuthDictionary() { return data; }
        public String getThirdPartySource() { return source; }
        public Object getCurrentToken() { return token; }
        public String getCurrentUid() { return (String) data.get("uid"); }
        /**
         * Reports CONNECTED when the server's answer has a member named by the plugin's key, such
         * as fb.
         */
        public ConnectState mapConnectResponse(JSONObject response) {
            return response.has(key) ? ConnectState.CONNECTED : ConnectState.DISCONNECTED;
        }
    }

    RaveServerStandIn server;
    RaveAuthRESTAPI api;

    @Before
    public void start() throws Exception {
        server = new RaveServerStandIn(0, OTP);
        RaveSettings.set(RaveSettings.General.ServerURL, server.getAddress());
        RaveSettings.set(RaveSettings.General.ApplicationID, "app-1");
        // This static field is shared by all tests, so it is cleared to keep a token from an
        // earlier test from satisfying this test's checks.
        RaveTwoFactorAuthenticationManagerImpl.lastUsedToken = null;
        api = new RaveAuthRESTAPI(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Static so MeApiControllerTest can sign in the same way; a callback that never comes fails
     * the test after 10 seconds.
     */
    static Outcome call(Consumer<Outcome> call) throws InterruptedException {
        Outcome outcome = new Outcome();
        call.accept(outcome);
        assertTrue(outcome.done.await(10, TimeUnit.SECONDS));
        return outcome;
    }

    RaveServerStandIn.Received last() {
        return server.received.get(server.received.size() - 1);
    }

    /** Registers a user and makes a session for it; returns its uuid. */
    String signIn(String username) throws Exception {
        String uuid = call(l -> api.register(null, username, null, null, null, null, null, l)).uuid();
        assertNotNull(call(l -> api.createSession(null, uuid, l)).uuid());
        return uuid;
    }

    @Test
    public void registerSendsTheUserAndDevice() throws Exception {
        // The fourth argument lands in user.email and the fifth becomes displayName; a given uuid
        // is kept as the rave id.
        User user = (User) call(l -> api.register("u-1", "alice", "2000-01-01", "a@x.io", "Alice", "Alice A", "f", l)).value;
        assertEquals("u-1", user.getRaveId());
        assertEquals("Alice", user.displayName);
        JSONObject body = last().body;
        // The body also carries the app uuid set in start and this device's identifier.
        assertEquals("app-1", body.getJSONObject("app").getString("uuid"));
        assertEquals("a@x.io", body.getJSONObject("user").getString("email"));
        assertEquals(MidaLor.getDeviceId(), body.getJSONObject("device").getString("identifier"));
    }

    @Test
    public void registerChecksLengthsBeforeAnyRequest() throws Exception {
        String longText = "x".repeat(256);
        // A 2-character username, or a 256-character fifth or sixth argument, each fails through
        // the listener, and the server receives nothing.
        assertNotNull(call(l -> api.register(null, "ab", null, null, null, null, null, l)).error);
        assertNotNull(call(l -> api.register(null, "alice", null, null, longText, null, null, l)).error);
        assertNotNull(call(l -> api.register(null, "alice", null, null, null, longText, null, l)).error);
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void registerAnonymousSendsOnlyTheUuid() throws Exception {
        assertEquals("anon-1", call(l -> api.registerAnonymous("anon-1", l)).uuid());
        // The whole user object is compared as text, so any extra key would fail the test.
        assertEquals("{\"uuid\":\"anon-1\"}", last().body.getJSONObject("user").toString());
    }

    @Test
    public void registerUsingConnectPluginNeedsAToken() throws Exception {
        // The plugin's key becomes the last path segment, and a third_party plugin also sends its
        // source.
        assertNotNull(call(l -> api.registerUsingConnectPlugin(new Plugin("fb", null, "uid", "1"), l)).uuid());
        assertEquals("/auth/register/fb", last().path);
        assertNotNull(call(l -> api.registerUsingConnectPlugin(new Plugin("third_party", "gc", "uid", "2"), l)).uuid());
        assertEquals("/auth/register/third_party", last().path);
        assertEquals("gc", last().body.getString("source"));

        Plugin noToken = new Plugin("fb", null);
        noToken.token = null;
        // The request count is recorded first, so an equal count afterwards shows that a null
        // token fails before anything is sent.
        int sent = server.received.size();
        assertNotNull(call(l -> api.registerUsingConnectPlugin(noToken, l)).error);
        assertEquals(sent, server.received.size());
    }

    @Test
    public void passwordSessionAnswersTheTwoFactorChallengeWithThePolicysToken() throws Exception {
        signIn("alice");
        call(l -> api.connectViaPlugin(new Plugin("password", null, "email", "a@x.io", "password", "pw"), true, null, l));
        // The policy answers any challenge with OTP, the code the server was started with.
        RaveTwoFactorAuthentication.setChallengePolicy(callback -> callback.onChallengeResponse(OTP));

        // No code is given, so the first request goes without otp_code. The policy's answer is
        // then sent as otp_code and saved as lastUsedToken.
        assertNotNull(call(l -> api.createPasswordSession("a@x.io", "pw", null, l)).uuid());
        assertEquals(OTP, RaveTwoFactorAuthenticationManagerImpl.lastUsedToken);
        assertEquals(OTP, last().body.getString("otp_code"));
        assertTrue(server.received.get(server.received.size() - 2).body.isNull("otp_code"));
        // A wrong password fails with 401 even when the right code is supplied.
        assertEquals(401, call(l -> api.createPasswordSession("a@x.io", "wrong", OTP, l)).error.getErrorCode());
    }

    @Test
    public void createSessionByUuidOrNameOnThisOrAGivenDevice() throws Exception {
        String uuid = call(l -> api.register(null, "alice", null, null, null, null, null, l)).uuid();
        // Passing both a name and the uuid still succeeds, and the device sent is this device.
        assertNotNull(call(l -> api.createSession("ignored", uuid, l)).uuid());
        assertEquals(MidaLor.getDeviceId(), last().body.getJSONObject("device").getString("identifier"));
        // With only a username and device-2, the user object holds just username and the device is
        // device-2; an unknown name answers 404.
        assertNotNull(call(l -> api.createSession("alice", null, "device-2", l)).uuid());
        assertEquals("{\"username\":\"alice\"}", last().body.getJSONObject("user").toString());
        assertEquals("device-2", last().body.getJSONObject("device").getString("identifier"));
        assertEquals(404, call(l -> api.createSession("nobody", null, l)).error.getErrorCode());
    }

    @Test
    public void createSessionUsingConnectPluginFindsThePluginsAccount() throws Exception {
        Plugin plugin = new Plugin("fb", null, "uid", "fb-1");
        call(l -> api.registerUsingConnectPlugin(plugin, l));
        // The account was registered through the same plugin. The session path ends in the
        // plugin's key, and the third argument is sent as otp_code.
        assertNotNull(call(l -> api.createSessionUsingConnectPlugin(plugin, "123", l)).uuid());
        assertEquals("/auth/sessions/fb", last().path);
        assertEquals("123", last().body.getString("otp_code"));
    }

    @Test
    public void deleteSessionEndsIt() throws Exception {
        signIn("alice");
        // Once the session is deleted, the next request carries no sid and is refused with 401.
        assertNull(call(api::deleteSession).error);
        assertEquals(401, call(l -> api.registerDeviceId("d-1", l)).error.getErrorCode());
        assertNull(last().sid);
    }

    @Test
    public void connectFetchAndDisconnectAPlugin() throws Exception {
        String uuid = signIn("alice");
        Plugin plugin = new Plugin("fb", null, "uid", "fb-1");
        // force true is sent as the body's force flag, and the answer's user also becomes the
        // SDK's current user.
        Outcome connected = call(l -> api.connectViaPlugin(plugin, true, null, l));
        assertEquals(uuid, connected.uuid());
        assertEquals(uuid, MidaLor.getCurrentUser().getRaveId());
        assertEquals(RaveConnectPlugin.ConnectState.CONNECTED, connected.state);
        assertTrue(last().body.getBoolean("force"));

        // Fetching the state is a GET on /me/ plus the key, with the plugin's uid as expected_uid;
        // disconnecting uses DELETE, and the next fetch reports DISCONNECTED.
        assertEquals(RaveConnectPlugin.ConnectState.CONNECTED, call(l -> api.fetchConnectStateOf(plugin, l)).state);
        assertEquals("/me/fb", last().path);
        assertEquals("fb-1", last().query.get("expected_uid"));
        assertEquals(RaveConnectPlugin.ConnectState.DISCONNECTED, call(l -> api.disconnectViaPlugin(plugin, l)).state);
        assertEquals("DELETE", last().method);
        assertEquals(RaveConnectPlugin.ConnectState.DISCONNECTED, call(l -> api.fetchConnectStateOf(plugin, l)).state);
    }

    @Test
    public void thirdPartyPluginsGoBySource() throws Exception {
        signIn("alice");
        Plugin plugin = new Plugin("third_party", "gc", "uid", "gc-1");
        // For third_party, the source goes into the connect body and into the fetch query, which
        // adds expected_uid; disconnect sends the source alone.
        assertEquals(RaveConnectPlugin.ConnectState.CONNECTED, call(l -> api.connectViaPlugin(plugin, false, null, l)).state);
        assertEquals("gc", last().body.getString("source"));
        call(l -> api.fetchConnectStateOf(plugin, l));
        assertEquals(Map.of("source", "gc", "expected_uid", "gc-1"), last().query);
        assertEquals(RaveConnectPlugin.ConnectState.DISCONNECTED, call(l -> api.disconnectViaPlugin(plugin, l)).state);
        assertEquals(Map.of("source", "gc"), last().query);
    }

    @Test
    public void mergePasswordAccountIntoTheCurrentUser() throws Exception {
        signIn("bob");
        call(l -> api.connectViaPlugin(new Plugin("password", null, "email", "b@x.io", "password", "pw"), true, null, l));
        String alice = signIn("alice");
        // The password account belongs to the first user. Merging it while a later user is signed
        // in keeps the later user's uuid, and a bad password answers 401.
        assertEquals(alice, call(l -> api.mergePasswordAccountWith("b@x.io", "pw", null, l)).uuid());
        assertEquals("b@x.io", last().body.getJSONObject("password").getString("email"));
        assertEquals(401, call(l -> api.mergePasswordAccountWith("b@x.io", "bad", null, l)).error.getErrorCode());
    }

    @Test
    public void mergeAccountWithPlugin() throws Exception {
        Plugin plugin = new Plugin("fb", null, "uid", "fb-1");
        call(l -> api.registerUsingConnectPlugin(plugin, l));
        String alice = signIn("alice");
        // The account registered through the plugin is merged into the signed-in user, whose uuid
        // comes back; the body holds the plugin's uid under its key.
        assertEquals(alice, call(l -> api.mergeAccountWith(plugin, null, l)).uuid());
        assertEquals("fb-1", last().body.getJSONObject("fb").getString("uid"));

        call(l -> api.fetchConnectStateOf(new Plugin("fb", null), l));
        // Merging with a password plugin sends a rave object holding the current user's uuid and
        // this device's identifier.
        assertEquals(alice, call(l -> api.mergeAccountWith(new Plugin("password", null), "1", l)).uuid());
        JSONObject rave = last().body.getJSONObject("rave");
        assertEquals(alice, rave.getJSONObject("user").getString("uuid"));
        assertEquals(MidaLor.getDeviceId(), rave.getJSONObject("device").getString("identifier"));
    }

    @Test
    public void mergeAccountWithUuidUsesThePrimarySid() throws Exception {
        String bob = signIn("bob");
        String carol = call(l -> api.register(null, "carol", null, null, null, null, null, l)).uuid();
        String alice = signIn("alice");
        // The signed-in user absorbs an account that has no session of its own, and d-9 is sent as
        // rave.device.identifier.
        assertEquals(alice, call(l -> api.mergeAccountWith(carol, "d-9", l)).uuid());
        assertEquals("d-9", last().body.getJSONObject("rave").getJSONObject("device").getString("identifier"));

        String dave = call(l -> api.register(null, "dave", null, null, null, null, null, l)).uuid();
        // The value of a session is its sid, kept here as the primary sid before another user
        // signs in.
        String primarySid = (String) call(l -> api.createSession(null, bob, l)).value;
        signIn("erin");
        // With the primary sid, the merge runs as that session's user, whose uuid comes back, and
        // the request carries that sid.
        assertEquals(bob, call(l -> api.mergeAccountWith(dave, "d-8", primarySid, l)).uuid());
        assertEquals(primarySid, last().sid);
        // The same merge under the current session then answers 404.
        assertEquals(404, call(l -> api.mergeAccountWith(dave, "d-8", l)).error.getErrorCode());
    }

    @Test
    public void registerDeviceIdCountsAKnownDeviceAsSuccess() throws Exception {
        signIn("alice");
        assertNull(call(l -> api.registerDeviceId("d-1", l)).error);
        assertNull(call(l -> api.registerDeviceId("d-1", l)).error);
        // Index 2 is the first registerDeviceId request, after register and createSession, so both
        // requests sent d-1 and both succeeded.
        assertEquals(List.of("d-1", "d-1"), List.of(server.received.get(2).body.getJSONObject("device").getString("identifier"),
                last().body.getJSONObject("device").getString("identifier")));
    }
}
