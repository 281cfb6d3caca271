/*
 * Stand-in server for runs and tests: a small working replacement of the company's server.
 * ProcessRoutes: processes. Share links (type 2), file collections (type 1), reviews (type 3) and
 * approvals (reviews that carry a behavior_type: 1 move, 2 copy, 3 share link, 4 download).
 * Review node types: 1 commit, 2 single (one reviewer decides), 3 multiple (all must pass);
 * actions: 0 untreated, 1 pass, 2 reject, 3 back (to an earlier node).
 */
package cybezo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cybezo.server.CybezoServer.Req;
import cybezo.server.Store.Item;
import cybezo.server.Store.Process;
import cybezo.server.Store.User;

final class ProcessRoutes {
    private ProcessRoutes() {
    }

    static final List<String> LINK_KEYS = List.of("access", "due_time", "password", "password_protected", "disable_download",
            "disable_forward", "share_type", "preview_limit", "is_preview_limit", "download_limit_v2", "is_download_limit_v2",
            "watermark_customize_content", "is_watermark_customize_content", "is_open_share_watermark_protected", "current_version");

    // ------------------------------------------------------------------ JSON

    static JsonObject actorJson(Store st, Process p, long actorId, boolean group) {
        long target = group ? p.groupActors.get(actorId) : p.actors.get(actorId);
        JsonObject actor = group ? (st.groups.containsKey(target) ? st.groupJson(st.groups.get(target)) : null)
                : st.users.containsKey(target) ? st.userJson(st.users.get(target), false) : null;
        boolean done = p.finished.contains(actorId);
        return Js.o("id", actorId, "process_id", p.id, "type", group ? "group" : "user", "actor", actor,
                "has_finished", done, "hasFinished", done);
    }

    static JsonObject processJson(Store st, Process p, User viewer, Req r) {
        User owner = st.users.get(p.userId);
        Item it = st.items.get(p.itemId);
        long now = Store.now();
        long due = Js.lng(p.link, "due_time", 0);
        boolean expired = p.expired > 0 && p.expired < now || p.type == 2 && due > 0 && due < now;
        List<JsonObject> users = new ArrayList<>(), groups = new ArrayList<>();
        for (long a : p.actors.keySet()) users.add(actorJson(st, p, a, false));
        for (long a : p.groupActors.keySet()) groups.add(actorJson(st, p, a, true));
        JsonObject item = it == null ? null : st.itemJson(it, viewer, p.type == 2 ? p : null);
        JsonObject o = Js.o("id", p.id, "type", p.type, "name", p.name, "description", p.description, "expired", p.expired,
                "is_expired", expired, "is_closed", p.closed, "is_valid", p.valid && it != null && !it.inTrash,
                "is_anonymous", p.anonymous, "serial_number", p.serial, "created", p.created,
                "user", owner == null ? null : st.userJson(owner, false), "item", item, "users", users, "groups", groups,
                "progress", Js.o("total_count", p.actors.size(), "finished_count", p.finished.size()));
        if (p.type == 2) {
            boolean mine = viewer != null && viewer.id == p.userId;
            JsonObject link = p.link.deepCopy();
            link.addProperty("id", p.id);
            link.addProperty("unique_name", p.uniqueName);
            link.addProperty("name", it == null ? p.name : it.name);
            link.add("item", item);
            int pinned = 0;
            if (it != null) for (int i = 0; i < it.versions.size(); i++) if (it.versions.get(i).id == p.itemVersionId) pinned = i + 1;
            link.addProperty("item_version", pinned);
            link.add("owner", o.get("user"));
            link.addProperty("password_is_plaintext", true);
            if (!mine) link.remove("password");
            link.addProperty("share_link_verification_code", p.verificationCode);
            link.addProperty("open_share_full_url", r.base() + "share/" + p.uniqueName);
            if (!link.has("open_share_status")) link.addProperty("open_share_status", 0);
            link.addProperty("view_count", p.viewCount);
            link.addProperty("preview_count", p.previewCount);
            link.addProperty("download_count_total", p.downloadCount);
            link.addProperty("share_category", link.has("is_preview_limit") ? 2 : 1);
            o.add("share_link", link);
        }
        if (p.type == 3) {
            List<JsonObject> visitors = new ArrayList<>();
            for (long v : p.userIds) if (st.users.containsKey(v)) visitors.add(st.userJson(st.users.get(v), false));
            JsonArray history = new JsonArray();
            for (JsonObject n : p.nodes) history.add(n);
            for (JsonObject n : p.pending) history.add(n);
            o.add("visitors", Js.arr(visitors));
            o.add("review", Js.o("id", p.id, "status", status(p), "behavior_type", p.behaviorType,
                    "behavior_params", p.behaviorParams, "is_behavior_executed", p.behaviorExecuted, "behavior_execute_type", p.behaviorType != 4 ? null
                    : p.behaviorParams.has("file_version_id") ? "file_version_download" : p.reviewItems.size() > 1 ? "pack_download" : "file_download",
                    "process_definition_history", history, "recent_review_info", p.nodes.isEmpty() ? null : p.nodes.get(p.nodes.size() - 1)));
        }
        return o;
    }

