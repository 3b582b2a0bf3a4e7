/*
 * Callback contract that the event bus invokes with a code and payload.
 */
package com.talrotix;

public interface EventListener {
    
    public void onEvent(int eventCode, Object objectParameter);
}
