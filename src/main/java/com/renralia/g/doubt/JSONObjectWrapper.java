/*
 * Extends org.json's JSONObject so callers never handle JSONException: parsing and each overridden
 * accessor catch it and return a default instead. Missing keys and unconvertible values give the
 * same defaults: null for objects and strings, 0 for numbers and false for booleans. Callers
 * therefore cannot tell an absent key from bad data.
 */
package com.renralia.g.doubt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObjectのラッパー.
 * try-cathの回数を減らすため、JSONObjectのメソッドはオーバーライドして例外処理を行う.
 */
public class JSONObjectWrapper extends JSONObject {

  /** コンストラクタ. */
  private JSONObjectWrapper() {
    super();
  }

  /** コンストラクタ. */
  private JSONObjectWrapper(String jsonString) throws JSONException {
    super(jsonString);
  }

  /**
   * {@link JSONObjectWrapper}を生成する.
   * @return JSONObjectWrapper
   */
  public static JSONObjectWrapper create() {
    return new JSONObjectWrapper();
  }

  /**
   * JSONのString型をもとに{@link JSONObjectWrapper}を生成する.
   * @param jsonString jsonデータ
   * @return null 不正なJSON文字列が渡された時はnullを返す。
   */
  public static JSONObjectWrapper create(String jsonString) {
  try {
    return new JSONObjectWrapper(jsonString);
  } catch (JSONException e) {
     return null;
    }
  }

  /**
   * 値を格納する.
   * @return 常にnull
   */
  @Override
  public JSONObject put(String name, Object obj) {
    try {
      super.put(name, obj);
    } catch (JSONException e) {
    }
    // Returning null rather than this means put calls cannot be chained.
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public JSONObjectWrapper getJSONObject(String key) {
    try {
      if (has(key)) {
        // The nested object is re-parsed from its text into a new wrapper, so its getters also
        // swallow errors, and changes to it do not reach the parent.
        return new JSONObjectWrapper(super.getJSONObject(key).toString());
      }
      return null;
    } catch (JSONException e) {
      return null;
    }
  }

  /** {@inheritDoc} */
  @Override
  public String getString(String key) {
    try {
      if (has(key)) {
        return super.getString(key);
      }
      return null;
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * JSONデータに入っている文字列を元にBooleanに変換する.
   * @param key jsonのキー.
   * @return 文字列がBooleanとして取り出せればそのbooleanを返す。ダメなら false を返す。
   */
  public boolean getStringToBoolean(String key) {
    try {
      if (has(key)) {
        // Through StringUtil, "0" and "false" give false, and any other text, such as "1", gives
        // true.
        return StringUtil.convertStringToBoolean(super.getString(key));
      }
      return false;
    } catch (JSONException e) {
      return false;
    }
  }


  /** {@inheritDoc} */
  @Override
  public int getInt(String key) {
    try {
      if (has(key)) {
        // A value that cannot be read as an int, such as "abc", throws and falls back to 0.
        return super.getInt(key);
      }
      return 0;
    } catch (JSONException e) {
      return 0;
    }
  }

  /** {@inheritDoc} */
  @Override
  public long getLong(String key) {
    try {
      if (has(key)) {
        return super.getLong(key);
    }
      return 0;
  } catch (JSONException e) {
      return 0;
    }
  }
  /**
   * JSONObjectに格納されているkeyのListを取得する.
   * @return key一覧
   */
  public List<String> getKeyList() {
    List<String> list = new ArrayList<String>();
    Iterator<String> ite = super.keys();
    while (ite.hasNext()) {
      list.add(ite.next());
    }
    // 昇順アルファベット順にソートする.
    Collections.sort(list);
    // Because the list is sorted, the keys time, message and tag come back as message, tag, time.
    return list;
  }
}
