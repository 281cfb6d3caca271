package com.cybezo.model;

import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.RecentItem;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.model.process.CollectionItem;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.process.approval.ApprovalItem;
import com.cybezo.model.process.approval.ApprovalProcess;
import com.cybezo.model.process.review.ReviewFeed;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.model.process.review.ReviewProcess;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.model.sort.BaseItemSort;
import com.cybezo.model.sort.Sort;
import com.cybezo.model.user.Collaber;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's answers (and a few request bodies) that have no model class of their own. Field
 * names are the JSON names. Most answers extend SimpleResponse, whose success is false when the
 * server refused the request. Times are in seconds.
 */
public class DataTypes {

    private DataTypes() {
    }

    // ---------------------------------------------------------------- common

    public static class SimpleResponse implements Serializable {
        private static final long serialVersionUID = -3525463286155637766L;
        public boolean success;
        /**
         * The id of what the request created, when it created something.
         */
        public long id;
    }

    /**
     * The answer of a check (can these items be moved there?): success tells.
     */
    public static class SimpleErrorResponse extends SimpleResponse {
        private static final long serialVersionUID = 8722005624716106000L;
    }

    /**
     * One page of files and folders. page_count is the number of pages, children_count the number
     * of items in all of them.
     */
    public static class BaseItems extends SimpleResponse {
        private static final long serialVersionUID = -2014961860213306924L;
        public List<BaseItem> items;
        public int children_count;
        public int page_count;

        public List<BaseItem> getItems() {
            return items != null ? items : new ArrayList<BaseItem>();
        }
    }

    /**
     * The content of a folder. A department space keeps one sort for all its members, which the
     * answer carries as sort_type (Sort.Type name) and sort_order (Sort.Order name).
     */
    public static class FolderItemBundle extends BaseItems {
        private static final long serialVersionUID = 6451906787719018305L;
        public String sort_type;
        public String sort_order;

