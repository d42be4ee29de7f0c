/*
 * Fans one selection change out to many listeners. getInstance creates the shared instance on
 * first call and registers a listener under a View key, skipping one already under that key.
 * onSelectChange then calls every listener of every key. dispose empties and drops the registry
 * and the instance, so the next getInstance starts over.
 */
package com.selsatra.editor.biz;

import android.view.View;

import com.selsatra.editor.controls.ControlBase;
import com.selsatra.editor.listners.SelectedChangeListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPumper implements SelectedChangeListner {

    private static SelectPumper _instance;
    /**
     * Static, so registrations outlive callers; a listener filed under two views is called twice
     * per change.
     */
    private static HashMap<View, List<SelectedChangeListner>> callRepository;

    private SelectPumper()
    {
        callRepository = new HashMap<>();
    }

    public static void dispose()
    {
        if (callRepository != null)
            callRepository.clear();
        callRepository = null;
        _instance = null;
        // Only requests a collection; the JVM may ignore it.
        java.lang.Runtime.getRuntime().gc();
    }


    public static SelectPumper getInstance(View by, SelectedChangeListner listner)
    {
          if (_instance == null)
             _instance = new SelectPumper();
        if (callRepository.get(by) == null) {
            List<SelectedChangeListner> listeners = new ArrayList<>();
            listeners.add(listner);
            callRepository.put(by, listeners);
        } else {
            List<SelectedChangeListner> listeners = callRepository.get(by);
            if (!listeners.contains(listner))
                listeners.add(listner);
        }
        return _instance;
    }

    @Override
    public void onSelectChange(ControlBase previous, ControlBase selected, boolean sticky) {
        // Views come in HashMap order, which is not fixed; within a view, listeners run in
        // registration order.
        for (Map.Entry<View, List<SelectedChangeListner>> itemPair : callRepository.entrySet())
        {
            for (SelectedChangeListner response: itemPair.getValue()) {
                response.onSelectChange(previous, selected, sticky);
            }
        }

    }
}
