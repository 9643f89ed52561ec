/*
 * Runs an HTTP server over a USB filesystem root inside a bound service that holds a foreground
 * notification while serving. Clients bind, get the instance through LocalBinder.getService, and
 * call startServing with the root. The server field is shared by startServing, stopServing and
 * isServing, and it is only assigned in startServing, so stopServing needs a prior startServing.
 */
package com.quadatia.bobbinmanager.http;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.b.b.a.b.c;

import java.io.IOException;

public class UsbFileHttpServerService extends Service {

    protected ServerConfig server;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public void stopServing() {
        server.stop();
        stopForegroundNotification();
    }

    /**
     * The notification goes up before the server starts, so the service is foreground even if start()
     * throws; stopServing is then needed to remove it.
     */
    public void startServing(c rootFs) throws IOException {
        startForegroundNotification();
        server = new ServerConfig(rootFs);
        server.start();
    }

    public boolean isServing() {
        // This is false before the first startServing call, and false once the server reports it
        // is no longer alive.
        return server != null && server.isAlive();
    }

    protected void startForegroundNotification() {
        Notification noti = new Notification.Builder(this)
                .setContentTitle("Serving via HTTP")
                .build();
        // The id 1 is passed to startForeground each time, and stopForeground(true) removes the
        // notification again.
        startForeground(1, noti);
    }

    protected void stopForegroundNotification() {
        stopForeground(true);
    }

    public class LocalBinder extends Binder {
        public UsbFileHttpServerService getService() {
            return UsbFileHttpServerService.this;
        }
    }
}
