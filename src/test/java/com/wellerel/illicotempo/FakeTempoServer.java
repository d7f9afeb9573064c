package com.wellerel.illicotempo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The tests' own Tempo server at the address that illicotempo.server gives (the pom sets it to a
 * free port on 127.0.0.1, as the app's receivers read it before any test starts). It gives
 * the body set for a request's last path segment, and 500 for a segment that has none, once
 * hold is open.
 */
final class FakeTempoServer {
    static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
    static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    /** Answers wait until this counts down, so that a test can act while a download runs. */
    static volatile CountDownLatch hold = new CountDownLatch(0);

    static {
        try {
            URI address = URI.create(TempoData.SERVER);
            HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
            server.createContext("/", exchange -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                String path = exchange.getRequestURI().getPath();
                String name = path.substring(path.lastIndexOf('/') + 1);
                REQUESTS.add(name + "?" + exchange.getRequestURI().getQuery());
                String body = ANSWERS.get(name);
                byte[] bytes = (body == null ? "error" : body).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Opens hold and empties the answers, the requests and TempoData. */
    static void reset() {
        hold = new CountDownLatch(0);
        ANSWERS.clear();
        REQUESTS.clear();
        TempoData.getInstance().clearTempoData();
        TempoData.getInstance().clearColorHistoryData();
    }

    static void answerDays(String today, String tomorrow, int blue, int white, int red) {
        ANSWERS.put("searchTempoStore", "{\"couleurJourJ\":\"" + today + "\",\"couleurJourJ1\":\"" + tomorrow + "\"}");
        ANSWERS.put("getNbTempoDays", "{\"PARAM_NB_J_BLEU\":" + blue + ",\"PARAM_NB_J_BLANC\":" + white
                + ",\"PARAM_NB_J_ROUGE\":" + red + "}");
    }

    /** Runs the main looper until the condition holds, as a download's result arrives there. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int tries = 0; tries < 500 && !condition.getAsBoolean(); tries++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
