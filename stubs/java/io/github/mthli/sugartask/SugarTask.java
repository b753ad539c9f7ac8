/*
 * Stand-in for SugarTask (an outside library, not served): runs a task off the main thread and
 * hands its result to the finish listener on the main thread, unless the activity it is bound to
 * is finishing or destroyed by then.
 */
package io.github.mthli.sugartask;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SugarTask {
    private final Activity activity;
    private TaskDescription description;
    private FinishListener finishListener;

    public interface TaskDescription {
        Object onBackground();
    }

    public interface FinishListener {
        void onFinish(Object result);
    }

    private SugarTask(Activity activity) {
        this.activity = activity;
    }

    public static SugarTask with(Activity activity) {
        return new SugarTask(activity);
    }

    public SugarTask assign(TaskDescription description) {
        this.description = description;
        return this;
    }

    public SugarTask finish(FinishListener finishListener) {
        this.finishListener = finishListener;
        return this;
    }

    public void execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = description.onBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            finishListener.onFinish(result);
                        }
                    }
                });
            }
        }).start();
    }
}