    static String status(Process p) {
        if (p.closed) return "closed";
        JsonObject cur = p.nodes.isEmpty() ? null : p.nodes.get(p.nodes.size() - 1);
        if (cur == null) return "reviewing";
        int action = (int) Js.lng(cur, "action", 0);
        if (action == 2) return "rejected";
        if (action == 1 && p.pending.isEmpty()) return "passed";
        return "reviewing";
    }

    // ------------------------------------------------------------------ helpers

    static boolean involved(Store st, Process p, long uid) {
        if (p.userId == uid || p.actors.containsValue(uid) || p.userIds.contains(uid)) return true;
        for (long g : p.groupActors.values()) if (st.groups.containsKey(g) && st.groups.get(g).members.contains(uid)) return true;
        for (JsonObject d : p.defs) for (JsonElement u : d.getAsJsonArray("users")) if (Js.idOf(u, "id") == uid) return true;
        return false;
    }

    static Process visible(Store st, long id, User u) {
        Process p = st.process(id);
        if (!involved(st, p, u.id)) throw new ApiError(403, "process_review_access_deny", "not part of this process");
        return p;
    }

    static Process owned(Store st, long id, User u) {
        Process p = st.process(id);
        if (p.userId != u.id) throw ApiError.denied("change this process");
        return p;
    }

    static Process passedApproval(Store st, long id, User u, int behaviorType) {
        Process p = owned(st, id, u);
        if (p.type != 3 || p.behaviorType != behaviorType) throw ApiError.invalid("not an approval for this action");
        if (!"passed".equals(status(p))) throw new ApiError(403, "process_review_access_deny", "the approval has not passed");
        if (p.behaviorExecuted && behaviorType != 4) throw ApiError.invalid("the approved action has run already");
        return p;
    }

    static Process newProcess(Store st, int type, User u, Item it, String name) {
        Process p = new Process();
        p.id = st.nextId();
        p.type = type;
        p.userId = u.id;
        p.itemId = it == null ? 0 : it.id;
        p.itemFolder = it != null && it.folder;
        p.name = name;
        p.created = Store.now();
        p.serial = String.format("P%08d", p.id);
        st.processes.put(p.id, p);
        return p;
    }

    /** Adds user and group actors; returns the new actor entries. */
    static List<JsonObject> addActors(Store st, Process p, List<Long> userIds, List<Long> groupIds) {
        List<JsonObject> added = new ArrayList<>();
        for (long uid : userIds) {
            if (!st.users.containsKey(uid) || p.actors.containsValue(uid)) continue;
            long a = st.nextId();
            p.actors.put(a, uid);
            added.add(actorJson(st, p, a, false));
        }
        for (long gid : groupIds) {
            if (!st.groups.containsKey(gid) || p.groupActors.containsValue(gid)) continue;
            long a = st.nextId();
            p.groupActors.put(a, gid);
            added.add(actorJson(st, p, a, true));
        }
        return added;
    }

    static List<JsonObject> removeActors(Store st, Process p, List<Long> userIds, List<Long> actorIds) {
        List<JsonObject> gone = new ArrayList<>();
        for (Map.Entry<Long, Long> e : new ArrayList<>(p.actors.entrySet())) {
            if (userIds.contains(e.getValue()) || actorIds.contains(e.getKey())) {
                gone.add(actorJson(st, p, e.getKey(), false));
                p.actors.remove(e.getKey());
                p.finished.remove(e.getKey());
            }
        }
        for (long a : new ArrayList<>(p.groupActors.keySet())) {
            if (actorIds.contains(a)) {
                gone.add(actorJson(st, p, a, true));
                p.groupActors.remove(a);
            }
        }
        return gone;
    }

    /** Users reached by the process's actors (group members included). */
    static Set<Long> actorUsers(Store st, Process p) {
        Set<Long> out = new LinkedHashSet<>(p.actors.values());
        for (long g : p.groupActors.values()) if (st.groups.containsKey(g)) out.addAll(st.groups.get(g).members);
        return out;
    }

    static void notifyShare(Store st, Process p, Set<Long> to, User sender, int source) {
        Item it = st.items.get(p.itemId);
        for (long uid : to) {
            if (uid == sender.id) continue;
            st.notify(uid, "share_link", "share_link_" + p.id, Js.o("item_name", it == null ? p.name : it.name,
                    "item_type", it != null && it.folder ? "folder" : "file", "share_link_id", p.id, "sender_full_name", sender.name,
                    "description", p.description, "unique_name", p.uniqueName, "source", source));
        }
    }

    static void notifyReview(Store st, Process p, Set<Long> to, User actor, int source, String content) {
        String type = p.behaviorType > 0 ? "behavior_review" : "review";
        for (long uid : to) {
            if (uid == actor.id) continue;
            st.notify(uid, type, "review_" + p.id, Js.o("review_name", p.name, "reviewer_full_name", actor.name,
                    "review_id", p.id, "is_voice", false, "content", content == null ? "" : content, "source", source,
                    "behavior_type", p.behaviorType));
        }
    }

