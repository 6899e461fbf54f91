package com.renralia.g.doubt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * String操作に関するクラス.
 */
public class StringUtil {

  /**
   * コンストラクタ.
   */
  private StringUtil() { }

  /**
   * 拡張子を除くファイル名を取得.
   * @param fileName 文字列
   * @return 加工後の文字列
   */
  public static String cutExtention(String fileName) {

    // "a.b.png" gives "a.b". Input without a period, or null, comes back unchanged.
    if (fileName != null && fileName.contains(PERIOD)) {
      return fileName.substring(0, fileName.lastIndexOf(PERIOD));
    } else {
      return fileName;
    }
  }

  /**
   * 拡張子取得.
   * @param fileName 文字列
   * @return 加工後の文字列
   */
  public static String getExtention(String fileName) {

    if (fileName != null && fileName.contains(PERIOD)) {
      // The period is kept: "a.b.png" gives ".png". No period gives an empty string.
      return fileName.substring(fileName.lastIndexOf(PERIOD));
    } else {
      return "";
    }
  }

  /**
   * ファイル名取得.
   * @param filePath ファイルパス
   * @return 加工後の文字列
   */
  public static String getFileName(String filePath) {

    if (filePath != null && filePath.contains(SLASH)) {
      // "img/btn.png" gives "btn.png". A name with no slash gives an empty string, not the input.
      return filePath.substring(filePath.lastIndexOf(SLASH) + 1);
    } else {
      return "";
    }
  }

  /**
   * Onイメージファイルの接尾辞をつける.
   * @param fileName 文字列
   * @return 加工後の文字列
   */
  public static String getOnImageFileName(String fileName) {

    return getFileNameWithSuffix(fileName, FileNameSuffix.ON);
  }

  /**
   * CSイメージファイルの接尾辞をつける.
   * @param fileName 文字列
   * @return 加工後の文字列
   */
  public static String getCsImageFileName(String fileName) {

    return getFileNameWithSuffix(fileName, FileNameSuffix.CS);
  }

  /**
   * ファイル接尾辞を付け加えたファイル名を取得.
   * @param fileName 文字列
   * @param fileNameSuffix 接尾辞
   * @return 加工後の文字列
   */
  private static String getFileNameWithSuffix(String fileName, FileNameSuffix fileNameSuffix) {

    if (fileName == null) {
      return null;
    } else {
      // The suffix goes before the extension: "img/btn.png" with ON gives "img/btn_on.png".
      return new StringBuilder()
          .append(cutExtention(fileName))
          .append(fileNameSuffix.value)
          .append(getExtention(fileName))
          .toString();
    }
  }

  /**
   * 複数文字列を連結.
   * @param strings Object
   * @return 加工後の文字列
   */
  public static String concatenate(Object... strings) {
    StringBuilder sb = new StringBuilder();

    for (Object string : strings) {
      // Null elements append as the text "null".
      sb.append(string);
    }

    return sb.toString();
  }

  /**
   * スラッシュ接続.
   * @param dirs Object
   * @return 加工後の文字列
   */
  public static String concatenateSlash(Object... dirs) {
    return concatenateMark(SLASH, dirs);
  }

  /**
   * アンダースコア接続.
   * @param dirs Object
   * @return 加工後の文字列
   */
  public static String concatenateUnderScore(Object... dirs) {
    return concatenateMark(UNDER_SCORE, dirs);
  }

  /**
   * マーク付連結.
   * @param mark String
   * @param dirs Object
   * @return 加工後の文字列
   */
  private static String concatenateMark(String mark, Object... dirs) {

    StringBuilder sb = new StringBuilder();
    boolean firstFlag = true;

    for (Object obj : dirs) {
      // Null and empty parts are skipped without separators: ("a", null, "", "b") gives "a/b".
      if (obj != null && obj.toString().length() != 0) {
        if (firstFlag) {
          firstFlag = false;
        } else {
          sb.append(mark);
        }
        sb.append(obj);
      }
    }

    return sb.toString();
  }

  /**
   * 小文字変換.
   * @param message String
   * @return String
   */
  public static String toLowerCase(String message) {
    if (message != null) {
      // A fixed locale keeps results the same on devices with other default locales.
      return message.toLowerCase(Locale.ENGLISH);
    }
    return message;
  }

  /**
   * StringからBooleanに変換.
   * @param value 文字列
   * @return boolean
   */
  public static boolean convertStringToBoolean(String value) {
    // Only null, "0" and "false" are false. "False" and "" count as true.
    return value != null && !value.equals(ZERO) && !value.equals(FALSE);
  }

  /**
   * BooleanからStringに変換.
   * @param value boolean
   * @return String
   */
  public static String convertBooleanToString(boolean value) {
    if (value) {
      return ONE;
    } else {
      return ZERO;
    }
  }

  /**
   * urlencode utf-8.
   * @param str String
   * @return String
   */
  public static String encode(String str) {
    String urlEncodeStr = null;
    if (str != null) {
      try {
        // Null input, or a failed encode, returns null.
        urlEncodeStr = URLEncoder.encode(str, "utf-8");
      } catch (UnsupportedEncodingException e) {
      }
    }
    return urlEncodeStr;
  }
  /** ピリオド. */
  private static final String PERIOD = ".";

  /** スラッシュ. */
  private static final String SLASH = "/";

  /** アンダースコア. */
  private static final String UNDER_SCORE = "_";

  /** 偽. */
  private static final String FALSE = "false";

  /** 0. */
  private static final String ZERO = "0";

  /** 1. */
  private static final String ONE = "1";

  /**
   * ファイル名の接尾辞enum.
   *
   */
  private enum FileNameSuffix {

    /** On. */
    ON("_on"),
    /** CS. */
    CS("_cs");

    /**
     * コンストラクタ.
     * @param value String
     */
    private FileNameSuffix(String value) {
      this.value = value;
    }

    /** 値. */
    private String value;
  }

}
