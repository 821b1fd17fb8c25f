/*
 * Reacts to any broadcast it is registered for by calling Util.checkingHideIcon with the received
 * context, ignoring the intent.
 */
package com.selmeria.popkorn.gujarati.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppLookupReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    //checking hide icon or not
    com.selmeria.popkorn.gujarati.util.Util.checkingHideIcon(context);
  }
}
