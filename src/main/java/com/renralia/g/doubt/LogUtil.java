package com.renralia.g.doubt;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * ログ出力用クラス.
 *
 */
public class LogUtil {

  /**
   * コンストラクタ.
   */
  private LogUtil() { }

  /**
   * Debugログ.
   * @param message String
   */
  public static void logD(String message) {
    // DEBUG is debug-only, so this prints nothing in release builds.
    LogType.DEBUG.print(message);
  }

  /**
   * Debugログ（複数の文字列）.
   * @param message Object
   */
  public static void logD(Object... message) {
    // Checking first skips the concatenation in release builds.
    if (isDebuggable()) {
      logD(StringUtil.concatenate(message));
    }
  }

  /**
   * Verboseログ.
   * @param message String
   */
  public static void logV(String message) {
    LogType.VERBOSE.print(message);
  }

  /**
   * Verboseログ（複数の文字列）.
   * @param message Object
   */
  public static void logV(Object... message) {
    if (isDebuggable()) {
      logV(StringUtil.concatenate(message));
    }
  }

  /**
   * Informationログ.
   * @param message String
   */
  public static void logI(String message) {
    LogType.INFORMATION.print(message);
  }

  /**
   * Informationログ（複数の文字列）.
   * @param message Object
   */
  public static void logI(Object... message) {
    if (isDebuggable()) {
      logI(StringUtil.concatenate(message));
    }
  }

  /**
   * Warningログ.
   * @param message String
   */
  public static void logW(String message) {
    LogType.WARNING.print(message);
  }

  /**
   * Warningログ（複数の文字列）.
   * @param message Object
   */
  public static void logW(Object... message) {
    // Warnings and errors are printed in every build. Neither this varargs form nor LogType gates
    // them.
    logW(StringUtil.concatenate(message));
  }

  /**
   * エラーログ.
   * @param message String
   */
  public static void logE(String message) {
    LogType.ERROR.print(message);
  }

  /**
   * エラーログ（複数の文字列）.
   * @param message Object
   */
  public static void logE(Object... message) {
    logE(StringUtil.concatenate(message));
  }

  /**
   * メソッド名のログを出力.
   */
  public static void logMethod() {
    logMethod(null, MethodLogSuffix.NONE);
  }

  /**
   * メソッド名のログを出力（インスタンス用）.
   * @param caller 呼び出し元の引数.
   */
  public static void logMethod(Object caller) {
    logMethod(caller, MethodLogSuffix.NONE);
  }

  /**
   * メソッド名のログを出力（Start用）.
   */
  public static void logMethodStart() {
    logMethod(null, MethodLogSuffix.START);
  }

  /**
   * メソッド名のログを出力（Start用）（インスタンス用）.
   * @param caller 呼び出し元の引数.
   */
  public static void logMethodStart(Object caller) {
    logMethod(caller, MethodLogSuffix.START);
  }

  /**
   * メソッド名のログを出力（End用）.
   */
  public static void logMethodEnd() {
    logMethod(null, MethodLogSuffix.END);
  }

  /**
   * メソッド名のログを出力（End用）（インスタンス用）.
   * @param caller 呼び出し元の引数.
   */
  public static void logMethodEnd(Object caller) {
    logMethod(caller, MethodLogSuffix.END);
  }

  /**
   * メソッド名のログを出力（エラー用）.
   */
  public static void logMethodError() {
    logMethod(null, MethodLogSuffix.ERROR);
  }

  /**
   * メソッド名のログを出力（エラー用）（インスタンス用）.
   * @param caller 呼び出し元の引数.
   */
  public static void logMethodError(Object caller) {
    logMethod(caller, MethodLogSuffix.ERROR);
  }

