/*
 * Adapts ZipManager.monitorProgress to an RxJava map step, so unzip can wait for a zip4j
 * extraction on a background scheduler; it emits null.
 */
package app.util;

import android.util.Pair;

import net.lingala.zip4j.progress.ProgressMonitor;

import rx.functions.Func1;

final class MonitorCallback
implements Func1<Pair<ProgressMonitor, ZipManager.UnzipListener>, Object> {

    public static final MonitorCallback INSTANCE = new MonitorCallback();

    @Override
    public final Object call(Pair<ProgressMonitor, ZipManager.UnzipListener> pair) {
        ZipManager.monitorProgress(pair);
        return null;
    }
}
