package com.pridalio.android.gamebase.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The socket client's error paths, with no server listening: the game's requests are answered once each.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {

    @Test
    public void requestWhileTheConnectFailsIsAnsweredOnce() throws Exception {
        int closedPort;
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        WebSocketClient client = new WebSocketClient.Builder().setUri("ws://localhost:" + closedPort + "/lh").build();
        client.disconnect(); // never connected: nothing to close
        assertFalse(client.isConnected());

        AtomicInteger answers = new AtomicInteger();
        CountDownLatch answered = new CountDownLatch(1);
        client.send(new WebSocketRequest("launching", "getLaunching", "v1.1.3", "standin-app", 0), (socket, response, error) -> {
            answers.incrementAndGet();
            answered.countDown();
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        Thread.sleep(500); // a second answer would follow at once on the socket's thread
        assertEquals(1, answers.get());
    }
}
