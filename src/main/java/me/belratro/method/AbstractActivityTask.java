package me.belratro.method;

import android.app.Activity;
import android.app.AlertDialog;

import me.belratro.R;
import me.belratro.exception.VkAccessException;
import me.belratro.lifecycle.ServiceListener;

/**
 * Errors that arrive while no activity is attached are kept in pendingError and replayed once by
 * setActivity.
 */
public abstract class AbstractActivityTask extends NetworkRequestTask {
    protected Activity activity;
    protected ServiceListener listener;
    protected boolean aborted;
    private Exception pendingError;
    private DownloadFile downloadFile = new DownloadFile();

    public AbstractActivityTask() {
        super();
    }

    public AbstractActivityTask(Activity activity, ServiceListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * With no pending error, handleError(null) only marks the task aborted.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        downloadFile.setWaiting(false);
        handleError(pendingError);
        pendingError = null;
    }

    /**
     * Only VkAccessException shows a dialog, which needs an activity. Every other error just sets
     * aborted.
     */
    public void handleError(Exception error) {
        if (error instanceof VkAccessException) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.vk_blocked);
            builder.setMessage(R.string.check_vk);
            builder.setPositiveButton(R.string.open_vk, new OpenVkClickListener(this));
            builder.show();
        } else
            aborted = true;
    }

    public void onError(Exception error) {
        try {
            handleError(error);
        } catch (NullPointerException npe) {
            // without an attached activity the error is kept until one is set
            if (activity != null)
                throw npe;
            pendingError = error;
            downloadFile.postPendingError(this);
        }
    }

    @Override
    public void attach(AbstractActivityTask source) {
        // The source's download and activity are copied before the superclass attach runs.
        downloadFile = source.downloadFile;
        activity = source.activity;
        super.attach(source);
    }
}
