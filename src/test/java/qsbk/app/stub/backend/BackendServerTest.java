package qsbk.app.stub.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The backend stand-in pages, filters and signs in from its seed store. */
public class BackendServerTest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static String sBase;

    @BeforeClass
    public static void setUp() {
        sBase = BackendServer.start();
    }

    @AfterClass
    public static void tearDown() {
        BackendServer.stop();
    }

    private static JsonObject call(Request.Builder request) throws Exception {
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private static JsonObject get(String pathAndQuery) throws Exception {
        return call(new Request.Builder().url(sBase + pathAndQuery));
    }

    @Test
    public void hotListPagesLiveRoomsOnlyWithBannersOnFirstPage() throws Exception {
        JsonObject first = get("/v1/live/stream/qb/list?count=4&page=1");
        JsonObject last = get("/v1/live/stream/qb/list?count=4&page=3");
        assertEquals(1, first.get("page").getAsInt());
        assertTrue(first.getAsJsonArray("banners").size() > 0);
        assertFalse(last.has("banners"));
        assertTrue(first.get("has_more").getAsBoolean());
        assertFalse(last.get("has_more").getAsBoolean());

        JsonArray feeds = first.getAsJsonArray("feeds");
        int total = first.get("total").getAsInt();
        assertEquals(4, feeds.size());
        assertEquals(total - 8, last.getAsJsonArray("feeds").size());
        long previous = Long.MAX_VALUE;
        for (int i = 0; i < feeds.size(); i++) {
            JsonObject room = feeds.get(i).getAsJsonObject();
            assertEquals(1, room.get("status").getAsInt());
            assertTrue(room.get("visitors_count").getAsLong() <= previous);
            previous = room.get("visitors_count").getAsLong();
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

    @Test
    public void creatorNotLiveAnswersEndedRoomWithAuthor() throws Exception {
        JsonObject detail = get("/v1/live/stream/detail?creator_id=511&creator_source=1");
        assertEquals(0, detail.get("status").getAsInt());
        assertEquals(1011, detail.getAsJsonObject("author").get("id").getAsLong());
    }

    @Test
    public void signInByNameGivesThatUserAndAToken() throws Exception {
        JsonObject ok = call(new Request.Builder().url(sBase + "/v1/user/signin")
                .post(new FormBody.Builder().add("name", "Lanlan").build()));
        JsonObject unknown = call(new Request.Builder().url(sBase + "/v1/user/signin")
                .post(new FormBody.Builder().add("name", "nobody").build()));
        assertEquals(1003, ok.getAsJsonObject("user").get("id").getAsLong());
        assertFalse(ok.get("token").getAsString().isEmpty());
        assertTrue(unknown.get("err").getAsInt() != 0);
    }
}
