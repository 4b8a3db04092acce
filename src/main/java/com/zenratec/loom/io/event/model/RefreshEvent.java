package com.zenratec.loom.io.event.model;

import com.zenratec.loom.new_chat.io.bus.event.BaseEvent;

/**
 * Event asking the lists that show rooms or matches to refresh.
 */
public class RefreshEvent extends BaseEvent {
}