        /**
         * Null when the answer carries no (valid) sort.
         */
        public BaseItemSort getSort() {
            if (sort_type == null)
                return null;
            try {
                Sort.Type type = Sort.Type.valueOf(sort_type);
                Sort.Order order = sort_order != null ? Sort.Order.valueOf(sort_order) : null;
                return BaseItemSort.create(type, order);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    /**
     * The folders others share with the user (the collaboration space).
     */
    public static class CollaberItemBundle extends BaseItems {
        private static final long serialVersionUID = -4200226521891587567L;
    }

    /**
     * The folders reached through a collaboration invitation link.
     */
    public static class CollabFolderItemBundle extends BaseItems {
        private static final long serialVersionUID = 7707493683779689155L;
    }

    public static class TrashListResponse extends BaseItems {
        private static final long serialVersionUID = -7000716271493624002L;
    }

    public static class DeleteFromTrashResponse extends SimpleResponse {
        private static final long serialVersionUID = 2233052808744810287L;
    }

    public static class RestoreFromTrashResponse extends SimpleResponse {
        private static final long serialVersionUID = -1541063405426580924L;
    }

    public static class RecentItemResponse extends SimpleResponse {
        private static final long serialVersionUID = 2918470112101893766L;
        public List<RecentItem> items;
    }

    /**
     * The items as they are after a move or copy.
     */
    public static class ItemMoveResponse extends SimpleResponse {
        private static final long serialVersionUID = 7458223911216718582L;
        public List<BaseItem> files_and_folders;
    }

    /**
     * Whether the user holds the asked permissions on every item below the given folders.
     */
    public static class ItemChildPermissionResponse extends SimpleResponse {
        private static final long serialVersionUID = 1473120856346451087L;
        public boolean permission_validate;
    }

    /**
     * One page of file search hits. keywords and uuid (the search session) come back with the
     * answer; page_number counts from 1.
     */
    public static class SearchResultBundle extends SimpleResponse implements ISearchResult<SearchItem> {
        private static final long serialVersionUID = -8187637313848898545L;
        public List<SearchItem> items;
        public String keywords;
        public String uuid;
        public int page_number;
        public int page_count;

        @Override
        public String keywords() {
            return keywords;
        }

        @Override
        public int pageNumber() {
            return page_number;
        }

        @Override
        public int pageCount() {
            return page_count;
        }

        @Override
        public List<SearchItem> getData() {
            return items;
        }
    }

    // ---------------------------------------------------------------- file versions, online docs

    /**
     * One version of a file. file_id is the file it belongs to; version counts from 1.
     */
    public static class FileVersion implements Serializable {
        private static final long serialVersionUID = -6305707758315587136L;
        public long id;
        public long file_id;
        public String name;
        public String file_version_key;
        public long size;
        public int version;
        public long created_at;
        public User user;

        public String getName() {
            return name;
        }

        public void setFile_id(long file_id) {
            this.file_id = file_id;
        }

        /**
         * The file as it was in this version.
         */
        public FileItem convertItem() {
            FileItem fileItem = new FileItem();
            fileItem.id = file_id;
            fileItem.name = name;
            fileItem.size = size;
            fileItem.setFile_version_key(file_version_key);
            fileItem.version = version;
            fileItem.created_at = created_at;
            fileItem.modified_at = created_at;
            return fileItem;
        }
    }

    /**
     * The versions of a file, newest first.
     */
    public static class FileVersionBundle extends ApiDataListResult<FileVersion> {
        private static final long serialVersionUID = 3283646269707225138L;
        public List<FileVersion> file_versions;
        public int size;

        @Override
        public List<FileVersion> getItems() {
            return file_versions;
        }
    }

    /**
     * The current state (and version) of several files.
     */
    public static class FileVersionListResponse extends SimpleResponse {
        private static final long serialVersionUID = 8066187924926813102L;
        public List<FileItem> items;
    }

    public static class YiqixieFileBundle extends SimpleResponse {
        private static final long serialVersionUID = -3226718006087484449L;
        public FileItem file;
        /**
         * Why the document could not be created.
         */
        public String message;
    }

    /**
     * The page that edits an online document.
     */
    public static class YiqixieResponse extends SimpleResponse {
        private static final long serialVersionUID = -6745926624380808245L;
        public String url;
    }

    // ---------------------------------------------------------------- upload

    /**
     * Where to send a file: upload_url directly, or upload_server with the resumable upload's
     * id, token and checksum.
     */
    public static class PreUploadResponse extends SimpleResponse {
        private static final long serialVersionUID = 1855155339708802806L;
        public String upload_url;
        public String upload_server;
        public String upload_token;
        public String upload_id;
        public String checksum;
    }

    /**
     * How many bytes of a resumable upload the server already holds.
     */
    public static class GetUploadPosResponse extends SimpleResponse {
        private static final long serialVersionUID = -6342963638616124562L;
        public long start_position;
    }

    // ---------------------------------------------------------------- zip files

    /**
     * One page of an archive's entries. status is a ZipRepretationStatus name while the server
     * unpacks the archive.
     */
    public static class ZipFileListResponse extends SimpleResponse {
        private static final long serialVersionUID = -6981893264962812437L;
        public String status;
        public int page_number;
        public int page_count;
        public int total_count;
        public List<com.cybezo.model.zip.ZipInnerItem> items;
    }

    /**
     * Fetching an archive for unpacking: status goes not_started, download_started,
     * download_completed, upload_started, upload_processing (progress 0 to 1), upload_completed.
     */
    public static class PrerareUnzipResponse extends SimpleResponse {
        private static final long serialVersionUID = 5587418624153580051L;
        public String status;
        public double progress;
    }

    /**
     * The task that saves unpacked entries into a folder.
     */
    public static class PrerareSaveToResponse extends SimpleResponse {
        private static final long serialVersionUID = -2602758733066587400L;
        public String task_id;
        public String status;
        public double progress;
    }

    /**
     * Saving unpacked entries: status goes not_started, started, save_processing (progress 0 to
     * 1), save_completed.
     */
    public static class SaveStatusResponse extends SimpleResponse {
        private static final long serialVersionUID = 6051624271616014302L;
        public String status;
        public double progress;
    }

    // ---------------------------------------------------------------- account and enterprise

    public static class LoginResponse extends SimpleResponse {
        private static final long serialVersionUID = -1127431108562225305L;
        public String auth_token;
        public String refresh_token;
        /**
         * When auth_token expires.
         */
        public long expires_at;
    }

    public static class RefreshTokenBundle extends LoginResponse {
        private static final long serialVersionUID = -3398225007669052216L;
    }

    /**
     * What another app hands over to sign the user in (key and client id of the open API).
     */
    public static class AutoLoginResponse implements Serializable {
        private static final long serialVersionUID = -7339283223287452286L;
        public String authKey;
        public String clientId;
    }

    public static class CheckTwoStepResponse extends SimpleResponse {
        private static final long serialVersionUID = 8233683120460216637L;
        public boolean is_two_step_enabled;
    }

    public static class CaptchaStatusResponse extends SimpleResponse {
        private static final long serialVersionUID = 5447120283150617069L;
        public boolean need_captcha;
    }

    /**
     * The result of verifying the user's real name.
     */
    public static class UserIdentityResponse extends SimpleResponse {
        private static final long serialVersionUID = -4770418838458003810L;
        public String real_name_identity_status;
    }

    /**
     * is_available is false when this app version may no longer be used.
     */
    public static class RegisterDeviceBundle extends SimpleResponse {
        private static final long serialVersionUID = 2656911908000802437L;
        public boolean is_available;
    }

    public static class EnterpriseSettingsBundle extends SimpleResponse {
        private static final long serialVersionUID = 3300402224409938617L;
        public Settings settings;

        public static class Settings implements Serializable {
            private static final long serialVersionUID = -6547716008633766592L;
            /**
             * The enterprise is on the new commercial plan.
             */
            public boolean is_new_enterprise;
        }
    }

    public static class InviteLinkResponse extends SimpleResponse {
        private static final long serialVersionUID = 4542519908880802152L;
        public String invite_link;
    }

    // ---------------------------------------------------------------- contacts, groups, departments

    public static class ContactsItemBundle extends SimpleResponse {
        private static final long serialVersionUID = 868024418606512066L;
        public ArrayList<Contact> contacts;
        public List<Group> groups;
        public List<Department> departments;
        public int contacts_count;
    }

    public static class UserDetailBundle extends SimpleResponse {
        private static final long serialVersionUID = 4154587640151017416L;
        public UserDetail user;
    }

    /**
     * The users the user marked as frequent contacts.
     */
    public static class UserMarkedListResponse extends SimpleResponse {
        private static final long serialVersionUID = -6223818856744226856L;
        public ArrayList<Contact> users;
    }

    public static class GroupListResponse extends SimpleResponse {
        private static final long serialVersionUID = -7553719616707734656L;
        public List<Group> groups;
    }

    public static class GroupMemberListBundle extends SimpleResponse {
        private static final long serialVersionUID = -8154633407770659024L;
        public ArrayList<Contact> users;
    }

    /**
     * A department with its sub-departments (department), and the departments it stands in.
     */
    public static class DepartmentInfoBundle extends SimpleResponse {
        private static final long serialVersionUID = 1800938768643232990L;
        public Department department;
        public List<Department> departments;
    }

    public static class DepartmentContactsBundle extends SimpleResponse {
        private static final long serialVersionUID = -3620290224008066094L;
        public ArrayList<Contact> users;
        public int users_count;
        /**
         * Whether the server holds more users than it returned in users.
         */
        public boolean has_more;
    }

    /**
     * The user's own department (department) and the department tree down to it, from the root
     * (departments).
     */
    public static class UserRootDepartmentBundle extends SimpleResponse {
        private static final long serialVersionUID = -2000617618592669546L;
        public Department department;
        public Department departments;
    }

    public static class UserDepartmentsResponse extends SimpleResponse {
        private static final long serialVersionUID = 4860398018218124296L;
        public List<Department> departments;
    }

    /**
     * Departments, external enterprises and users matching a search.
     */
    public static class DepartmentSearchBundle extends SimpleResponse {
        private static final long serialVersionUID = 7219893592001373307L;
        public List<Department> departments;
        public List<Enterprise> enterprises;
        public List<Contact> users;
    }

    /**
     * Items per space, by department id (the answer is a plain map); the personal space is id 0,
     * the collaboration space -1.
     */
    public static class DepartmentItemCountsResponse extends HashMap<Long, Integer> {
        private static final long serialVersionUID = 4283093117303049632L;
    }

    public static class SpaceItemCountResponse extends DepartmentItemCountsResponse {
        private static final long serialVersionUID = -3542719312698802014L;

        /**
         * 0 when the space is not in the answer.
         */
        public int get(long departmentId) {
            Integer count = super.get(departmentId);
            return count != null ? count : 0;
        }
    }

    // ---------------------------------------------------------------- collaboration

    /**
     * An external collaborator: another enterprise, or a user outside any enterprise. Only one of
     * the two is set.
     */
    public static class ExternalCoactor implements Serializable {
        private static final long serialVersionUID = -5213245012003346883L;
        public Enterprise enterprise;
        public User user;

        public ExternalCoactor() {
        }

        public ExternalCoactor(Enterprise enterprise, User user) {
            this.enterprise = enterprise;
            this.user = user;
        }

        public long getId() {
            if (enterprise != null)
                return enterprise.id;
            return user != null ? user.getId() : 0;
        }

        public String getName() {
            if (enterprise != null)
                return enterprise.name;
            return user != null ? user.getName() : null;
        }

        public int getFolderCount() {
            if (enterprise != null)
                return enterprise.folder_count;
            return user != null ? user.getFolder_count() : 0;
        }

        public boolean isMarked() {
            if (enterprise != null)
                return enterprise.isMarked();
            return user != null && user.is_frequently_used();
        }
    }

    public static class ExternalEnterpricesResponse extends SimpleResponse {
        private static final long serialVersionUID = -2744012373637512960L;
        public List<ExternalCoactor> external_enterprises;
    }

    public static class CollabEnterpriseBundle extends ExternalEnterpricesResponse {
        private static final long serialVersionUID = 4404016776880856085L;
    }

    /**
     * The collaborators of a folder after an invitation.
     */
    public static class FolderInsideCollaberBundle extends SimpleResponse {
        private static final long serialVersionUID = 6180719536347154290L;
        public List<Collaber> collabs;
    }

    /**
     * The collaborators of a folder after their roles changed.
     */
    public static class CollabEditResponse extends SimpleResponse {
        private static final long serialVersionUID = -6103656244452294567L;
        public List<Collaber> collabs;
    }

    // ---------------------------------------------------------------- bookmarks

    public static class BookMarkAddResponse extends SimpleResponse {
        private static final long serialVersionUID = 6815149617302227373L;
        public com.cybezo.model.bookmark.BookMarkItem frequent_used_item;
    }

    public static class BookMarkListResponse extends SimpleResponse {
        private static final long serialVersionUID = 6005860094342718612L;
        public List<com.cybezo.model.bookmark.BookMarkItem> frequent_used_items;
    }

    /**
     * Whether the personal and the collaboration space are bookmarked.
     */
    public static class BookMarkSpaceInfoResponse extends SimpleResponse {
        private static final long serialVersionUID = 4478069785924606722L;
        public boolean has_own;
        public boolean has_collab;
    }

    // ---------------------------------------------------------------- messages, comments, feeds

    public static class MessageBundle extends SimpleResponse {
        private static final long serialVersionUID = -6693082716856618478L;
        public List<Message> messages;
        public int total_count;
    }

    public static class MessageSearchResponse extends SimpleResponse {
        private static final long serialVersionUID = 8453574637770393575L;
        public List<MessageSearch.BaseMessage> messages;
        public int page_number;
        public int page_count;
    }

    /**
     * The messages inside a collaboration message thread.
     */
    public static class CollabMsgBundle extends SimpleResponse {
        private static final long serialVersionUID = 3416307622082946120L;
        public List<Message.CollabItemBundle> messages;
    }

    /**
     * The messages inside a follow message thread.
     */
    public static class FollowChildListResponse extends SimpleResponse {
        private static final long serialVersionUID = -3286357612036405339L;
        public List<Feed> messages;
    }

    public static class CommentItemBundle extends SimpleResponse {
        private static final long serialVersionUID = 8990003779689478004L;
        public List<Comment> comments;
    }

    /**
     * The new comment, and whom it could not reach: mentioned users and groups without access
     * to the item.
     */
    public static class CreateCommentResponse extends Comment {
        private static final long serialVersionUID = -1283436880101565395L;
        public boolean success;
        public List<User> filtered_out_message_receivers;
        public List<Group> filtered_out_message_groups;

        public boolean hasAccessException() {
            return (filtered_out_message_receivers != null && !filtered_out_message_receivers.isEmpty())
                    || (filtered_out_message_groups != null && !filtered_out_message_groups.isEmpty());
        }
    }

    public static class FeedListResponse extends SimpleResponse {
        private static final long serialVersionUID = -6046891111283394474L;
        public List<Feed> feeds;
    }

    // ---------------------------------------------------------------- share links

    /**
     * A share link of an item and its settings. access is an Access value; due_time 0 means the
     * link never expires; item_version above 0 pins the link to that version.
     */
    public static class SharedLink implements Serializable {
        private static final long serialVersionUID = -8669386133099187442L;
        /**
         * What a link allows when neither the link nor its space sets a number.
         */
        public static final int DEFAULT_PREVIEW_COUNT = 100;
        public static final int DEFAULT_DOWNLOAD_COUNT = 100;
        /**
         * share_type of links made for the WeChat mini program.
         */
        public static final int SHARE_TYPE_APPLET = 1;

        public String unique_name;
        public String access;
        public BaseItem item;
        /**
         * Who made the link.
         */
        public User owner;
        public int item_version;
        public long due_time;
        public boolean password_protected;
        public String password;
        public boolean password_is_plaintext;
        public String share_link_verification_code;
        public boolean disable_download;
        public boolean disable_forward;
        public int share_type;
        /**
         * 1: the share follows the space's share management; 2: a managed preview-limited share.
         */
        public int share_category;
        public boolean is_preview_limit;
        public int preview_limit;
        public boolean is_download_limit_v2;
        public int download_limit_v2;
        public boolean is_watermark_customize_content;
        public String watermark_customize_content;
        /**
         * The open share page carries a watermark.
         */
        public boolean is_open_share_watermark_protected;
        /**
         * The watermark switch as set on the permission page.
         */
        public boolean openWaterMark;
        public String open_share_full_url;
        /**
         * Review state of an open share: 0 pending, 1 passed, 2 refused, 3 closed.
         */
        public int open_share_status;
        public String customized_page_title;
        public int view_count;
        public int preview_count;
        public int download_count_total;

        /**
         * The link's page under the given share address ({host}share).
         */
        public String getUrl(String shareUrl) {
            if (shareUrl == null)
                return unique_name;
            return shareUrl.endsWith("/") ? shareUrl + unique_name : shareUrl + "/" + unique_name;
        }

        public boolean couldDownload() {
            return !disable_download;
        }

        public boolean isFromWxApplet() {
            return share_type == SHARE_TYPE_APPLET;
        }

        /**
         * The item's space keeps its links inside the enterprise.
         */
        public boolean is_share_link_public_access_disabled() {
            return item != null && item.is_share_link_public_access_disabled;
        }
    }

    /**
     * The share process a link belongs to, as created, opened or read.
     */
    public static class ShareProcessInfoResponse extends SimpleResponse {
        private static final long serialVersionUID = 5271066924567437807L;
        public ShareProcess process;
        public List<ProcessActor> add_actors;
        public List<ProcessActor> delete_actors;
    }

    public static class EditShareProcessResponse extends ShareProcessInfoResponse {
        private static final long serialVersionUID = 2880606524359651418L;
    }

    /**
     * The answer when a share needs a second approval first: who has to approve it.
     */
    public static class ShareLinkPendingResponse extends SimpleResponse {
        private static final long serialVersionUID = -5110380713262004787L;
        public String second_approval_user_names;
    }

    public static class ShareLinkInfoResponse extends SimpleResponse {
        private static final long serialVersionUID = 6745133580493998839L;
        public ShareProcess process;
    }

    public static class ShareListResponse extends SimpleResponse {
        private static final long serialVersionUID = -3591622011839342707L;
        public List<ShareProcess> processes;
        public int page_number;
        public int page_count;
    }

    // ---------------------------------------------------------------- processes: participants, collections

    /**
     * A process with its participants.
     */
    public static class ProcessActorsResponse extends SimpleResponse {
        private static final long serialVersionUID = -3474779101958658718L;
        public ShareProcess process;
    }

    /**
     * A participant of a collection and the files he handed in.
     */
    public static class ActorWithItems implements Serializable {
        private static final long serialVersionUID = 3897089262826437904L;
        public ProcessActor process_actor;
        public List<CollectionItem> process_items;

        /**
         * The participant; having handed in, he has finished.
         */
        public ProcessActor getCollectionActor() {
            if (process_actor != null)
                process_actor.hasFinished = true;
            return process_actor;
        }
    }

    public static class CollectionActorsWithItems extends SimpleResponse {
        private static final long serialVersionUID = -5717939398829693658L;
        public List<ActorWithItems> items;
    }

    public static class CollectionInfoResponse extends SimpleResponse {
        private static final long serialVersionUID = -3993599003659722883L;
        public CollectionProcess process;
    }

    public static class CollectionListResponse extends SimpleResponse {
        private static final long serialVersionUID = 8117893208002218002L;
        public List<CollectionProcess> processes;
        public int page_number;
        public int page_count;
    }

    public static class InitiateCollectionResponse extends SimpleResponse {
        private static final long serialVersionUID = 5963606103303346163L;
        public CollectionProcess process;
    }

    public static class EditCollectionResponse extends SimpleResponse {
        private static final long serialVersionUID = 2006446303998219264L;
        public CollectionProcess process;
        public List<ProcessActor> add_actors;
        public List<ProcessActor> delete_actors;
    }

    /**
     * The files just handed in to a collection.
     */
    public static class CollectionUploadResponse extends SimpleResponse {
        private static final long serialVersionUID = -1990346359853004815L;
        public List<CollectionItem> process_items;
    }

    // ---------------------------------------------------------------- reviews and approvals

    public static class ReviewInfoResponse extends SimpleResponse {
        private static final long serialVersionUID = -6017913658012738380L;
        public ReviewProcess process;
    }

    public static class ReviewListResponse extends SimpleResponse {
        private static final long serialVersionUID = 7862154616596154104L;
        public List<ReviewProcess> processes;
        public int page_number;
        public int page_count;
    }

    /**
     * A review in the older form, with its files.
     */
    public static class ReviewInfoBundle extends SimpleResponse {
        private static final long serialVersionUID = -1633009218051856373L;
        public ReviewProcess process;
        public List<ReviewFileItem> items;
    }

    public static class ReviewFileListResponse extends SimpleResponse {
        private static final long serialVersionUID = -4420547520643296593L;
        public List<ReviewFileItem> items;
    }

    /**
     * The earlier versions of a file under review.
     */
    public static class ReviewFileHistoryListResponse extends SimpleResponse {
        private static final long serialVersionUID = 6104513232290669006L;
        public List<ReviewFileItem> items;
    }

    public static class ReviewInfoComments extends SimpleResponse {
        private static final long serialVersionUID = 3926045939014815015L;
        public List<Comment> review_comments;
    }

    public static class ReviewInfoFeeds extends SimpleResponse {
        private static final long serialVersionUID = 2339024221522880271L;
        public List<ReviewFeed> feeds;
        public int page_number;
        public int page_count;
    }

    /**
     * The older single-call review action: 0 approve, 1 submit, 2 deny.
     */
    public static class SendReviewAction implements Serializable {
        private static final long serialVersionUID = 8624400432069718185L;
        public long review_id;
        public int action;
        public String comment;
    }

    public static class ReviewResponse extends SimpleResponse {
        private static final long serialVersionUID = -8346009812017130811L;
    }

    public static class ApprovalInfoResponse extends SimpleResponse {
        private static final long serialVersionUID = 2434315120262981812L;
        public ApprovalProcess process;
    }

    public static class ApprovalFileListResponse extends SimpleResponse {
        private static final long serialVersionUID = 7069306021525011648L;
        public List<ApprovalItem> items;
    }
}
