/*
 * Stand-in server for runs and tests: a small working replacement of the company's server.
 * FileRoutes: folder listings, item info, create / rename / delete / move / copy, trash, versions, search,
 * locks, feeds, recent items, uploads (presign + resumable upload server), downloads, previews,
 * zip listings and extraction, comments.
 */
package cybezo.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipFile;

import cybezo.server.CybezoServer.Raw;
import cybezo.server.CybezoServer.Req;
import cybezo.server.Store.Item;
import cybezo.server.Store.User;

final class FileRoutes {
    private FileRoutes() {
    }

    /** The caller's role on the item: by ownership, department, collaboration, an opened share link or a review it takes part in. */
    static String role(Store st, Req r, Item it) {
        User u = r.optUser();
        Store.Process grant = r.shareGrant();
        String role = u != null ? st.role(u, it, grant) : grant != null && (grant.itemId == it.id || st.isInside(it, grant.itemId))
                ? (Js.bool(grant.link, "disable_download", false) ? "previewer" : "viewer") : null;
        if (role == null && u != null) {
            long reviewId = Math.max(r.l("from_review_id", -1), r.l("behavior_review_id", -1));
            Store.Process p = reviewId > 0 ? st.processes.get(reviewId) : null;
            if (p != null && p.type == 3 && ProcessRoutes.involved(st, p, u.id)) {
                for (long[] ri : p.reviewItems) {
                    if (ri[1] == it.id || st.isInside(it, ri[1])) role = "viewer";
                }
            }
        }
        if (role == null && u == null && grant == null) r.user();
        return role;
    }

    static void need(Store st, Req r, Item it, String perm) {
        String role = role(st, r, it);
        if (role == null) throw new ApiError(403, "resource_access_denied", "no access to " + it.name);
        if (!Store.permsOf(role).contains(perm)) throw ApiError.denied(perm.replace("item_", "") + " " + it.name);
    }

    static JsonObject json(Store st, Req r, Item it) {
        return st.itemJson(it, r.optUser(), r.shareGrant());
    }

    /** A page of items as FolderItemBundle reads it; page_size defaults to all. */
    static JsonObject page(Store st, Req r, List<Item> all, String key) {
        int size = (int) r.l("page_size", all.size() == 0 ? 1 : all.size());
        int number = (int) Math.max(1, r.l("page_number", 1));
        size = Math.max(size, 1);
        List<JsonObject> out = new ArrayList<>();
        for (int i = (number - 1) * size; i < Math.min(all.size(), number * size); i++) out.add(json(st, r, all.get(i)));
        return Js.o(key, out, "children_count", all.size(), "total_count", all.size(), "page_number", number,
                "page_size", size, "page_count", Math.max(1, (all.size() + size - 1) / size));
    }

    static Store.Department memberDepartment(Store st, User u, long departmentId) {
        Store.Department d = st.department(departmentId);
        if (d.enterpriseId != u.enterpriseId || !st.inDepartmentTree(u.id, d) && !st.isAdmin(u)) {
            throw new ApiError(403, "resource_access_denied", "not a member of " + d.name);
        }
        return d;
    }

    static Item typed(Store st, String typedId) {
        long id = Js.parseLong(typedId.substring(typedId.lastIndexOf('_') + 1), -1);
        Item it = st.liveItem(id);
        if (typedId.startsWith("folder") != it.folder && typedId.contains("_")) throw ApiError.notFound(typedId);
        return it;
    }

    static void markUsed(Store st, long userId, Item it) {
        if (!it.folder) st.recent.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(it.id, Store.now());
    }

