/*
 * Wraps a Context to start, stop, bind and unbind a service by class, relaying bind callbacks to
 * an optional ServiceListener. One ServiceConnection serves every bind, so unbind releases
 * whatever this manager bound.
 */
package com.velvabex.app.fitness.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class ServiceManager {

    private final static String tag = "ServiceManager";
    private Context context = null;
    private ServiceListener listener;

    public ServiceManager(Context context) {
        this.context = context;
    }

    /**
     * The listener is read at callback time, so setting it after bindService still delivers
     * onServiceConnected2.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(tag, "ServiceAttachManager ~ onServiceConnected");
            if (listener != null) {
                listener.onServiceConnected2(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(tag, "ServiceAttachManager ~ onServiceDisconnected");
            if (listener != null) {
                listener.onServiceDisconnected2(name);
            }
        }
    };

    public void unbind() {
        // Android throws IllegalArgumentException if this connection is not currently bound, so
        // call this only after bindService.
        context.unbindService(connection);
    }

    public void setListener(ServiceListener listener) {
        this.listener = listener;
    }

    public void startService(Class<?> clazz) {
        context.startService(new Intent(context, clazz));
    }

    public void stopService(Class<?> clazz) {
        context.stopService(new Intent(context, clazz));
    }

    public void bindService(Class<?> clazz) {
        // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while
        // bound.
        context.bindService(new Intent(context, clazz), connection,
                Context.BIND_AUTO_CREATE);
    }

    public interface ServiceListener {
        void onServiceDisconnected2(ComponentName componentName);

        void onServiceConnected2(IBinder service);
    }
}
