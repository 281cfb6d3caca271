/*
 * Builds the tab set for the message search screen from the "messageType" string argument. For the
 * all type, the tab strip is hidden and only one tab is added. For any other type, a typed tab
 * comes first and an all-messages tab follows, each hosting MessageSearchFragment with its own
 * messageType argument.
 */
package com.cybezo.msg.search;

import android.os.Bundle;

import com.cybezo.model.message.MessageType;
import com.cybezo.msg.R;
import com.cybezo.service.search.BaseSearchTableFragment;

public class MessageSearchTabFragment extends BaseSearchTableFragment {

    /**
     * Tab tags are "tag_" plus the constant name, e.g. "tag_comments" and "tag_allMessage", so the
     * two tabs never share a tag.
     */
    private enum TAG {
        comments, allMessage;

        public String getTag() {
            return "tag_" + this.name();
        }
    }

    @Override
    protected void addTabItems() {
        // getString returns null for a missing argument and valueOf then throws, as it does for
        // any text that is not an exact constant name, so callers must pass the name that
        // createArguments writes.
        MessageType messageType = MessageType.valueOf(getArguments().getString("messageType"));
        if (MessageType.all.equals(messageType)) {
            setTabLayoutVisible(false);
        } else {
            setTabLayoutVisible(true);
            // The review title is the default; any type not listed in the switch below keeps it.
            String commentTitle = getString(R.string.menu_review_message);
            Bundle commentExtraData = createArguments(messageType);
            switch (messageType) {
                case share_link:
                    commentTitle = getString(R.string.menu_share_message);
                    break;
                case comment:
                    commentTitle = getString(R.string.menu_comment_message);
                    break;
                case collab:
                    commentTitle = getString(R.string.menu_collab_message);
                    break;
                case follow:
                    commentTitle = getString(R.string.menu_follow_message);
                    break;
                case review:
                    commentTitle = getString(R.string.menu_review_message);
                    break;
                case process_collection:
                case process_collection_notice:
                    commentTitle = getString(R.string.menu_collection_message);
                    break;
                case behavior_review:
                    commentTitle = getString(R.string.behavior_review_message);
                    break;
            }
            addTab(commentTitle, TAG.comments.getTag(), MessageSearchFragment.class, commentExtraData);
        }
        // The all-messages tab is added for every type, after the typed tab when one exists.
        addTab(getString(R.string.menu_all_message), TAG.allMessage.getTag(), MessageSearchFragment.class, createArguments(MessageType.all), true);
    }


    /**
     * Stores the enum name, the form that addTabItems reads back with valueOf.
     */
    private Bundle createArguments(MessageType t) {
        Bundle arguments = new Bundle();
        arguments.putString("messageType", t.name());
        return arguments;
    }

    @Override
    protected String getSearchKey() {
        return getString(R.string.search_title_message);
    }

    @Override
    protected String getPageTitle() {
        // Returns the class's toString, e.g. "class
        // com.cybezo.msg.search.MessageSearchTabFragment".
        return MessageSearchTabFragment.class.toString();
    }
}