    static void reviewFeed(Store st, Process p, User u, int action, JsonObject extra) {
        JsonObject f = Js.o("id", st.nextId(), "action", action, "created_at", Store.now(), "user", st.userJson(u, false));
        if (extra != null) for (Map.Entry<String, JsonElement> e : extra.entrySet()) f.add(e.getKey(), e.getValue());
        p.feeds.add(f);
    }

    /** The review's files from item_versions: each entry a typed id, an id, or an object naming the file and version. */
    static void setReviewItems(Store st, Req r, Process p, JsonElement versions) {
        if (versions == null || !versions.isJsonArray()) return;
        p.reviewItems.clear();
        for (JsonElement e : versions.getAsJsonArray()) {
            long fileId = Js.idOf(e, "source_item_id", "file_id", "item_id", "id");
            Item f = st.liveItem(fileId);
            if (f.folder) throw ApiError.invalid(f.name + " is a folder");
            FileRoutes.need(st, r, f, "item_view");
            long versionId = e.isJsonObject() ? Js.lng(e.getAsJsonObject(), "file_version_id", -1) : -1;
            long index = e.isJsonObject() ? Js.lng(e.getAsJsonObject(), "version", -1) : -1;
            Store.Version v = index > 0 && index <= f.versions.size() ? f.versions.get((int) index - 1) : FileRoutes.version(f, versionId);
            p.reviewItems.add(new long[]{st.nextId(), f.id, v.id});
        }
    }

    /** Node definitions from tasks: objects with a type and users (users / review_users / user_ids). */
    static void setDefinitions(Store st, Process p, JsonElement tasks) {
        if (tasks == null || !tasks.isJsonArray() || tasks.getAsJsonArray().size() == 0) throw ApiError.invalid("tasks are required");
        p.defs.clear();
        int sort = 1;
        for (JsonElement t : tasks.getAsJsonArray()) {
            JsonObject o = t.isJsonObject() ? t.getAsJsonObject() : new JsonObject();
            JsonArray users = new JsonArray();
            for (String k : new String[]{"users", "review_users", "user_ids", "reviewers", "contacts"}) {
                if (o.has(k) && o.get(k).isJsonArray()) {
                    for (JsonElement u : o.getAsJsonArray(k)) {
                        long id = Js.idOf(u.isJsonObject() && u.getAsJsonObject().has("user") ? u.getAsJsonObject().get("user") : u, "id", "user_id");
                        if (st.users.containsKey(id)) users.add(st.userJson(st.users.get(id), false));
                    }
                }
            }
            if (users.size() == 0) users.add(st.userJson(st.user(p.userId), false));
            int type = (int) Js.lng(o, "type", sort == 1 ? 1 : 2);
            p.defs.add(Js.o("definition_id", st.nextId(), "definition_sort", sort++, "type", type, "users", users));
        }
    }

    /** Makes the definition the current node; its reviewers are told. */
    static void realize(Store st, Process p, JsonObject def, User actor) {
        JsonArray reviewers = new JsonArray();
        Set<Long> to = new LinkedHashSet<>();
        for (JsonElement u : def.getAsJsonArray("users")) {
            reviewers.add(Js.o("user", u, "action", 0, "is_complete", false, "finished", 0));
            to.add(Js.idOf(u, "id"));
        }
        p.nodes.add(Js.o("id", st.nextId(), "definition_id", def.get("definition_id"), "definition_sort", def.get("definition_sort"),
                "type", def.get("type"), "action", 0, "is_complete", false, "review_users", reviewers, "created_at", Store.now()));
        notifyReview(st, p, to, actor, 1, p.description);
    }

