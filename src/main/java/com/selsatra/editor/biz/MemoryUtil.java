package com.selsatra.editor.biz;

import java.lang.ref.WeakReference;

public class MemoryUtil
{

    /**
     * Throws when forceSize bytes exceed free memory after collection. freeMemory counts only the
     * heap allocated right now, not room left to grow up to the maximum.
     */
    public static void forceMemory(int forceSize) throws Exception
    {
        gc();
        if (forceSize > Runtime.getRuntime().freeMemory())
        {
            throw new Exception("MEMORY");
        }
    }

    /**
     * Requests garbage collection, waiting up to 500 ms for a weakly referenced object to be reclaimed.
     */
    public static void gc()
    {
        Object obj = new Object();
        final WeakReference weakReference = new WeakReference(
                obj);
        obj = null;
        System.gc();
        long startTime = System.currentTimeMillis();
        while ((weakReference.get() != null) && System.currentTimeMillis() - startTime <= 500)
        {
            System.gc();
        }
    }
}
