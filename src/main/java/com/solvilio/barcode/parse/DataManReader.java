/*
 * Creates a DataManClient from the given Context, keeps the application context, and attaches the
 * client to the BarcodeReader base; each time onSessionChanged runs, it logs in through the
 * current session.
 */
package com.solvilio.barcode.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvilio.dataman.sdk.DataManClient;

final class DataManReader extends BarcodeReader
 {
   private Context appContext;
   private BroadcastReceiver receiver = new BroadcastReceiver()
   {
     @Override
     public void onReceive(Context paramContext, Intent paramIntent) {
     }
   };

   DataManReader(Context context) {
     DataManClient client = DataManClient.create(context);
     appContext = context.getApplicationContext();
     attach(client);
   }

  @Override
  protected final void onSessionChanged() {
      session.login("admin", "");
  }
 }