    /** Records a reviewer's action on the current node and moves the review on. */
    static void act(Store st, Process p, User u, int action, long targetDefinition, String comment) {
        if (p.closed || !p.valid) throw ApiError.invalid("the review is closed");
        if (p.nodes.isEmpty() || !"reviewing".equals(status(p))) throw ApiError.invalid("the review is finished");
        JsonObject cur = p.nodes.get(p.nodes.size() - 1);
        JsonObject mine = null;
        for (JsonElement e : cur.getAsJsonArray("review_users")) {
            JsonObject ru = e.getAsJsonObject();
            if (Js.idOf(ru.get("user"), "id") == u.id && !Js.bool(ru, "is_complete", false)) mine = ru;
        }
        if (mine == null) throw new ApiError(403, "process_review_access_deny", "it is not your turn in this review");
        mine.addProperty("action", action);
        mine.addProperty("is_complete", true);
        mine.addProperty("finished", Store.now());
        mine.addProperty("updated_at", Store.now());
        if (comment != null) mine.addProperty("comment", comment);
        boolean all = true;
        for (JsonElement e : cur.getAsJsonArray("review_users")) all &= Js.bool(e.getAsJsonObject(), "is_complete", false);
        int type = (int) Js.lng(cur, "type", 2);
        // the review page's feed codes: 5 agreed, 6 rejected, 7 sent back (a commit is fed by start and submit)
        if (type != 1) reviewFeed(st, p, u, action == 1 ? 5 : action == 2 ? 6 : 7, Js.o("comment", comment));
        if (action == 1 && type == 3 && !all) return;
        cur.addProperty("action", action);
        cur.addProperty("is_complete", true);
        Set<Long> owner = Set.of(p.userId);
        if (action == 1) {
            if (p.pending.isEmpty()) notifyReview(st, p, owner, u, 6, comment);
            else realize(st, p, p.pending.remove(0), u);
        } else if (action == 2) {
            p.pending.clear();
            notifyReview(st, p, owner, u, 7, comment);
        } else if (action == 3) {
            int at = -1;
            for (int i = 0; i < p.defs.size(); i++) if (Js.lng(p.defs.get(i), "definition_id", -1) == targetDefinition) at = i;
            // the review page names the step by its definition_sort
            for (int i = 0; i < p.defs.size() && at < 0; i++) if (Js.lng(p.defs.get(i), "definition_sort", -1) == targetDefinition) at = i;
            if (at < 0) at = 0;
            p.pending.clear();
            p.pending.addAll(p.defs.subList(at + 1, p.defs.size()));
            if (type != 1) p.feeds.get(p.feeds.size() - 1).add("target_info", p.defs.get(at));
            realize(st, p, p.defs.get(at), u);
        } else {
            throw ApiError.invalid("unknown action " + action);
        }
    }

    /** The review's files as a feed of its start or recommit shows them. */
    static List<JsonObject> reviewItems(Store st, Process p, User viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (long[] ri : p.reviewItems) out.add(reviewItemJson(st, p, ri, viewer));
        return out;
    }

    static JsonObject reviewItemJson(Store st, Process p, long[] ri, User viewer) {
        Item f = st.items.get(ri[1]);
        if (f == null) return Js.o("id", ri[0], "review_item_id", ri[0], "source_item_id", ri[1], "is_deleted", true);
        JsonObject o = st.itemJson(f, viewer, null);
        Store.Version v = null;
        int index = 0;
        for (int i = 0; i < f.versions.size(); i++) if (f.versions.get(i).id == ri[2]) {
            v = f.versions.get(i);
            index = i + 1;
        }
        if (v == null) {
            v = f.current();
            index = f.versions.size();
        }
        if (p.behaviorType == 0) o.addProperty("id", ri[0]);
        o.addProperty("review_item_id", ri[0]);
        o.addProperty("source_item_id", f.id);
        o.addProperty("version", index);
        o.addProperty("file_version_id", v.id);
        o.addProperty("file_version_key", v.key);
        o.addProperty("size", v.size);
        o.addProperty("name", v.name);
        return o;
    }

    // ------------------------------------------------------------------ routes

