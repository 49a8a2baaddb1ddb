/*
 * Runs RetroCall against the local AdServer and checks both what the listener receives and what
 * was sent over the wire. Every call in a test reports to one shared listener, which appends
 * either the AdResponse or the string "failure" to answers. answer() takes results oldest first,
 * so the asserts must follow the order in which outcomes arrive. The server's format setting
 * chooses the reply: "none" gives no bid or an empty decision, and "error" gives a 500. Request
 * bodies are read back as JSON through Host.requestsTo to check targeting and defaults.
 */
package c1x.lib.adhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import adserver.AdServer;

import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.AdRequestGSON;
import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.dao.interfaces.ServerRequestListener;
import c1x.lib.adhive.util.RetroCall;

import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RetroCallTest {
    /**
     * Outcomes in arrival order, shared by every RetroCall made in a test; an entry left unread
     * would be taken by the next answer() call.
     */
    private final List<Object> answers = new ArrayList<>();
    private final ServerRequestListener listener = new ServerRequestListener() {
        @Override
        public void onSuccess(AdResponse adResponse) {
            answers.add(adResponse);
        }

        @Override
        public void onFailure() {
            answers.add("failure");
        }
    };
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start("banner", Activity.class);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Idles through Host.idleUntil until at least one outcome is present, then removes index 0, so
     * two pending calls are matched to asserts in the order their outcomes came in.
     */
    private Object answer() throws InterruptedException {
        Host.idleUntil(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    /**
     * Sends a default banner OpenRTB request, waits for its outcome and throws it away, then
     * returns as JSON the first request that Host.requestsTo lists for the exchange path.
     */
    private JsonObject bannerRequest() throws InterruptedException {
        new RetroCall(app, listener).getOpenRTBAd(new AdRequest.Builder().build().getBannerAdRequest(app));
        answer();
        return Host.requestsTo("/rtb/c1exchange").get(0).json();
    }

    @Test
    public void adEngineDecisionBecomesAdWithImageAndImpression() throws Exception {
        AdHiveApplication.setKey("user-7");
        // The server copies the placement's network 9 and site 42 into the click and impression
        // URLs, which is where the query strings asserted below come from.
        new RetroCall(app, listener).getAd(new AdRequestGSON(9, 42, 5));
        AdResponse ad = (AdResponse) answer();
        // 300 comes from the server's fixed 300x250.png image URL, whose PNG is drawn at the size
        // named in the path.
        assertEquals(300, ad.getPrimaryImage().getWidth());
        assertEquals("http://engine.adzerk.net/r?network=9&site=42", ad.getRedirectURL());
        // Waits until exactly one hit on the impression URL is recorded, which shows that
        // RetroCall fired the decision's impression.
        Host.idleUntil(() -> Host.requestsTo("http://engine.adzerk.net/i.gif?network=9&site=42").size() == 1);
        JsonObject sent = Host.requestsTo("http://engine.adzerk.net/api/v2").get(0).json();
        assertEquals("azk1138", sent.getAsJsonArray("placements").get(0).getAsJsonObject().get("divName").getAsString());
        assertEquals("user-7", sent.getAsJsonObject("user").get("key").getAsString());

        // With format none the server answers with an empty decisions object, and RetroCall
        // reports this through onFailure.
        AdServer.setFormat("none");
        new RetroCall(app, listener).getAd(new AdRequestGSON(9, 42, 5));
        assertEquals("failure", answer());
    }

    @Test
    public void noBidErrorStatusNoServerAndNoNetworkFail() throws Exception {
        AdServer.setFormat("none");
        new RetroCall(app, listener).getOpenRTBAd(new AdRequest.Builder().build().getBannerAdRequest(app));
        assertEquals("failure", answer());
        AdServer.setFormat("error");
        new RetroCall(app, listener).getOpenRTBAd(new AdRequest.Builder().build().getBannerAdRequest(app));
        assertEquals("failure", answer());
        // The no-bid reply and the 500 each count as a recorded request, so two requests are
        // recorded at this point.
        assertEquals(2, AdServer.requests().size());

        // Binding to port 0 picks a free port, and closing the socket at once leaves a port where
        // nothing listens. Pointing the proxy there makes the connection fail.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        try {
            new RetroCall(app, listener).getOpenRTBAd(new AdRequest.Builder().build().getBannerAdRequest(app));
            assertEquals("failure", answer());
        } finally {
            // start() does not create a second server; it sets http.proxyPort back to the running
            // one. Because it sits in finally, this happens even if the assert fails.
            AdServer.start();
        }

        // With no active network both calls fail without reaching the server, so the request count
        // stays at 2.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new RetroCall(app, listener).getOpenRTBAd(new AdRequest.Builder().build().getBannerAdRequest(app));
        new RetroCall(app, listener).getAd(new AdRequestGSON(9, 42, 5));
        assertEquals("failure", answer());
        assertEquals("failure", answer());
        assertEquals(2, AdServer.requests().size());
    }

    @Test
    public void targetingSetThroughTheApplicationGoesIntoTheBidRequest() throws Exception {
        AdHiveApplication.setPubId("pub-123");
        AdHiveApplication.setGender(false);
        // born is today minus 30 years, so the yob sent must equal born's year, for example 30
        // years before the current one.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        AdHiveApplication.setAge(born.getTime());
        AdHiveApplication.setCustomAttribute("level", 12);
        AdHiveApplication.setCustomAttribute("vip", true);
        AdHiveApplication.setEmail("someone@example.org");
        AdHiveApplication.setName("Ann", "Lee");
        AdHiveApplication.setPhoneNumber("555-0100");
        AdHiveApplication.setIncome(50000);

        JsonObject request = bannerRequest();
        assertEquals("pub-123", request.getAsJsonObject("app").getAsJsonObject("publisher").get("id").getAsString());
        JsonObject user = request.getAsJsonObject("user");
        // setGender(false) must be sent as gender "F".
        assertEquals("F", user.get("gender").getAsString());
        assertEquals(born.get(Calendar.YEAR), user.get("yob").getAsInt());
        JsonObject custom = user.getAsJsonObject("ext");
        assertEquals(12, custom.get("level").getAsInt());
        assertTrue(custom.get("vip").getAsBoolean());
        // Only the two custom attributes end up in user.ext, and the email appears nowhere in the
        // request.
        assertEquals(2, custom.size());
        assertFalse(request.toString().contains("someone@example.org"));
    }

    @Test
    public void userWithNothingSetStillGetsAValidRequest() throws Exception {
        AdHiveApplication.setPubId(null);
        JsonObject request = bannerRequest();
        assertEquals(36, request.get("id").getAsString().length());
        // With nothing set, user and publisher are still sent, as empty objects, and the imp's
        // banner still gets a width of 320.
        assertEquals(0, request.getAsJsonObject("user").size());
        assertEquals(0, request.getAsJsonObject("app").getAsJsonObject("publisher").size());
        assertEquals(320, request.getAsJsonArray("imp").get(0).getAsJsonObject().getAsJsonObject("banner").get("w").getAsInt());
        assertEquals("c1x.lib.adhive", request.getAsJsonObject("app").get("bundle").getAsString());
    }
}
