/*
 * Checks how ObjectWrapper.Stub.asInterface picks its result. A local stub comes back as itself.
 * Any other binder is wrapped in an ObjectWrapperProxy whose asBinder returns that same binder.
 * Null stays null.
 */
package app.dynamic;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectWrapperTest {

    @Test
    public void asInterfaceUsesTheLocalStubWrapsOtherBindersAndKeepsNull() {
        ObjectWrapper.Stub stub = new ObjectWrapper.Stub() {};
        assertSame(stub, ObjectWrapper.Stub.asInterface(stub));

        Binder remote = new Binder();
        ObjectWrapper proxy = ObjectWrapper.Stub.asInterface(remote);
        assertTrue(proxy instanceof ObjectWrapperProxy);
        assertSame(remote, proxy.asBinder());

        assertNull(ObjectWrapper.Stub.asInterface(null));
    }
}