    static void register(CybezoServer s) {
        Store st = s.store();

        // ---------------------------------------------------------------- share links
        s.route(r -> {
            User u = r.user();
            JsonObject in = r.p;
            Process approval = null;
            if (r.l("behavior_review_id", -1) > 0) {
                approval = passedApproval(st, r.l("behavior_review_id", -1), u, 3);
                in = approval.behaviorParams;
            }
            Item it = FileRoutes.typed(st, Js.str(in, "item_typed_id"));
            FileRoutes.need(st, r, it, "item_share");
            Process p = newProcess(st, 2, u, it, it.name);
            p.description = Js.str(in, "description") == null ? "" : Js.str(in, "description");
            p.uniqueName = "s" + st.token(6).substring(1);
            p.verificationCode = st.token(6);
            for (String k : LINK_KEYS) if (in.has(k)) p.link.add(k, in.get(k));
            if (!p.link.has("access")) p.link.addProperty("access", "public");
            if ("open_share".equals(Js.str(p.link, "access"))) p.link.addProperty("open_share_status", 1);
            if (Js.bool(in, "current_version", false) && !it.folder) p.itemVersionId = it.current().id;
            if (Js.bool(p.link, "password_protected", false) && (Js.str(p.link, "password") == null || Js.str(p.link, "password").isEmpty())) {
                throw ApiError.invalid("a password is required");
            }
            List<JsonObject> added = addActors(st, p, ids(in, "invited_user_ids"), ids(in, "group_ids"));
            notifyShare(st, p, actorUsers(st, p), u, 1);
            if (approval != null) approval.behaviorExecuted = true;
            return Js.o("process", processJson(st, p, u, r), "add_actors", added, "delete_actors", List.of());
        }, "share_link/create");

        s.route(r -> {
            User u = r.user();
            Process p = shareByName(st, r.tail);
            if (p.userId != u.id) throw ApiError.denied("change this share link");
            if (r.s("name") != null) p.name = r.s("name");
            if (r.s("description") != null) p.description = r.s("description");
            if (r.s("expired") != null) p.expired = r.l("expired", 0);
            if (r.s("closed") != null) p.closed = r.b("closed", false);
            for (String k : LINK_KEYS) if (r.p.has(k) && !"current_version".equals(k)) p.link.add(k, r.p.get(k));
            if (r.s("current_version") != null) {
                Item it = st.items.get(p.itemId);
                p.itemVersionId = r.b("current_version", false) && it != null && !it.folder ? it.current().id : 0;
            }
            Set<Long> before = actorUsers(st, p);
            List<JsonObject> added = addActors(st, p, r.ids("add_user_ids"), r.ids("add_group_ids"));
            List<JsonObject> removed = removeActors(st, p, r.ids("delete_user_ids"), List.of());
            if (r.b("need_send_message", false)) {
                Set<Long> fresh = actorUsers(st, p);
                fresh.removeAll(before);
                notifyShare(st, p, fresh, u, 1);
                Set<Long> old = actorUsers(st, p);
                old.retainAll(before);
                notifyShare(st, p, old, u, 4);
            }
            return Js.o("process", processJson(st, p, u, r), "add_actors", added, "delete_actors", removed);
        }, "share_link/update");

        s.route(r -> {
            Process p = shareByName(st, r.tail);
            User u = r.optUser();
            long now = Store.now();
            long due = Js.lng(p.link, "due_time", 0);
            if (p.expired > 0 && p.expired < now || due > 0 && due < now) throw new ApiError(403, "share_link_expired", "the share link has expired");
            boolean owner = u != null && u.id == p.userId;
            String access = Js.str(p.link, "access");
            if (!owner && "company".equals(access)) {
                if (u == null) r.user();
                if (u.enterpriseId != st.user(p.userId).enterpriseId) throw new ApiError(403, "resource_access_denied", "only colleagues may open this link");
            }
            if (!owner && "collaborators".equals(access)) {
                if (u == null) r.user();
                if (!actorUsers(st, p).contains(u.id)) throw new ApiError(403, "resource_access_denied", "the link is for invited people");
            }
            if (!owner && Js.bool(p.link, "password_protected", false)) {
                String pw = r.s("password");
                if (pw == null || pw.isEmpty()) throw new ApiError(403, "share_link_password_required", "the link needs a password");
                if (!pw.equals(Js.str(p.link, "password"))) throw new ApiError(403, "share_link_invalid_password", "wrong password");
            }
            if (!owner) p.viewCount++;
            if (u != null) for (Map.Entry<Long, Long> e : p.actors.entrySet()) if (e.getValue() == u.id) p.finished.add(e.getKey());
            JsonObject o = processJson(st, p, u, r);
            if (p.closed && !owner) o.addProperty("is_valid", false);
            return Js.o("process", o);
        }, "share_link/info");

        s.route(r -> {
            User u = r.user();
            Process p = r.s("unique_name") != null ? shareByName(st, r.s("unique_name")) : owned(st, r.l("process_id", -1), u);
            if (p.userId != u.id) throw ApiError.denied("open this share");
            Item it = st.liveItem(p.itemId);
            FileRoutes.need(st, r, it, "item_share");
            p.link.addProperty("open_share_status", 1);
            p.link.addProperty("access", "open_share");
            return Js.o("process", processJson(st, p, u, r));
        }, "share_link/open_share_try");

        s.route(r -> {
            Item f = st.liveItem(r.l("folder_id", -1));
            FileRoutes.need(st, r, f, "item_view");
            long n = st.descendants(f).stream().filter(x -> !x.folder && !x.inTrash).count();
            return Js.o("file_count", n);
        }, "share_link/get_folder_file_count");

        // ---------------------------------------------------------------- all processes
        s.route(r -> {
            User u = r.user();
            int type = (int) r.l("type", 0);
            String typed = r.s("typed_id");
            List<Process> hits = new ArrayList<>();
            for (Process p : st.processes.values()) {
                if (type > 0 && p.type != type || !involved(st, p, u.id)) continue;
                Item it = st.items.get(p.itemId);
                if (typed != null && !typed.isEmpty() && (it == null || !typed.equals(it.typedId()))) {
                    boolean inReview = false;
                    for (long[] ri : p.reviewItems) if (typed.equals("file_" + ri[1])) inReview = true;
                    if (!inReview) continue;
                }
                hits.add(0, p);
            }
            int size = 20, number = (int) Math.max(1, r.l("page_number", 1));
            List<JsonObject> out = new ArrayList<>();
            for (int i = (number - 1) * size; i < Math.min(hits.size(), number * size); i++) out.add(processJson(st, hits.get(i), u, r));
            return Js.o("processes", out, "total_count", hits.size(), "page_number", number, "page_count", Math.max(1, (hits.size() + size - 1) / size));
        }, "process/get_list");

        s.route(r -> {
            User u = r.user();
            long id = r.l("id", -1) > 0 ? r.l("id", -1) : r.l("review_id", -1);
            return Js.o("process", processJson(st, visible(st, id, u), u, r));
        }, "process/get_info");

        // ---------------------------------------------------------------- collections
        s.route(r -> {
            User u = r.user();
            if (r.l("type", 1) != 1) throw ApiError.invalid("only collections are created here");
            Item folder = FileRoutes.typed(st, r.need("typed_id"));
            if (!folder.folder) throw ApiError.invalid("a collection needs a folder");
            FileRoutes.need(st, r, folder, "item_upload");
            Process p = newProcess(st, 1, u, folder, r.need("name"));
            p.description = r.s("description") == null ? "" : r.s("description");
            p.expired = r.l("expired", 0);
            p.anonymous = r.b("is_anonymous", false);
            List<Long> users = new ArrayList<>(r.ids("invited_user_ids"));
            for (long g : r.ids("group_ids")) if (st.groups.containsKey(g)) users.addAll(st.groups.get(g).members);
            addActors(st, p, users, List.of());
            for (long uid : p.actors.values()) {
                if (uid != u.id) st.notify(uid, "process_collection", "process_" + p.id, Js.o("actor_name", u.name, "process_id", p.id,
                        "process_name", p.name, "process_user_name", u.name, "source", 1));
            }
            return Js.o("process", processJson(st, p, u, r));
        }, "process/add");

        s.route(r -> {
            User u = r.user();
            Process p = owned(st, r.l("id", -1), u);
            if (r.s("name") != null) p.name = r.s("name");
            if (r.s("description") != null) p.description = r.s("description");
            if (r.s("expired") != null) p.expired = r.l("expired", 0);
            if (r.s("closed") != null) p.closed = r.b("closed", false);
            List<Long> users = new ArrayList<>(r.ids("added_user_ids"));
            for (long g : r.ids("added_group_ids")) if (st.groups.containsKey(g)) users.addAll(st.groups.get(g).members);
            List<JsonObject> added = addActors(st, p, users, List.of());
            List<JsonObject> removed = removeActors(st, p, r.ids("deleted_user_ids"), List.of());
            for (JsonObject a : added) {
                long uid = Js.idOf(a.get("actor"), "id");
                st.notify(uid, "process_collection", "process_" + p.id, Js.o("actor_name", u.name, "process_id", p.id,
                        "process_name", p.name, "process_user_name", u.name, "source", 1));
            }
            return Js.o("process", processJson(st, p, u, r), "add_actors", added, "delete_actors", removed);
        }, "process/update");

        s.route(r -> {
            User u = r.user();
            Process p = owned(st, r.l("process_id", -1), u);
            removeActors(st, p, List.of(), r.ids("process_actor_ids"));
            return Js.o();
        }, "process/delete_actor");

        s.route(r -> {
            User u = r.user();
            Process p = owned(st, r.l("id", -1), u);
            // the ids sent are the review's visitors from now on
            List<Long> added = new ArrayList<>(), deleted = new ArrayList<>(p.userIds);
            for (long uid : r.ids("user_ids")) if (st.users.containsKey(uid) && !deleted.remove(uid)) added.add(uid);
            p.userIds.removeAll(deleted);
            p.userIds.addAll(added);
            JsonArray add = new JsonArray(), delete = new JsonArray();
            for (long uid : added) add.add(st.userJson(st.user(uid), false));
            for (long uid : deleted) delete.add(st.userJson(st.user(uid), false));
            reviewFeed(st, p, u, 2, Js.o("visitor_info", Js.o("add_visitors", add, "delete_visitors", delete)));
            return Js.o();
        }, "process/update_actor");

        s.route(r -> {
            User u = r.user();
            return Js.o("process", processJson(st, visible(st, r.l("process_id", -1), u), u, r));
        }, "process/get_actor_list");

        s.route(r -> {
            User u = r.user();
            Process p = visible(st, r.l("process_id", -1), u);
            List<Long> wanted = r.ids("process_actor_ids");
            List<JsonObject> out = new ArrayList<>();
            for (long a : p.actors.keySet()) {
                if (!wanted.isEmpty() && !wanted.contains(a)) continue;
                if (p.userId != u.id && p.actors.get(a) != u.id) continue;
                JsonObject o = Js.o("process_actor", actorJson(st, p, a, false));
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject ci : p.actorItems.getOrDefault(a, List.of())) {
                    JsonObject c = ci.deepCopy();
                    Item it = st.items.get(Js.lng(ci, "item_id", -1));
                    c.addProperty("is_deleted", it == null || it.inTrash);
                    if (it != null) c.add("item", st.itemJson(it, u, null));
                    items.add(c);
                }
                o.add("process_items", Js.arr(items));
                out.add(o);
            }
            return Js.o("actors", out, "items", out);
        }, "process/get_actor_item_list");

