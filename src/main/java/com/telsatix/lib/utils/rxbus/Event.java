/*
 * Pairs an integer event code with an untyped payload object.
 */
package com.telsatix.lib.utils.rxbus;

public class Event {
    public int event;

    public Object result;

    public Event(int event, Object result) {
        this.event = event;
        this.result = result;
    }
}
