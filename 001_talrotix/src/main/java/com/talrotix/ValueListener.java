package com.talrotix;

/** listener for events that carry a code and a value */
public interface ValueListener {
    // general event occurred
    public void onEvent(int code, Object obj);
}
