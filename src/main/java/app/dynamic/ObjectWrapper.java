/*
 * Declares a binder interface and its abstract Stub, whose asInterface turns a raw IBinder into an
 * ObjectWrapper. A local implementation registered under the descriptor string is returned as is;
 * otherwise calls are routed through an ObjectWrapperProxy that wraps the binder.
 */
package app.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.RecentlyNonNull;

import ipc.BaseBinder;

/**
 * IObjectWrapper 바인더 인터페이스.
 */
public interface ObjectWrapper extends IInterface {

    abstract class Stub extends BaseBinder implements ObjectWrapper {

        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        @RecentlyNonNull
        public static ObjectWrapper asInterface(@RecentlyNonNull IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(
                    "com.google.android.gms.dynamic.IObjectWrapper");
            // In the same process, queryLocalInterface hands back the object itself, so no proxy
            // is built.
            if (queryLocalInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) queryLocalInterface;
            }
            return new ObjectWrapperProxy(binder);
        }
    }

}
