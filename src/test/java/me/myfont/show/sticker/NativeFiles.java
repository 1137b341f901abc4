package me.myfont.show.sticker;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;

/**
 * Under native graphics, BitmapFactory.decodeFile (SDK 35) closes its file through
 * IoBridge.closeAndSignalBlockedThreads, which Robolectric's FileDescriptorInterceptor handles by
 * reflection on java.io.FileDescriptor; Java 17 allows that only with java.io opened to the
 * class path (the JVM option --add-opens java.base/java.io=ALL-UNNAMED, which the build's surefire
 * argLine does not give). This opens it for the test JVM, once.
 */
final class NativeFiles {

    private static boolean opened;

    private NativeFiles() {
    }

    static synchronized void openJavaIo() {
        if (opened) {
            return;
        }
        try {
            Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            Field implLookup = MethodHandles.Lookup.class.getDeclaredField("IMPL_LOOKUP");
            MethodHandles.Lookup lookup = (MethodHandles.Lookup) unsafe.getObject(
                    unsafe.staticFieldBase(implLookup), unsafe.staticFieldOffset(implLookup));
            MethodHandle addOpens = lookup.findVirtual(Module.class, "implAddOpensToAllUnnamed",
                    MethodType.methodType(void.class, String.class));
            addOpens.invoke(Object.class.getModule(), "java.io");
            opened = true;
        } catch (Throwable e) {
            throw new IllegalStateException("cannot open java.io for Robolectric", e);
        }
    }
}
