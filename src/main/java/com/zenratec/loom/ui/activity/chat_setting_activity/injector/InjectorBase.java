/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenratec.loom.ui.activity.chat_setting_activity.injector;

public class InjectorBase {
}
