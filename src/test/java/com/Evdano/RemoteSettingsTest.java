/*
 * Serves a settings page from an HTTP server on loopback and checks what Balls does with it: the
 * values it parses into Balls statics and shared preferences, and the dialog it shows. The server
 * starts before each test on a free port, and the settings.url system property is pointed at it.
 * The handler reads page when the request comes in, so each test sets page before launching Balls.
 * launch waits for the fetch thread and then runs what that thread posted.
 */
package com.Evdano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/** J11: Balls fetches the settings page from a server on loopback and acts on it. */
public class RemoteSettingsTest extends LinesTestBase {
    private HttpServer server;
    private String page;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/index_balls.html", exchange -> {
            // The page is encoded as windows-1251, so the response body is in that charset.
            byte[] body = page.getBytes(Charset.forName("windows-1251"));
            // The body length is known, so the response is sent with that fixed length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("settings.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/index_balls.html");
    }

    @After
    public void stop() {
        // After the test the property points at port 9 on loopback instead of at the port of the
        // stopped server.
        System.setProperty("settings.url", "http://127.0.0.1:9/index_balls.html");
        server.stop(0);
    }

    private Balls launch() throws InterruptedException {
        Balls balls = Robolectric.buildActivity(Balls.class).setup().get();
        // Waits up to 10000 ms for the thread in balls.set to end, then idle runs what it posted,
        // such as the dialog.
        balls.set.join(10000);
        idle();
        return balls;
    }

    @Test
    public void theStandInPageOffersTheUpdate() throws Exception {
        // The page file is read as UTF-8 and then served as windows-1251 by the handler.
        page = new String(Files.readAllBytes(Paths.get("../../stubs/index_balls.html")), "UTF-8");
        Balls balls = launch();

        assertEquals("Lines", Balls.NameApp);
        assertEquals("market://details?id=com.Evdano", Balls.LinkApp);
        assertEquals(1.70f, Balls.NewVersion, 0);
        assertEquals(1, Balls.HorAd);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Balls.UpdateMessage, shadowOf(update).getMessage().toString());
        SharedPreferences settings = balls.getSharedPreferences(GlobalVar.APP_PREFERENCES, 0);
        assertEquals(1, settings.getInt(GlobalVar.APP_PROVIDER, -1));
        assertEquals(1, settings.getInt(GlobalVar.HORIZONTALAD, -1));

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(balls).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Balls.LinkApp, market.getDataString());
    }

    @Test
    public void aNoticeClosesBallsAndAVersionThatIsNoNumberOffersNoUpdate() throws Exception {
        // A single p element holds the fields separated by semicolons; the version field is soon,
        // which is not a number.
        page = "<html><body><p id=\"Lines\">Lines;market://details?id=com.Evdano;soon;1;0;0;Update;Closed for repairs</p></body></html>";
        Balls balls = launch();

        // Since soon is not a number, NewVersion equals AppVersion, so no update is offered and
        // the notice is the only dialog.
        assertEquals(Balls.AppVersion, Balls.NewVersion, 0);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Closed for repairs", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(balls.isFinishing());
    }
}
