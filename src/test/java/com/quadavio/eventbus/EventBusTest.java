package com.quadavio.eventbus;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The bus the SDK's dialogs close by: each subscriber gets the events of each class it registered,
 * on the main thread for mode 1, until it unregisters.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    static class Exit {
    }

    static class ExitProtocol {
    }

    @Test
    public void aSubscriberGetsEachClassItRegisteredOnTheMainThread() throws Exception {
        EventBus bus = EventBus.Companion.getDefault();
        Object page = new Object();
        List<String> got = new ArrayList<>();
        bus.register(page, Exit.class, 1, e -> got.add("exit " + (Looper.myLooper() == Looper.getMainLooper())));
        bus.register(page, ExitProtocol.class, 1, e -> got.add("protocol"));

        Thread poster = new Thread(() -> bus.post(new Exit()));
        poster.start();
        poster.join();
        bus.post(new ExitProtocol());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("protocol", "exit true"), got);

        bus.unregister(page);
        bus.post(new Exit());
        bus.post(new ExitProtocol());
        ShadowLooper.idleMainLooper();
        assertEquals(2, got.size());
    }
}
