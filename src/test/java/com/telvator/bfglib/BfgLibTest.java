package com.telvator.bfglib;

import static org.junit.Assert.*;

import android.content.Context;
import com.squareup.moshi.*;
import com.telvator.bfglib.bfgreporting.Session;
import com.telvator.bfglib.bfgutils.*;
import com.telvator.bfglib.config.*;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BfgLibTest {
    private final Moshi moshi = new Moshi.Builder().build();
    private final TimeZone saved = TimeZone.getDefault();
    @Before public void utc() { TimeZone.setDefault(TimeZone.getTimeZone("UTC")); }
    @After public void restore() { TimeZone.setDefault(saved); }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static String ser(Map<String, Object> map) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JsonFileParser().serialize(new OutputStreamWriter(out), map);
        return out.toString();
    }

    private <T> void refused(JsonAdapter<T> a, String json) throws IOException {
        try { a.fromJson(json); fail(json); } catch (JsonDataException e) { }
    }

    @Test public void configsReadAndWrittenByHandWrittenAdapters() throws IOException {
        JsonAdapter<GdprConfig> g = moshi.adapter(GdprConfig.class);
        JsonAdapter<RaveConfig> r = moshi.adapter(RaveConfig.class);
        assertTrue(g.toString().startsWith("GeneratedJsonAdapter(GdprConfig)"));
        assertTrue(r.toString().startsWith("GeneratedJsonAdapter(RaveConfig)"));
        assertTrue(moshi.adapter(InternalSDKDebuggingConfig.class).toString().startsWith("GeneratedJsonAdapter(InternalSDKDebuggingConfig)"));
        assertEquals("{\"use_sample_policies\":true}", g.toJson(g.fromJson("{\"x\":[1],\"use_sample_policies\":true}")));
        assertEquals(new GdprConfig(), g.fromJson("{}"));
        RaveConfig rc = r.fromJson("{\"rave\":{\"k\":\"v\"}}");
        assertEquals(m("k", "v"), rc.getRaveSettings());
        assertEquals("{\"rave\":{\"k\":\"v\"}}", r.toJson(rc));
    }

    @Test public void debuggingDefaultsAndOverrides() throws IOException {
        JsonAdapter<InternalSDKDebuggingConfig> d = moshi.adapter(InternalSDKDebuggingConfig.class);
        for (InternalSDKDebuggingConfig c : new InternalSDKDebuggingConfig[] {d.fromJson("{}"),
                d.fromJson("{\"gdpr_is_enabled\":null,\"mts_server_domain\":null,\"enable_appsflyer_debug_logging\":null,\"test_request_account_deletion\":null}")}) {
            assertTrue(c.isGdprEnabled());
            assertEquals("https://mobile.vendor.example", c.getMtsServerDomain());
            assertFalse(c.getEnableAppsFlyerDebugLogging() || c.isTestRequestAccountDeletion());
            assertEquals("{}", d.toJson(c));
        }
        InternalSDKDebuggingConfig base = d.fromJson("{\"gdpr_is_enabled\":false,\"mts_server_domain\":\"https://a\"}");
        base.applyOverrideValues(d.fromJson("{\"gdpr_is_enabled\":null,\"mts_server_domain\":\"https://b\",\"enable_appsflyer_debug_logging\":true}"));
        assertEquals("{\"gdpr_is_enabled\":false,\"mts_server_domain\":\"https://b\",\"enable_appsflyer_debug_logging\":true}", d.toJson(base));
    }

    @Test public void raveMissingKeepsDefaultAndNullRefused() throws IOException {
        JsonAdapter<RaveConfig> r = moshi.adapter(RaveConfig.class);
        assertTrue(r.fromJson("{\"other\":1}").getRaveSettings().isEmpty());
        refused(r, "{\"rave\":null}");
    }

    private static final String SESSION = "{\"session_start\":1,\"session_end\":2,\"session_end_type\":\"bg\",\"session_id\":\"id\",\"session_recorded\":true}";

    @Test public void sessionRoundTrip() throws IOException {
        JsonAdapter<Session> a = moshi.adapter(Session.class);
        Session s = new Session(1, 2, "bg", "id", true);
        assertEquals(SESSION, a.toJson(s));
        assertEquals(s, a.fromJson("{\"u\":0," + SESSION.substring(1)));
    }

    @Test public void sessionRefusesMissingAndNullFields() throws IOException {
        JsonAdapter<Session> a = moshi.adapter(Session.class);
        for (String k : "session_start session_end session_end_type session_id session_recorded".split(" ")) {
            refused(a, SESSION.replaceFirst("\"" + k + "\":[^,}]+", "\"" + k + "\":null"));
            refused(a, SESSION.replaceFirst(",?\"" + k + "\":[^,}]+", "").replace("{,", "{"));
        }
    }

    @Test public void parserWritesMapToStream() {
        assertEquals("{\"a\":\"b\",\"n\":1,\"t\":true}", ser(m("a", "b", "n", 1, "t", true)));
    }

    @Test public void parserWritesFileInPrivateDir() throws IOException {
        Context ctx = RuntimeEnvironment.getApplication();
        JsonFileParser p = new JsonFileParser();
        p.serialize(ctx, "t.json", m("a", "long value", "b", 2));
        p.serialize(ctx, "t.json", m("a", "x"));
        File f = new File(ctx.getDir("", Context.MODE_PRIVATE), "t.json");
        assertEquals("{\"a\":\"x\"}", new String(Files.readAllBytes(f.toPath()), "UTF-8"));
    }

    @Test public void parserEscapingNestingAndNulls() throws IOException {
        String out = ser(m("k", "a\"b\\c/d\ne\u0001\t\u00e9", "e", new HashMap<>(),
                "o", m("l", Arrays.asList(1, "x", null, m("z", false))), "n", null));
        assertEquals("{\"k\":\"a\\\"b\\\\c\\/d\\ne\\u0001\\t\u00e9\",\"e\":null,"
                + "\"o\":{\"l\":[1,\"x\",null,{\"z\":false}]},\"n\":null}", out);
        assertEquals("a\"b\\c/d\ne\u0001\t\u00e9", ((Map<?, ?>) moshi.adapter(Object.class).fromJson(out)).get("k"));
    }

    @Test public void dateWindow() {
        DateUtils u = new DateUtils();
        assertTrue(u.isDateEnabled(null, null) && u.isDateEnabled("", ""));
        assertTrue(u.isDateEnabled("2001-01-01", "2190-01-01 00:00:00 PST"));
        assertFalse(u.isDateEnabled("2001-01-01 00:00:00 PST", "2002-01-01"));
        assertFalse(u.isDateEnabled("2190-01-01", null));
    }

    @Test public void parsesKnownFormatsOnly() {
        DateUtils u = new DateUtils();
        long t = 1577934245000L; // 2020-01-02T03:04:05Z
        for (String f : new String[] {"2020-01-02T05:04:05+0200", "2020-01-01 19:04:05 PST", "2020-01-02 03:04:05"})
            assertEquals(f, t, u.standardizedDateFromTimestamp(f).getTime());
        assertEquals(1577952000000L, u.standardizedDateFromTimestamp("2020-01-02 PST").getTime());
        assertEquals(1577923200000L, u.standardizedDateFromTimestamp("2020-01-02").getTime());
        assertNull(u.standardizedDateFromTimestamp("garbage"));
    }

    @Test public void zoneOffsetAndFormatting() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        DateUtils u = new DateUtils();
        assertEquals(530, u.getCurrentGMTOffset());
        assertEquals("1970-01-01 05:30:00 IST", u.formatDateInCurrentZone(new Date(0)));
        assertEquals("1969-12-31 16:00:00", u.formatDateInPacificZone(new Date(0)));
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        assertEquals(-800, new DateUtils().getCurrentGMTOffset());
    }
}
