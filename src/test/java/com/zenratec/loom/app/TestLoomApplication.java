package com.zenratec.loom.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

/**
 * Robolectric's stand-in for the device and the installed package: Android signs every installed app,
 * Robolectric's package has no signature, so one is given before the real application starts; the
 * device has no Google Play services, so binding to them fails as it does on such a device.
 */
public class TestLoomApplication extends LoomApplication {
    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        newProcess();
        super.onCreate();
    }

    /**
     * Each test is a new device, but Robolectric keeps static fields from the test before; what a new
     * process would not hold goes here: the preferences and network singletons (bound to the last
     * test's application), the Facebook SDK's state (initialized, current access token), the chat
     * socket and the subscribers of the two event buses (screens of the test before).
     */
    private static void newProcess() {
        try {
            for (Class<?> type : new Class<?>[]{com.zenratec.loom.util.AppPreferences.class, com.zenratec.loom.util.NetworkStatus.class}) {
                java.lang.reflect.Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            Object registry = field(com.google.common.eventbus.EventBus.class, "subscribers")
                    .get(com.zenratec.loom.new_chat.io.bus.AppEventBus.getEventBus());
            ((java.util.Map<?, ?>) field(registry.getClass(), "subscribers").get(registry)).clear();
            Object bus = com.zenratec.loom.util.BusHolder.getBus();
            ((java.util.Map<?, ?>) field(com.squareup.otto.Bus.class, "handlersByType").get(bus)).clear();
            ((java.util.Map<?, ?>) field(com.squareup.otto.Bus.class, "producersByType").get(bus)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        io.socket.client.Socket socket = com.zenratec.loom.new_chat.io.service.SocketService.socket;
        if (socket != null) {
            socket.off();
            socket.close();
            com.zenratec.loom.new_chat.io.service.SocketService.socket = null;
        }
        if (com.facebook.FacebookSdk.isInitialized()) {
            com.facebook.AccessToken.setCurrentAccessToken(null);
            try {
                java.lang.reflect.Field initialized = com.facebook.FacebookSdk.class.getDeclaredField("sdkInitialized");
                initialized.setAccessible(true);
                initialized.set(null, false);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws NoSuchFieldException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
