/*
 * Checks that AppMediator hands sender, payload and type unchanged to an added observer and stops
 * once that observer is removed. The observer list is reached through static methods, so tearDown
 * removes the observer even when an assertion fails partway.
 */
package com.torvelin.fitjournal_ru.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AppMediatorTest {

    /**
     * Each notification, stored as {sender, payload, type}.
     */
    private final List<Object[]> received = new ArrayList<>();
    private final AppMediatorInterface observer = new AppMediatorInterface() {
        @Override
        public void onAppMediatorNotification(Object aSender, Object aPayload, String aType) {
            received.add(new Object[]{aSender, aPayload, aType});
        }
    };

    @After
    public void tearDown() {
        AppMediator.removeObserver(observer);
    }

    @Test
    public void observerGetsSenderPayloadAndTypeUntilRemoved() {
        Object sender = new Object();
        AppMediator.addObserver(observer);
        AppMediator.notifyObservers(sender, 5, "routine");

        assertEquals(1, received.size());
        assertSame(sender, received.get(0)[0]);
        // 5 arrives boxed as an Integer equal to 5.
        assertEquals(5, received.get(0)[1]);
        assertEquals("routine", received.get(0)[2]);

        AppMediator.removeObserver(observer);
        // After removal, a second notification adds nothing.
        AppMediator.notifyObservers(sender, 6, "routine");
        assertEquals(1, received.size());
    }
}
