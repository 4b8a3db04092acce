/*
 * Empty module that AppointUserFragment.onCreate passes to appointUserComponent when it injects
 * itself.
 */
package com.zenratec.loom.ui.fragment.manager_subscriber_chat.appoint_user.injection;

public class AppointUserModule {

    public AppointUserModule() {
    }
}
