// Stand-in for Crashlytics' Answers (com.crashlytics.android.answers, Fabric): keeps the logged events in memory.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers instance = new Answers();

    /** Test hook: the events that reached Answers, in order. */
    public final List<AnswersEvent> events = new ArrayList<>();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
    }

    public void logShare(ShareEvent event) {
        events.add(event);
    }

    public void logPurchase(PurchaseEvent event) {
        events.add(event);
    }
}
