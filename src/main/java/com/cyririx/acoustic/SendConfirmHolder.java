/*
 * Forwards a sent-data confirmation tone to the registered handler; with no handler set, the
 * notification is dropped.
 */
package com.cyririx.acoustic;

import com.cyririx.xunyinnfc.XunYinSendDataHandler;

public final class SendConfirmHolder {
  private XunYinSendDataHandler confirmHandler;

  public final void notifySent(int tone) {
    if (confirmHandler != null)
      confirmHandler.onDataSentConfirm(tone);
  }

  public final void setHandler(XunYinSendDataHandler handler) {
    confirmHandler = handler;
  }
}
