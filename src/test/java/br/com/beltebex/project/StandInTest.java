/*
 * Shared setup for the screen tests; subclasses read and change the server and usuario fields, and
 * because ServiceGenerator reads api.url each time it builds a client, every request made during a
 * test goes to this test's server.
 */
package br.com.beltebex.project;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import api.ApiServer;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the API stand-in on a free port and signs in its first user, as a login would. */
public abstract class StandInTest {

    protected ApiServer server;
    protected Usuario usuario;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and url then reports the real one.
        server = new ApiServer(0, "stubs/api/data.json");
        System.setProperty("api.url", server.url());
        // The test builds the same first user the server holds, so the UsuarioId header the app
        // sends matches a server user.
        usuario = new Gson().fromJson(JsonParser.parseReader(new FileReader("stubs/api/data.json"))
                .getAsJsonObject().getAsJsonArray("users").get(0), Usuario.class);
        // Avatar is pointed at the server's avatars path for this user, so profile screens load it
        // over HTTP.
        usuario.Avatar = server.url() + "avatars/1";
        Authentication.setAuthenticated(RuntimeEnvironment.getApplication(), usuario);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where the app's callbacks arrive, until done holds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Ten-second limit. Each round sleeps 10 ms so that background threads such as HTTP calls
        // can progress, then advances the looper 20 ms so that callbacks they posted run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
