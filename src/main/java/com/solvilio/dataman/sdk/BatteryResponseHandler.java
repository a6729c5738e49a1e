/*
 * Handles the reply to a battery-charge query by parsing its text as an integer percentage and,
 * when the client's transport is an MXConnectTransport, passing it on as message 103 with a
 * battery_percentage extra; it then reschedules the client's battery poller.
 */
package com.solvilio.dataman.sdk;

import android.os.Bundle;

final class BatteryResponseHandler implements DataManClient.ResponseCallback {

    final DataManClient client;

    BatteryResponseHandler(DataManClient aclient) {
        this.client = aclient;
    }


    @Override
        public void onResponse(DataManClient client, CommandResult result)
        {
            if (result.error == null && result.text != null) {
                try {
                    int percent = Integer.valueOf(result.text);

                    if (this.client.transport instanceof MXConnectTransport) {
                        MXConnectTransport transport = (MXConnectTransport)this.client.transport;

                        Bundle bundle = new Bundle();
                        bundle.putInt("battery_percentage", percent);
                        transport.sendMessage(103, bundle);
                    }

                } catch (Exception e) {

                }
            }
            // Runs after a failed, empty or non-numeric reply as well, so polling continues once a
            // minute.
            this.client.timerHandler.postDelayed(this.client.batteryPoller, 60000L);
        }
}
