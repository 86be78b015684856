package com.android.marrym.meet.commen;

/**
 * Used only when a head view was also passed; headviewData may receive "" when lookup fails.
 */
public interface HeadViewCallback {
  public void headviewData(String headViewJson);
  public String parseHeadViewJsonKey();
}
