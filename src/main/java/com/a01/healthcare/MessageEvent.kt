/*
 * EventBus payload: an action id and its text argument, a MAC for event_Connect.
 */
package com.a01.healthcare

class MessageEvent(var eventId: Int = 0,
                   var msg: String = "")
