package app.dynamic;

import android.os.IBinder;

/**
 * ObjectWrapper over a binder that has no local interface, such as one from another process.
 */
public class ObjectWrapperProxy implements ObjectWrapper {
    private final IBinder remote;

    public ObjectWrapperProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
