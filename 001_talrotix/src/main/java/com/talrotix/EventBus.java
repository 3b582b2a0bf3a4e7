/*
 * Keeps one lazily created shared bus whose listeners are stored in the order they were added.
 * dispatch hands an event id and value to each listener except the sender.
 */
package com.talrotix;

import java.util.ArrayList;

public class EventBus  {

    private static EventBus instance;
    private ArrayList listeners = new ArrayList();

    private EventBus() {

    }

    public static EventBus getInstance() {
        if (instance == null)
            instance = new EventBus();
        return instance;
    }
    /**
     * The sender is matched by reference. A listener added twice is called twice for each
     * dispatch.
     */
    public void dispatch(ValueListener ignore, int eventId,Object value){
            
        ValueListener l;
        for (int i=0; i< listeners.size();i++){
            l = (ValueListener) listeners.get(i);
            
            if (ignore == l) // the sender is not notified of its own event
                continue;
            l.onEvent( eventId,value);
                    
        }
    }
    public void addListener(ValueListener l) {
        listeners.add(l);
    }
}