        s.route(r -> {
            User u = r.user();
            Process p = st.process(r.l("id", -1));
            if (p.type != 1 || p.closed || p.expired > 0 && p.expired < Store.now()) throw ApiError.invalid("the collection is closed");
            long actor = -1;
            for (Map.Entry<Long, Long> e : p.actors.entrySet()) if (e.getValue() == u.id) actor = e.getKey();
            if (actor < 0) throw new ApiError(403, "process_review_access_deny", "not invited to this collection");
            Item folder = st.liveItem(p.itemId);
            List<JsonObject> out = new ArrayList<>();
            for (long fid : r.ids("file_ids")) {
                Item f = st.liveItem(fid);
                if (f.folder) throw ApiError.invalid(f.name + " is a folder");
                if (f.parentId != folder.id || r.b("is_copy", false)) {
                    FileRoutes.need(st, r, f, "item_download");
                    f = st.copyItem(u, f, folder.id, folder.spaceKind, folder.spaceId);
                }
                JsonObject ci = Js.o("id", st.nextId(), "item_id", f.id, "created_at", Store.now(), "user", st.userJson(u, false));
                p.actorItems.computeIfAbsent(actor, k -> new ArrayList<>()).add(ci);
                JsonObject c = ci.deepCopy();
                c.add("item", st.itemJson(f, u, null));
                c.addProperty("is_deleted", false);
                out.add(c);
            }
            p.finished.add(actor);
            st.notify(p.userId, "process_collection", "process_" + p.id, Js.o("actor_name", u.name, "process_id", p.id,
                    "process_name", p.name, "process_user_name", st.user(p.userId).name, "source", 3));
            return Js.o("process_items", out);
        }, "process/collection_submit");