    static void register(CybezoServer s) {
        Store st = s.store();

        // ---------------------------------------------------------------- listings
        s.route(r -> {
            User u = r.user();
            long folderId = Math.max(0, r.id("folder_id"));
            String type = r.s("folder_type");
            long dept = r.l("department_id", -1);
            List<Item> kids;
            JsonObject folder = null;
            if (folderId > 0) {
                Item f = st.liveItem(folderId);
                if (!f.folder) throw ApiError.invalid("not a folder");
                need(st, r, f, "item_view");
                kids = st.childrenOf(f.id, null, 0, false);
                folder = json(st, r, f);
            } else if (dept > 0) {
                kids = st.childrenOf(0, "department", memberDepartment(st, u, dept).id, false);
            } else if ("collab_space".equals(type)) {
                kids = st.collabFolders(u);
            } else if ("external_collab".equals(type)) {
                kids = externalFolders(st, u, -1, -1);
            } else {
                kids = st.childrenOf(0, "own", u.id, false);
                if ("all".equals(type)) kids.addAll(st.collabFolders(u));
            }
            JsonObject o = page(st, r, kids, "items");
            if (folder != null) o.add("folder", folder);
            return o;
        }, "folder/file_list");

        s.route(r -> {
            User u = r.user();
            List<Item> all = st.childrenOf(0, "own", u.id, false);
            all.addAll(st.collabFolders(u));
            return page(st, r, all, "items");
        }, "folder/file_list_all");
        s.route(r -> page(st, r, st.collabFolders(r.user()), "items"), "folder/file_list_for_collabs");
        s.route(r -> page(st, r, externalFolders(st, r.user(), r.l("enterprise_id", -1), r.l("user_id", -1)), "items"),
                "folder/file_list_for_external_enterprise");

        CybezoServer.Route info = r -> {
            Item it = "trash".equals(r.s("scenario")) ? st.item(r.id("id")) : st.liveItem(r.id("id"));
            if (it.folder != r.path.startsWith("folder")) throw ApiError.notFound(r.path.startsWith("folder") ? "folder" : "file");
            need(st, r, it, "item_view");
            return json(st, r, it);
        };
        s.route(info, "file/info", "folder/info");

        // ---------------------------------------------------------------- create, rename, delete, move, copy
        s.route(r -> {
            User u = r.user();
            long parent = r.l("parent_id", 0), dept = r.l("department_id", -1);
            if (parent > 0) need(st, r, st.liveItem(parent), "item_upload");
            else if (dept > 0) memberDepartment(st, u, dept);
            String name = Store.checkName(r.need("name"));
            Item p = parent > 0 ? st.item(parent) : null;
            for (Item c : st.childrenOf(parent, p != null ? p.spaceKind : dept > 0 ? "department" : "own", p != null ? p.spaceId : dept > 0 ? dept : u.id, false)) {
                if (c.folder && c.name.equalsIgnoreCase(name)) throw ApiError.nameTaken(name);
            }
            Item f = st.newItem(u, true, name, parent, dept);
            if (r.s("description") != null) f.description = r.s("description");
            st.feed(f, "create", u, null);
            return json(st, r, f);
        }, "folder/create");

        s.route(r -> {
            User u = r.user();
            Item it = st.liveItem(r.id("id"));
            if (it.folder != r.path.startsWith("folder")) throw ApiError.notFound("item");
            need(st, r, it, "edit_properties");
            if (it.lockUserId > 0 && it.lockUserId != u.id) throw ApiError.denied("change a file locked by someone else");
            if (r.s("name") != null) {
                String name = Store.checkName(r.s("name"));
                for (Item c : st.childrenOf(it.parentId, it.spaceKind, it.spaceId, false)) {
                    if (c != it && c.folder == it.folder && c.name.equalsIgnoreCase(name)) throw ApiError.nameTaken(name);
                }
                if (!name.equals(it.name)) st.feed(it, "rename", u, Js.o("time", Store.now(), "item", Js.o("name", it.name)));
                it.name = name;
            }
            if (r.s("description") != null) it.description = r.s("description");
            it.modified = Store.now();
            return json(st, r, it);
        }, "file/update", "folder/update");

        s.route(r -> {
            User u = r.user();
            List<Item> todo = new ArrayList<>();
            for (String t : r.list("items")) {
                Item it = typed(st, t);
                need(st, r, it, "item_delete");
                if (it.lockUserId > 0 && it.lockUserId != u.id) throw ApiError.denied("delete a locked file");
                todo.add(it);
            }
            for (Item it : todo) st.trash(it, u);
            return Js.o();
        }, "item/delete");

        s.route(r -> copyMove(st, r, true, true), "item/pre_move");
        s.route(r -> copyMove(st, r, false, true), "item/pre_copy");
        s.route(r -> copyMove(st, r, true, false), "item/move");
        s.route(r -> copyMove(st, r, false, false), "item/copy");

        s.route(r -> {
            List<String> perms = r.list("permissions");
            boolean ok = true;
            for (String t : r.list("item_typed_ids")) {
                Item it = typed(st, t);
                List<Item> all = st.descendants(it);
                all.add(it);
                for (Item x : all) {
                    if (!x.inTrash && !Store.permsOf(role(st, r, x)).containsAll(perms)) ok = false;
                }
            }
            return Js.o("permission_validate", ok);
        }, "item/check_children_items_permissions");

        s.route(r -> {
            User u = r.user();
            String kw = r.need("keywords").toLowerCase(Locale.ROOT);
            long in = r.l("search_in_folder", -1), dept = r.l("department_id", -1);
            List<Item> hits = new ArrayList<>();
            for (Item it : st.items.values()) {
                if (it.inTrash || !(it.name.toLowerCase(Locale.ROOT).contains(kw) || it.description.toLowerCase(Locale.ROOT).contains(kw)
                        || it.tags.stream().anyMatch(t -> t.toLowerCase(Locale.ROOT).contains(kw)))) continue;
                if (in > 0 && !st.isInside(it, in)) continue;
                if (dept > 0 && !("department".equals(it.spaceKind) && it.spaceId == dept)) continue;
                if (dept == 0 && "department".equals(it.spaceKind)) continue;
                if (st.role(u, it, null) != null) hits.add(it);
            }
            JsonObject o = page(st, r, hits, "items");
            for (com.google.gson.JsonElement e : o.getAsJsonArray("items")) {
                JsonObject x = e.getAsJsonObject();
                String name = Js.str(x, "name");
                int at = name.toLowerCase(Locale.ROOT).indexOf(kw);
                x.addProperty("highlighted_name", at < 0 ? name : name.substring(0, at) + "<em>" + name.substring(at, at + kw.length()) + "</em>" + name.substring(at + kw.length()));
                x.addProperty("hit_num", at < 0 ? 0 : 1);
                x.addProperty("hit_word", r.s("keywords"));
                x.addProperty("content", "");
            }
            o.addProperty("keywords", r.s("keywords"));
            o.addProperty("uuid", r.s("uuid") == null ? st.token(8) : r.s("uuid"));
            return o;
        }, "item/search");

        // ---------------------------------------------------------------- trash
        s.route(r -> {
            User u = r.user();
            List<Item> out = new ArrayList<>();
            for (Item it : st.items.values()) {
                if (it.inTrash && it.trashRoot && (it.deletedBy == u.id || "coowner".equals(st.role(u, it, null)) || "owner".equals(st.role(u, it, null)))) {
                    out.add(it);
                }
            }
            out.sort((a, b) -> Long.compare(b.deletedAt, a.deletedAt));
            return page(st, r, out, "items");
        }, "item/trash_list");
        s.route(r -> {
            User u = r.user();
            List<Item> todo = new ArrayList<>();
            for (String t : r.list("items")) {
                Item it = st.item(Js.parseLong(t.substring(t.lastIndexOf('_') + 1), -1));
                if (!it.inTrash) throw new ApiError(400, "item_not_deleted", it.name + " is not in the trash");
                if (!Store.permsOf(st.role(u, it, null)).contains(r.path.endsWith("restore_from_trash") ? "item_restore" : "permanent_delete")) {
                    throw ApiError.denied("empty " + it.name + " from the trash");
                }
                todo.add(it);
            }
            List<JsonObject> out = new ArrayList<>();
            for (Item it : todo) {
                if (r.path.endsWith("restore_from_trash")) {
                    st.restore(it, u);
                    out.add(json(st, r, it));
                } else {
                    st.purge(it);
                }
            }
            return Js.o("items", out);
        }, "item/delete_from_trash", "item/restore_from_trash");

        // ---------------------------------------------------------------- versions, bulk info, locks, feeds
        s.route(r -> {
            Item f = st.liveItem(r.id("id"));
            need(st, r, f, "item_view");
            List<JsonObject> out = new ArrayList<>();
            for (int i = f.versions.size() - 1; i >= 0; i--) out.add(st.versionJson(f, f.versions.get(i), i + 1));
            return Js.o("file_versions", out, "items", out, "size", out.size());
        }, "file/versions");

        s.route(r -> {
            List<JsonObject> out = new ArrayList<>();
            for (String t : r.list("item_typed_ids")) {
                Item it = st.items.get(Js.parseLong(t.substring(t.lastIndexOf('_') + 1), -1));
                if (it != null && role(st, r, it) != null) out.add(json(st, r, it));
            }
            return Js.o("items", out);
        }, "item/bulk_get_info");

        s.route(r -> {
            User u = r.user();
            Item f = st.liveItem(r.l("item_id", -1));
            need(st, r, f, "edit_properties");
            if (r.path.endsWith("unlock")) {
                if (f.lockUserId != 0 && f.lockUserId != u.id && !"owner".equals(st.role(u, f, null))) throw ApiError.denied("unlock " + f.name);
                f.lockUserId = 0;
            } else {
                if (f.lockUserId != 0 && f.lockUserId != u.id) throw ApiError.denied("lock a file locked by someone else");
                f.lockUserId = u.id;
            }
            return Js.o();
        }, "file/lock", "file/unlock");

        s.route(r -> {
            r.user();
            Item it = typed(st, r.need("type_id"));
            need(st, r, it, "item_view");
            long before = r.l("time_start", 0);
            Set<String> actions = new LinkedHashSet<>(r.list("actions"));
            List<JsonObject> out = new ArrayList<>();
            for (int i = it.feeds.size() - 1; i >= 0 && out.size() < 20; i--) {
                JsonObject f = it.feeds.get(i);
                if ((before <= 0 || Js.lng(f, "time", 0) < before) && (actions.isEmpty() || actions.contains(Js.str(f, "action")))) out.add(f);
            }
            return Js.o("feeds", out, "has_more", out.size() == 20);
        }, "item/get_feeds_list");

        // ---------------------------------------------------------------- recent items, logs
        s.route(r -> {
            User u = r.user();
            List<Map.Entry<Long, Long>> used = new ArrayList<>(st.recent.getOrDefault(u.id, Map.of()).entrySet());
            used.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            int limit = (int) r.l("limit", 100);
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<Long, Long> e : used) {
                Item it = st.items.get(e.getKey());
                if (it == null || it.folder || it.inTrash || st.role(u, it, null) == null || out.size() >= limit) continue;
                JsonObject o = json(st, r, it);
                o.addProperty("last_used", e.getValue());
                out.add(o);
            }
            return Js.o("items", out, "recent_items", out);
        }, "recent_item/get_list");
        s.route(r -> {
            st.recent.remove(r.user().id);
            return Js.o();
        }, "recent_item/clear");
        s.route(r -> {
            Item it = st.liveItem(r.l("item_id", -1));
            need(st, r, it, "item_view");
            markUsed(st, r.user().id, it);
            return Js.o();
        }, "recent_item/mark_as_used");
        s.route(r -> {
            User u = r.optUser();
            JsonObject entry = r.p.deepCopy();
            entry.addProperty("user_id", u == null ? 0 : u.id);
            entry.addProperty("logged_at", Store.now());
            st.actionLog.add(entry);
            return Js.o();
        }, "log/action");

