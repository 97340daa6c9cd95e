/*
 * Checks for ad blocking before running the inherited background request. If more than
 * Durations.DAY has passed since the stored LAST_CHECK time, it stores the current time and ends
 * with a PeriodicCheckException instead of making the request. Progress values pass through
 * publish to the wrapped AuthenticatedMethod.
 */
package me.belratro.method;

import android.content.Context;
import android.content.SharedPreferences;

import me.belratro.App;
import me.belratro.Logger;
import me.belratro.exception.AdblockException;
import me.belratro.network.RequestStarter;
import me.belratro.network.UpdateRequest;
import me.belratro.util.Durations;

class AdblockCheckTask extends RequestStarter {
    private static final SharedPreferences options = App.getContext().getSharedPreferences("options", Context.MODE_PRIVATE);

    public AdblockCheckTask(AuthenticatedMethod m) {
        super(m);
    }

    @Override
    protected Object doInBackground(Void... args) {
        try {
            new AdblockChecker().check();
            long lastCheck = options.getLong(UpdateRequest.LAST_CHECK, 0);
            // With no stored time, lastCheck is 0, so the difference is the whole current epoch
            // time in milliseconds.
            if (System.currentTimeMillis() - lastCheck > Durations.DAY) {
                SharedPreferences.Editor editor = options.edit();
                editor.putLong(UpdateRequest.LAST_CHECK, System.currentTimeMillis());
                // The new time is written before the throw, so a later run within the interval
                // goes on to the request.
                editor.apply();
                throw new PeriodicCheckException(editor);
            }
            return super.doInBackground(args);
        } catch (AdblockException | PeriodicCheckException e) {
            Logger.log(e);
            error = e;
            return null;
        }
    }

    @SafeVarargs
    public final void publish(Object... args) {
        publishProgress(args);
    }

    @Override
    @SafeVarargs
    protected final void onProgressUpdate(Object... args) {
        ((AuthenticatedMethod) method).onProgress(args[0]);
    }
}
