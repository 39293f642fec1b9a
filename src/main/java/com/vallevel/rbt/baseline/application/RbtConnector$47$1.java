/*
 * A list of strings that starts out holding only the given result.
 */
package com.vallevel.rbt.baseline.application;

import java.util.ArrayList;

public class RbtConnector$47$1 extends ArrayList<String> {
  public RbtConnector$47$1(StringResponseCallback holder, String result) {
    add(result);
  }
}
