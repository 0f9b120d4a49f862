// Plain stand-in for the video editor engine.
package com.lanlaza.app.common.task;

public class Task {
    public enum Event { RESULT_AVAILABLE, SUCCESS, COMPLETE }

    public interface TaskError {
        String getMessage();
    }

    public interface OnTaskEventListener {
        void onTaskEvent(Task task, Event event);
    }

    public interface OnFailListener {
        void onFail(Task task, Event event, TaskError error);
    }

    public interface OnProgressListener {
        void onProgress(Task task, Event event, int progress, int total);
    }

    public Task onComplete(OnTaskEventListener listener) {
        return this;
    }

    public Task onFailure(OnFailListener listener) {
        return this;
    }

    public void signalEvent(Event... events) {
    }

    public void sendFailure(TaskError error) {
    }
}
