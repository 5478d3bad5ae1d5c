// Stands in for the RongCloud IM SDK: a voice message (the stand-in's chat records none; the app
// only reads its object name).
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends MessageContent {
}
