package com.just.agentweb.filechooser;

import android.net.Uri;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of AgentWeb's FileCompressor (com.just.agentweb.filechooser, not served): the engines
 * that may process files picked for a web page.
 */
public class FileCompressor {

    private static final FileCompressor INSTANCE = new FileCompressor();

    private final List<FileCompressEngine> engines = new ArrayList<>();

    public static FileCompressor getInstance() {
        return INSTANCE;
    }

    public void unregisterFileCompressEngine(FileCompressEngine engine) {
        engines.remove(engine);
    }

    public interface FileCompressEngine {
        void compressFile(String type, Uri[] uris, ValueCallback<Uri[]> callback);
    }
}
