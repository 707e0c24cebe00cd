package com.telvator.bfglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.telvator.bfglib.bfgreporting.Session;
import com.telvator.bfglib.bfgutils.DateUtils;
import com.telvator.bfglib.bfgutils.JsonFileParser;
import com.telvator.bfglib.config.GdprConfig;
import com.telvator.bfglib.config.InternalSDKDebuggingConfig;
import com.telvator.bfglib.config.RaveConfig;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BfgLibTest {
    private final Moshi moshi = new Moshi.Builder().build();
    private final TimeZone saved = TimeZone.getDefault();
    @Before public void utc() { TimeZone.setDefault(TimeZone.getTimeZone("UTC")); }
    @After public void restore() { TimeZone.setDefault(saved); }

    private static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String serialize(Map<String, Object> map) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JsonFileParser().serialize(new OutputStreamWriter(out), map);
        return out.toString();
    }

    private <T> void refused(JsonAdapter<T> adapter, String json) throws IOException {
        try { adapter.fromJson(json); fail(json); } catch (JsonDataException e) { }
    }

    @Test public void configsReadAndWrittenByHandWrittenAdapters() throws IOException {
        JsonAdapter<GdprConfig> gdprAdapter = moshi.adapter(GdprConfig.class);
        JsonAdapter<RaveConfig> raveAdapter = moshi.adapter(RaveConfig.class);
        assertTrue(gdprAdapter.toString().startsWith("GeneratedJsonAdapter(GdprConfig)"));
        assertTrue(raveAdapter.toString().startsWith("GeneratedJsonAdapter(RaveConfig)"));
        assertTrue(moshi.adapter(InternalSDKDebuggingConfig.class).toString().startsWith("GeneratedJsonAdapter(InternalSDKDebuggingConfig)"));
        assertEquals("{\"use_sample_policies\":true}", gdprAdapter.toJson(gdprAdapter.fromJson("{\"x\":[1],\"use_sample_policies\":true}")));
        assertEquals(new GdprConfig(), gdprAdapter.fromJson("{}"));
        RaveConfig raveConfig = raveAdapter.fromJson("{\"rave\":{\"k\":\"v\"}}");
        assertEquals(mapOf("k", "v"), raveConfig.getRaveSettings());
        assertEquals("{\"rave\":{\"k\":\"v\"}}", raveAdapter.toJson(raveConfig));
    }

    @Test public void debuggingDefaultsAndOverrides() throws IOException {
        JsonAdapter<InternalSDKDebuggingConfig> debuggingAdapter = moshi.adapter(InternalSDKDebuggingConfig.class);
        for (InternalSDKDebuggingConfig config : new InternalSDKDebuggingConfig[] {debuggingAdapter.fromJson("{}"),
                debuggingAdapter.fromJson("{\"gdpr_is_enabled\":null,\"mts_server_domain\":null,\"enable_appsflyer_debug_logging\":null,\"test_request_account_deletion\":null}")}) {
            assertTrue(config.isGdprEnabled());
            assertEquals("https://mobile.vendor.example", config.getMtsServerDomain());
            assertFalse(config.getEnableAppsFlyerDebugLogging() || config.isTestRequestAccountDeletion());
            assertEquals("{}", debuggingAdapter.toJson(config));
        }
        InternalSDKDebuggingConfig base = debuggingAdapter.fromJson("{\"gdpr_is_enabled\":false,\"mts_server_domain\":\"https://a\"}");
        base.applyOverrideValues(debuggingAdapter.fromJson("{\"gdpr_is_enabled\":null,\"mts_server_domain\":\"https://b\",\"enable_appsflyer_debug_logging\":true}"));
        assertEquals("{\"gdpr_is_enabled\":false,\"mts_server_domain\":\"https://b\",\"enable_appsflyer_debug_logging\":true}", debuggingAdapter.toJson(base));
    }

    @Test public void raveMissingKeepsDefaultAndNullRefused() throws IOException {
        JsonAdapter<RaveConfig> raveAdapter = moshi.adapter(RaveConfig.class);
        assertTrue(raveAdapter.fromJson("{\"other\":1}").getRaveSettings().isEmpty());
        refused(raveAdapter, "{\"rave\":null}");
    }

    private static final String SESSION = "{\"session_start\":1,\"session_end\":2,\"session_end_type\":\"bg\",\"session_id\":\"id\",\"session_recorded\":true}";

    @Test public void sessionRoundTrip() throws IOException {
        JsonAdapter<Session> adapter = moshi.adapter(Session.class);
        Session session = new Session(1, 2, "bg", "id", true);
        assertEquals(SESSION, adapter.toJson(session));
        assertEquals(session, adapter.fromJson("{\"u\":0," + SESSION.substring(1)));
    }

    @Test public void sessionRefusesMissingAndNullFields() throws IOException {
        JsonAdapter<Session> adapter = moshi.adapter(Session.class);
        for (String field : "session_start session_end session_end_type session_id session_recorded".split(" ")) {
            refused(adapter, SESSION.replaceFirst("\"" + field + "\":[^,}]+", "\"" + field + "\":null"));
            refused(adapter, SESSION.replaceFirst(",?\"" + field + "\":[^,}]+", "").replace("{,", "{"));
        }
    }

    @Test public void parserWritesMapToStream() {
        assertEquals("{\"a\":\"b\",\"n\":1,\"t\":true}", serialize(mapOf("a", "b", "n", 1, "t", true)));
    }

    @Test public void parserWritesFileInPrivateDir() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        JsonFileParser parser = new JsonFileParser();
        parser.serialize(context, "t.json", mapOf("a", "long value", "b", 2));
        parser.serialize(context, "t.json", mapOf("a", "x"));
        File file = new File(context.getDir("", Context.MODE_PRIVATE), "t.json");
        assertEquals("{\"a\":\"x\"}", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test public void parserEscapingNestingAndNulls() throws IOException {
        String out = serialize(mapOf("k", "a\"b\\c/d\ne\u0001\t\u00e9", "e", new HashMap<>(),
                "o", mapOf("l", Arrays.asList(1, "x", null, mapOf("z", false))), "n", null));
        assertEquals("{\"k\":\"a\\\"b\\\\c\\/d\\ne\\u0001\\t\u00e9\",\"e\":null,"
                + "\"o\":{\"l\":[1,\"x\",null,{\"z\":false}]},\"n\":null}", out);
        assertEquals("a\"b\\c/d\ne\u0001\t\u00e9", ((Map<?, ?>) moshi.adapter(Object.class).fromJson(out)).get("k"));
    }

    @Test public void dateWindow() {
        DateUtils dateUtils = new DateUtils();
        assertTrue(dateUtils.isDateEnabled(null, null) && dateUtils.isDateEnabled("", ""));
        assertTrue(dateUtils.isDateEnabled("2001-01-01", "2190-01-01 00:00:00 PST"));
        assertFalse(dateUtils.isDateEnabled("2001-01-01 00:00:00 PST", "2002-01-01"));
        assertFalse(dateUtils.isDateEnabled("2190-01-01", null));
        assertFalse(dateUtils.isDateEnabled("garbage", null) || dateUtils.isDateEnabled(null, "garbage"));
    }

    @Test public void parsesKnownFormatsOnly() {
        DateUtils dateUtils = new DateUtils();
        long expectedTime = 1577934245000L; // 2020-01-02T03:04:05Z
        for (String timestamp : new String[] {"2020-01-02T05:04:05+0200", "2020-01-01 19:04:05 PST", "2020-01-02 03:04:05"})
            assertEquals(timestamp, expectedTime, dateUtils.standardizedDateFromTimestamp(timestamp).getTime());
        assertEquals(1577952000000L, dateUtils.standardizedDateFromTimestamp("2020-01-02 PST").getTime());
        assertEquals(1577923200000L, dateUtils.standardizedDateFromTimestamp("2020-01-02").getTime());
        assertNull(dateUtils.standardizedDateFromTimestamp("garbage"));
    }

    @Test public void zoneOffsetAndFormatting() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        DateUtils dateUtils = new DateUtils();
        assertEquals(530, dateUtils.getCurrentGMTOffset());
        assertEquals("1970-01-01 05:30:00 IST", dateUtils.formatDateInCurrentZone(new Date(0)));
        assertEquals("1969-12-31 16:00:00", dateUtils.formatDateInPacificZone(new Date(0)));
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        assertEquals(-800, new DateUtils().getCurrentGMTOffset());
    }
}
