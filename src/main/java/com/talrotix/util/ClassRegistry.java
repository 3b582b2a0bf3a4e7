package com.talrotix.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the classes that registered themselves, in the order they did.
 */
public final class ClassRegistry
{
    private static final List registered = new ArrayList();

    private ClassRegistry()
    {
    }

    public static synchronized void register(Class cls)
    {
        if (!registered.contains(cls))
            registered.add(cls);
    }
}
