/*
 * Rx mapping function that clears a ZipManager.UnzipTask's output directory and passes the same
 * task on.
 */
package app.util;

import rx.functions.Func1;

public final class ResultMapper implements Func1 {
    public static final ResultMapper INSTANCE = new ResultMapper();

    @Override
    public final Object call(Object obj) {
        ZipManager.UnzipTask task = (ZipManager.UnzipTask) obj;
        ZipManager.clearOutputDir(task);
        return task;
    }
}
