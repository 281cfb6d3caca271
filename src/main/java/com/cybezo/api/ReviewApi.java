/*
 * Builds the request descriptions (`NetParams`) for the review workflow: listing reviews, files,
 * history, feeds and comments; starting, submitting, approving, denying and closing reviews;
 * changing participants; posting text or voice comments. Every method is a static factory that
 * chains the `NetParams` builder (base URL, path, GET or POST, parameters, response class) and
 * returns the built object without sending it. Optional fields are added only when present, so the
 * server sees a key only when the caller supplied a value. Approve, submit and deny all go to
 * `submitPath` and differ only in the `action` value. The `@Deprecated` paths are used only by the
 * `@Deprecated` methods further down.
 */
package com.cybezo.api;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.model.process.review.ReviewSubmitRequest;
import com.cybezo.net.scene.NetApi;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ReviewApi extends NetApi {
    /**
     * Paths are relative to `ServiceConfig.getApiUrl()`, which each non-deprecated builder sets as
     * its base URL.
     */
    public static final String reviewItemListPath = "/review/get_item_list";
    public static final String commentListPath = "/review/comment_list";
    public static final String feedListPath = "/review/get_feed_list";
    public static final String processListPath = "/process/get_list";
    public static final String processInfoPath = "/process/get_info";
    public static final String archivedItemPath = "/review/get_item_archived";
    public static final String closePath = "/review/close";

    /**
     * 更新审核参与者的接口
     */
    public static final String updateActorPath = "/process/update_actor";
    /**
     * 审核的提交或审批的通过和否决都是这个
     */
    public static final String submitPath = "/review/submit";
    /**
     * 审核的重新开始
     */
    public static final String startPath = "/review/start";

    /**
     * 批量获取review文件的版本信息的接口
     */
    public static final String bulkGetInfoPath = "/item/bulk_get_info";
    /**
     * Used by `deleteReviewComment`, which appends the comment id to this path as a segment
     * instead of sending it as a parameter.
     */
    public static final String deleteCommentPath = "/review_comment/delete";
    /**
     * 创建评论接口
     */
    public static final String createCommentPath = "/review_comment/create";

    /**
     * Each deprecated path here is used only by the deprecated method of matching purpose below:
     * `getReviewBundle`, `sendReviewAction`, `editReview` and `completeReview`.
     */
    @Deprecated
    public static final String infoPath = "/review/info";
    @Deprecated
    public static final String itemReviewPath = "/item/review";
    @Deprecated
    public static final String editPath = "/review/edit";
    @Deprecated
    public static final String completePath = "/review/complete";

    /**
     * 通过文件或文件夹来获取其对应的审核列表
     *
     * @return return {@link com.cybezo.model.DataTypes.ReviewListResponse}
     */
    public static NetParams<DataTypes.ReviewListResponse> getReviewListOfItem(int page_number, BaseItem item) {
        // `type` 3 selects reviews on the shared `/process/get_list` endpoint;
        // `ShareLinkApi.getShareList` sends 2 to the same path for shares. The typed id joins the
        // item kind and id, e.g. a folder with id 42 gives "folder_42" and a file with id 42 gives
        // "file_42".
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                processListPath).get().param
                (
                        "page_number",
                        page_number
                ).param(
                "type",
                3
        ).param(
                "typed_id",
                (item.isFolder() ? "folder_" : "file_") + item.id
        ).responseType(DataTypes.ReviewListResponse.class).build();
    }

    /**
     * 通过审核id获取审核详情
     */
    public static NetParams<DataTypes.ReviewInfoResponse> getReviewInfo(long process_id) {
        // The process id is sent under the key `review_id`, whereas
        // `ShareLinkApi.getShareProcessInfo` sends its id to the same path as `id`.
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                processInfoPath).get().param
                (
                        "review_id",
                        process_id
                ).responseType(DataTypes.ReviewInfoResponse.class).build();
    }


    /**
     * 根据review_id来获取审核中需要审核的文件列表
     *
     * @return return
     * {@link com.cybezo.model.DataTypes.ReviewFileListResponse}
     * with
     * {@link com.cybezo.model.process.review.ReviewFileItem}
     */
    public static NetParams<DataTypes.ReviewFileListResponse> getReviewFileList(long reviewId, int page_number, boolean no_pagination) {
        // `review_id` and `no_pagination` are always sent; the page number is decided below.
        NetParams.Get.ParamsBuilder builder = NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                reviewItemListPath).get().param
                (
                        "review_id",
                        reviewId
                ).param(
                "no_pagination",
                no_pagination
        );

        // Non-positive page numbers are left out, so `getAllReviewFiles`, which passes -1 with
        // `no_pagination` true, sends only `review_id` and `no_pagination=true`.
        if (page_number > 0)
            builder.param(
                    "page_number",
                    page_number
            );

        return builder.responseType(DataTypes.ReviewFileListResponse.class).build();
    }


    /**
     * 根据review id和review item id获取审核文件的归档历史
     *
     * @return return
     * {@link com.cybezo.model.DataTypes.ReviewFileHistoryListResponse}
     */
    public static NetParams<DataTypes.ReviewFileHistoryListResponse> getReviewFileHistory(long review_id, long review_item_id) {
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                archivedItemPath).get().param
                (
                        "review_id",
                        review_id
                ).param(
                "review_item_id",
                review_item_id
        ).responseType(DataTypes.ReviewFileHistoryListResponse.class).build();
    }

    /**
     * 根据review id获取该审核所审核的所有文件列表
     *
     * @return return
     * {@link com.cybezo.model.DataTypes.ReviewFileListResponse}
     * with
     * {@link com.cybezo.model.process.review.ReviewFileItem}
     */
    public static NetParams<DataTypes.ReviewFileListResponse> getAllReviewFiles(long reviewId) {
        // With -1 the page parameter is skipped entirely, and `no_pagination` asks for the whole
        // list in one response.
        return getReviewFileList(reviewId, -1, true);
    }

    /**
     * <p/>
     * 重启审核
     */
    public static NetParams<DataTypes.SimpleResponse> startReview(ReviewSubmitRequest review) {
        // Unlike `submitReview`, no `review_id` or `action` is sent; the new review is described
        // only by the non-null fields of the request copied below.
        NetParams.Post.ParamsBuilder builder = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(
                        startPath
                ).post();

        // Each field is copied only when non-null, so a request with every field null posts to
        // `startPath` with no parameters at all.
        if (review.description != null)
            builder.param("description", review.description);

        if (review.item_versions != null)
            builder.param("item_versions", review.item_versions);

        if (review.name != null)
            builder.param("name", review.name);

        if (review.tasks != null)
            builder.param("tasks", review.tasks);

        // The request's `visitors` field is sent under the key `visitor_ids`.
        if (review.visitors != null)
            builder.param("visitor_ids", review.visitors);

        return builder.responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * <p/>
     * 重新提交审核
     */
    public static NetParams<DataTypes.SimpleResponse> submitReview(ReviewSubmitRequest review) {
        NetParams.Post.ParamsBuilder builder = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl())
                .path(
                        submitPath
                ).post();

        // `review_id` is sent unconditionally, unlike the optional fields that follow.
        builder.param(
                "review_id",
                review.review_id
        );

        if (review.description != null)
            builder.param("description", review.description);

        if (review.item_versions != null)
            builder.param("item_versions", review.item_versions);

        if (review.name != null)
            builder.param("name", review.name);

        if (review.tasks != null)
            builder.param("tasks", review.tasks);

        if (review.visitors != null)
            builder.param("visitor_ids", review.visitors);

        // Action 1 marks this as a submit, per the values documented on `submitReviewAction`.
        builder.param("action", 1);


        return builder.responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * Prefixes each item's `source_item_id` with "file_", so ids 7 and 9 become ["file_7",
     * "file_9"]; an empty input list posts an empty list.
     */
    public static NetParams<DataTypes.FileVersionListResponse> getFileVersions(List<ReviewFileItem> reviewFileItems) {
        List<String> typedIds = new ArrayList<String>();
        for (ReviewFileItem item : reviewFileItems) {
            typedIds.add("file_" + item.source_item_id);
        }
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                bulkGetInfoPath).post().param
                (
                        "item_typed_ids",
                        typedIds
                ).responseType(DataTypes.FileVersionListResponse.class).build();
    }


    public static NetParams<DataTypes.SimpleResponse> closeReview(long reviewId) {
        // The review to close is identified only by `review_id` in the POST parameters.
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                closePath).post().param
                (
                        "review_id",
                        reviewId
                ).responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * 修改审核参与者
     */
    public static NetParams<DataTypes.SimpleResponse> updateReviewActors(long processId, List<Long> userIds) {
        // The process id goes under the key `id`, and `source` is always the fixed value 4.
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                updateActorPath).post().param
                (
                        "id",
                        processId
                ).param(
                "source",
                4
        ).param(
                "user_ids",
                userIds
        ).responseType(DataTypes.SimpleResponse.class).build();
    }


    /**
     * 提交审核状态
     *
     * @param action 0->approve
     *               1->submit
     *               2->deny
     */
    public static NetParams<DataTypes.SimpleResponse> submitReviewAction(long Id, int action, String comment) {
        // Both `action` and `review_id` are always sent; only the comment is optional.
        NetParams.Post.ParamsBuilder builder = NetParams.builder().
                baseUrl(ServiceConfig.getApiUrl()).
                path(submitPath).post().param(
                "action",
                action
        ).
                param(
                        "review_id",
                        Id
                );

        // `TextUtils.isEmpty` is true for both null and "", so either one omits the `comment` key.
        if (!TextUtils.isEmpty(comment)) {
            builder.param(
                    "comment",
                    comment
            );
        }

        return builder.responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * 审核通过接口，可以指定target_definition_id，其实就是指定下一个节点
     */
    public static NetParams<DataTypes.SimpleResponse> submitReviewActionWithTarget(long Id, int action, long target_definition_id, String comment) {
        // Same as `submitReviewAction`, with `target_definition_id` always added so the caller
        // picks the next node.
        NetParams.Post.ParamsBuilder builder = NetParams.builder().
                baseUrl(ServiceConfig.getApiUrl()).
                path(submitPath).post().param(
                "action",
                action
        ).
                param(
                        "target_definition_id",
                        target_definition_id
                ).
                param(
                        "review_id",
                        Id
                );

        if (!TextUtils.isEmpty(comment)) {
            builder.param(
                    "comment",
                    comment
            );
        }

        return builder.responseType(DataTypes.SimpleResponse.class).build();
    }


    /**
     * get review bundle for display. This is from "/review/info"
     *
     * @return return {@link com.cybezo.model.DataTypes.ReviewInfoBundle}
     */
    @Deprecated
    public static NetParams<DataTypes.ReviewInfoBundle> getReviewBundle(long reviewId) {

        // The review id is appended as a path segment after `infoPath` rather than sent as a
        // parameter.
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                infoPath).path(reviewId).get().responseType(DataTypes.ReviewInfoBundle.class).build();

    }

    /**
     * get review comments. This is from "/review/comment_list"
     *
     * @return return {@link com.cybezo.model.DataTypes.ReviewInfoComments}
     */

    public static NetParams<DataTypes.ReviewInfoComments> getReviewComments(long reviewId) {
        // The id is a path segment here, while `getReviewFeeds` sends it as the `review_id` query
        // parameter.
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                commentListPath).path(reviewId).get().responseType(DataTypes.ReviewInfoComments.class).build();
    }

    /**
     * get review feeds. This is from "/review/get_feed_list"
     *
     * @return return {@link com.cybezo.model.DataTypes.ReviewInfoFeeds}
     */

    public static NetParams<DataTypes.ReviewInfoFeeds> getReviewFeeds(long reviewId, int page_number) {
        // `page_number` is always sent, including zero or negative values, unlike
        // `getReviewFileList`.
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                feedListPath).get().param
                (
                        "review_id",
                        reviewId
                ).param(
                "page_number",
                page_number
        ).responseType(DataTypes.ReviewInfoFeeds.class).build();
    }

    public static NetParams<DataTypes.SimpleResponse> deleteReviewComment(long comment_id) {
        // A POST with no parameters; the comment id in the path is the only input.
        return NetParams.builder().baseUrl(ServiceConfig.getApiUrl()).path(
                deleteCommentPath).path(comment_id).post().responseType(DataTypes.SimpleResponse.class).build();
    }

    /**
     * 审批编辑使用的接口，包括完成，提交，同意、否决
     */
    @Deprecated
    public static NetParams<DataTypes.ReviewResponse> sendReviewAction(DataTypes.SendReviewAction sendReviewAction) {

        // Sends the whole action object as the request body instead of form parameters, and sets
        // no base URL, unlike the current builders.
        return NetParams.builder().path(
                itemReviewPath
        ).post().body(sendReviewAction).responseType(DataTypes.ReviewResponse.class).build();
    }

    /**
     * 编辑审核
     */

    @Deprecated
    public static NetParams<DataTypes.ReviewInfoBundle> editReview(
            long reviewId,
            String name,
            Long[] added_reviewers,
            Long[] deleted_reviewers,
            String due_date) {
        // Sets no base URL; each nullable argument is added only when non-null, so null means
        // "leave unchanged" for that field.
        NetParams.Post.ParamsBuilder builder = NetParams.builder().path(
                editPath).path(reviewId).post();
        if (name != null)
            builder.param("name", name);
        if (added_reviewers != null)
            builder.param("added_reviewers", added_reviewers);
        if (deleted_reviewers != null)
            builder.param("deleted_reviewers", deleted_reviewers);
        if (due_date != null)
            builder.param("due_date", due_date);
        return builder.responseType(DataTypes.ReviewInfoBundle.class).build();

    }

    @Deprecated
    public static NetParams<DataTypes.SimpleResponse> completeReview(long reviewId) {

        // The review id is a path segment, and no other data is posted.
        return NetParams.builder().path(
                completePath).path(reviewId).post().responseType(DataTypes.SimpleResponse.class).build();
    }


    /**
     * Requires a non-null comment, since `getBytes()` is called on it. It encodes the text with
     * the platform charset and decodes the bytes as UTF-8, then posts it as a text-only comment
     * (no file path, length 0).
     */
    public static NetParams<DataTypes.CreateCommentResponse> createComment(long reviewId, String comment) {
        return createCommentWithVoice(reviewId, new String(comment.getBytes(), Charset.forName("UTF-8")), null, 0);
    }

    /**
     * Accepts a null comment, which is sent as empty content.
     */
    public static NetParams<DataTypes.CreateCommentResponse> createCommentWithVoice(long reviewId, String comment, String filePath, long length) {
        // A voice file is present only when `filePath` is neither null nor empty; that decides
        // `is_voice` and the two voice parts.
        boolean hasFile = !TextUtils.isEmpty(filePath);
        // Uses multipart `part` calls instead of `param`, so a file can be attached below; no base
        // URL is set on this builder.
        NetParams.Post.ParamsBuilder builder =
                NetParams.builder().path(
                        createCommentPath
                ).post().part
                        (
                                "review_id",
                                reviewId
                        ).part(
                        "content",
                        comment == null ? "" : comment
                ).part(
                        "is_voice",
                        hasFile ? 1 : 0
                );
        if (hasFile) {
            // The length is turned into a string part, e.g. 12 becomes "12"; the file at
            // `filePath` is attached as `voice_data`.
            builder.part(
                    "voice_length",
                    "" + length
            ).part(
                    "voice_data",
                    new File(filePath)
            );
        }
        return builder.responseType(DataTypes.CreateCommentResponse.class).build();
    }
}
