/*
 * Packs one media file into a new AES-256 encrypted zip, and extracts a named entry from such a
 * zip, using a password read from SystemNative. init must create the shared instance before
 * getInstance is called, otherwise getInstance throws. Both operations first check that the type
 * is img or video, then hold a lock chosen by type, so work on the same type runs one call at a
 * time while images and videos do not block each other. Zip failures come back inside a Result,
 * but a missing password still throws.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.mxt.so.SystemNative;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * 媒体文件压缩/解压工具类（单例线程安全）
 * <p>
 * 特性：
 * <ol>
 * <li>自动内存/外部存储路由</li>
 * <li>锁粒度优化（按媒体类型隔离）</li>
 * </ol>
 */
public class MediaZipHelper {
  // 双重校验锁单例
  public static volatile MediaZipHelper instance;

  public final Lock cacheLock = new ReentrantLock();
  public final Lock defaultLock = new ReentrantLock();
  /**
   * Holding the application context means the long-lived singleton keeps no reference to the
   * Activity passed to init.
   */
  public final Context appContext;


  /**
   * 构造函数，使用应用上下文。
   *
   * @param context 可能是 Activity 或其他类型的上下文。
   */
  public MediaZipHelper(@NonNull Context context) {
    this.appContext = Objects.requireNonNull(
            context.getApplicationContext(),
            "Application context cannot be null"
    );
  }

  // region 单例管理 --------------------------------------------------------

  /**
   * 获取单例实例
   */
  public static MediaZipHelper getInstance() {
    if (instance == null) {
      throw new IllegalStateException(
              "MediaZipHelper must be initialized first!"
      );
    }
    return instance;
  }

  public static void init(@NonNull Context context) {
    // The check outside the lock skips locking once the instance is set, and the check inside
    // stops two racing callers from both constructing it. The volatile field makes the finished
    // instance visible to other threads, and later init calls with another context are ignored.
    if (instance == null) {
      synchronized (MediaZipHelper.class) {
        if (instance == null) {
          instance = new MediaZipHelper(context);
        }
      }
    }
  }

  /**
   * 压缩媒体文件（img/video）
   *
   * @param type 媒体类型（"img"或"video"）
   * @param file 原始媒体文件
   *
   * @return 加密压缩文件路径（成功）/错误信息（失败）
   */
  public @Nullable Result<String> zipMedia(
          @NonNull String type,
          @NonNull File file
  ) {
    Objects.requireNonNull(type, "Zip type cannot be null");
    Objects.requireNonNull(file, "File cannot be null");

    if (!isValidType(type)) {
      return Result.failure(
              new IllegalArgumentException("Invalid zip type: " + type)
      );
    }

    Lock lock = getLock(type);
    // The lock is released in finally, so it is freed even when getPassword throws
    // IllegalStateException; that exception is not caught here and reaches the caller.
    lock.lock();
    try {
      // 1. 创建输出文件
      File output = createZipFile(type);
      // createZipFile returns null only when the internal media directory cannot be created.
      if (output == null) {
        return Result.failure(new IOException("Failed to create zip file"));
      }

      // 2. 配置加密参数
      ZipParameters params = createZipParameters();

      // 3. 执行压缩
      try {
        ZipFile zipFile = new ZipFile(output);
        zipFile.setPassword(getPassword());
        zipFile.addFile(file, params);
        return Result.success(output.getAbsolutePath());
      } catch (ZipException e) {
        Log.e("MediaZipUtils", "Zip operation failed", e);
        return Result.failure(e);
      }

    } finally {
      lock.unlock();
    }
  }

  // endregion

  // region 压缩实现 --------------------------------------------------------

  public final @Nullable File createZipFile(String type) {
    File dir = getMediaDir();
    if (dir == null) return null;

    // The name is the upper-cased type, an underscore and the current millisecond count, so type
    // img at 1234 ms gives IMG_1234.zip; two calls in the same millisecond build the same name.
    String fileName = String.format(
            "%s_%d%s",
            type.toUpperCase(),
            System.currentTimeMillis(),
            ".zip"
    );
    return new File(dir, fileName);
  }

