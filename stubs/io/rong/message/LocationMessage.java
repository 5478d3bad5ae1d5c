// Stands in for the RongCloud IM SDK: a location message (the app only tests for it with instanceof; the
// stand-in's chat sends none).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
}
