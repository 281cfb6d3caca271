/*
 * Stand-in server for runs and tests: a small working replacement of the company's server.
 * SocialRoutes: messages, contacts, departments, groups, bookmarks (frequently used items and starred
 * colleagues), follows, collaborations and external enterprises.
 */
package cybezo.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import cybezo.server.CybezoServer.Raw;
import cybezo.server.CybezoServer.Req;
import cybezo.server.Store.Item;
import cybezo.server.Store.Message;
import cybezo.server.Store.User;

/**
 * Registers request handlers on the server passed to register, each under one or more path
 * strings, and every handler reads the calling user first, then reads or changes the maps of the
 * one Store the server returns. Static helpers serve several handlers: page cuts a list into the
 * requested page and writes the total count, page number and page count into the object it is
 * given. invite reuses an existing collaboration on the same folder for that user or group and
 * only changes its role; otherwise it creates one, notifies the invited people except the inviter,
 * and records a feed entry.
 */
final class SocialRoutes {
    private SocialRoutes() {
    }

    /** A JSON object sent as it is (no success key): for answers the app parses as a plain map. */
    static Raw plain(JsonObject o) {
        return Raw.bytes(o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static JsonObject messageJson(Store st, Message m, JsonObject child) {
        JsonObject last = child != null ? child : m.children.isEmpty() ? new JsonObject() : m.children.get(m.children.size() - 1);
        JsonObject info = Js.o("review_owner_id", 0);
        if (m.objectTypedId.startsWith("share_link_") || m.objectTypedId.startsWith("review_") || m.objectTypedId.startsWith("process_")) {
            Store.Process p = st.processes.get(Js.parseLong(m.objectTypedId.substring(m.objectTypedId.lastIndexOf('_') + 1), -1));
            if (p != null) {
                info = Js.o("review_owner_id", p.userId, "process", Js.o("id", p.id));
                if (p.type == 2) info.add("share_link", Js.o("access", Js.str(p.link, "access")));
            }
        }
        String content = Js.str(last, "content") != null ? Js.str(last, "content") : Js.str(last, "description");
        return Js.o("id", m.id, "modified_at", m.modified, "type", m.type, "object_typed_id", m.objectTypedId,
                "unread_count", m.unread, "most_recent_message", last, "message_content", content == null ? "" : content,
                "include_current_user", false, "additional_info", info);
    }

    static Message message(Store st, long id, User u) {
        Message m = st.messages.get(id);
        if (m == null || m.userId != u.id) throw ApiError.notFound("message");
        return m;
    }

    static void recount(Message m) {
        int n = 0;
        for (JsonObject c : m.children) if (!Js.bool(c, "has_read", false)) n++;
        m.unread = n;
    }

    static boolean matches(String needle, String... values) {
        if (needle == null || needle.isEmpty()) return true;
        String n = needle.toLowerCase(Locale.ROOT);
        for (String v : values) if (v != null && v.toLowerCase(Locale.ROOT).contains(n)) return true;
        return false;
    }

    static List<JsonObject> page(List<JsonObject> all, Req r, int defSize, JsonObject into) {
        boolean paged = r.s("page_number") != null && !r.b("no_pagination", false);
        int size = (int) Math.max(1, r.l("page_size", r.l("messages_per_page", defSize))), number = (int) Math.max(1, r.l("page_number", 1));
        List<JsonObject> out = paged ? all.subList(Math.min(all.size(), (number - 1) * size), Math.min(all.size(), number * size)) : all;
        into.addProperty("total_count", all.size());
        into.addProperty("page_number", paged ? number : 1);
        into.addProperty("page_count", paged ? Math.max(1, (all.size() + size - 1) / size) : 1);
        return out;
    }

    static List<User> colleagues(Store st, User u, Req r) {
        List<User> out = new ArrayList<>();
        for (User x : st.users.values()) {
            if (x.deleted || x.enterpriseId != u.enterpriseId) continue;
            if (r.b("exclude_inactive", false) && !x.active || r.b("exclude_self", false) && x.id == u.id) continue;
            if (matches(r.s("search_string"), x.name, x.login, x.email, x.phone)) out.add(x);
        }
        return out;
    }

    static List<JsonObject> usersJson(Store st, User viewer, List<User> users) {
        List<JsonObject> out = new ArrayList<>();
        Set<Long> starred = st.starredUsers.getOrDefault(viewer.id, Set.of());
        for (User x : users) {
            JsonObject o = st.userJson(x, true);
            o.addProperty("is_frequently_used_user", starred.contains(x.id));
            out.add(o);
        }
        return out;
    }

    static JsonObject collaberJson(Store st, Store.Collab c, Item on, User viewer) {
        Item folder = st.items.get(c.folderId);
        User owner = folder == null ? null : st.users.get(folder.ownerId);
        boolean isGroup = c.groupId > 0;
        boolean current = isGroup ? st.groups.containsKey(c.groupId) && st.groups.get(c.groupId).members.contains(viewer.id) : c.userId == viewer.id;
        User member = isGroup ? null : st.users.get(c.userId);
        return Js.o("id", c.id, "collab_id", c.id, "type", isGroup ? "group" : "user", "is_group", isGroup,
                "user", member == null ? null : st.userJson(member, false),
                "group", isGroup && st.groups.containsKey(c.groupId) ? st.groupJson(st.groups.get(c.groupId)) : null,
                "role", c.role, "final_role", c.role, "direct_role", c.folderId == on.id, "accepted", c.accepted,
                "current_user", current, "enterprise_id", member == null ? owner == null ? 0 : owner.enterpriseId : member.enterpriseId,
                "same_enterprise_with_owner", member == null || owner == null || member.enterpriseId == owner.enterpriseId,
                "inviter_id", c.inviterId, "created", c.created);
    }

    static Store.Collab invite(Store st, User by, Item folder, long userId, long groupId, String role, String message) {
        for (Store.Collab c : st.collabs.values()) {
            if (c.folderId == folder.id && (userId > 0 && c.userId == userId || groupId > 0 && c.groupId == groupId)) {
                c.role = role;
                return c;
            }
        }
        Store.Collab c = new Store.Collab();
        c.id = st.nextId();
        c.folderId = folder.id;
        c.userId = userId;
        c.groupId = groupId;
        c.inviterId = by.id;
        c.role = role;
        c.created = Store.now();
        User member = userId > 0 ? st.user(userId) : null;
        c.accepted = member == null || member.enterpriseId == by.enterpriseId;
        st.collabs.put(c.id, c);
        Set<Long> to = new LinkedHashSet<>();
        if (member != null) to.add(member.id);
        else if (st.groups.containsKey(groupId)) to.addAll(st.groups.get(groupId).members);
        for (long uid : to) {
            if (uid == by.id) continue;
            st.notify(uid, "collab", folder.typedId(), Js.o("collab_id", c.id, "collab_type", groupId > 0 ? "group" : "user",
                    "invitation_message", message == null ? "" : message, "sender_name", by.name, "object_typed_id", folder.typedId(),
                    "item_name", folder.name, "accepted", c.accepted ? 1 : 0, "item_typed_id", folder.typedId(),
                    "is_external_folder", member != null && member.enterpriseId != by.enterpriseId,
                    "group_name", groupId > 0 && st.groups.containsKey(groupId) ? st.groups.get(groupId).name : ""));
        }
        st.feed(folder, "collab", by, null);
        return c;
    }

    /** Entries "id" or "id:role", comma separated (a JSON array also works). */
    static Map<Long, String> roles(Req r, String key) {
        Map<Long, String> out = new LinkedHashMap<>();
        for (String x : r.list(key)) {
            String[] p = x.split(":");
            long id = Js.parseLong(p[0].trim(), -1);
            if (id > 0) out.put(id, p.length > 1 ? p[1].trim() : "editor");
        }
        return out;
    }

    static JsonObject bookmarkJson(Store st, JsonObject b, User u) {
        JsonObject o = b.deepCopy();
        String type = Js.str(b, "item_type");
        long id = Js.lng(b, "item_id", 0);
        if ("file".equals(type) || "folder".equals(type)) {
            Item it = st.items.get(id);
            if (it != null) {
                o.add("item", st.itemJson(it, u, null));
                o.addProperty("item_name", it.name);
            }
            o.addProperty("is_forbidden", it == null || it.inTrash || st.role(u, it, null) == null);
        } else if ("department".equals(type) && st.departments.containsKey(id)) {
            o.add("department", st.departmentJson(st.departments.get(id), 0, u));
            o.addProperty("item_name", st.departments.get(id).name);
        } else if ("user".equals(type) && st.users.containsKey(id)) {
            o.add("user", st.userJson(st.users.get(id), false));
            o.addProperty("item_name", st.users.get(id).name);
        } else if ("enterprise".equals(type) && st.enterprises.containsKey(id)) {
            o.add("enterprise", Js.o("id", id, "name", st.enterprises.get(id).name));
            o.addProperty("item_name", st.enterprises.get(id).name);
        } else if ("own".equals(type) || "collab".equals(type)) {
            int n = "own".equals(type) ? st.childrenOf(0, "own", u.id, false).size() : st.collabFolders(u).size();
            o.add(type, Js.o("item_count", n));
        }
        return o;
    }

    static void register(CybezoServer s) {
        Store st = s.store();

        // ---------------------------------------------------------------- messages
        s.route(r -> {
            User u = r.user();
            Set<String> types = new LinkedHashSet<>(r.list("types"));
            List<Message> mine = new ArrayList<>();
            for (Message m : st.messages.values()) if (m.userId == u.id && !m.children.isEmpty() && (types.isEmpty() || types.contains(m.type))) mine.add(m);
            mine.sort((a, b) -> Long.compare(b.modified, a.modified) != 0 ? Long.compare(b.modified, a.modified) : Long.compare(b.id, a.id));
            List<JsonObject> all = new ArrayList<>();
            for (Message m : mine) all.add(messageJson(st, m, null));
            JsonObject o = Js.o("unread_count", st.unreadCount(u.id));
            o.add("messages", Js.arr(page(all, r, 100, o)));
            return o;
        }, "message/get_list");

        s.route(r -> {
            User u = r.user();
            Message m = message(st, r.l("id", -1), u);
            long child = r.l("child_id", -1);
            JsonObject c = null;
            for (JsonObject x : m.children) if (Js.lng(x, "id", -2) == child) c = x;
            return messageJson(st, m, c);
        }, "message/get");

        s.route(r -> {
            User u = r.user();
            List<Long> ids = r.ids("messages");
            for (Message m : st.messages.values()) {
                if (m.userId == u.id && (r.b("mark_all_read", false) || ids.contains(m.id))) {
                    for (JsonObject c : m.children) Store.setRead(m, c, true);
                    m.unread = 0;
                }
            }
            return Js.o("unread_count", st.unreadCount(u.id));
        }, "message/mark_read");

        s.route(r -> {
            User u = r.user();
            List<Long> ids = r.ids("messages");
            st.messages.values().removeIf(m -> m.userId == u.id && ids.contains(m.id));
            return Js.o();
        }, "message/delete");

        s.route(r -> {
            User u = r.user();
            Message m = message(st, r.l("message_id", -1), u);
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject c : m.children) {
                if ("follow".equals(m.type)) for (JsonElement f : c.getAsJsonArray("feeds")) all.add(f.getAsJsonObject());
                else all.add(c);
            }
            java.util.Collections.reverse(all);
            long from = r.l("child_message_id", -1);
            if (from > 0) all.removeIf(c -> Js.lng(c, "id", 0) > from);
            JsonObject o = Js.o("message", messageJson(st, m, null));
            o.add("messages", Js.arr(page(all, r, 50, o)));
            o.addProperty("has_more", Js.lng(o, "page_number", 1) < Js.lng(o, "page_count", 1));
            return o;
        }, "message/child_messages_list");

        s.route(r -> {
            User u = r.user();
            boolean delete = r.path.endsWith("delete");
            List<Long> childIds = r.ids("child_message_ids");
            long only = r.l("message_id", -1);
            for (Message m : new ArrayList<>(st.messages.values())) {
                if (m.userId != u.id || only > 0 && m.id != only || only <= 0 && r.s("type") != null && !r.s("type").equals(m.type)) continue;
                if (delete) m.children.removeIf(c -> only > 0 || childIds.contains(Js.lng(c, "id", -1)));
                else for (JsonObject c : m.children) if (only > 0 || childIds.contains(Js.lng(c, "id", -1))) Store.setRead(m, c, true);
                recount(m);
                if (m.children.isEmpty()) st.messages.remove(m.id);
            }
            return Js.o("unread_count", st.unreadCount(u.id));
        }, "message/child_messages_mark_read", "message/child_messages_delete");

        s.route(r -> {
            User u = r.user();
            String q = r.need("query_words");
            Set<String> types = new LinkedHashSet<>(r.list("doc_search_types"));
            List<JsonObject> all = new ArrayList<>();
            for (Message m : st.messages.values()) {
                if (m.userId != u.id || !types.isEmpty() && !types.contains(m.type)) continue;
                boolean hit = false;
                for (JsonObject c : m.children) hit |= matches(q, Js.str(c, "content"), Js.str(c, "item_name"), Js.str(c, "review_name"),
                        Js.str(c, "process_name"), Js.str(c, "description"), Js.str(c, "sender_name"), Js.str(c, "user_full_name"));
                if (!hit) continue;
                JsonObject o = messageJson(st, m, null);
                o.addProperty("important", false);
                o.addProperty("typed_item_id", m.objectTypedId);
                o.addProperty("item_name", Js.str(o.getAsJsonObject("most_recent_message"), "item_name"));
                all.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("messages", Js.arr(page(all, r, 20, o)));
            return o;
        }, "message/search");

        s.route(r -> {
            User u = r.user();
            long id = r.id("message_id");
            Message m = null;
            for (Message x : st.messages.values()) for (JsonObject c : x.children) if (x.userId == u.id && Js.lng(c, "id", -1) == id) m = x;
            if (m == null) m = message(st, id, u);
            Item folder = st.items.get(Js.parseLong(m.objectTypedId.substring(m.objectTypedId.lastIndexOf('_') + 1), -1));
            if (!"collab".equals(m.type) || folder == null) throw ApiError.invalid("not a collaboration invitation");
            for (Store.Collab c : st.collabs.values()) if (c.folderId == folder.id && c.userId == u.id) c.accepted = true;
            for (JsonObject c : m.children) c.addProperty("accepted", 1);
            return Js.o();
        }, "collab/accept");

        // ---------------------------------------------------------------- contacts, departments, groups
        s.route(r -> {
            User u = r.user();
            JsonObject o = new JsonObject();
            List<User> users = r.b("include_users", false) ? colleagues(st, u, r) : new ArrayList<>();
            if (r.l("review_id", -1) > 0) {
                // the people of a review or approval: those who may be @-mentioned in it
                Store.Process p = ProcessRoutes.visible(st, r.l("review_id", -1), u);
                users.removeIf(x -> !ProcessRoutes.involved(st, p, x.id));
            }
            if (r.s("item_typed_id") != null) {
                // the people of an item: those with a role on it
                Item it = FileRoutes.typed(st, r.s("item_typed_id"));
                FileRoutes.need(st, r, it, "item_view");
                users.removeIf(x -> st.role(x, it, null) == null);
            }
            o.add("contacts", Js.arr(page(usersJson(st, u, users), r, 50, new JsonObject())));
            o.addProperty("contacts_count", users.size());
            List<JsonObject> ds = new ArrayList<>();
            if (r.b("include_departments", false)) {
                for (Store.Department d : st.departments.values()) {
                    if (d.enterpriseId == u.enterpriseId && d.parentId != 0 && matches(r.s("search_string"), d.name)) ds.add(st.departmentJson(d, 0, u));
                }
            }
            o.add("departments", Js.arr(ds));
            List<JsonObject> gs = new ArrayList<>();
            if (r.b("include_groups", false)) {
                for (Store.Group g : st.groups.values()) if (g.enterpriseId == u.enterpriseId && matches(r.s("search_string"), g.name)) gs.add(st.groupJson(g));
            }
            o.add("groups", Js.arr(gs));
            return o;
        }, "user/contacts");

        s.route(r -> {
            User u = r.user();
            long id = r.l("department_id", 0);
            Store.Department d = id > 0 ? st.department(id) : st.department(st.enterprise(u.enterpriseId).rootDepartmentId);
            if (d.enterpriseId != u.enterpriseId) throw new ApiError(403, "resource_access_denied", "another enterprise's department");
            List<JsonObject> kids = new ArrayList<>();
            for (Store.Department c : st.children(d)) kids.add(st.departmentJson(c, 0, u));
            return Js.o("department", st.departmentJson(d, 1, u), "departments", kids);
        }, "department/info");

        s.route(r -> {
            User u = r.user();
            Store.Department d = st.department(r.l("department_id", st.enterprise(u.enterpriseId).rootDepartmentId));
            if (d.enterpriseId != u.enterpriseId) throw new ApiError(403, "resource_access_denied", "another enterprise's department");
            Set<Long> ids = new LinkedHashSet<>();
            if (r.b("direct", false)) ids.addAll(d.members);
            else st.collectMembers(d, ids);
            List<User> users = new ArrayList<>();
            for (long id : ids) {
                User x = st.users.get(id);
                if (x != null && !x.deleted && matches(r.s("search_string"), x.name, x.login, x.email, x.phone)) users.add(x);
            }
            JsonObject o = new JsonObject();
            List<JsonObject> out = page(usersJson(st, u, users), r, 50, o);
            o.add("users", Js.arr(out));
            o.add("contacts", Js.arr(out));
            return o;
        }, "department/user_list");

        s.route(r -> {
            User u = r.user();
            String q = r.need("keywords");
            List<JsonObject> ds = new ArrayList<>();
            for (Store.Department d : st.departments.values()) if (d.enterpriseId == u.enterpriseId && matches(q, d.name)) ds.add(st.departmentJson(d, 0, u));
            List<User> us = new ArrayList<>();
            for (User x : st.users.values()) if (!x.deleted && x.enterpriseId == u.enterpriseId && matches(q, x.name, x.login, x.email, x.phone)) us.add(x);
            return Js.o("departments", ds, "users", usersJson(st, u, us), "enterprises", List.of());
        }, "department/search");

        s.route(r -> {
            User u = r.user();
            List<JsonObject> ds = new ArrayList<>();
            for (Store.Department d : st.departmentsOf(u.id)) if (d.parentId != 0) ds.add(st.departmentJson(d, 0, u));
            return Js.o("departments", ds);
        }, "department/get_user_departments");

        s.route(r -> {
            User u = r.user();
            JsonObject o = new JsonObject();
            for (String raw : r.list("department_ids")) {
                long id = Js.parseLong(raw, Long.MIN_VALUE);
                if (id == 0) o.addProperty("0", st.childrenOf(0, "own", u.id, false).size());
                else if (id == -1) o.addProperty("-1", st.collabFolders(u).size());
                else if (st.departments.containsKey(id)) o.addProperty(String.valueOf(id), st.childrenOf(0, "department", id, false).size());
            }
            return plain(o);
        }, "department/get_departments_item_count");

        s.route(r -> {
            User u = r.user();
            Store.Enterprise e = st.enterprise(u.enterpriseId);
            Store.Department mine = st.department(e.rootDepartmentId);
            for (Store.Department d : st.departmentsOf(u.id)) if (d.parentId != 0) mine = d;
            return Js.o("department", st.departmentJson(mine, 0, u), "departments", st.departmentJson(st.department(e.rootDepartmentId), 16, u));
        }, "department/find_user_in_departments_tree");

        s.route(r -> {
            User u = r.user();
            List<JsonObject> gs = new ArrayList<>();
            for (Store.Group g : st.groups.values()) if (g.enterpriseId == u.enterpriseId) gs.add(st.groupJson(g));
            return Js.o("groups", gs);
        }, "group/group_list");

        s.route(r -> {
            User u = r.user();
            Store.Group g = st.groups.get(r.l("group_id", -1));
            if (g == null || g.enterpriseId != u.enterpriseId) throw ApiError.notFound("group");
            List<User> users = new ArrayList<>();
            for (long id : g.members) {
                User x = st.users.get(id);
                if (x != null && !x.deleted && matches(r.s("search_string"), x.name, x.login, x.email)) users.add(x);
            }
            JsonObject o = new JsonObject();
            List<JsonObject> out = page(usersJson(st, u, users), r, 50, o);
            o.add("users", Js.arr(out));
            o.add("contacts", Js.arr(out));
            o.add("group", st.groupJson(g));
            return o;
        }, "group/user_list");

        // ---------------------------------------------------------------- bookmarks, starred users, follows
        s.route(r -> {
            User u = r.user();
            String typed = r.need("typed_id");
            String type = typed.substring(0, Math.max(0, typed.lastIndexOf('_')));
            long id = Js.parseLong(typed.substring(typed.lastIndexOf('_') + 1), 0);
            if ("file".equals(type) || "folder".equals(type)) FileRoutes.need(st, r, FileRoutes.typed(st, typed), "item_view");
            JsonObject b = st.bookmarkOf(u.id, typed);
            if (b == null) {
                b = Js.o("id", st.nextId(), "typed_id", typed, "item_id", id, "item_type", type, "top", 0, "created_at", Store.now());
                st.bookmarks.computeIfAbsent(u.id, k -> new ArrayList<>()).add(b);
            }
            return Js.o("frequent_used_item", bookmarkJson(st, b, u));
        }, "bookmark/add");
        s.route(r -> {
            User u = r.user();
            JsonObject b = st.bookmarkOf(u.id, r.need("typed_id"));
            if (b == null) throw ApiError.notFound("bookmark");
            st.bookmarks.get(u.id).remove(b);
            return Js.o();
        }, "bookmark/delete");
        s.route(r -> {
            User u = r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : st.bookmarks.getOrDefault(u.id, List.of())) out.add(bookmarkJson(st, b, u));
            out.sort((a, b) -> Long.compare(Js.lng(b, "top", 0), Js.lng(a, "top", 0)));
            return Js.o("frequent_used_items", out);
        }, "bookmark/get_list");
        s.route(r -> {
            User u = r.user();
            long id = r.l("frequently_used_item_id", -1);
            for (JsonObject b : st.bookmarks.getOrDefault(u.id, List.of())) {
                if (Js.lng(b, "id", -2) == id || Js.lng(b, "item_id", -2) == id) {
                    b.addProperty("top", r.b("top", false) ? Store.now() : 0);
                    return Js.o();
                }
            }
            throw ApiError.notFound("bookmark");
        }, "bookmark/top");
        s.route(r -> {
            User u = r.user();
            return Js.o("has_own", st.bookmarkOf(u.id, "own_0") != null, "has_collab", st.bookmarkOf(u.id, "collab_0") != null);
        }, "bookmark/get_space_info");

        s.route(r -> {
            User u = r.user();
            User other = st.user(r.l("user_id", -1));
            if (r.path.endsWith("add")) st.starredUsers.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(other.id);
            else st.starredUsers.getOrDefault(u.id, new LinkedHashSet<>()).remove(other.id);
            return Js.o();
        }, "bookmark_user/add", "bookmark_user/delete");
        s.route(r -> {
            User u = r.user();
            List<User> users = new ArrayList<>();
            for (long id : st.starredUsers.getOrDefault(u.id, Set.of())) if (st.users.containsKey(id) && !st.users.get(id).deleted) users.add(st.users.get(id));
            return Js.o("users", usersJson(st, u, users));
        }, "bookmark_user/get_list");

        s.route(r -> {
            User u = r.user();
            Item it = FileRoutes.typed(st, r.need("typed_id"));
            FileRoutes.need(st, r, it, "item_view");
            if (r.path.endsWith("add")) it.followers.add(u.id);
            else it.followers.remove(u.id);
            return Js.o();
        }, "follow/add", "follow/delete");

        // ---------------------------------------------------------------- collaboration
        s.route(r -> {
            User u = r.user();
            Item folder = st.liveItem(r.l("folder_id", -1));
            if (!folder.folder) throw ApiError.invalid("only folders are shared with collaborators");
            FileRoutes.need(st, r, folder, "item_create_collab");
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<Long, String> e : roles(r, "invited_users").entrySet()) {
                out.add(collaberJson(st, invite(st, u, folder, st.user(e.getKey()).id, 0, e.getValue(), r.s("invitation_message")), folder, u));
            }
            for (Map.Entry<Long, String> e : roles(r, "invited_groups").entrySet()) {
                if (!st.groups.containsKey(e.getKey())) throw ApiError.notFound("group");
                out.add(collaberJson(st, invite(st, u, folder, 0, e.getKey(), e.getValue(), r.s("invitation_message")), folder, u));
            }
            return Js.o("collabs", out, "folder", st.itemJson(folder, u, null));
        }, "collab/invite");

        s.route(r -> {
            User u = r.user();
            Item folder = st.liveItem(r.l("item_id", -1));
            FileRoutes.need(st, r, folder, "item_create_collab");
            JsonElement edits = r.json("edit_collabs_roles");
            if (edits != null && edits.isJsonArray()) {
                for (JsonElement e : edits.getAsJsonArray()) {
                    Store.Collab c = st.collabs.get(Js.lng(e.getAsJsonObject(), "collab_id", -1));
                    if (c == null || c.folderId != folder.id) throw ApiError.notFound("collaborator");
                    c.role = Js.str(e.getAsJsonObject(), "role");
                }
            }
            for (String k : new String[]{"invite_user_collabs_roles", "invite_group_collabs_roles"}) {
                JsonElement inv = r.json(k);
                if (inv == null || !inv.isJsonArray()) continue;
                for (JsonElement e : inv.getAsJsonArray()) {
                    long id = Js.lng(e.getAsJsonObject(), "user_id", -1);
                    invite(st, u, folder, k.contains("user") ? id : 0, k.contains("group") ? id : 0, Js.str(e.getAsJsonObject(), "role"), null);
                }
            }
            return Js.o("folder", st.itemJson(folder, u, null));
        }, "collab/edit");

        s.route(r -> {
            User u = r.user();
            for (long id : r.ids("collab_ids")) {
                Store.Collab c = st.collabs.get(id);
                if (c == null) throw ApiError.notFound("collaborator");
                Item folder = st.items.get(c.folderId);
                boolean may = c.userId == u.id || c.inviterId == u.id || folder != null && Store.permsOf(st.role(u, folder, null)).contains("item_create_collab");
                if (!may) throw ApiError.denied("remove this collaborator");
                st.collabs.remove(id);
                if (folder != null && c.userId == u.id) st.feed(folder, "leave", u, null);
            }
            return Js.o();
        }, "collab/delete");

        s.route(r -> {
            User u = r.user();
            Item it = st.liveItem(r.id("id"));
            FileRoutes.need(st, r, it, "item_view");
            List<JsonObject> accepted = new ArrayList<>(), pending = new ArrayList<>();
            User owner = st.users.get(it.ownerId);
            if (owner != null) {
                accepted.add(Js.o("id", 0, "collab_id", 0, "type", "user", "is_group", false, "user", st.userJson(owner, false),
                        "role", "owner", "final_role", "owner", "direct_role", true, "accepted", true, "current_user", owner.id == u.id,
                        "enterprise_id", owner.enterpriseId, "same_enterprise_with_owner", true));
            }
            List<Item> chain = st.ancestors(it);
            chain.add(it);
            for (Item f : chain) {
                for (Store.Collab c : st.collabs.values()) {
                    if (c.folderId != f.id) continue;
                    JsonObject o = collaberJson(st, c, it, u);
                    if (matches(r.s("search_string"), Js.str(o.has("user") ? o.getAsJsonObject("user") : o.getAsJsonObject("group"), "name"))) {
                        (c.accepted ? accepted : pending).add(o);
                    }
                }
            }
            return Js.o("accepted_collabs", accepted, "unaccepted_collabs", pending, "final_role", st.role(u, it, r.shareGrant()));
        }, "folder/get_collab_info_on_item");

        s.route(r -> {
            User u = r.user();
            Item folder = st.liveItem(r.l("folder_id", -1));
            FileRoutes.need(st, r, folder, "item_create_collab");
            String want = st.captchas.get("pic:" + folder.id);
            if (want != null && !want.equals(r.s("pic_captcha_code"))) {
                throw new ApiError(400, r.s("pic_captcha_code") == null ? "pic_captcha_code_missed" : "pic_captcha_code_incorrect", "check the picture code");
            }
            List<JsonObject> out = new ArrayList<>();
            for (String entry : r.list("invited_users")) {
                String email = entry.split(":")[0].trim();
                User x = st.userByLogin(email);
                if (x == null) throw ApiError.notFound("an account for " + email);
                out.add(collaberJson(st, invite(st, u, folder, x.id, 0, "editor", r.s("invitation_message")), folder, u));
            }
            return Js.o("collabs", out);
        }, "collab/invite_external_user");

        // Join links for collaboration folders: the stand-in hands out none, so every token is unknown.
        s.route(r -> {
            r.user();
            throw new ApiError(404, "invite_link_not_exist", "the invitation link does not exist");
        }, "collab/public_link", "collab/join_public_link", "collab/external_collab", "collab/join_external_collab");

        s.route(r -> {
            User u = r.user();
            Item f = st.liveItem(r.id("id"));
            FileRoutes.need(st, r, f, "item_view");
            st.recent.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).put(f.id, Store.now());
            return Js.o();
        }, "folder/mark_recent_collab_folder");

        s.route(r -> {
            User u = r.user();
            Map<Long, Integer> counts = new LinkedHashMap<>();
            for (Item f : FileRoutes.externalFolders(st, u, -1, -1)) counts.merge(st.users.get(f.ownerId).enterpriseId, 1, Integer::sum);
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<Long, Integer> e : counts.entrySet()) {
                Store.Enterprise x = st.enterprise(e.getKey());
                out.add(Js.o("enterprise", Js.o("id", x.id, "name", x.name, "folder_count", e.getValue())));
            }
            return Js.o("external_enterprises", out, "coactors", out);
        }, "enterprise/get_external_enterprises");
    }
}