  public final @NonNull ZipParameters createZipParameters() {
    ZipParameters params = new ZipParameters();
    params.setEncryptFiles(true);
    params.setEncryptionMethod(EncryptionMethod.AES);
    params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
    params.setCompressionMethod(CompressionMethod.DEFLATE);
    params.setCompressionLevel(CompressionLevel.NORMAL);
    params.setIncludeRootFolder(false);
    // With this set, adding a file whose name already exists inside the zip replaces that entry.
    params.setOverrideExistingFilesInZip(true);
    return params;
  }

  // endregion

  // region 解压实现 --------------------------------------------------------

  public File extractFile(
          String type,
          String zipPath,
          String entryName
  ) {
    if (!isValidType(type)) return null;

    Lock lock = getLock(type);
    lock.lock();
    try {
      try (ZipFile zipFile = new ZipFile(zipPath)) {
        zipFile.setPassword(getPassword());
        // Running on the calling thread means extractFile has finished before outFile is returned.
        zipFile.setRunInThread(false);

        if (!zipFile.isValidZipFile()) {
          return null;
        }
        List<FileHeader> entries = zipFile.getFileHeaders();
        if (entries.isEmpty()) {
          return null;
        }

        // An entry matches only if its name is exactly equal, including case and any folder
        // prefix.
        FileHeader entry = entries.stream()
                .filter(e -> e.getFileName()
                        .equals(entryName))
                .findFirst()
                .orElse(null);

        if (entry != null) {
          File outDir = AppUtils2.getContext()
                  .getExternalFilesDir("cache");
          File outFile = new File(outDir, entryName);
          // Canonical paths reject entry names such as ../x that would land outside the cache
          // directory. The added separator also stops a sibling directory like cache2 from passing
          // the prefix test.
          if (!isInsideDir(outDir, outFile)) {
            return null;
          }
          zipFile.extractFile(entry, outDir.getAbsolutePath());
          return outFile;
        }
      } catch (IOException e) {
        // 解压失败时返回 null
      }
    } finally {
      lock.unlock();
    }
    return null;
  }

  // endregion

  // region 辅助方法 --------------------------------------------------------

  private static boolean isInsideDir(File dir, File target) throws IOException {
    // An IOException from resolving either path is caught in extractFile, which then returns null.
    String dirPath = dir.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    return targetPath.startsWith(dirPath + File.separator);
  }

  public final @NonNull char[] getPassword() {
    String key = SystemNative.getShareKey(appContext);
    // A null or empty key throws IllegalStateException, so no zip is written or read without a
    // password.
    if (key == null || key.isEmpty()) {
      throw new IllegalStateException("Encryption password not available");
    }
    return key.toCharArray();
  }

  public final @NonNull Lock getLock(String type) {
    return "img".equalsIgnoreCase(type) ? cacheLock : defaultLock;
  }

  public final @NonNull File getMediaDir() {
    // 1. 尝试获取应用专属外部存储目录
    File externalDir = appContext.getExternalFilesDir("media");
    // getExternalFilesDir returns null when shared storage is unavailable; in that case files go
    // under the internal files directory instead.
    if (externalDir != null) {
      return externalDir;
    }

    // 2. 回退到内部存储目录（当外部存储不可用时）
    File internalDir = new File(appContext.getFilesDir(), "media");
    if (!internalDir.exists() && !internalDir.mkdirs()) {
      Log.e(
              "MediaZipUtils",
              "Failed to create media directory: "
                      + internalDir.getAbsolutePath()
      );
      return null;
    }
    return internalDir;
  }

  public final boolean isValidType(String type) {
    return "img".equalsIgnoreCase(type) || "video".equalsIgnoreCase(type);
  }

  // endregion

  // region 结果封装 --------------------------------------------------------

  public static class Result<T> {
    public final T value;
    public final Exception error;

    public Result(T value, Exception error) {
      this.value = value;
      this.error = error;
    }

    public static <T> Result<T> success(T value) {
      return new Result<>(value, null);
    }

    public static <T> Result<T> failure(Exception error) {
      return new Result<>(null, error);
    }

    /**
     * Only error is checked, so Result(null, null) counts as a success whose value is null.
     */
    public boolean isSuccess() {
      return error == null;
    }

    public T getOrThrow() throws Exception {
      // The stored exception is rethrown as it is, not wrapped.
      if (error != null) throw error;
      return value;
    }

    public Exception getError() {
      return error;
    }
  }

  // endregion
}