        // Yiqixie's documents need its own editor, which the stand-in does not have.
        s.route(r -> {
            r.user();
            throw new ApiError(400, "not_support", "online documents are not available on this server");
        }, "yiqixie/create_document");
        // A new online document: an empty file of its kind in the folder (0 = the top of the user's space), edited on
        // the editing page below; a file of that name there already refuses it.
        s.route(r -> {
            User u = r.user();
            long parent = r.l("parent_folder_id", 0);
            Item p = parent > 0 ? st.liveItem(parent) : null;
            if (p != null) need(st, r, p, "item_upload");
            String ext = ONLINE_DOCUMENTS.get(r.need("type"));
            if (ext == null) throw ApiError.invalid("no online document of type " + r.s("type"));
            String name = Store.checkName(r.need("name")) + ext;
            for (Item c : st.childrenOf(parent, p != null ? p.spaceKind : "own", p != null ? p.spaceId : u.id, false)) {
                if (!c.folder && c.name.equalsIgnoreCase(name)) throw ApiError.nameTaken(name);
            }
            return Js.o("file", json(st, r, st.putFile(u.id, parent, 0, name, new byte[0])));
        }, "collab_edit/create_document");
        // Editing a file online: the address of its editing page, a signed link that the web preview opens.
        s.route(r -> {
            Item f = st.liveItem(r.id("id"));
            if (f.folder) throw ApiError.invalid("folders have no editor");
            need(st, r, f, "item_preview");
            return Js.o("url", r.base() + "api/v1/collab_edit/page/" + f.id + "?sig=" + st.sign("edit|" + f.id));
        }, "yiqixie/get_url", "collab_edit/get_url");
        // The editing page: the file's text in a form; a signed-in user with upload rights who posts it saves a new version.
        s.route(r -> {
            Item f = st.liveItem(r.id("id"));
            if (!st.sign("edit|" + f.id).equals(r.s("sig"))) throw new ApiError(403, "url_expired", "the link is not valid");
            String content = r.s("content");
            if (content != null) {
                need(st, r, f, "item_upload");
                saveText(st, r, f, content);
            }
            String text = new String(Files.readAllBytes(st.blob(f.current().key)), StandardCharsets.UTF_8);
            String name = html(f.name);
            return Raw.html("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1><form method=post>"
                    + "<textarea name=content>" + html(text) + "</textarea><button type=submit>Save</button></form></body></html>");
        }, "collab_edit/page");
        // The app store's apps, opened by id with the query the app builds ("{name}&fileId=..&version=..&isPreview=.."):
        // the flowchart app shows a diagram file (version "" = the current one), or edits it when isPreview is false
        // (posting content, signed in with item_upload, saves a new version).
        s.route(r -> {
            if (!DRAWIO_APP_ID.equals(r.s("app_id"))) throw ApiError.notFound("app");
            Map<String, String> q = new HashMap<>();
            for (String kv : (r.s("query") == null ? "" : r.s("query")).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) q.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
            Item f = st.liveItem(Js.parseLong(q.get("fileId"), -1));
            if (f.folder) throw ApiError.invalid("folders are no diagrams");
            boolean edit = "false".equals(q.get("isPreview"));
            need(st, r, f, edit ? "item_upload" : "item_preview");
            if (edit && r.s("content") != null) saveText(st, r, f, r.s("content"));
            Store.Version v = version(f, edit ? -1 : Js.parseLong(q.get("version"), -1));
            String xml = html(new String(Files.readAllBytes(st.blob(v.key)), StandardCharsets.UTF_8)), name = html(v.name);
            return Raw.html("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1>" + (edit
                    ? "<form method=post><textarea name=content>" + xml + "</textarea><button type=submit>Save</button></form>"
                    : "<pre class=mxgraph>" + xml + "</pre>") + "</body></html>");
        }, "app_store/enter_by_id");

