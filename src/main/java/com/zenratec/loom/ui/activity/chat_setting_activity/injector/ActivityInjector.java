package com.zenratec.loom.ui.activity.chat_setting_activity.injector;

import com.zenratec.loom.ui.activity.chat_setting_activity.ChatSettingActivity;

/**
 * Component Injector for {@link ChatSettingActivity Activity}.
 */
public interface ActivityInjector {

    /**
     * Fills the activity's injected fields; call before the activity uses its context.
     */
    void inject(ChatSettingActivity activity);
}
