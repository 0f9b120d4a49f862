/*
 * Receives the editor's playback, seek, export and thumbnail events, updates shared nexEngine
 * fields (mState, mPlayState, mCurrentPlayTime, mExportTotalTime, cacheSeekMode), then passes each
 * event on. While the static sTranscodeMode flag is set, state, encoding and time events go to the
 * static sTranscodeListener. In that mode percentages are computed against sTranscodeProject.
 * Otherwise events go to the engine's mEventListener. The code sets mState to 1 and tests it
 * against 2, and the time callbacks treat 2 as an export run. Every forward is skipped while its
 * listener is null.
 */
package app.collage.title;

import android.util.Log;

import app.editor.events.EditorEventCallback;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.nexeditorsdk.nexEngine;

public class EngineEventAdapter implements EditorEventCallback {
    public final nexEngine engine;
    public EngineEventAdapter(nexEngine theEngine) {
        this.engine = theEngine;
    }

    @Override
    public void onPlayStateChanged(NexEditor.PlayState oldState, NexEditor.PlayState newState) {
        Log.i("nexEngine", "[" + engine.mId + "]" + "onStateChange() oldState=" + oldState + ", newState=" + newState + ",curState=" + engine.mState + ", trans=" + nexEngine.sTranscodeMode);

        // Only the NONE-to-IDLE transition sets mState to 1; every other transition clears
        // cacheSeekMode.
        if (oldState == NexEditor.PlayState.NONE && newState == NexEditor.PlayState.IDLE) {
            engine.mState = 1;
        } else {
            engine.cacheSeekMode = false;
        }
        // In transcode mode mPlayState is left unchanged, and only a transition out of RECORD
        // while mState is 2 is reported.
        if (nexEngine.sTranscodeMode == true) {
            if (engine.mState == 2 &&
                    oldState == NexEditor.PlayState.RECORD &&
                    newState != NexEditor.PlayState.RECORD) {
                if (nexEngine.sTranscodeListener != null) {
                    nexEngine.sTranscodeListener.onStateChange(oldState.getValue(), newState.getValue());
                }
            }
        } else {
            engine.mPlayState = newState;
            // Leaving RECORD while mState is 2 resets mState to 1 unless the new state is PAUSE or
            // RESUME, which are only logged; e.g. RECORD to IDLE resets it, while RECORD to PAUSE
            // keeps 2.
            if (engine.mState == 2 &&
                    oldState == NexEditor.PlayState.RECORD &&
                    newState != NexEditor.PlayState.RECORD) {
                if (newState == NexEditor.PlayState.PAUSE) {
                    Log.d("nexEngine", "[" + engine.mId + "]" + "new State is " + newState);
                } else if (newState == NexEditor.PlayState.RESUME) {
                    Log.d("nexEngine", "[" + engine.mId + "]" + "new State is " + newState);
                } else {
                    engine.mState = 1;
                }
            }

            // In normal mode the listener hears every transition, not only those out of RECORD.
            if (engine.mEventListener != null) {
                engine.mEventListener.onStateChange(oldState.getValue(), newState.getValue());
            }
        }
    }

    @Override
    public void onSetTimeDone(int currentTime) {
        // Not reported while mState is 2, but mCurrentPlayTime is always overwritten with the
        // time.
        if (engine.mState != 2) {
            if (engine.mEventListener != null) {
                engine.mEventListener.onSetTimeDone(currentTime);
            }
        }
        engine.mCurrentPlayTime = currentTime;
    }

    @Override
    public void onPlayStart() {
        if (engine.mEventListener != null) {
            engine.mEventListener.onPlayStart();
        }

    }

    @Override
    public void onEncodingDone(NexEditor.ErrorCode error) {
        // mState returns to 1 before any listener is told, whether encoding succeeded or failed.
        engine.mState = 1;
        Log.i("nexEngine", "[" + engine.mId + "]" + "onEncodingDone() =" +  error + ", trans=" + nexEngine.sTranscodeMode + ", forceMix=" + engine.mForceMixExportMode);
        if (nexEngine.sTranscodeMode == true) {
            if (nexEngine.sTranscodeListener != null) {
                // Only a successful finish sends a final 100 percent, and it goes out before
                // onEncodingDone.
                if (error.isError() == false) {
                    nexEngine.sTranscodeListener.onEncodingProgress(100);
                }
                nexEngine.sTranscodeListener.onEncodingDone(error.isError(), error.getValue());
            }
            // Transcode mode is cleared and resolveProject(true, true) is called even when no
            // transcode listener is registered.
            nexEngine.sTranscodeMode = false;
            engine.resolveProject(true, true);
        } else {
            if (engine.mEventListener != null) {
                if (error.isError() == false) {
                    engine.mEventListener.onEncodingProgress(100);
                }
                engine.mEventListener.onEncodingDone(error.isError(), error.getValue());
            }
        }
        // Cleared after every encoding end, so onTimeChanged falls back to the project's total
        // time until the field is set again.
        engine.mExportTotalTime = 0;
    }