        // ---------------------------------------------------------------- upload
        s.route(r -> {
            User u = r.user();
            Store.Upload up = new Store.Upload();
            up.userId = u.id;
            up.processId = r.l("from_process_id", -1);
            up.folderId = r.l("folder_id", 0);
            up.departmentId = r.l("department_id", -1);
            up.targetFileId = r.l("target_file_id", -1);
            up.size = r.l("file_size", -1);
            if (up.processId > 0) {
                Store.Process p = st.process(up.processId);
                if (p.type != 1 || p.closed || p.expired > 0 && p.expired < Store.now()) throw new ApiError(400, "action_validation_error", "the collection is closed");
                if (!p.actors.containsValue(u.id)) throw new ApiError(403, "process_review_access_deny", "not invited to this collection");
                up.folderId = p.itemId;
            } else if (up.targetFileId > 0) {
                Item f = st.liveItem(up.targetFileId);
                need(st, r, f, "item_upload");
                if (f.lockUserId > 0 && f.lockUserId != u.id) throw ApiError.denied("update a locked file");
            } else if (up.folderId > 0) {
                need(st, r, st.liveItem(up.folderId), "item_upload");
            } else if (up.departmentId > 0) {
                memberDepartment(st, u, up.departmentId);
            }
            if (up.size > 0 && st.spaceUsed(u.id) + up.size > u.spaceTotal && up.folderId <= 0 && up.departmentId <= 0) {
                throw new ApiError(403, "exceed_user_space_limit", "the user's space is full");
            }
            up.id = st.token(8);
            up.token = st.token(12);
            up.checksum = st.token(6);
            up.temp = st.dataDir.resolve("uploads").resolve(up.id);
            Files.write(up.temp, new byte[0]);
            st.uploads.put(up.id, up);
            return Js.o("upload_url", "", "upload_server", r.base() + "upload", "upload_token", up.token,
                    "upload_id", up.id, "checksum", up.checksum);
        }, "file/presign_upload");

