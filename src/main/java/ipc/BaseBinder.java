package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A local binder that is its own interface: it attaches itself under the given descriptor, so
 * queryLocalInterface with that descriptor returns this object.
 */
public class BaseBinder extends Binder implements IInterface {

    public BaseBinder(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
