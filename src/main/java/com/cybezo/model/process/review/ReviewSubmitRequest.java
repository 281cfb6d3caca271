/*
 * Builds the body of a review start or recommit. Each Builder setter writes straight into one
 * request instance, turning review files and planned steps into plain maps and users into id
 * lists. build() hands out that same instance without copying it, so any Builder call made after
 * build() still changes the request already handed out.
 */
package com.cybezo.model.process.review;

import com.cybezo.model.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What starting or recommitting a review sends: title, remark, the files at their versions
 * (item_versions: item_id, version), the steps (tasks: definition_sort, type, user_ids) and the
 * visitors' ids. Unset parts stay null and are not sent.
 */
public class ReviewSubmitRequest implements Serializable {
    private static final long serialVersionUID = 6424700829011858451L;
    public long review_id;
    public String name;
    public String description;
    /**
     * Each entry pairs the original file's id (source_item_id) with the version under review, not
     * the review copy's id.
     */
    public List<Map<String, Object>> item_versions;
    public List<Map<String, Object>> tasks;
    public List<Long> visitors;

    public static class Builder {
        /**
         * Created once per Builder; every setter writes here and build returns this object itself.
         */
        private final ReviewSubmitRequest request = new ReviewSubmitRequest();

        public Builder reviewId(long reviewId) {
            request.review_id = reviewId;
            return this;
        }

        public Builder name(String name) {
            request.name = name;
            return this;
        }

        public Builder description(String description) {
            request.description = description;
            return this;
        }

        public Builder itemVersions(List<ReviewFileItem> items) {
            // A null list leaves item_versions as it was, while an empty list sets an empty one.
            if (items == null)
                return this;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (ReviewFileItem item : items) {
                Map<String, Object> map = new HashMap<String, Object>();
                // id is the review's own copy and stays -1 for files made by ReviewFileItem.from,
                // so the original's id is sent.
                map.put("item_id", item.source_item_id);
                map.put("version", item.version);
                list.add(map);
            }
            request.item_versions = list;
            return this;
        }

        /**
         * Steps are numbered in list order, from 1.
         */
        public Builder tasks(List<ReviewNodeDefinition> nodes) {
            if (nodes == null)
                return this;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < nodes.size(); i++) {
                ReviewNodeDefinition node = nodes.get(i);
                Map<String, Object> map = new HashMap<String, Object>();
                // The number comes only from list position, so reordering the list reorders the
                // steps: three nodes get 1, 2 and 3.
                map.put("definition_sort", i + 1);
                map.put("type", node.type);
                // A node whose users are null still gets a user_ids entry, an empty list.
                map.put("user_ids", ids(node.users));
                list.add(map);
            }
            request.tasks = list;
            return this;
        }

        public Builder visitors(List<? extends User> users) {
            // Null keeps visitors null, while an empty list sends an empty id list.
            if (users != null)
                request.visitors = ids(users);
            return this;
        }

        public ReviewSubmitRequest build() {
            return request;
        }

        /**
         * Gives an empty list for null input, otherwise one id per user in list order, duplicates
         * kept.
         */
        private static List<Long> ids(List<? extends User> users) {
            List<Long> ids = new ArrayList<Long>();
            if (users != null) {
                for (User user : users) {
                    ids.add(user.getId());
                }
            }
            return ids;
        }
    }
}