        s.route(r -> {
            Store.Upload up = upload(st, r);
            long start = r.l("start_position", 0);
            if (start > up.received) throw ApiError.invalid("start_position " + start + " is past the received " + up.received);
            CybezoServer.Part part = r.files.get("file");
            if (part == null && !r.files.isEmpty()) part = r.files.values().iterator().next();
            if (part == null) throw ApiError.invalid("the file part is missing");
            if (up.name == null && part.filename != null) up.name = part.filename;
            try (RandomAccessFile f = new RandomAccessFile(up.temp.toFile(), "rw")) {
                f.setLength(start);
                f.seek(start);
                f.write(part.data);
            }
            up.received = start + part.data.length;
            boolean complete = up.size >= 0 ? up.received >= up.size : !r.truncated;
            if (!complete) return Js.o("start_position", up.received);
            return finish(st, r, up);
        }, "upload/resumable_upload");
        s.route(r -> Js.o("start_position", upload(st, r).received), "upload/get_start_position");
        s.route(r -> {
            Store.Upload up = upload(st, r);
            if (up.fileId == 0) {
                if (up.size >= 0 && up.received < up.size) throw ApiError.invalid("the upload is incomplete: " + up.received + " of " + up.size);
                String sha1 = r.s("sha1");
                if (sha1 != null && !sha1.equalsIgnoreCase(Store.sha1(up.temp))) throw ApiError.invalid("the sha1 does not match the received bytes");
            }
            return finish(st, r, up);
        }, "upload/finish_resumable_upload");

