// Stands in for the RongCloud IM kit: draws one kind of row in a chat list.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    View newView(Context context, ViewGroup group);

    /**
     * Draws messages of one content class (named by the subclass's @ProviderTag, registered with
     * RongIM.registerMessageTemplate): the conversation makes the view with newView, fills it
     * with bindView, and passes taps on it to onItemClick and onItemLongClick.
     */
    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        public abstract void bindView(View view, int position, T content, UIMessage message);

        public abstract Spannable getContentSummary(T content);

        public abstract void onItemClick(View view, int position, T content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, T content, UIMessage message);
    }
}
