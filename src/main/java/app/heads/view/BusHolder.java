/*
 * Process-wide EventBus, created when the class loads and shared through a static field.
 */
package app.heads.view;

import org.greenrobot.eventbus.EventBus;

public class BusHolder {
    public static EventBus bus = new EventBus();
}