        // ---------------------------------------------------------------- download and preview
        s.route(r -> {
            Item f = st.liveItem(r.id("id"));
            if (f.folder) throw ApiError.invalid("folders cannot be downloaded");
            long approval = r.l("behavior_review_id", -1);
            if (approval > 0) {
                Store.Process p = ProcessRoutes.passedApproval(st, approval, r.user(), 4);
                if (!(Js.lng(p.behaviorParams, "file_id", -1) == f.id)) throw ApiError.denied("download " + f.name);
                p.behaviorExecuted = true;
            } else {
                need(st, r, f, "item_download");
            }
            Store.Version v = version(f, r.l("file_version_id", -1));
            User u = r.optUser();
            if (u != null) markUsed(st, u.id, f);
            Store.Process grant = r.shareGrant();
            if (grant != null) grant.downloadCount++;
            Raw raw = Raw.file(st.blob(v.key), Preview.contentType(v.name));
            raw.headers.put("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(v.name, StandardCharsets.UTF_8).replace("+", "%20"));
            return raw;
        }, "file/download");

        s.route(r -> {
            Item f = st.liveItem(r.id("id"));
            if (f.folder) throw ApiError.invalid("folders have no preview");
            need(st, r, f, "item_preview");
            Store.Version v = version(f, r.l("file_version_id", -1));
            String kind = r.s("kind"), cat = Preview.category(v.name);
            User u = r.optUser();
            if (u != null) markUsed(st, u.id, f);
            Store.Process grant = r.shareGrant();
            if (grant != null) grant.previewCount++;
            JsonObject o = Js.o("category", cat, "kind", kind == null ? cat : kind, "file_version_key", v.key,
                    "has_originalsize", "image".equals(cat), "password", "", "design_preview_count", 0, "manage_preview_count", 0);
            if ("wps".equals(kind) && st.wpsPreview(f, v.name)) {
                // WPS's online viewer shows the document itself: a page to load, nothing to download
                o.addProperty("status", "generated");
                o.addProperty("preview_url", r.base() + "api/v1/file/wps_view/" + v.key + "?sig=" + st.sign("wps|" + v.key));
            } else if (Preview.canServe(v.name, kind) && (!Preview.converts(v.name) || Preview.officePdf(st.blob(v.key), v.name) != null)) {
                // an office document or a text file is converted to PDF here; a document that can't be read has no preview
                String k = kind == null ? "" : kind;
                String url = r.base() + "api/v1/file/representation_download/" + v.key + "?kind=" + k + "&sig=" + st.sign(v.key + "|" + k);
                o.addProperty("status", "generated");
                o.addProperty("download_url", url);
                o.addProperty("preview_url", url);
            } else {
                o.addProperty("status", "generating_failed");
                o.addProperty("representation_fail_reason", "preview_not_supported");
            }
            return o;
        }, "file/representation_info");

        s.route(r -> {
            String key = r.tail == null ? "" : r.tail, kind = r.s("kind") == null ? "" : r.s("kind");
            if (!st.sign(key + "|" + kind).equals(r.s("sig")) || !Files.exists(st.blob(key))) throw new ApiError(403, "url_expired", "the link is not valid");
            String name = "";
            for (Item it : st.items.values()) for (Store.Version v : it.versions) if (v.key.equals(key)) name = v.name;
            byte[] pdf = Preview.converts(name) ? Preview.officePdf(st.blob(key), name) : null;
            if (pdf != null) return Raw.bytes(pdf, "application/pdf");
            int side = Preview.imageSide(kind);
            // a GIF is served as it is, so that it keeps its frames
            if (side > 0 && !"gif".equals(Preview.extension(name))) {
                byte[] png = Preview.scaled(st.blob(key), side);
                if (png != null) return Raw.bytes(png, "image/png");
            }
            return Raw.file(st.blob(key), Preview.contentType(name));
        }, "file/representation_download");

        // WPS's viewer page of a document version: its text, and the script that tells the app (WpsCallback) how it went.
        s.route(r -> {
            String key = r.tail == null ? "" : r.tail;
            if (!st.sign("wps|" + key).equals(r.s("sig")) || !Files.exists(st.blob(key))) throw new ApiError(403, "url_expired", "the link is not valid");
            String name = "";
            for (Item it : st.items.values()) for (Store.Version v : it.versions) if (v.key.equals(key)) name = html(v.name);
            List<String> lines = Preview.officeLines(st.blob(key));
            String text = lines == null ? "" : html(String.join("\n", lines).replace("\f", "").trim());
            return Raw.html("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1><pre>" + text + "</pre><script>"
                    + (text.isEmpty() ? "WpsCallback.onResult('fail','unreadable document')" : "WpsCallback.onResult('success','')")
                    + "</script></body></html>");
        }, "file/wps_view");

        s.route(r -> {
            Item f = st.liveItem(r.id("id"));
            need(st, r, f, "item_preview");
            return Js.o("category", Preview.category(version(f, r.l("file_version_id", -1)).name), "container", "native", "is_watermark", false);
        }, "file/get_preview_status");

        // Thumbnails by file id or by file_version_key: the image scaled to size (default 256).
        s.route(r -> {
            Item f = null;
            Store.Version v = null;
            String key = r.s("file_version_key") != null ? r.s("file_version_key") : r.tail;
            for (Item it : st.items.values()) {
                for (Store.Version x : it.versions) {
                    if (x.key.equals(key) || key != null && key.equals(String.valueOf(it.id)) && x == it.current()) {
                        f = it;
                        v = x;
                    }
                }
            }
            if (f == null) throw ApiError.notFound("thumbnail");
            need(st, r, f, "item_preview");
            byte[] png = "image".equals(Preview.category(v.name)) ? Preview.scaled(st.blob(v.key), (int) r.l("size", 256)) : null;
            if (png == null) throw ApiError.notFound("thumbnail");
            return Raw.bytes(png, "image/png");
        }, "file/thumbnail", "thumbnail");

        // ---------------------------------------------------------------- zip files
        s.route(r -> {
            Item f = st.liveItem(r.l("file_id", -1));
            need(st, r, f, "item_preview");
            List<JsonObject> entries;
            try {
                entries = Preview.zipEntries(st.blob(version(f, r.l("file_version_id", -1)).key));
            } catch (IOException e) {
                return Js.o("status", "extract_failed", "items", List.of(), "page_number", 1, "total_count", 0, "page_count", 0);
            }
            long parent = Math.max(0, r.l("parent_id", 0));
            List<JsonObject> in = new ArrayList<>();
            for (JsonObject e : entries) if (Js.lng(e, "parent_id", 0) == parent) in.add(e);
            int size = (int) Math.max(1, r.l("page_size", 30)), number = (int) Math.max(1, r.l("page_number", 1));
            List<JsonObject> pageItems = in.subList(Math.min(in.size(), (number - 1) * size), Math.min(in.size(), number * size));
            return Js.o("status", "extract_completed", "items", pageItems, "page_number", number, "page_size", size,
                    "total_count", in.size(), "page_count", Math.max(1, (in.size() + size - 1) / size));
        }, "zip_file/file_list");
        s.route(r -> {
            Item f = st.liveItem(r.l("file_id", -1));
            need(st, r, f, "item_download");
            return Js.o("status", "upload_completed", "progress", 1.0);
        }, "zip_file/prepare_unzip");
        s.route(r -> unzip(st, r), "zip_file/prepare_save_to");
        s.route(r -> {
            JsonObject t = st.tasks.get(r.need("task_id"));
            if (t == null) throw ApiError.notFound("task");
            return t.deepCopy();
        }, "zip_file/get_save_status");

        // ---------------------------------------------------------------- comments
        s.route(r -> {
            Item it = st.liveItem(r.id("id"));
            need(st, r, it, "item_view");
            List<JsonObject> out = new ArrayList<>();
            for (Store.Comment c : st.comments.values()) {
                if (c.itemId == it.id && c.reviewId == 0 && c.itemType.equals(it.folder ? "folder" : "file")) out.add(st.commentJson(c, r.optUser()));
            }
            return Js.o("comments", out, "total_count", out.size());
        }, "file/comments", "folder/comments");

        s.route(r -> {
            User u = r.user();
            Item it = st.liveItem(r.l("item_id", -1));
            need(st, r, it, "item_create_comment");
            Store.Comment c = newComment(st, r, u);
            c.itemId = it.id;
            c.itemType = it.folder ? "folder" : "file";
            Set<Long> to = new LinkedHashSet<>();
            to.add(it.ownerId);
            to.addAll(it.followers);
            for (Store.Comment o : st.comments.values()) if (o.itemId == it.id) to.add(o.userId);
            to.remove(u.id);
            for (long uid : to) {
                st.notify(uid, "comment", it.typedId(), Js.o("id", c.id, "content", c.content, "user_full_name", u.name,
                        "item_name", it.name, "is_voice", c.voice));
            }
            st.feed(it, "comment", u, null);
            return createdComment(st, c, u);
        }, "comment/create");

        s.route(r -> {
            User u = r.user();
            Store.Comment c = st.comments.get(r.id("id"));
            if (c == null) throw ApiError.notFound("comment");
            if (c.userId != u.id && !st.isAdmin(u)) throw ApiError.denied("delete the comment");
            st.comments.remove(c.id);
            return Js.o();
        }, "comment/delete", "review_comment/delete");

        s.route(r -> {
            r.user();
            Store.Comment c = st.comments.get(r.id("id"));
            if (c == null || c.voiceKey == null) throw ApiError.notFound("voice");
            return Raw.file(st.blob(c.voiceKey), "ogg".equals(r.s("voice_format")) ? "audio/ogg" : "audio/mpeg");
        }, "comment/voice_download", "review_comment/voice_download");
    }

