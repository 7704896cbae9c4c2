/*
 * Static logging helpers over android.util.Log, gated by one shared level: a call logs only when
 * level is at or below its own priority, and suppressed calls return -1. Besides console output it
 * appends timestamped text to files under external storage with a 512 KB roll-over, formats the
 * calling stack frame for the cmt methods, and pretty-prints nested maps, lists and arrays through
 * toMsg. record() queues writes on a single background thread and prunes old or oversized records
 * on a second one. level, recordSwitchByNet and both executors are shared by every caller.
 */
package com.dalreren.utils;

import android.os.Environment;
import android.util.Log;

import com.dalreren.BuildConfig;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PayLog {
    private static final String TAG = "akpay";

    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    /**
     * The default ASSERT silences every level-checked console method, e() included; dongdzDebug,
     * printStack and getStackTraceToString log regardless.
     */
    public static int level = ASSERT;

    // 记录调试日志开关
    public static boolean recordSwitchByNet = false;
    /**
     * Single-thread executors: record writes run one at a time in submission order, and pruning
     * runs on its own thread so it does not hold them up.
     */
    static Executor recordExecutor = Executors.newSingleThreadExecutor();
    static Executor deleteExecutor = Executors.newSingleThreadExecutor();
    /**
     * 172,800,000 ms; files in .record older than this are deleted during pruning.
     */
    static long RECORD_TIMEOUT = 48 * 60 * 60 * 1000; // 48小时
    /**
     * 5,242,880 bytes; pruning logs usage above 90% of it (4,718,592 bytes) and deletes the whole
     * directory above it.
     */
    static long RECORD_MAX = 5 * 1024 * 1024; // 5M

    /**
     * Appends "Foo.method" and, unless omitSource, "(Foo.java:42)", "(Native Method)" or "(Unknown
     * Source)"; a negative line number is left out. The package is stripped only when a dot exists
     * past the first character and is not last, so "com.a.Foo" becomes "Foo".
     */
    private static void appendStack(StringBuilder b, StackTraceElement e, boolean omitSource) {
        String className = e.getClassName();
        int dot;
        if ((dot = className.lastIndexOf(".")) > 0 && dot + 1 < className.length())
            className = className.substring(dot + 1);
        b.append(className).append('.').append(e.getMethodName());
        if (!omitSource) {
            if (e.isNativeMethod())
                b.append("(Native Method)");
            else {
                String fileName = e.getFileName();
                if (fileName == null)
                    b.append("(Unknown Source)");
                else {
                    int line = e.getLineNumber();
                    b.append('(').append(fileName);
                    if (line >= 0)
                        b.append(':').append(line);
                    b.append(')');
                }
            }
        }
    }

    public static int cmtDebug(Object o) {
        if (level > DEBUG) return -1;
        // In release builds (BuildConfig.DEBUG false) the source file and line are dropped from
        // the caller frame; the message goes through longLogD, so long text is split.
        return longLogD("cmt--" + getCallStackTraceStr(1, !BuildConfig.DEBUG) + "   ", o);
    }


    public static int cmtDebug(Object className, Object methodName, Object des) {
        return cmtDebug(className.toString() + "--" + methodName.toString() + "--" + des.toString());
    }

    public static int cmtInfo(Object o) {
        if (level > INFO) return -1;
        return longLogInfo("cmt--" + getCallStackTraceStr(1, !BuildConfig.DEBUG) + "   ", o);
    }

    /**
     * A larger depth picks a frame further from this call, letting wrapper methods skip their own
     * frames.
     */
    public static int cmtInfo(Object o, int depth) {
        if (level > INFO) return -1;
        return longLogInfo("cmt--" + getCallStackTraceStr(depth, !BuildConfig.DEBUG) + "   ", o);
    }

    public static int cmtPayOld(Object o) {
        if (level > DEBUG) return -1;
        return longLogD("cmt--老的支付方式 " + getCallStackTraceStr(1, !BuildConfig.DEBUG) + "   ", o);
    }

    public static int d(Object o) {
        return d(TAG, o);
    }

    public static int d(String tag, Object o) {
        if (level > DEBUG) return -1;
        return Log.d(tag, toMsg(o));
    }

    public static boolean dFile(Object o) {
        try {
            d(o);
            // Also appends to payerr.txt under the external storage root; any exception, such as
            // missing storage access, is swallowed and yields false.
            return f(Environment.getExternalStorageDirectory().getPath()
                    + "/.ishugui/payerr.txt", toMsg(o));
        } catch (Exception e) {
        }

        return false;
    }

    static boolean delDir(File dir) {
        // Only an existing directory is processed; files go first and subdirectories recursively,
        // since File.delete fails on a non-empty directory. Returns true even if some deletions
        // failed.
        if (null != dir && dir.exists() && !dir.isFile()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    delDir(file);// 递规的方式删除文件夹
                }
            }
            dir.delete();// 删除目录本身
            return true;
        }
        return false;
    }

    public static int dongdzDebug(Object o) {
        return Log.e("tag_devdebug", toMsg(o));
    }

    public static int e(Object o) {
        return e(TAG, o);
    }

    public static int e(String tag, Object o) {
        if (level > ERROR) return -1;
        return Log.e(tag, toMsg(o));
    }

    public static int e(String tag, Object o, Exception e) {
        if (level > ERROR) return -1;
        return Log.e(tag, toMsg(o), e);
    }

    public static boolean errFile(Object o) {
        try {
            e(o);
            return f(Environment.getExternalStorageDirectory().getPath()
                    + "/.ishugui/payerr.txt", toMsg(o));
        } catch (Exception e) {
        }

        return false;
    }


    public static boolean f(Object o) {
        try {
            return f(Environment.getExternalStorageDirectory().getPath()
                    + "/aikan/.akreaderlog.txt", toMsg(o));
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean f(String path, Object o) {
        // Rejects a null path, a null message and an empty-string message; the level test only
        // rejects values below VERBOSE, so file writes still happen at ASSERT.
        if (level < VERBOSE || path == null || o == null || o.equals(""))
            return false;
        FileOutputStream fos = null;
        try {
            // 先判断目录是否存在
            String pathDir = path.substring(0, path.lastIndexOf("/"));
            File fileDir = new File(pathDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            // 超过多大的文件滚动一次
            File file = new File(path);
            // Once the file passes 524,288 bytes it is renamed to path + ".bak", replacing any
            // earlier backup, and writing starts in a fresh file, so about two files' worth is
            // kept.
            if (file.exists() && file.length() > 512 * 1024) {
                File bakFile = new File(path + ".bak");
                if (bakFile.exists()) {
                    bakFile.delete();
                }
                file.renameTo(bakFile);
                file = new File(path);
            }
            fos = new FileOutputStream(file, true);
            // The formatter is created per call, so callers on the record thread and other threads
            // never share one SimpleDateFormat, which is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("** yy/MM/dd_HH:mm:ss **\n");
            Date now = new Date(System.currentTimeMillis());
            String log = sdf.format(now);
            fos.write((log + toMsg(o) + "\n").getBytes());
            fos.flush();
            // Closing inside the try and nulling fos leaves the finally block for the failure path
            // only.
            fos.close();
            fos = null;
        } catch (Exception e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return true;
    }


    private static String getCallStackTraceStr(int depth, boolean omitSource) {
        Thread t = Thread.currentThread();
        StackTraceElement[] es = t.getStackTrace();

        // Returns an empty string when the stack has fewer than depth + 3 frames; the chosen frame
        // sits depth + 3 places down the stack captured here.
        if (es.length < depth + 3) return "";
        StringBuilder b = new StringBuilder(80);
        StackTraceElement elementCaller = es[depth + 3];

        appendStack(b, elementCaller, omitSource);

        return b.toString();
    }


    private static String getStackTraceStr(int depth, int count) {
        StringBuilder b = new StringBuilder();

        Thread t = Thread.currentThread();
        StackTraceElement[] es = t.getStackTrace();
        // Lists up to count frames starting at depth, each on a new line as "i," plus the frame,
        // with the same offset of 3; depth 1 and count 3 print frames labelled 1, 2 and 3, taken
        // from stack indices 4 to 6.
        for (int i = depth; i + 3 < es.length && i < depth + count; i++) {
            StackTraceElement e = es[i + 3];
            b.append("\n").append(i).append(",");
            appendStack(b, e, false);
        }

        // The footer shows the printed range when the stack is longer than depth + count,
        // otherwise the whole range, e.g. "### stack of (0-9) ###" for ten frames.
        if (es.length > depth + count)
            b.append("\n### stack at (").append(depth).append("-").append(depth + count - 1).append(") of (0-").append(es.length - 1).append(") ###");
        else
            b.append("\n### stack of (0-").append(es.length - 1).append(") ###");

        return b.toString();
    }

    /**
     * Logs at error priority under "akpay-stack" whatever the level, with the full printed trace
     * after "--".
     */
    public static int getStackTraceToString(String msg, Throwable throwable) {
        StringWriter cause = new StringWriter();
        PrintWriter printWriter = new PrintWriter(cause);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        return Log.e("akpay-stack", msg + "--" + cause.toString());
    }

    public static int i(Object o) {
        return i(TAG, o);
    }

    public static int i(String tag, Object o) {
        if (level > INFO) return -1;
        return Log.i(tag, toMsg(o));
    }

    public static int i(String tag, Object o, Exception e) {
        if (level > INFO) return -1;
        return Log.i(tag, toMsg(o), e);
    }

    public static int longLogD(String tag, Object msg) {
        String logStr = String.valueOf(msg);
        // Splits text into 3072-character chunks, recursing while more than 3072 remain: 7000
        // characters log as 3072, 3072 and 856. Each chunk still passes d()'s level check, and -1
        // is returned in every case.
        if (logStr.length() > 3072) {//第一段3072
            d(tag, logStr.substring(0, 3072));//第一段

            if (logStr.length() - 3072 > 3072) {//剩余部分还是大于3072
                longLogD(tag, logStr.substring(3072, logStr.length()));
            } else {
                d(tag, logStr.substring(3072, logStr.length()));//否则剩余部分正好小于3072
            }
        } else {
            d(tag, logStr);
        }
        return -1;
    }

    /**
     * Same chunking as longLogD, sent through i() so info-level gating applies.
     */
    public static int longLogInfo(String tag, Object msg) {
        String logStr = String.valueOf(msg);
        if (logStr.length() > 3072) {//第一段3072
            i(tag, logStr.substring(0, 3072));//第一段

            if (logStr.length() - 3072 > 3072) {//剩余部分还是大于3072
                longLogInfo(tag, logStr.substring(3072, logStr.length()));
            } else {
                i(tag, logStr.substring(3072, logStr.length()));//否则剩余部分正好小于3072
            }
        } else {
            i(tag, logStr);
        }
        return -1;
    }

    public static int printStack(Object msg) {
        return Log.e("akpay-stack", toMsg(msg) + getStackTraceStr(1, 3));
    }

    public static int printStack(Object msg, int depth, int count) {
        return Log.e("akpay-stack", toMsg(msg) + getStackTraceStr(depth, count));
    }


    public static void printStackTrace(Exception e) {
        // Prints only when level is ERROR or lower, so it is silent under the default ASSERT.
        if (level <= ERROR) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the write is queued, not when it completes; failures inside the task are
     * swallowed.
     */
    public static boolean record(final boolean isInfoLog, final String tag, final Object msg) {
        if (!recordOn()) return false;

        recordExecutor.execute(new Runnable() {
            public void run() {
                try {
                    if (isInfoLog) PayLog.i(tag + "-" + msg);
                    else PayLog.d(tag + "-" + msg);

                    String pathDir = Environment.getExternalStorageDirectory().getPath()
                            + "/.ishugui/.record/";
                    File fileDir = new File(pathDir);
                    if (fileDir.exists()) {

                        // A plain file with the directory's name is deleted; the next check then
                        // skips pruning for this call, and f() recreates the directory through
                        // mkdirs.
                        if (!fileDir.isDirectory()) {
                            fileDir.delete();
                        }

                        final File dir = new File(pathDir);
                        if (dir.exists()) {
                            // 记录保留策略
                            // 1，只保留一段时间的日志
                            // 2，只保留限定大小
                            deleteExecutor.execute(new Runnable() {
                                public void run() {
                                    final long cur_ms = System.currentTimeMillis();
                                    final Counter size = new Counter();
                                    // The filter always returns false, so listFiles builds an
                                    // empty array and the walk serves only its side effects:
                                    // deleting expired files and summing the sizes of the rest.
                                    // Subdirectories are neither counted nor deleted here.
                                    dir.listFiles(new FileFilter() {
                                        public boolean accept(File file) {
                                            if (!file.isDirectory()) {
                                                if (cur_ms - file.lastModified() > RECORD_TIMEOUT) {
                                                    file.delete();
                                                    PayLog.d("删除.record/" + file.getName());
                                                } else
                                                    size.value += file.length();
                                            }
                                            return false;
                                        }
                                    });

                                    // Between 90% and 100% of RECORD_MAX only usage is logged;
                                    // above it the whole directory goes, including the directory
                                    // itself.
                                    if (size.value > 0.9f * RECORD_MAX) {
                                        PayLog.d(".record/ 占用:" + size.value);

                                        if (size.value > RECORD_MAX) { // 当前策略，占用空间只要越过限制，则全部删除
                                            PayLog.d("完全删除.record/");
                                            PayLog.delDir(dir);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    // One file per tag, e.g. tag "order" writes to .record/order.txt, with the
                    // same 512 KB roll-over as other f() writes.
                    PayLog.f(pathDir + tag + ".txt", toMsg(msg));
                } catch (Exception e) {
                }
            }
        });

        return true;
    }

    /**
     * Debug mode logs from DEBUG up; otherwise only ASSERT.
     */
    public static void setDebugMode(boolean debug) {
        level = debug ? DEBUG : ASSERT;
    }

    public static boolean recordOn() {
        // Recording is on at DEBUG or VERBOSE level, or whenever recordSwitchByNet is set,
        // whatever the level.
        if (level <= DEBUG) return true;
        if (recordSwitchByNet) return true;

        return false;
    }

    public static boolean stackTraceFile(Object o) {
        try {
            // Appends frames 1 to 7 of the current stack to the message before logging it and
            // writing it to payerr.txt.
            String log = toMsg(o) + "\n" + getStackTraceStr(1, 7);
            d(log);
            return f(Environment.getExternalStorageDirectory().getPath()
                    + "/.ishugui/payerr.txt", log);
        } catch (Exception e) {
        }

        return false;
    }

    public static String toMsg(Object o) {
        return toMsg("", o);
    }

    /**
     * @param prefix 打印前缀
     * @param o      要打印的数据
     * @return 变成好看的字符串
     */
    private static String toMsg(String prefix, Object o) {
        // Maps, lists and Object[] arrays are framed by size headers and their elements formatted
        // recursively with one more space of prefix per nesting level; empty ones print a
        // placeholder. Primitive arrays such as int[] are not Object[] and fall through to prefix
        // + o.
        String ret;

        if (o == null) {
            ret = "<--log msg is null-->";
        } else if (o instanceof Map) {
            StringBuilder builder = new StringBuilder(prefix);
            Map<?, ?> map = (Map<?, ?>) o;
            if (map.isEmpty()) {
                builder.append("<--map is empty-->");
            } else {
                builder.append("\n/^^(map size:")
                        .append(map.size())
                        .append(")^^\\\n");
                // Entries print as "key = value" in the map's own iteration order; only values are
                // formatted recursively, keys use their toString.
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    builder.append(prefix)
                            .append(entry.getKey())
                            .append(" = ")
                            .append(toMsg(prefix + " ", entry.getValue()))
                            .append("\n");
                }
                builder.append("\\__(map size:")
                        .append(map.size())
                        .append(")__/\n");
            }
            ret = builder.toString();
        } else if (o instanceof List) {
            StringBuilder builder = new StringBuilder(prefix);
            List<?> list = (List<?>) o;
            if (list.isEmpty()) {
                builder.append("<--list is empty-->");
            } else {
                builder.append("\n/^^(list size:")
                        .append(list.size())
                        .append(")^^\\\n");
                for (Object row : list) {
                    builder.append(prefix)
                            .append(toMsg(prefix + " ", row))
                            .append("\n");
                }
                builder.append("\\__(list size:")
                        .append(list.size())
                        .append(")__/\n");
            }
            ret = builder.toString();
        } else if (o instanceof Object[]) {
            StringBuilder builder = new StringBuilder(prefix);
            Object[] objArray = (Object[]) o;
            if (objArray.length == 0) {
                builder.append("<--array is empty-->");
            } else {
                builder.append("\n/^^(array length:")
                        .append(objArray.length)
                        .append(")^^\\\n");
                for (Object arrObj : objArray) {
                    builder.append(prefix)
                            .append(toMsg(prefix + " ", arrObj))
                            .append("\n");
                }
                builder.append("\\__(array length:")
                        .append(objArray.length)
                        .append(")__/\n");
            }
            ret = builder.toString();
        } else {
            ret = prefix + o;
        }

        return ret;
    }

    public static int todo(Object o) {
        StackTraceElement e = new Exception().getStackTrace()[1];
        if (e != null)
            return w(TAG + "-todo", "[" + e + "]" + toMsg(o));

        return w(TAG + "-todo", toMsg(o));
    }

    public static int v(Object o) {
        return v(TAG, toMsg(o));
    }

    public static int v(String tag, Object o) {
        if (level > VERBOSE) return -1;
        return Log.v(tag, toMsg(o));
    }

    public static int w(Object o) {
        return w(TAG, toMsg(o));
    }

    public static int w(String tag, Object o) {
        if (level > WARN) return -1;
        return Log.w(tag, toMsg(o));
    }

    /**
     * Mutable holder so the anonymous FileFilter in record can add up file sizes, which a captured
     * local variable would not allow.
     */
    static class Counter {
        long value = 0;
    }
}
