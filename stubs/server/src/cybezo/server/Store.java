/*
 * Stand-in server for runs and tests: a small working replacement of the company's server.
 * Store: everything the server keeps. Enterprises (with expires_at), users, departments, groups,
 * folders and files (file bytes under <dataDir>/blobs, one blob per version), sessions, collaborations,
 * comments, processes (collections, share links, reviews and approvals), messages, bookmarks.
 * It lives in memory; all access happens under the Store's monitor (the server locks it per request).
 * The public methods here are the seeding API for runs and tests.
 */
package cybezo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Store {
    public static final long GB = 1024L * 1024 * 1024;
    static final List<String> ALL_PERMS = List.of("item_view", "item_preview", "item_download", "item_upload",
            "item_delete", "item_share", "item_create_collab", "item_create_comment", "item_restore",
            "permanent_delete", "edit_properties");

    public static class Enterprise {
        public boolean originalLogin = true; // false: the plan signs in on the web page only
        public long id, expiresAt, rootDepartmentId, created;
        public String name, domain, productId, inviteToken;
        public long inviteExpiresAt;
        public boolean reviewEnabled = true, collectionEnabled = true, behaviorReviewEnabled = true, qiyuShareClient;
        /** Files open in the server's online editing page (collab_edit/page) when this is on. */
        public boolean collabEditEnabled;
        /** Office documents open in WPS's online viewer (preview category wps) when this is on. */
        public boolean wpsPreviewEnabled;
        public long signInUserId;
    }

    public static class User {
        public long id, enterpriseId, created, spaceTotal = 10 * GB;
        public String login, name, email, phone, password, userGroup = "user", language = "zh-CN";
        public String profilePicKey, deviceToken, identityName, identityNumber;
        public boolean active = true, deleted;
    }

    public static class Department {
        public long id, enterpriseId, parentId, directorId;
        public String name;
        public final Set<Long> members = new LinkedHashSet<>();
    }

    public static class Group {
        public long id, enterpriseId;
        public String name;
        public final Set<Long> members = new LinkedHashSet<>();
    }

    public static class Version {
        public long id, fileId, size, created, userId;
        public String key, name, sha1;
    }

    public static class Item {
        public long id, parentId, spaceId, ownerId, created, modified, deletedAt, deletedBy, lockUserId;
        public boolean folder, inTrash, trashRoot;
        /** A restricted item: moving, copying, sharing or downloading it needs an approval first. */
        public boolean needsApproval;
        /** "own" (spaceId = user id) or "department" (spaceId = department id). */
        public String spaceKind, name, description = "";
        public final List<Version> versions = new ArrayList<>();
        public final Set<Long> followers = new HashSet<>();
        public final List<String> tags = new ArrayList<>();
        public final List<JsonObject> feeds = new ArrayList<>();

        public Version current() {
            return versions.isEmpty() ? null : versions.get(versions.size() - 1);
        }

        public String typedId() {
            return (folder ? "folder_" : "file_") + id;
        }
    }

    public static class Session {
        public String token, refresh;
        public long userId, expiresAt;
    }

    public static class Collab {
        public long id, folderId, userId, groupId, inviterId, created;
        public String role;
        public boolean accepted;
    }

    public static class Comment {
        public long id, itemId, userId, reviewId, created;
        public String itemType, content, voiceKey;
        public boolean voice;
        public int voiceLength;
    }

    public static class Message {
        public long id, userId, modified;
        public String type, objectTypedId;
        public int unread;
        public final List<JsonObject> children = new ArrayList<>();
    }

    /** A process: type 1 collection, 2 share link, 3 review (an approval is a review with a behavior_type). */
    public static class Process {
        public long id, userId, itemId, expired, created;
        public int type;
        public boolean itemFolder, closed, anonymous, valid = true;
        public String name, description = "", serial;
        /** Review visitors. */
        public final Set<Long> userIds = new LinkedHashSet<>();
        // share link
        public String uniqueName, verificationCode;
        public JsonObject link = new JsonObject();
        public long itemVersionId;
        public int viewCount, previewCount, downloadCount;
        // actors (collection participants, share recipients): actor id -> user id or group id; finished actor ids
        public final Map<Long, Long> actors = new LinkedHashMap<>(), groupActors = new LinkedHashMap<>();
        public final Set<Long> finished = new LinkedHashSet<>();
        public final Map<Long, List<JsonObject>> actorItems = new HashMap<>();
        // review / approval: all node definitions, realized nodes, definitions still to come
        public final List<JsonObject> defs = new ArrayList<>(), nodes = new ArrayList<>(), pending = new ArrayList<>();
        public final List<long[]> reviewItems = new ArrayList<>(); // {reviewItemId, fileId, versionId}
        public final List<JsonObject> feeds = new ArrayList<>();
        public int behaviorType;
        public JsonObject behaviorParams;
        public boolean behaviorExecuted;
    }

    public static class Upload {
        public String id, token, checksum, name;
        public long userId, folderId, departmentId, targetFileId = -1, processId = -1, size = -1, received, fileId;
        public Path temp;
    }

    final Path dataDir;
    private final SecureRandom random = new SecureRandom();
    private long seq = 100;

    final Map<Long, Enterprise> enterprises = new LinkedHashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Department> departments = new LinkedHashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, Item> items = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Session> refreshTokens = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final Map<Long, Collab> collabs = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, Message> messages = new LinkedHashMap<>();
    final Map<Long, Process> processes = new LinkedHashMap<>();
    final Map<Long, List<JsonObject>> bookmarks = new HashMap<>();
    final Map<Long, Set<Long>> starredUsers = new HashMap<>();
    final Map<Long, Map<Long, Long>> recent = new HashMap<>();
    final Map<String, Long> openApiKeys = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, JsonObject> tasks = new HashMap<>();
    public final List<JsonObject> actionLog = new ArrayList<>();
    /** The newest app version the server offers, or null; {version_name, version_code, blob, md5}. */
    public JsonObject latestApp;
    private long signInUserId;

    public Store(Path dataDir) {
        this.dataDir = dataDir;
        try {
            Files.createDirectories(dataDir.resolve("blobs"));
            Files.createDirectories(dataDir.resolve("uploads"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    synchronized long nextId() {
        return ++seq;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder("t");
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ------------------------------------------------------------------ seeding API

    /** An enterprise whose subscription ends at expiresAt (epoch seconds); it gets a root department. */
    /** The enterprise that uses the domain (e.g. the seeded "demo"), to change its settings. */
    public synchronized Enterprise enterpriseByDomain(String domain) {
        for (Enterprise e : enterprises.values()) if (domain.equalsIgnoreCase(e.domain)) return e;
        throw ApiError.notFound("enterprise");
    }

    public synchronized Enterprise addEnterprise(String name, String domain, long expiresAt) {
        Enterprise e = new Enterprise();
        e.id = nextId();
        e.name = name;
        e.domain = domain;
        e.productId = "hybrid_" + domain; // a company's own server has its own product id
        e.expiresAt = expiresAt;
        e.created = now();
        enterprises.put(e.id, e);
        e.rootDepartmentId = addDepartment(e.id, 0, name).id;
        return e;
    }

    public synchronized void setExpiresAt(long enterpriseId, long expiresAt) {
        enterprise(enterpriseId).expiresAt = expiresAt;
    }

    /** A user of the enterprise, member of its root department. The first user is the enterprise's seeded user and its admin. */
    public synchronized User addUser(long enterpriseId, String login, String name, String password) {
        Enterprise e = enterprise(enterpriseId);
        User u = new User();
        u.id = nextId();
        u.enterpriseId = enterpriseId;
        u.login = login;
        u.name = name;
        u.password = password;
        u.created = now();
        if (login.contains("@")) u.email = login;
        else u.phone = login;
        users.put(u.id, u);
        departments.get(e.rootDepartmentId).members.add(u.id);
        if (e.signInUserId == 0) {
            e.signInUserId = u.id;
            u.userGroup = "admin";
        }
        if (signInUserId == 0) signInUserId = u.id;
        return u;
    }

    /** The user that sign-in with encrypted credentials signs in (the stand-in cannot decrypt them). */
    public synchronized void setSignInUser(long userId) {
        User u = user(userId);
        signInUserId = u.id;
        enterprise(u.enterpriseId).signInUserId = u.id;
    }

    public synchronized Department addDepartment(long enterpriseId, long parentId, String name) {
        Department d = new Department();
        d.id = nextId();
        d.enterpriseId = enterpriseId;
        d.parentId = parentId;
        d.name = name;
        departments.put(d.id, d);
        return d;
    }

    /** Shares the folder with the user in the role (owner, editor, viewer, ...), already accepted. */
    public synchronized Collab share(long folderId, long userId, String role) {
        Item f = item(folderId);
        Collab c = SocialRoutes.invite(this, user(f.ownerId), f, userId, 0, role, null);
        c.accepted = true;
        return c;
    }

    public synchronized void addMember(long departmentId, long userId) {
        departments.get(departmentId).members.add(userId);
    }

    /** userId stars otherId (bookmark_user/add). */
    public synchronized void starUser(long userId, long otherId) {
        starredUsers.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(otherId);
    }

    /** The users that userId has starred. */
    public synchronized Set<Long> starredBy(long userId) {
        return new LinkedHashSet<>(starredUsers.getOrDefault(userId, Set.of()));
    }

    /** Opens the enterprise's invitation link (user/invite); gives the link's token. */
    public synchronized String openInvitation(long enterpriseId) {
        Enterprise e = enterprise(enterpriseId);
        e.inviteToken = token(8);
        e.inviteExpiresAt = 0;
        return e.inviteToken;
    }

    public synchronized Group addGroup(long enterpriseId, String name, long... memberIds) {
        Group g = new Group();
        g.id = nextId();
        g.enterpriseId = enterpriseId;
        g.name = name;
        for (long m : memberIds) g.members.add(m);
        groups.put(g.id, g);
        return g;
    }

    /** Keys for the third-party sign-in (auth/openapi_login). */
    public synchronized void addOpenApiKey(long userId, String authKey) {
        openApiKeys.put(authKey, userId);
    }

    /** A session for the user, as sign-in makes it; returns the auth token. */
    public synchronized Session signIn(long userId) {
        Session s = new Session();
        s.userId = user(userId).id;
        s.token = token(16);
        s.refresh = token(16);
        s.expiresAt = now() + 30L * 24 * 3600;
        sessions.put(s.token, s);
        refreshTokens.put(s.refresh, s);
        return s;
    }

    long signInUserId() {
        return signInUserId;
    }

    /** A folder in the user's personal space (parentId 0 = top) or in a department's space (departmentId > 0). */
    public synchronized Item createFolder(long userId, long parentId, long departmentId, String name) {
        return newItem(user(userId), true, name, parentId, departmentId);
    }

    /** A file with its bytes, as an upload makes it. */
    public synchronized Item putFile(long userId, long parentId, long departmentId, String name, byte[] data) {
        try {
            Path tmp = Files.createTempFile(dataDir.resolve("uploads"), "seed", ".bin");
            Files.write(tmp, data);
            return storeFile(user(userId), parentId, departmentId, -1, name, tmp);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Offers an app version; its package is served at the app's download address. */
    public synchronized void offerApp(String versionName, long versionCode, byte[] apk) {
        String md5;
        try {
            md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(apk)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        latestApp = Js.o("version_name", versionName, "version_code", versionCode, "blob", saveBlob(apk), "md5", md5);
    }

    public synchronized String captchaFor(String phone) {
        return captchas.get(phone);
    }

    // ------------------------------------------------------------------ lookups

    Enterprise enterprise(long id) {
        Enterprise e = enterprises.get(id);
        if (e == null) throw ApiError.notFound("enterprise");
        return e;
    }

    User user(long id) {
        User u = users.get(id);
        if (u == null || u.deleted) throw ApiError.notFound("user");
        return u;
    }

    Department department(long id) {
        Department d = departments.get(id);
        if (d == null) throw ApiError.notFound("department");
        return d;
    }

    Item item(long id) {
        Item it = items.get(id);
        if (it == null) throw ApiError.notFound("item");
        return it;
    }

    Item liveItem(long id) {
        Item it = item(id);
        if (it.inTrash) throw new ApiError(404, "item_is_deleted", "the item is in the trash");
        return it;
    }

    public Process process(long id) {
        Process p = processes.get(id);
        if (p == null) throw ApiError.notFound("process");
        return p;
    }

    public User userByLogin(String login) {
        for (User u : users.values()) {
            if (!u.deleted && (login.equalsIgnoreCase(u.login) || login.equalsIgnoreCase(u.email) || login.equals(u.phone))) return u;
        }
        return null;
    }

    List<Department> departmentsOf(long userId) {
        List<Department> out = new ArrayList<>();
        for (Department d : departments.values()) if (d.members.contains(userId)) out.add(d);
        return out;
    }

    List<Department> children(Department d) {
        List<Department> out = new ArrayList<>();
        for (Department c : departments.values()) if (c.parentId == d.id) out.add(c);
        return out;
    }

    boolean inDepartmentTree(long userId, Department d) {
        if (d.members.contains(userId)) return true;
        for (Department c : children(d)) if (inDepartmentTree(userId, c)) return true;
        return false;
    }

    boolean isAdmin(User u) {
        return "admin".equals(u.userGroup);
    }

    // ------------------------------------------------------------------ files and folders

    List<Item> childrenOf(long parentId, String spaceKind, long spaceId, boolean trash) {
        List<Item> out = new ArrayList<>();
        for (Item it : items.values()) {
            if (it.inTrash != trash) continue;
            if (parentId > 0 ? it.parentId == parentId : it.parentId == 0 && it.spaceKind.equals(spaceKind) && it.spaceId == spaceId) {
                out.add(it);
            }
        }
        out.sort((a, b) -> a.folder != b.folder ? (a.folder ? -1 : 1) : a.name.compareToIgnoreCase(b.name));
        return out;
    }

    List<Item> descendants(Item root) {
        List<Item> out = new ArrayList<>();
        if (!root.folder) return out;
        for (Item it : items.values()) if (it.parentId == root.id) {
            out.add(it);
            out.addAll(descendants(it));
        }
        return out;
    }

    List<Item> ancestors(Item it) {
        List<Item> out = new ArrayList<>();
        Item cur = it;
        while (cur.parentId > 0) {
            cur = items.get(cur.parentId);
            if (cur == null) break;
            out.add(0, cur);
        }
        return out;
    }

    boolean isInside(Item it, long folderId) {
        for (Item a : ancestors(it)) if (a.id == folderId) return true;
        return false;
    }

    String uniqueName(String name, long parentId, String spaceKind, long spaceId, boolean folder) {
        Set<String> taken = new HashSet<>();
        for (Item c : childrenOf(parentId, spaceKind, spaceId, false)) if (c.folder == folder) taken.add(c.name.toLowerCase(Locale.ROOT));
        if (!taken.contains(name.toLowerCase(Locale.ROOT))) return name;
        int dot = folder ? -1 : name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String n = base + "(" + i + ")" + ext;
            if (!taken.contains(n.toLowerCase(Locale.ROOT))) return n;
        }
    }

    /** Checks the name and builds an item under parentId (0 = top of the personal or department space). */
    Item newItem(User u, boolean folder, String name, long parentId, long departmentId) {
        name = checkName(name);
        Item it = new Item();
        it.folder = folder;
        if (parentId > 0) {
            Item p = liveItem(parentId);
            if (!p.folder) throw ApiError.invalid("the parent is not a folder");
            it.spaceKind = p.spaceKind;
            it.spaceId = p.spaceId;
            it.ownerId = p.ownerId;
        } else if (departmentId > 0) {
            Department d = department(departmentId);
            it.spaceKind = "department";
            it.spaceId = d.id;
            it.ownerId = u.id;
        } else {
            it.spaceKind = "own";
            it.spaceId = u.id;
            it.ownerId = u.id;
        }
        it.id = nextId();
        it.parentId = Math.max(parentId, 0);
        it.name = folder ? uniqueName(name, it.parentId, it.spaceKind, it.spaceId, true) : name;
        it.created = it.modified = now();
        items.put(it.id, it);
        return it;
    }

    static String checkName(String name) {
        if (name == null || name.trim().isEmpty()) throw ApiError.invalid("the name is empty");
        name = name.trim();
        if (name.contains("/") || name.contains("\\") || name.length() > 255) throw ApiError.invalid("the name is not allowed");
        return name;
    }

    /** Moves tmp into the blob store as a new version: of targetFileId, of a same-named file in the folder, or of a new file. */
    Item storeFile(User u, long parentId, long departmentId, long targetFileId, String name, Path tmp) throws IOException {
        Item file = null;
        if (targetFileId > 0) {
            file = liveItem(targetFileId);
            if (file.folder) throw ApiError.invalid("the target is a folder");
        } else {
            name = checkName(name);
            Item parent = parentId > 0 ? liveItem(parentId) : null;
            String kind = parent != null ? parent.spaceKind : departmentId > 0 ? "department" : "own";
            long space = parent != null ? parent.spaceId : departmentId > 0 ? departmentId : u.id;
            for (Item c : childrenOf(parentId, kind, space, false)) {
                if (!c.folder && c.name.equalsIgnoreCase(name)) file = c;
            }
        }
        long size = Files.size(tmp);
        if (file == null) {
            file = newItem(u, false, name, parentId, departmentId);
            feed(file, "upload", u, null);
        } else {
            feed(file, "update", u, null);
        }
        if ("own".equals(file.spaceKind)) {
            User owner = users.get(file.spaceId);
            if (owner != null && spaceUsed(owner.id) + size > owner.spaceTotal) {
                if (file.versions.isEmpty()) items.remove(file.id);
                throw new ApiError(403, "exceed_user_space_limit", "the user's space is full");
            }
        }
        Version v = new Version();
        v.id = nextId();
        v.fileId = file.id;
        v.key = token(12);
        v.size = size;
        v.created = now();
        v.userId = u.id;
        v.name = file.name;
        v.sha1 = sha1(tmp);
        Files.move(tmp, blob(v.key), StandardCopyOption.REPLACE_EXISTING);
        file.versions.add(v);
        file.modified = v.created;
        return file;
    }

    Path blob(String key) {
        return dataDir.resolve("blobs").resolve(key);
    }

    String saveBlob(byte[] data) {
        String key = token(12);
        try {
            Files.write(blob(key), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return key;
    }

    private final String secret = token(16);

    /** A signature for URLs the server hands out (preview downloads), so that they work without a session. */
    String sign(String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(secret.getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha1(Path p) throws IOException {
        try (InputStream in = Files.newInputStream(p)) {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    long spaceUsed(long userId) {
        long used = 0;
        for (Item it : items.values()) {
            if (!it.folder && "own".equals(it.spaceKind) && it.spaceId == userId) {
                for (Version v : it.versions) used += v.size;
            }
        }
        return used;
    }

    Item copyItem(User u, Item src, long parentId, String spaceKind, long spaceId) {
        Item it = new Item();
        it.id = nextId();
        it.folder = src.folder;
        it.parentId = parentId;
        it.spaceKind = spaceKind;
        it.spaceId = spaceId;
        it.ownerId = parentId > 0 ? items.get(parentId).ownerId : u.id;
        it.name = uniqueName(src.name, parentId, spaceKind, spaceId, src.folder);
        it.description = src.description;
        it.tags.addAll(src.tags);
        it.created = it.modified = now();
        Version cur = src.current();
        if (cur != null) {
            Version v = new Version();
            v.id = nextId();
            v.fileId = it.id;
            v.key = cur.key;
            v.size = cur.size;
            v.sha1 = cur.sha1;
            v.created = now();
            v.userId = u.id;
            v.name = it.name;
            it.versions.add(v);
        }
        items.put(it.id, it);
        if (src.folder) {
            for (Item c : childrenOf(src.id, null, 0, false)) copyItem(u, c, it.id, spaceKind, spaceId);
        }
        return it;
    }

    void moveInto(Item it, long parentId, String spaceKind, long spaceId) {
        it.name = uniqueName(it.name, parentId, spaceKind, spaceId, it.folder);
        it.parentId = parentId;
        List<Item> moved = new ArrayList<>(descendants(it));
        moved.add(it);
        for (Item m : moved) {
            m.spaceKind = spaceKind;
            m.spaceId = spaceId;
        }
        it.modified = now();
    }

    void trash(Item it, User by) {
        it.inTrash = true;
        it.trashRoot = true;
        it.deletedAt = now();
        it.deletedBy = by.id;
        for (Item d : descendants(it)) {
            d.inTrash = true;
            d.deletedAt = it.deletedAt;
        }
        feed(it, "delete", by, null);
    }

    void restore(Item it, User by) {
        Item p = it.parentId > 0 ? items.get(it.parentId) : null;
        if (p == null || p.inTrash) it.parentId = 0;
        it.name = uniqueName(it.name, it.parentId, it.spaceKind, it.spaceId, it.folder);
        it.inTrash = false;
        it.trashRoot = false;
        for (Item d : descendants(it)) d.inTrash = false;
        feed(it, "restore", by, null);
    }

    void purge(Item it) {
        List<Item> gone = new ArrayList<>(descendants(it));
        gone.add(it);
        for (Item g : gone) items.remove(g.id);
        Set<String> live = new HashSet<>();
        for (Item x : items.values()) for (Version v : x.versions) live.add(v.key);
        for (Item g : gone) {
            for (Version v : g.versions) {
                if (!live.contains(v.key)) {
                    try {
                        Files.deleteIfExists(blob(v.key));
                    } catch (IOException ignored) {
                        // a blob left behind costs only disk space
                    }
                }
            }
        }
    }

    void feed(Item it, String action, User actor, JsonObject target) {
        JsonObject f = Js.o("action", action, "time", now(), "actors", List.of(userJson(actor, false)),
                "objects", List.of(Js.o("id", it.id, "name", it.name, "type", it.folder ? "folder" : "file")),
                "targets", target == null ? List.of() : List.of(target));
        it.feeds.add(f);
        for (long uid : it.followers) {
            if (uid != actor.id) notify(uid, "follow", it.typedId(), Js.o("feeds", List.of(f), "item", itemJson(it, users.get(uid), null),
                    "has_more_feeds", false, "description", actor.name + " " + action));
        }
    }

    // ------------------------------------------------------------------ permissions

    /** The collaboration role the user holds on the item through the nearest shared ancestor, or null. */
    String collabRole(User u, Item it) {
        List<Item> chain = ancestors(it);
        chain.add(it);
        for (int i = chain.size() - 1; i >= 0; i--) {
            String best = null;
            for (Collab c : collabs.values()) {
                if (c.folderId != chain.get(i).id || !c.accepted) continue;
                boolean mine = c.userId == u.id || c.groupId > 0 && groups.containsKey(c.groupId) && groups.get(c.groupId).members.contains(u.id);
                if (mine && (best == null || rank(c.role) < rank(best))) best = c.role;
            }
            if (best != null) return best;
        }
        return null;
    }

    static int rank(String role) {
        List<String> order = List.of("owner", "coowner", "editor", "viewer_uploader", "viewer", "previewer_uploader", "previewer", "uploader");
        int i = order.indexOf(role);
        return i < 0 ? 99 : i;
    }

    /** The role of the user on the item: owner, coowner, editor, viewer, ... or null for none. shareLink grants read access. */
    String role(User u, Item it, Process shareLink) {
        if ("own".equals(it.spaceKind) && it.spaceId == u.id) return "owner";
        if ("department".equals(it.spaceKind)) {
            Department d = departments.get(it.spaceId);
            if (d != null) {
                if (d.directorId == u.id || isAdmin(u) && d.enterpriseId == u.enterpriseId) return "coowner";
                if (inDepartmentTree(u.id, d)) return "editor";
            }
        }
        String c = collabRole(u, it);
        if (c != null) return c;
        if (shareLink != null && (shareLink.itemId == it.id || isInside(it, shareLink.itemId))) {
            return Js.bool(shareLink.link, "disable_download", false) ? "previewer" : "viewer";
        }
        return null;
    }

    static List<String> permsOf(String role) {
        if (role == null) return List.of();
        switch (role) {
            case "owner":
            case "coowner":
                return ALL_PERMS;
            case "editor":
                return List.of("item_view", "item_preview", "item_download", "item_upload", "item_delete", "item_share",
                        "item_create_comment", "item_restore", "edit_properties");
            case "viewer_uploader":
                return List.of("item_view", "item_preview", "item_download", "item_upload", "item_create_comment");
            case "viewer":
                return List.of("item_view", "item_preview", "item_download", "item_create_comment");
            case "previewer_uploader":
                return List.of("item_view", "item_preview", "item_upload");
            case "previewer":
                return List.of("item_view", "item_preview");
            case "uploader":
                return List.of("item_view", "item_upload");
            default:
                return List.of();
        }
    }

    void require(User u, Item it, Process shareLink, String perm) {
        String role = role(u, it, shareLink);
        if (role == null) throw new ApiError(403, "resource_access_denied", "no access to " + it.name);
        if (!permsOf(role).contains(perm)) throw ApiError.denied(perm.replace("item_", "") + " " + it.name);
    }

    /** Folders shared with the user (not in the user's own space), the tops of the collaboration space. */
    List<Item> collabFolders(User u) {
        List<Item> out = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        for (Collab c : collabs.values()) {
            Item f = items.get(c.folderId);
            if (f == null || f.inTrash || !c.accepted || seen.contains(f.id)) continue;
            boolean mine = c.userId == u.id || c.groupId > 0 && groups.containsKey(c.groupId) && groups.get(c.groupId).members.contains(u.id);
            if (mine || c.inviterId == u.id || "own".equals(f.spaceKind) && f.spaceId == u.id) {
                seen.add(f.id);
                out.add(f);
            }
        }
        Map<Long, Long> used = recent.getOrDefault(u.id, Map.of());
        out.sort((a, b) -> Long.compare(used.getOrDefault(b.id, 0L), used.getOrDefault(a.id, 0L)));
        return out;
    }

    // ------------------------------------------------------------------ messages

    /** Adds a child message to the user's message thread (type, object) and makes it the most recent one. */
    void notify(long userId, String type, String objectTypedId, JsonObject child) {
        if (!users.containsKey(userId)) return;
        Message m = null;
        for (Message x : messages.values()) {
            if (x.userId == userId && x.type.equals(type) && x.objectTypedId.equals(objectTypedId)) m = x;
        }
        if (m == null) {
            m = new Message();
            m.id = nextId();
            m.userId = userId;
            m.type = type;
            m.objectTypedId = objectTypedId;
            messages.put(m.id, m);
        }
        child.addProperty("id", child.has("id") ? child.get("id").getAsLong() : nextId());
        child.addProperty("message_id", m.id);
        child.addProperty("created", now());
        child.addProperty("updated", now());
        setRead(m, child, false);
        m.children.add(child);
        m.unread++;
        m.modified = now();
    }

    /** has_read as the app reads it: a boolean in follow messages, 0/1 in the others. */
    static void setRead(Message m, JsonObject child, boolean read) {
        if ("follow".equals(m.type)) child.addProperty("has_read", read);
        else child.addProperty("has_read", read ? 1 : 0);
    }

    int unreadCount(long userId) {
        int n = 0;
        for (Message m : messages.values()) if (m.userId == userId) n += m.unread;
        return n;
    }

    // ------------------------------------------------------------------ JSON forms the app reads

    JsonObject userJson(User u, boolean full) {
        JsonObject o = Js.o("id", u.id, "type", "user", "name", u.name, "full_name", u.name, "login", u.login,
                "email", u.email, "phone", u.phone, "enterprise_id", u.enterpriseId, "is_group", false,
                "profile_pic_key", u.profilePicKey, "login_type", u.login.contains("@") ? "email" : "phone",
                "name_first_letter", u.name.isEmpty() ? "#" : u.name.substring(0, 1).toUpperCase(Locale.ROOT),
                "is_active", u.active, "user_group", u.userGroup, "is_phone_public", true,
                "current_user_type", "enterprise_user");
        if (full) {
            Enterprise e = enterprises.get(u.enterpriseId);
            o.addProperty("space_total", String.valueOf(u.spaceTotal));
            o.addProperty("space_used", String.valueOf(spaceUsed(u.id)));
            o.addProperty("company_name", e == null ? "" : e.name);
            List<JsonObject> ds = new ArrayList<>();
            for (Department d : departmentsOf(u.id)) ds.add(departmentJson(d, 0, u));
            o.add("departments", Js.arr(ds));
        }
        return o;
    }

    JsonObject groupJson(Group g) {
        return Js.o("id", g.id, "type", "group", "name", g.name, "is_group", true, "enterprise_id", g.enterpriseId,
                "user_count", g.members.size());
    }

    /** A department with its path and, for depth > 0, its children to that depth. */
    JsonObject departmentJson(Department d, int depth, User viewer) {
        List<Department> chain = new ArrayList<>();
        for (Department c = d; c != null; c = departments.get(c.parentId)) chain.add(0, c);
        StringBuilder path = new StringBuilder(), pathIds = new StringBuilder();
        for (Department c : chain) {
            path.append(path.length() > 0 ? ">" : "").append(c.name);
            pathIds.append('/').append(c.id);
        }
        List<Department> kids = children(d);
        int direct = 0;
        for (Item it : items.values()) if (!it.inTrash && it.parentId == 0 && "department".equals(it.spaceKind) && it.spaceId == d.id) direct++;
        boolean manage = viewer != null && (d.directorId == viewer.id || isAdmin(viewer) && viewer.enterpriseId == d.enterpriseId);
        boolean member = viewer != null && inDepartmentTree(viewer.id, d);
        JsonObject o = Js.o("id", d.id, "type", "department", "name", d.name, "enterprise_id", d.enterpriseId,
                "parent_id", d.parentId, "path", path.toString(), "path_ids", pathIds.toString(),
                "user_count", countUsers(d), "has_children_departments", !kids.isEmpty(),
                "children_departments_count", kids.size(), "direct_item_count", direct, "is_group", false,
                "permissions", manage ? List.of("create_folder", "create_file", "delete_folder")
                        : member ? List.of("create_folder", "create_file") : List.of());
        if (d.directorId > 0 && users.containsKey(d.directorId)) o.add("director", userJson(users.get(d.directorId), false));
        if (depth > 0) {
            List<JsonObject> cs = new ArrayList<>();
            for (Department c : kids) cs.add(departmentJson(c, depth - 1, viewer));
            o.add("children", Js.arr(cs));
        }
        return o;
    }

    int countUsers(Department d) {
        Set<Long> all = new HashSet<>();
        collectMembers(d, all);
        return all.size();
    }

    void collectMembers(Department d, Set<Long> out) {
        out.addAll(d.members);
        for (Department c : children(d)) collectMembers(c, out);
    }

    JsonObject spaceJson(Item it, User viewer) {
        if ("department".equals(it.spaceKind) && departments.containsKey(it.spaceId)) {
            return Js.o("type", "department_space", "department", departmentJson(departments.get(it.spaceId), 0, viewer));
        }
        if (viewer != null && it.spaceId == viewer.id) return Js.o("type", "personal_space");
        return Js.o("type", "collab_space");
    }

    /** The item as BaseItem / FileItem / FolderItem read it. */
    JsonObject itemJson(Item it, User viewer, Process shareLink) {
        String role = viewer == null ? (shareLink != null ? "viewer" : null) : role(viewer, it, shareLink);
        List<JsonObject> path = new ArrayList<>();
        for (Item a : ancestors(it)) path.add(Js.o("id", a.id, "name", a.name, "type", "folder", "parent_folder_id", a.parentId));
        User owner = users.get(it.ownerId);
        boolean shared = false;
        for (Process p : processes.values()) if (p.type == 2 && p.itemId == it.id && !p.closed) shared = true;
        JsonObject o = Js.o("id", it.id, "type", it.folder ? "folder" : "file", "is_dir", it.folder, "typed_id", it.typedId(),
                "name", it.name, "description", it.description, "parent_folder_id", it.parentId,
                "created_at", it.created, "modified_at", it.modified, "user_id", it.ownerId,
                "owned_by", owner == null ? null : userJson(owner, false), "permissions", permsOf(role),
                "tags", tagJson(it.tags), "in_trash", it.inTrash, "deleted_at", it.deletedAt, "shared", shared,
                "locked", it.lockUserId > 0, "is_follow", viewer != null && it.followers.contains(viewer.id),
                "is_frequently_used", viewer != null && bookmarkOf(viewer.id, it.typedId()) != null,
                "path", path, "full_space", spaceJson(it, viewer), "is_encrypted", false,
                "is_share_disabled", false, "is_share_link_public_access_disabled", false,
                "is_share_link_download_disabled", false, "is_share_management", true,
                "share_default_preview_limit", 100, "share_default_download_limit", 100,
                "share_max_preview_limit", 1000, "share_max_download_limit", 1000,
                "is_need_behavior_review", it.needsApproval, "is_online_collab_edit_enable",
                !it.folder && users.containsKey(it.ownerId) && enterprise(users.get(it.ownerId).enterpriseId).collabEditEnabled);
        if (it.lockUserId > 0 && users.containsKey(it.lockUserId)) o.add("lock_user", userJson(users.get(it.lockUserId), false));
        if ("department".equals(it.spaceKind) && departments.containsKey(it.spaceId)) {
            o.addProperty("department_id", it.spaceId);
            o.add("department", departmentJson(departments.get(it.spaceId), 0, viewer));
        }
        if (it.folder) {
            int n = 0;
            for (Item c : items.values()) if (c.parentId == it.id && !c.inTrash) n++;
            boolean collab = false;
            for (Collab c : collabs.values()) if (c.folderId == it.id) collab = true;
            o.addProperty("children_count", n);
            o.addProperty("is_collab_folder", collab);
            o.addProperty("is_external_collab_folder", false);
            if (role != null) o.addProperty("final_role", role);
            o.addProperty("size", folderSize(it));
        } else {
            Version v = it.current();
            String cat = Preview.category(it.name);
            int nComments = 0;
            for (Comment c : comments.values()) if (c.itemId == it.id && "file".equals(c.itemType)) nComments++;
            o.addProperty("size", v == null ? 0 : v.size);
            o.addProperty("file_version_key", v == null ? "" : v.key);
            o.addProperty("file_version_id", v == null ? 0 : v.id);
            o.addProperty("version", it.versions.size());
            o.addProperty("extension_category", cat);
            o.addProperty("preview_category", cat);
            o.addProperty("comments_count", nComments);
            o.addProperty("small_thumbnail_generated", "image".equals(cat));
            o.addProperty("median_thumbnail_generated", "image".equals(cat));
            o.addProperty("is_deleted", it.inTrash);
            o.addProperty("is_dynamic_preview_category", false);
            o.addProperty("detect_status", "detect_pass");
            o.addProperty("lock_enable", role != null && permsOf(role).contains("edit_properties"));
            o.addProperty("unlock_permit", it.lockUserId > 0 && viewer != null && (it.lockUserId == viewer.id || "owner".equals(role)));
        }
        return o;
    }

    static JsonArray tagJson(List<String> tags) {
        JsonArray a = new JsonArray();
        for (String t : tags) a.add(Js.o("name", t));
        return a;
    }

    long folderSize(Item folder) {
        long n = 0;
        for (Item d : descendants(folder)) if (!d.folder && !d.inTrash && d.current() != null) n += d.current().size;
        return n;
    }

    /** Whether the file opens in WPS's online viewer: an Office document of an enterprise that has it on. */
    boolean wpsPreview(Item it, String name) {
        User owner = users.get(it.ownerId);
        return owner != null && enterprise(owner.enterpriseId).wpsPreviewEnabled && Preview.OFFICE.contains(Preview.extension(name));
    }

    JsonObject versionJson(Item file, Version v, int index) {
        User by = users.get(v.userId);
        return Js.o("id", v.id, "file_id", file.id, "name", v.name, "file_version_key", v.key, "size", v.size,
                "version", index, "created_at", v.created, "modified_at", v.created, "sha1", v.sha1,
                "user", by == null ? null : userJson(by, false), "is_current", v == file.current(),
                "is_dynamic_preview_category", false, "preview_category", Preview.category(v.name));
    }

    JsonObject commentJson(Comment c, User viewer) {
        User u = users.get(c.userId);
        boolean mine = viewer != null && (viewer.id == c.userId || isAdmin(viewer));
        return Js.o("id", c.id, "item_id", c.itemId, "item_type", c.itemType, "review_id", c.reviewId,
                "content", c.content, "created_at", c.created, "is_voice", c.voice, "voice_length", c.voiceLength,
                "user", u == null ? null : userJson(u, false), "permissions", mine ? List.of("delete_comment") : List.of(),
                "unread", false);
    }

    JsonObject bookmarkOf(long userId, String typedId) {
        for (JsonObject b : bookmarks.getOrDefault(userId, List.of())) if (typedId.equals(Js.str(b, "typed_id"))) return b;
        return null;
    }

}
