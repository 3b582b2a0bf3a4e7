/*
 * Keeps one shared, process-wide list of listeners and relays each broadcast event code and
 * payload to every registered listener except the sender, in registration order.
 */
package com.talrotix;

import java.util.ArrayList;

public final class EventBus {

    private static EventBus instance = null;
    private ArrayList       listeners = new ArrayList();
    
    private EventBus() {
    }

    public static EventBus getInstance() {
        if (instance == null)
            instance = new EventBus();
        return instance;
    }

    /**
     * Identity comparison skips only the exact sender object, and a listener added twice is called
     * twice.
     */
    public final void broadcast(EventListener source, int eventCode, Object objectParameter) {
        EventListener listener = null;

        for (int i = 0; i < listeners.size(); i++) {
                listener = (EventListener) listeners.get(i);
                if (source != listener) {
                    listener.onEvent(eventCode, objectParameter);
                }
        }
    }

    public final void addListener(EventListener listener) {
        listeners.add(listener);
    }
}
