package com.zenratec.loom.new_chat.io.bus;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.Executor;

/**
 * Класс для создания "шины" событий.<br>
 * Чтобы поместить "письмо" в шину, необходимо вызвать метод
 * <code>AppEventBus.getEventBus().post(object_to_bus);</code>,<br>
 * а чтобы слушать шину, нужно подписаться на нее следующим образом:<br>
 * - зарегистрировать слушателя - <code>AppEventBus.register(this);</code><br>
 * - добавить метод, обрабатывающий полученные "письма"<br>
 * <code>
 * <pre>
 *   \@Subscribe
 *   public void onEvent(Object object){
 *     ...
 *     обработка "письма"
 *     ...
 *   }
 * </pre>
 * </code>
 * - не забыть отписаться от шины в методе <code>onDestroy</code><br>
 * <code>AppEventBus.unregister(this);</code>
 */
public class AppEventBus {
    private static final EventBus eventBus = new AsyncEventBus(new Executor() {
        private Handler handler;

        @Override
        public void execute(@NonNull Runnable command) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(command);
        }
    });

    public static EventBus getEventBus() {
        return eventBus;
    }

    public static void register(Object object) {
        getEventBus().register(object);
    }

    public static void unregister(Object object) {
        try {
            getEventBus().unregister(object);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
