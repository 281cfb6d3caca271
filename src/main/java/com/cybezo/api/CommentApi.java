/*
 * Builds comment requests. File or folder comment lists are fetched unpaginated with an optional
 * message id, and a comment is deleted by its id in the path. A comment is created as a multipart
 * POST that can attach a voice recording read from a local file path.
 */
package com.cybezo.api;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.net.scene.NetParams;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.io.File;

public class CommentApi {

    private static final String fileCommentsPath = "/file/comments";
    private static final String folderCommentsPath = "/folder/comments";
    public static final String createCommentPath = "/comment/create";
    private static final String commentDeletePath = "/comment/delete";

    /**
     * no_pagination is always true, and message_id is added only when positive, so 0 or a negative
     * id fetches the list without it; getFolderComments works the same way.
     */
    public static NetParams<DataTypes.CommentItemBundle> getFileComments(long fileId, long messageId) {
        NetParams.Get.ParamsBuilder builder = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(fileCommentsPath).path(fileId).get()
                .param("no_pagination", true);
        if (messageId > 0) {
            builder.param("message_id", messageId);
        }
        return builder.responseType(DataTypes.CommentItemBundle.class)
                .build();
    }

    public static NetParams<DataTypes.CommentItemBundle> getFolderComments(long folderId, long messageId) {
        NetParams.Get.ParamsBuilder builder = NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(folderCommentsPath).path(folderId).get()
                .param("no_pagination", true);
        if (messageId > 0) {
            builder.param("message_id", messageId);
        }
        return builder.responseType(DataTypes.CommentItemBundle.class)
                .build();
    }

    public static NetParams<DataTypes.SimpleResponse> deleteComment(long commentId) {
        return NetParams.builder()
                .baseUrl(ServiceConfig.getApiUrl()).path(commentDeletePath).path(commentId).post()
                .responseType(DataTypes.SimpleResponse.class)
                .build();
    }

    /**
     * Built from multipart parts, with no baseUrl set. hasVoice decides both is_voice (1 or 0) and
     * whether voice_length and voice_data are attached. voiceLength is sent as its decimal string,
     * and voicePath is wrapped in a File. A null content is sent as an empty string.
     */
    public static NetParams<DataTypes.CreateCommentResponse> createComment(long itemId, String content, String voicePath, long voiceLength, boolean isFolder) {
        boolean hasVoice = !TextUtils.isEmpty(voicePath);
        NetParams.Post.ParamsBuilder builder = NetParams.builder().path(createCommentPath).post()
                .part("item_id", itemId)
                .part("item_type", isFolder ? "folder" : "file")
                .part("content", content == null ? "" : content)
                .part("is_voice", hasVoice ? 1 : 0);
        if (hasVoice) {
            builder.part("voice_length", String.valueOf(voiceLength))
                    .part("voice_data", new File(voicePath));
        }
        return builder.responseType(DataTypes.CreateCommentResponse.class)
                .build();
    }
}
