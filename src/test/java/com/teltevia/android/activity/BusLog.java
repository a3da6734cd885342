package com.teltevia.android.activity;

import org.junit.rules.ExternalResource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/** A rule that records what the jobs post on the bus during a test. */
public class BusLog extends ExternalResource {
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Override
    protected void before() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void after() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(Object ev) {
        events.add(ev);
    }

    /** The first event of that class, or null. */
    public <T> T first(Class<T> cls) {
        for (Object ev : events) if (cls.isInstance(ev)) return cls.cast(ev);
        return null;
    }
}