    /** The answer to a new comment: the comment's own members at the top, as the app reads it. */
    static JsonObject createdComment(Store st, Store.Comment c, User u) {
        JsonObject o = st.commentJson(c, u);
        o.add("filtered_out_message_receivers", Js.arr(List.of()));
        o.add("filtered_out_message_groups", Js.arr(List.of()));
        return o;
    }

    static Store.Comment newComment(Store st, Req r, User u) {
        Store.Comment c = new Store.Comment();
        c.id = st.nextId();
        c.userId = u.id;
        c.created = Store.now();
        c.content = r.s("content") == null ? "" : r.s("content");
        c.voice = r.b("is_voice", false);
        c.voiceLength = (int) r.l("voice_length", 0);
        CybezoServer.Part voice = r.files.get("voice_data");
        if (c.voice && voice != null) c.voiceKey = st.saveBlob(voice.data);
        if (c.content.isEmpty() && c.voiceKey == null) throw ApiError.invalid("the comment is empty");
        st.comments.put(c.id, c);
        return c;
    }

    /** The app id under which the app store serves the flowchart (draw.io) app. */
    static final String DRAWIO_APP_ID = "YOUR_DRAWIO_APP_ID";
    /** The online documents' kinds as the app sends them (CreateType's strings) and their files' extensions. */
    static final Map<String, String> ONLINE_DOCUMENTS = Map.of("1", ".docx", "3", ".xlsx", "2", ".pptx", "md", ".md", "draw", ".drawio");

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Saves text posted from an online editor as the file's new version. */
    static void saveText(Store st, Req r, Item f, String content) throws IOException {
        Path tmp = Files.createTempFile(st.dataDir.resolve("uploads"), "edit", ".bin");
        Files.write(tmp, content.getBytes(StandardCharsets.UTF_8));
        st.storeFile(r.user(), f.parentId, "department".equals(f.spaceKind) ? f.spaceId : 0, f.id, f.name, tmp);
    }

    static Store.Version version(Item f, long versionId) {
        if (f.versions.isEmpty()) throw ApiError.notFound("file version");
        if (versionId <= 0) return f.current();
        for (Store.Version v : f.versions) if (v.id == versionId) return v;
        throw ApiError.notFound("file version");
    }

    static Store.Upload upload(Store st, Req r) {
        Store.Upload up = st.uploads.get(r.s("upload_id"));
        if (up == null || !up.token.equals(r.s("upload_token")) || r.s("checksum") != null && !up.checksum.equals(r.s("checksum"))) {
            throw new ApiError(400, "invalid_upload_token", "the upload is unknown or its token is wrong");
        }
        User u = st.user(up.userId);
        Req.checkEnterprise(st, u);
        return up;
    }

    /** Turns the received bytes into a file (or a new version); answers the FileItem. Repeating it answers the same file. */
    static JsonObject finish(Store st, Req r, Store.Upload up) throws IOException {
        User u = st.user(up.userId);
        if (up.fileId == 0) {
            String name = up.name == null || up.name.isEmpty() ? "upload.bin" : up.name;
            Item f = st.storeFile(u, up.folderId, up.departmentId, up.targetFileId, name, up.temp);
            up.fileId = f.id;
            markUsed(st, u.id, f);
        }
        return st.itemJson(st.item(up.fileId), u, null);
    }

    static List<Item> externalFolders(Store st, User u, long enterpriseId, long userId) {
        List<Item> out = new ArrayList<>();
        for (Item f : st.collabFolders(u)) {
            User owner = st.users.get(f.ownerId);
            if (owner == null || owner.enterpriseId == u.enterpriseId) continue;
            if (enterpriseId > 0 && owner.enterpriseId != enterpriseId || userId > 0 && owner.id != userId) continue;
            out.add(f);
        }
        return out;
    }

