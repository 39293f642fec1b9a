/*
 * Status values for the RBT and RT calls: started, success, failed, plus DEFAULT.
 */
package com.vallevel.rbt.baseline.bottomsheet;

public enum SetCallerTefSpainPlansBSFragment$APIStatus {
  RBT_STARTED, RBT_SUCCESS, RBT_FAILED, RT_SUCCESS, RT_FAILED, DEFAULT;
}