  /**
   * メソッド名のログを出力.
   * @param caller 呼び出し元の引数.
   * @param suffix ログに表示する接尾辞.
   */
  private static void logMethod(Object caller, MethodLogSuffix suffix) {
    if (isDebuggable()) {
      // Index 4 counts frames from the stack top down to the caller. Each public wrapper adds
      // exactly one frame, so calling this from another depth logs the wrong method. Example
      // output: "com.renralia.g.doubt.AlartSender.localPushInJava() : START".
      StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];

      // With a caller, only its simple class name is logged. Without one, the full class name
      // comes from the stack frame.
      if (caller != null) {
        logD(caller.getClass().getSimpleName(),
            ".", stackTraceElement.getMethodName(), "()", suffix.toString());
      } else {
        logD(stackTraceElement.getClassName(),
            ".", stackTraceElement.getMethodName(), "()", suffix.toString());
      }
    }
  }
  /**
   * スタックトレースを出力.
   */
  public static void logStackTrace() {
    if (isDebuggable()) {
      final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
      for (final StackTraceElement stackTraceElement : stackTraceElements) {
        // Only frames whose class name starts with com.renralia are logged.
        if (stackTraceElement.getClassName().startsWith("com.renralia")) {
          logD(getClassMethodName(stackTraceElement));
        }
      }
    }
  }

  /**
   * クラス・メソッド名取得.
   * @param  stackTraceElement スタックトレース
   * @return クラス・メソッド名
   */
  private static String getClassMethodName(StackTraceElement stackTraceElement) {

    return new StringBuilder()
        .append(stackTraceElement.getClassName())
        .append(".")
        .append(stackTraceElement.getMethodName())
        .append("()")
        .toString();
  }

  /** DebugログかReleaseログかの変数. */
  private static Boolean debuggable;

  /**
   * デバッグログ出すかどうかの判定.
   * @return デバッグ可能なビルドならtrue
   */
  public static boolean isDebuggable() {
    // The result is cached after the first call, including the fallback false.
    if (debuggable != null) {
      return debuggable;
    }

    // The first call needs UnityPlayer.currentActivity to be set.
    PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
    ApplicationInfo appInfo;
    try {
      appInfo = manager.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), 0);
    } catch (Exception e) {
      // A failed lookup is treated as a release build.
      debuggable = false;
      return debuggable;
    }
    if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
      debuggable = true;
    } else {
      debuggable = false;
    }
    return debuggable;
  }

  /**
   * ログの種類.
   *
   */
  private enum LogType {

    /** デバッグ用のログ. */
    DEBUG(true) {
      @Override
      protected void printLog(String message) {
        Log.d(TAG, message);
      }
    },
    /** 詳細ログ. */
    VERBOSE(true) {
      @Override
      protected void printLog(String message) {
        Log.v(TAG, message);
      }
    },
    /** 情報用のログ. */
    INFORMATION(true) {
      @Override
      protected void printLog(String message) {
        Log.i(TAG, message);
      }
    },
    /** 警告ログ. */
    WARNING(false) {
      @Override
      protected void printLog(String message) {
        Log.w(TAG, message);
      }
    },
    /** エラーログ. */
    ERROR(false) {
      @Override
      protected void printLog(String message) {
        Log.e(TAG, message);
      }
    };

    /**
     * コンストラクタ.
     * @param onlyDebugFlag デバッグ時にのみ表示する
     */
    private LogType(boolean onlyDebugFlag) {
      this.onlyDebugFlag = onlyDebugFlag;
    }

    /**
     * ログ出力.
     * @param message String
     */
    public void print(String message) {
      // Entries with onlyDebugFlag print only in debuggable builds. WARNING and ERROR always
      // print.
      if (onlyDebugFlag && !isDebuggable()) {
        return;
      }
      printLog(message);
    }


    /**
     * ログ出力.
     * @param message String
     */
    protected abstract void printLog(String message);

    /** デバッグ時にのみ表示するか. */
    private boolean onlyDebugFlag;

    /** タグ. */
    private static final String TAG = "Voltage";

  }

  /**
   * メソッドログの接尾辞.
   *
   */
  private enum MethodLogSuffix {

    /** start. */
    START,
    /** end. */
    END,
    /** error. */
    ERROR,
    /** other. */
    NONE {
      @Override
      public String toString() {
        return "";
      }
    };

    @Override
    public String toString() {
      // Gives suffixes like " : START". NONE overrides this to return an empty string.
      return " : " + name();
    }

  }

}
