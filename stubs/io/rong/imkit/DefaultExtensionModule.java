// Stands in for the RongCloud IM kit: the input area's default module.
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