        // ---------------------------------------------------------------- reviews
        s.route(r -> {
            User u = r.user();
            if (!st.enterprise(u.enterpriseId).reviewEnabled) throw new ApiError(403, "not_support", "reviews are off for this enterprise");
            Process p = newProcess(st, 3, u, null, r.need("name"));
            p.description = r.s("description") == null ? "" : r.s("description");
            setReviewItems(st, r, p, r.json("item_versions"));
            if (p.reviewItems.isEmpty()) throw ApiError.invalid("a review needs files");
            p.itemId = p.reviewItems.get(0)[1];
            setDefinitions(st, p, r.json("tasks"));
            for (long v : r.ids("visitor_ids")) if (st.users.containsKey(v)) p.userIds.add(v);
            reviewFeed(st, p, u, 1, Js.o("review_info", Js.o("name", p.name, "description", p.description, "items", reviewItems(st, p, u))));
            start(st, p, u);
            return Js.o("review_id", p.id, "process_id", p.id);
        }, "review/start");

        s.route(r -> {
            User u = r.user();
            Process p = visible(st, r.l("review_id", -1), u);
            if (p.userId == u.id && (r.s("name") != null || r.json("item_versions") != null || r.json("tasks") != null)) {
                if (r.s("name") != null) p.name = r.s("name");
                if (r.s("description") != null) p.description = r.s("description");
                setReviewItems(st, r, p, r.json("item_versions"));
                if (r.json("tasks") != null) {
                    setDefinitions(st, p, r.json("tasks"));
                    p.pending.clear();
                    p.pending.addAll(p.defs.subList(1, p.defs.size()));
                }
                reviewFeed(st, p, u, 4, Js.o("review_info", Js.o("name", p.name, "description", p.description, "definition_update", r.json("tasks") != null, "items", reviewItems(st, p, u))));
            }
            act(st, p, u, (int) r.l("action", 1), r.l("target_definition_id", -1), r.s("comment"));
            return Js.o();
        }, "review/submit");

        s.route(r -> {
            User u = r.user();
            Process p = owned(st, r.l("review_id", -1), u);
            p.closed = true;
            reviewFeed(st, p, u, 3, null);
            Set<Long> to = new LinkedHashSet<>();
            for (JsonObject d : p.defs) for (JsonElement x : d.getAsJsonArray("users")) to.add(Js.idOf(x, "id"));
            notifyReview(st, p, to, u, 8, null);
            return Js.o();
        }, "review/close");

        s.route(r -> {
            User u = r.user();
            Process p = visible(st, r.l("review_id", -1), u);
            List<JsonObject> out = new ArrayList<>();
            for (long[] ri : p.reviewItems) out.add(reviewItemJson(st, p, ri, u));
            return Js.o("items", out, "review_items", out, "total_count", out.size());
        }, "review/get_item_list");

        s.route(r -> {
            User u = r.user();
            Process p = visible(st, r.id("review_id"), u);
            List<JsonObject> out = new ArrayList<>();
            for (Store.Comment c : st.comments.values()) if (c.reviewId == p.id) out.add(st.commentJson(c, u));
            return Js.o("review_comments", out);
        }, "review/comment_list");

        s.route(r -> {
            User u = r.user();
            Process p = visible(st, r.l("review_id", -1), u);
            List<JsonObject> all = new ArrayList<>(p.feeds);
            java.util.Collections.reverse(all);
            int size = 20, number = (int) Math.max(1, r.l("page_number", 1));
            List<JsonObject> out = all.subList(Math.min(all.size(), (number - 1) * size), Math.min(all.size(), number * size));
            return Js.o("feeds", out, "total_count", all.size(), "return_count", out.size());
        }, "review/get_feed_list");

        s.route(r -> {
            User u = r.user();
            Process p = visible(st, r.l("review_id", -1), u);
            long reviewItem = r.l("review_item_id", -1);
            List<JsonObject> out = new ArrayList<>();
            for (long[] ri : p.reviewItems) {
                if (ri[0] != reviewItem && ri[1] != reviewItem) continue;
                Item f = st.item(ri[1]);
                for (int i = f.versions.size() - 1; i >= 0; i--) out.add(st.versionJson(f, f.versions.get(i), i + 1));
            }
            return Js.o("items", out, "file_versions", out);
        }, "review/get_item_archived");

