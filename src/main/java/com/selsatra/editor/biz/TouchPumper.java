/*
 * Relays each touch event to many listeners through one shared listener. getInstance creates the
 * single instance on first call and files a listener under a View key, skipping duplicates per
 * key. destroy drops a view's list, and onTouch forwards each event to all remaining listeners.
 */
package com.selsatra.editor.biz;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchPumper implements View.OnTouchListener {

    private static TouchPumper _instance;
    private static HashMap<View, List<View.OnTouchListener>> callRepository;

    private TouchPumper()
    {
        callRepository = new HashMap<>();
    }


    public static TouchPumper getInstance(View by, View.OnTouchListener listener)
    {
        if (_instance == null)
            _instance = new TouchPumper();
        if (callRepository.get(by) == null) {
            List<View.OnTouchListener> listeners = new ArrayList<>();
            listeners.add(listener);
            callRepository.put(by, listeners);
        } else {
            List<View.OnTouchListener> listeners = callRepository.get(by);
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
        return _instance;
    }

    public static void destroy(View view) {
        List<View.OnTouchListener> listeners = callRepository.get(view);
        if (listeners == null)
            return;
        for (View.OnTouchListener lst: listeners) {
        }
        // Removes this view's whole list; listeners filed under other views stay.
        callRepository.remove(view);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every listener gets the same view and event, whichever view it was filed under, and
        // their return values are ignored.
        for (Map.Entry<View, List<View.OnTouchListener>> itemPair : callRepository.entrySet())
        {
            for (View.OnTouchListener response: itemPair.getValue()) {
                response.onTouch(view, event);
            }
        }
        // Always true, so the touched view consumes the event and keeps receiving the gesture.
        return true;
    }
}
