package qsbk.app.stub.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The backend stand-in's gift rank: sums per sender within the period asked, best first. The app's
 * tests reach its other answers through the app; this sum and period filter they don't pin down.
 */
public class BackendServerTest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static String sBase;
    /** The app's backend setting as other test classes left it, put back afterwards. */
    private static String sPrevious;

    @BeforeClass
    public static void setUp() {
        sPrevious = System.getProperty(BackendServer.PROPERTY);
        sBase = BackendServer.start();
    }

    @AfterClass
    public static void tearDown() {
        BackendServer.stop();
        if (sPrevious != null) {
            System.setProperty(BackendServer.PROPERTY, sPrevious);
        }
    }

    private static JsonObject get(String pathAndQuery) throws Exception {
        try (Response response = CLIENT.newCall(new Request.Builder().url(sBase + pathAndQuery).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    @Test
    public void giftRankSumsSendersWithinThePeriod() throws Exception {
        JsonArray day = get("/v1/live/gift/rank?type=1&period=1").getAsJsonArray("feeds");
        JsonObject all = get("/v1/live/gift/rank?type=1&period=0");
        assertEquals(3, day.size());
        long[] expected = {1005, 1013, 1014};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], day.get(i).getAsJsonObject().get("b").getAsLong());
            assertEquals(i + 1, day.get(i).getAsJsonObject().get("r").getAsInt());
        }
        assertEquals(1314, day.get(0).getAsJsonObject().get("s").getAsLong());
        assertTrue(all.get("total").getAsInt() > 3);
    }
}
