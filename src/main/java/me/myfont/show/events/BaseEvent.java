package me.myfont.show.events;

/**
 * Common type of the app's EventBus events, so one subscriber method can receive them all.
 */
public abstract class BaseEvent {
}
