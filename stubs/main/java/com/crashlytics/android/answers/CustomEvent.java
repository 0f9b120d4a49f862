// Stand-in for Crashlytics' CustomEvent (com.crashlytics.android.answers, Fabric).
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    public CustomEvent(String eventName) {
        super(eventName);
    }
}
