/*
 * Fixes edge-case rules of JSONObjectWrapper and StringUtil by example, so any change to them
 * fails here. For the wrapper, invalid JSON gives null from create, and wrong-type or missing keys
 * read as 0, null or false. For StringUtil, a suffix goes before the extension, null and empty
 * parts are dropped from slash joins but written out by concatenate, and encode follows form
 * encoding.
 */
package com.renralia.g.doubt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

  @Test
  public void jsonWrapperReadsMissingOrBadValuesAsDefaults() {
    assertNull(JSONObjectWrapper.create("{not json"));

    JSONObjectWrapper json = JSONObjectWrapper.create("{\"tag\":\"x\",\"b\":\"false\",\"z\":1}");
    // "tag" holds the text "x", not a number, and still reads as 0.
    assertEquals(0, json.getInt("tag"));
    assertEquals(0, json.getInt("time"));
    assertNull(json.getString("message"));
    // The text "false" reads as false, the number 1 reads as true, and a missing key reads as
    // false.
    assertFalse(json.getStringToBoolean("b"));
    assertTrue(json.getStringToBoolean("z"));
    assertFalse(json.getStringToBoolean("missing"));
    assertNull(json.put("a", "1"));
    // The expected key order is alphabetical and includes the key just added by put.
    assertEquals(Arrays.asList("a", "b", "tag", "z"), json.getKeyList());
  }

  @Test
  public void stringUtilRules() {
    assertEquals("img/btn_on.png", StringUtil.getOnImageFileName("img/btn.png"));
    assertEquals("a.b_cs.png", StringUtil.getCsImageFileName("a.b.png"));
    // A name with no slash gives an empty string.
    assertEquals("", StringUtil.getFileName("btn.png"));
    assertEquals("a/b", StringUtil.concatenateSlash("a", null, "", "b"));
    assertEquals("anull", StringUtil.concatenate("a", null));
    // An empty string counts as true; "0" counts as false.
    assertTrue(StringUtil.convertStringToBoolean(""));
    assertFalse(StringUtil.convertStringToBoolean("0"));
    assertEquals("1", StringUtil.convertBooleanToString(true));
    assertEquals("a+b%26c", StringUtil.encode("a b&c"));
    assertNull(StringUtil.encode(null));
  }
}
