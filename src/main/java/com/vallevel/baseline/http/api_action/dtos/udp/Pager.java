package com.vallevel.baseline.http.api_action.dtos.udp;

import b.f.d.w.c_2;

import java.io.Serializable;

/**
 * All values are Strings and null until assigned; parse them before any numeric use.
 */
public class Pager implements Serializable {
  @c_2("offset")
  public String offset;
  @c_2("pagesize")
  public String pagesize;
  @c_2("totalresults")
  public String totalresults;

  public Pager() {
  }

  public String getOffset() {
    return offset;
  }

  public String getPagesize() {
    return pagesize;
  }

  public String getTotalresults() {
    return totalresults;
  }
}
