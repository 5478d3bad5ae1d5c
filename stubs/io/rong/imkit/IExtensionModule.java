// Stands in for the RongCloud IM kit: a module of the input area (the stand-in's input area is a
// text field and a send button, whatever modules are registered).
package io.rong.imkit;

public interface IExtensionModule {
}
