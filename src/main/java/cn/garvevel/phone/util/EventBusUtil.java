package cn.garvevel.phone.util;

import cn.garvevel.phone.form.EventBusEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's events go through the default EventBus; subscribers register while they are shown.
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(EventBusEvent event) {
        EventBus.getDefault().post(event);
    }
}
