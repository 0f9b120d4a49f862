// Plain stand-in for the video editor engine.
package com.lanlaza.app.common.task;

public class ResultTask<T> extends Task {
    public interface OnResultAvailableListener<T> {
        void onResultAvailable(ResultTask<T> task, Task.Event event, T result);
    }

    public void setResult(T result) {
    }

    public void sendResult(T result) {
    }

    public ResultTask<T> onResultAvailable(OnResultAvailableListener<T> listener) {
        return this;
    }
}
