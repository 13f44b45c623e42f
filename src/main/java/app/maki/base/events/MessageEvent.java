package app.maki.base.events;

/**
 * The event the main screen subscribes to on the app's EventBus. It carries no data: receiving
 * it is the whole message.
 */
public class MessageEvent {
}
