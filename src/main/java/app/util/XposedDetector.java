/*
 * Combines independent checks for a hooking framework: class loading, an environment variable, a
 * system property, the process memory map read through a cat subprocess, the call stack, known
 * file paths and an installed manager package. isXposedInstalled ORs them and stops at the first
 * positive, so later checks, including the subprocess and the package lookup, run only when every
 * earlier check is negative.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class XposedDetector {

    /**
     * 检查 CLASSPATH 环境变量是否包含 XposedBridge
     */
    public static boolean isXposedInClasspath() {
        // A missing CLASSPATH counts as not detected.
        String classpath = System.getenv("CLASSPATH");
        return classpath != null && classpath.contains("XposedBridge");
    }

    /**
     * 检查是否存在 Xposed 或 Ratel 的核心类
     */
    public static boolean hasXposedClasses() {
        // True when both Xposed classes or both Ratel classes load.
        try {
            // Class.forName also initializes the class; a failure other than
            // ClassNotFoundException, such as a linkage error, propagates to the caller instead of
            // returning false.
            Class.forName("de.robv.android.xposed.XposedHelpers");
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
        }
        try {
            // 检查 Ratel
            Class.forName("com.virjar.ratel.api.rposed.RposedBridge");
            Class.forName("com.virjar.ratel.api.rposed.RposedHelpers");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 检查 /proc/self/maps 是否包含 XposedBridge、xposed 或 substrate
     */
    public static boolean hasXposedMaps() {
        // Matching is case-sensitive, which is why both "XposedBridge" and "xposed" are listed. If
        // the cat process fails, readFileByShell returns null and this reports false.
        String mapsContent = readFileByShell("/proc/" + android.os.Process.myPid() + "/maps");
        return mapsContent != null
                && (mapsContent.contains("XposedBridge")
                || mapsContent.contains("xposed")
                || mapsContent.contains("com.saurik.substrate"));
    }

    /**
     * 检查是否存在 vxp 属性
     */
    public static boolean hasVxp() {
        // Only presence matters; any value, even an empty one, counts.
        String vxp = System.getProperty("vxp");
        return vxp != null;
    }

    /**
     * 通过异常堆栈检测是否存在 Xposed
     */
    public static boolean hasXposedStackTrace() {
        try {
            // The exception is thrown and caught only to capture the current call stack; any frame
            // whose text contains "Xposed", case-sensitively, counts.
            throw new Exception("Check Xposed");
        } catch (Exception e) {
            StackTraceElement[] elements = e.getStackTrace();
            for (StackTraceElement element : elements) {
                if (element.toString().contains("Xposed")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查常见的 Xposed 文件路径是否存在
     */
    public static boolean hasXposedFiles() {
        String[] paths = {
                "/system/framework/XposedBridge.jar",
                "/system/app/XposedInstaller.apk",
                "/data/data/de.robv.android.xposed.installer/"
        };
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否安装了 Xposed 管理器
     */
    public static boolean hasXposedInstaller(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // The lookup either succeeds or throws NameNotFoundException; the flag affects only
            // what the returned info holds.
            pm.getPackageInfo("de.robv.android.xposed.installer", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 综合判断是否存在 Xposed 等 Hook 框架
     */
    public static boolean isXposedInstalled(Context context) {
        return hasXposedFiles() || hasXposedClasses() || hasXposedStackTrace()
                || isXposedInClasspath() || hasVxp() || hasXposedMaps()|| hasXposedInstaller(context);
    }

    /**
     * 使用 cat 命令读取文件内容
     */
    public static String readFileByShell(String filePath) {
        // Runs cat in a child process and joins its standard output line by line, each followed by
        // a newline; standard error is not read. Any IOException, at start or while reading, gives
        // null. The process is destroyed whenever it was started.
        ProcessBuilder builder = new ProcessBuilder("cat", filePath);
        String content = null;
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = builder.start();
            InputStream inputStream = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder lines = new StringBuilder();
            String currentLine;
            while ((currentLine = bufferedReader.readLine()) != null) {
                lines.append(currentLine).append("\n");
            }
            content = lines.toString();
        } catch (IOException e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return content;
    }
}
