/*
 * Declares the application-level component through which three screens get their own dependency
 * graphs: each method takes the screen's module and returns the matching child component or
 * injector. LoomApplication builds the implementation from an AppModule in onCreate and exposes it
 * through getAppComponent.
 */
package com.zenratec.loom.app;

import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject.RoomsChatComponent;
import com.zenratec.loom.new_chat.ui.fragment.list_rooms_chat.inject.RoomsChatModule;
import com.zenratec.loom.ui.activity.chat_setting_activity.injector.ActivityInjector;
import com.zenratec.loom.ui.activity.chat_setting_activity.injector.InjectorBase;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di.ManagerSubscriberChatModule;
import com.zenratec.loom.ui.activity.manager_subscriber_chat_activity.di.ManagerSubscriberChatSubcomponent;

public interface AppComponent {

    RoomsChatComponent createListRoomsComponent(RoomsChatModule parentModule);

    ActivityInjector createChatSettingComponent(InjectorBase parentModule);

    ManagerSubscriberChatSubcomponent createManagerSubscriberChatComponent(ManagerSubscriberChatModule managerSubscriberChatModule);

}
