package com.zenratec.loom.ui.fragment.manager_subscriber_chat.appoint_user.injection;

import com.zenratec.loom.ui.fragment.manager_subscriber_chat.appoint_user.AppointUserFragment;

/**
 * Component entry point that injects an AppointUserFragment.
 */
public interface AppointUserInjector {
    void inject(AppointUserFragment fragment);
}