    @Override
    public void onSetTimeFail(NexEditor.ErrorCode error) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onSetTimeFail(error.getValue());
        }
    }

    @Override
    public void onEncodingProgress(int timeInMilliseconds, int total) {
        if (engine.mEventListener != null) {
            // A value above total is replaced by 100, and other values pass unscaled; e.g. (1500,
            // 1000) sends 100 and (700, 1000) sends 700.
            if (timeInMilliseconds > total)
                timeInMilliseconds = 100;
            engine.mEventListener.onEncodingProgress(timeInMilliseconds);
        }
    }

    @Override
    public void onPlayEnd() {
        // Play end returns mState to 1 before notifying.
        engine.mState = 1;
        if (engine.mEventListener != null) {
            engine.mEventListener.onPlayEnd();
        }
    }

    @Override
    public void onExportError(NexEditor.ErrorCode error) {
        // Export errors reach the listener through onEncodingDone, but mState and mExportTotalTime
        // are not reset here as they are in onEncodingDone.
        if (engine.mEventListener != null) {
            engine.mEventListener.onEncodingDone(error.isError(), error.getValue());
        }
    }

    @Override
    public void onCheckDirectExport(NexEditor.ErrorCode error, int errorPostion) {
        if (engine.mEventListener != null) {
            // Only the position is forwarded; the error code is not passed on.
            engine.mEventListener.onCheckDirectExport(errorPostion);
        }
    }

    @Override
    public void onFastPreviewStopDone(NexEditor.ErrorCode error) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onFastPreviewStopDone(error.getValue());
        }
    }

    @Override
    public void onPreviewPeakMeter(int peakLeft, int peakRight) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onPreviewPeakMeter(peakLeft, peakRight);
        }
    }

    @Override
    public void onClipInfoReady() {
        if (engine.mEventListener != null) {
            engine.mEventListener.onClipInfoDone();
        }
    }

    @Override
    public void onTimeChanged(int time) {
        if (nexEngine.sTranscodeMode == true) {
            if (nexEngine.sTranscodeListener!=null) {
                // The divisor is mExportTotalTime when positive, otherwise the transcode project's
                // total time.
                int totalTime = engine.mExportTotalTime;
                if (totalTime <= 0) {
                    totalTime = nexEngine.sTranscodeProject.getTotalTime();
                }

                int position;
                // With no positive total, time / 10 serves as the percentage, e.g. 450 gives 45;
                // otherwise 30000 of 60000 gives 50. Results outside 0 to 100 are not sent.
                if (totalTime <= 0) {
                    position = time / 10;
                } else {
                    position = (time * 100) / totalTime;
                }

                if (position >= 0 && position <= 100) {
                    nexEngine.sTranscodeListener.onEncodingProgress(position);
                }
            }
        } else {
            // The play time is stored before the listener check, so it stays current even with no
            // listener.
            engine.mCurrentPlayTime = time;
            if (engine.mEventListener!=null) {
                // Outside export (mState not 2 and play state not RECORD) the raw time is
                // reported; otherwise it becomes an export percentage, using mExportTotalTime or
                // the project's total time.
                if(engine.mState != 2 && engine.mPlayState != NexEditor.PlayState.RECORD) {
                    engine.mEventListener.onTimeChange(time);
                }else{
                    int totalTime = engine.mExportTotalTime;
                    if (totalTime <= 0) {
                        totalTime = engine.mProject.getTotalTime();
                    }

                    int position;
                    // Unlike the transcode branch, a missing total gives 0 percent rather than
                    // time / 10.
                    if (totalTime <= 0) {
                        position = 0;
                    } else {
                        position = (time * 100) / totalTime;
                    }
                    Log.d("nexEngine", "[" + engine.mId + "]" + "export progress = " + position + ", duration=" + totalTime + ", currentTime=" + time);
                    if (position >= 0 && position <= 100) {
                        engine.mEventListener.onEncodingProgress(position);
                    }
                }
            }
        }
    }

    @Override
    public void onSetTimeIgnored() {
        if (engine.mEventListener != null) {
            engine.mEventListener.onSetTimeIgnored();
        }
    }

    @Override
    public void onPlayFail(NexEditor.ErrorCode error, int errorPostion) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onPlayFail(error.getValue(), errorPostion);
        }
    }

    @Override
    public void onSeekStateChanged(boolean isSeeking) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onSeekStateChanged(isSeeking);
        }
    }

    @Override
    public void onProgressThumbnailCaching(int timeInMilliseconds, int total) {
        if (engine.mEventListener != null) {
            // As in onEncodingProgress, a time beyond total is replaced by 100 while total is
            // passed unchanged.
            if (timeInMilliseconds > total)
                timeInMilliseconds = 100;
            engine.mEventListener.onProgressThumbnailCaching(timeInMilliseconds, total);
        }
    }

    @Override
    public void onFastPreviewStartDone(NexEditor.ErrorCode error, int errorPostion, int param) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onFastPreviewStartDone(error.getValue(), errorPostion, param);
        }
    }

    @Override
    public void onFastPreviewTimeDone(NexEditor.ErrorCode error) {
        if (engine.mEventListener != null) {
            engine.mEventListener.onFastPreviewTimeDone(error.getValue());
        }
    }


}