    /** item/move, item/copy and their pre_ checks; with behavior_review_id it runs the approved request. */
    static JsonObject copyMove(Store st, Req r, boolean move, boolean pre) {
        User u = r.user();
        List<String> typedIds = r.list("item_typed_ids");
        long target = r.l("target_folder_id", 0), dept = r.l("department_id", -1);
        Store.Process approval = null;
        long reviewId = r.l("behavior_review_id", -1);
        if (reviewId > 0) {
            approval = ProcessRoutes.passedApproval(st, reviewId, u, move ? 1 : 2);
            JsonObject bp = approval.behaviorParams;
            typedIds = new ArrayList<>();
            for (com.google.gson.JsonElement e : bp.getAsJsonArray("item_typed_ids")) typedIds.add(e.getAsString());
            target = Js.lng(bp, "target_folder_id", 0);
            dept = Js.lng(bp, "department_id", -1);
        }
        String kind;
        long space;
        Item to = null;
        if (target > 0) {
            to = st.liveItem(target);
            if (!to.folder) throw ApiError.invalid("the target is not a folder");
            need(st, r, to, "item_upload");
            kind = to.spaceKind;
            space = to.spaceId;
        } else if (dept > 0) {
            kind = "department";
            space = memberDepartment(st, u, dept).id;
        } else {
            kind = "own";
            space = u.id;
        }
        List<Item> todo = new ArrayList<>();
        for (String t : typedIds) {
            Item it = typed(st, t);
            need(st, r, it, move ? "item_delete" : "item_download");
            if (to != null && to.id == it.id) throw new ApiError(400, "copy_to_itself", "an item cannot go into itself");
            if (to != null && st.isInside(to, it.id)) throw new ApiError(400, "copy_to_subfolders", "a folder cannot go into its subfolders");
            User owner = st.users.get(it.ownerId), targetOwner = to == null ? u : st.users.get(to.ownerId);
            if (move && owner != null && targetOwner != null && owner.enterpriseId != targetOwner.enterpriseId) {
                throw new ApiError(400, "move_not_allowed_between_two_enterprises", "items cannot move between enterprises");
            }
            todo.add(it);
        }
        if (pre) return Js.o();
        List<JsonObject> out = new ArrayList<>();
        for (Item it : todo) {
            Item res;
            if (move) {
                if (!(it.parentId == Math.max(target, 0) && it.spaceKind.equals(kind) && it.spaceId == space)) st.moveInto(it, Math.max(target, 0), kind, space);
                st.feed(it, "move", u, null);
                res = it;
            } else {
                res = st.copyItem(u, it, Math.max(target, 0), kind, space);
                st.feed(res, "copy", u, Js.o("time", Store.now(), "item", Js.o("id", it.id, "name", it.name)));
            }
            out.add(json(st, r, res));
        }
        if (approval != null) approval.behaviorExecuted = true;
        return Js.o("files_and_folders", out);
    }

    /** Extracts the chosen zip entries (all when inner_ids is empty) into a folder; the task is done when this answers. */
    static JsonObject unzip(Store st, Req r) throws IOException {
        User u = r.user();
        Item f = st.liveItem(r.l("file_id", -1));
        need(st, r, f, "item_download");
        long folder = r.l("folder_id", 0), dept = r.l("department_id", -1);
        if (folder > 0) need(st, r, st.liveItem(folder), "item_upload");
        else if (dept > 0) memberDepartment(st, u, dept);
        Path zip = st.blob(version(f, r.l("file_version_id", -1)).key);
        List<JsonObject> entries = Preview.zipEntries(zip);
        Set<Long> chosen = new LinkedHashSet<>(r.ids("inner_ids"));
        Map<Long, JsonObject> byId = new HashMap<>();
        for (JsonObject e : entries) byId.put(Js.lng(e, "inner_id", 0), e);
        Map<Long, Long> made = new HashMap<>();
        int n = 0;
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            for (JsonObject e : entries) {
                long id = Js.lng(e, "inner_id", 0), parent = Js.lng(e, "parent_id", 0);
                boolean picked = chosen.isEmpty();
                for (long p = id; !picked && p > 0; p = Js.lng(byId.get(p), "parent_id", 0)) picked = chosen.contains(p);
                if (!picked) continue;
                long into = made.containsKey(parent) ? made.get(parent) : folder;
                long intoDept = made.containsKey(parent) ? -1 : dept;
                if (Js.bool(e, "is_dir", false)) {
                    Item d = st.newItem(u, true, Js.str(e, "name"), into, intoDept);
                    made.put(id, d.id);
                } else {
                    Path tmp = Files.createTempFile(st.dataDir.resolve("uploads"), "unzip", ".bin");
                    try (InputStream in = Preview.openEntry(zf, Js.str(e, "entry"))) {
                        Files.copy(in, tmp, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                    st.storeFile(u, into, intoDept, -1, Js.str(e, "name"), tmp);
                }
                n++;
            }
        }
        String taskId = st.token(8);
        st.tasks.put(taskId, Js.o("task_id", taskId, "status", "save_completed", "progress", 1.0, "count", n));
        return Js.o("task_id", taskId, "status", "save_processing", "progress", 0.0);
    }
}