        s.route(r -> {
            User u = r.user();
            Process p = visible(st, r.l("review_id", -1), u);
            Store.Comment c = FileRoutes.newComment(st, r, u);
            c.reviewId = p.id;
            c.itemId = p.id;
            c.itemType = "review";
            Set<Long> to = new LinkedHashSet<>();
            to.add(p.userId);
            for (JsonObject d : p.defs) for (JsonElement x : d.getAsJsonArray("users")) to.add(Js.idOf(x, "id"));
            notifyReview(st, p, to, u, 5, c.content);
            return FileRoutes.createdComment(st, c, u);
        }, "review_comment/create");

        // ---------------------------------------------------------------- approvals (behavior reviews)
        s.route(r -> {
            User u = r.user();
            int type = (int) r.l("behavior_type", 0);
            if (type < 1 || type > 4) throw ApiError.invalid("behavior_type must be 1 to 4");
            JsonElement params = r.json("behavior_params");
            if (params == null || !params.isJsonObject()) throw ApiError.invalid("behavior_params are required");
            JsonObject bp = params.getAsJsonObject();
            if (bp.has("invited_user_ids")) {
                List<JsonObject> invited = new ArrayList<>();
                for (long id : ids(bp, "invited_user_ids")) if (st.users.containsKey(id)) invited.add(st.userJson(st.users.get(id), false));
                bp.add("share_invited_users", Js.arr(invited));
            }
            List<Item> subjects = new ArrayList<>();
            if (bp.has("item_typed_ids")) for (JsonElement e : bp.getAsJsonArray("item_typed_ids")) subjects.add(FileRoutes.typed(st, e.getAsString()));
            if (bp.has("item_typed_id")) subjects.add(FileRoutes.typed(st, Js.str(bp, "item_typed_id")));
            if (bp.has("file_id")) subjects.add(st.liveItem(Js.lng(bp, "file_id", -1)));
            if (subjects.isEmpty()) throw ApiError.invalid("the approval names no item");
            for (Item it : subjects) FileRoutes.need(st, r, it, "item_view");
            String[] names = {"", "Move", "Copy", "Share", "Download"};
            Process p = newProcess(st, 3, u, subjects.get(0), names[type] + ": " + subjects.get(0).name);
            p.behaviorType = type;
            p.behaviorParams = bp;
            p.description = Js.str(bp, "description") == null ? "" : Js.str(bp, "description");
            for (Item it : subjects) if (!it.folder) p.reviewItems.add(new long[]{st.nextId(), it.id, it.current().id});
            JsonArray approvers = new JsonArray();
            for (User x : st.users.values()) if (!x.deleted && x.enterpriseId == u.enterpriseId && st.isAdmin(x) && x.id != u.id) approvers.add(st.userJson(x, false));
            if (approvers.size() == 0) approvers.add(st.userJson(u, false));
            JsonArray self = new JsonArray();
            self.add(st.userJson(u, false));
            p.defs.add(Js.o("definition_id", st.nextId(), "definition_sort", 1, "type", 1, "users", self));
            p.defs.add(Js.o("definition_id", st.nextId(), "definition_sort", 2, "type", 2, "users", approvers));
            start(st, p, u);
            return Js.o("review_id", p.id, "process_id", p.id);
        }, "review/behavior_start");
    }

    /** Realizes the commit node as submitted by the owner and makes the next node current. */
    static void start(Store st, Process p, User u) {
        JsonArray self = new JsonArray();
        self.add(st.userJson(u, false));
        if (p.defs.isEmpty() || Js.lng(p.defs.get(0), "type", 0) != 1) {
            p.defs.add(0, Js.o("definition_id", st.nextId(), "type", 1, "users", self));
        } else {
            p.defs.get(0).add("users", self);
        }
        for (int i = 0; i < p.defs.size(); i++) p.defs.get(i).addProperty("definition_sort", i + 1);
        p.pending.clear();
        p.pending.addAll(p.defs);
        JsonObject commit = p.pending.remove(0);
        p.nodes.clear();
        realize(st, p, commit, u);
        act(st, p, u, 1, -1, null);
    }

    static Process shareByName(Store st, String name) {
        for (Process p : st.processes.values()) {
            if (p.type == 2 && p.uniqueName.equals(name)) {
                Item it = st.items.get(p.itemId);
                if (it == null || it.inTrash) break;
                return p;
            }
        }
        throw new ApiError(404, "share_link_not_found_or_deleted", "the share link does not exist");
    }

    static List<Long> ids(JsonObject in, String k) {
        List<Long> out = new ArrayList<>();
        JsonElement e = in.get(k);
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            if (s.startsWith("[")) e = com.google.gson.JsonParser.parseString(s);
            else {
                for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(Js.parseLong(x.trim(), -1));
                return out;
            }
        }
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(Js.idOf(x, "id"));
        return out;
    }
}
