/*
 * Reads the target item from the launch extras, builds the whole screen in code, then starts two
 * independent requests: one for the item (header name and result object) and one for its comments.
 * The comments list is the single source of truth. showComments rebuilds the adapter rows from it,
 * after a load, a send or a delete. Sends and deletes also set commentsChanged, which finish uses
 * to hand the updated file back. buildContent must run before either request starts, because both
 * callbacks write to views and the adapter it creates.
 */
package com.cybezo.file.comments.file;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.api.CommentApi;
import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.baseutils.ThirdPartyRedirect;
import com.cybezo.base.dialog.SimpleDialogBuilder;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.file.comments.delegate.CommentItemDelegate;
import com.cybezo.file.comments.media.VoicePlayPresenter;
import com.cybezo.file.fileload.VoiceFileLoadManager;
import com.cybezo.file.folderlist.adapters.element.VerticalEmptyDelegate;
import com.cybezo.file.folderlist.common.ItemOperatorHelper;
import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.net.scene.NetCallBack;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.CybezoRedirector;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one file or folder, with a box to write a new one. Opened either with "FileID"
 * ("isFolder" for a folder, "showItemInfo" to show the item's name above the list) or with a
 * comment "message", whose object_typed_id ("file_12", "folder_12") names the item. Voice comments
 * play on tap; a long press offers copy (text comments) and delete (when allowed). When the
 * comments of a file changed, the result is RESULT_OK with the file under "ItemInfo", its
 * comments_count updated.
 */
public class FileCommentListActivity extends BaseActionBarActivity {
    /**
     * Stays -1 unless the extras yield an id; onCreate closes the page when it is not positive.
     */
    private long itemId = -1;
    private boolean isFolder;
    /**
     * Stays 0 when the page is opened by "FileID"; it is passed unchanged to the comment list
     * request.
     */
    private long messageId;
    private boolean showItemInfo;
    /**
     * Null until loadItem succeeds. If that load fails, finish returns no result even when
     * comments changed, because it needs a FileItem.
     */
    private BaseItem item;
    private boolean commentsChanged;

    /**
     * The adapter's list: either the single emptyElement or every comment, rebuilt only by
     * showComments.
     */
    private final List<Object> rows = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final VerticalEmptyDelegate.Element emptyElement = new VerticalEmptyDelegate.Element();
    private ListDelegationAdapter<Object> adapter;
    private CommentItemDelegate commentDelegate;
    private TextView itemInfoView;
    private EditText inputView;
    private TextView sendView;
    /**
     * Set while a create request is in flight, so a second tap on send cannot post the same text
     * twice.
     */
    private boolean sending;

    /**
     * Fetches voice files through VoiceFileLoadManager; onPause stops any playback it started.
     */
    private final VoicePlayPresenter voicePlayPresenter = new VoicePlayPresenter() {
        @Override
        protected void loadVoiceFile(@NonNull Comment comment, @NonNull VoiceFileLoadManager.OnVoiceFileLoadListener listener) {
            VoiceFileLoadManager.getInstance().downloadVoiceComment(comment, listener);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getIntent().getExtras());
        // Example: a message typed "file_abc" fails Long.parseLong and leaves itemId -1. finish
        // then runs before any view exists, and with commentsChanged false it sets no result.
        if (itemId <= 0) {
            finish();
            return;
        }
        setContentView(buildContent());
        // Set before either request can call showComments, so the empty row already has its text.
        emptyElement.setContent(getString(R.string.empty_comment));
        // Neither request waits for the other; the comments can appear before or after the header
        // name.
        loadItem();
        loadComments();
    }

    private void readArguments(Bundle extras) {
        if (extras == null) {
            return;
        }
        Message message = (Message) extras.getSerializable("message");
        if (message != null) {
            messageId = message.getId();
            String typedId = message.getObject_typed_id();
            // lastIndexOf splits at the last underscore: "folder_12" gives split 6, prefix
            // "folder" and id 12. A typed id like "_12" gives split 0, which fails split > 0 and
            // leaves itemId at -1.
            int split = typedId == null ? -1 : typedId.lastIndexOf('_');
            if (split > 0) {
                // isFolder is true only when the prefix equals BaseItem.TYPE_FOLDER; any other
                // prefix is treated as a file.
                isFolder = BaseItem.TYPE_FOLDER.equals(typedId.substring(0, split));
                try {
                    itemId = Long.parseLong(typedId.substring(split + 1));
                } catch (NumberFormatException e) {
                    itemId = -1;
                }
            }
            // Opening from a message always shows the item's name, whatever the extras say.
            showItemInfo = true;
        } else {
            itemId = extras.getLong("FileID", -1);
            isFolder = extras.getBoolean("isFolder", false);
            showItemInfo = extras.getBoolean("showItemInfo", false);
        }
    }

    private View buildContent() {
        // One padding value serves the header, input bar and send button; vertical padding is half
        // of it.
        int padding = SystemHelper.dpToPx(this, 15f);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        itemInfoView = new TextView(this);
        itemInfoView.setPadding(padding, padding / 2, padding, padding / 2);
        itemInfoView.setSingleLine(true);
        itemInfoView.setTextSize(13);
        itemInfoView.setTextColor(ContextCompat.getColor(this, R.color.apapter_item_subtitle));
        itemInfoView.setVisibility(View.GONE);
        root.addView(itemInfoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ListDelegationAdapter<>();
        commentDelegate = new CommentItemDelegate(this);
        commentDelegate.setVoicePlayPresenter(voicePlayPresenter);
        commentDelegate.setOnCommentLongClickListener(new ItemClickListener<Comment>() {
            @Override
            public void onItemClick(View view, Comment comment, int position) {
                showCommentMenu(comment);
            }
        });
        commentDelegate.setOnContactClickListener(new ItemClickListener<Contact>() {
            @Override
            public void onItemClick(View view, Contact contact, int position) {
                CybezoRedirector.openContactDetailForUser(FileCommentListActivity.this, (User) contact);
            }
        });
        adapter.addDelegate(commentDelegate);
        adapter.addDelegate(new VerticalEmptyDelegate(this));
        // The adapter gets the same list object that showComments clears and refills later.
        adapter.setItems(rows);
        list.setAdapter(adapter);
        // Height 0 with weight 1 makes the list take all space between the header and the input
        // bar.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(this);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputBar.setPadding(padding, padding / 2, padding, padding / 2);
        inputBar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        inputView = new EditText(this);
        inputView.setHint(R.string.please_enter_comment);
        inputView.setMaxLines(4);
        inputView.setTextSize(15);
        inputBar.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sendView = new TextView(this);
        sendView.setText(R.string.send);
        sendView.setTextSize(15);
        sendView.setPadding(padding, padding / 2, 0, padding / 2);
        sendView.setTextColor(ContextCompat.getColor(this, R.color.application_theme_color));
        // Starts disabled; only the text watcher below enables it.
        sendView.setEnabled(false);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        inputBar.addView(sendView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text of only spaces trims to empty and keeps send disabled, as does a request in
                // flight.
                sendView.setEnabled(!sending && !TextUtils.isEmpty(s.toString().trim()));
            }
        });
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * The item itself: its name for the header and, for a file, the item handed back as the result.
     */
    private void loadItem() {
        ItemOperatorHelper helper = ItemOperatorHelper.getInstance(getApplicationContext());
        if (isFolder) {
            helper.getFolder(itemId, new ItemOperatorHelper.OnItemOperatorCallback<FolderItem>() {
                @Override
                public void onSuccess(FolderItem folderItem) {
                    showItem(folderItem);
                }

                @Override
                public void onError(Exception e) {
                    // The comments are still shown without the item's name.
                }
            });
        } else {
            helper.getFile(itemId, new ItemOperatorHelper.OnItemOperatorCallback<FileItem>() {
                @Override
                public void onSuccess(FileItem fileItem) {
                    showItem(fileItem);
                }

                @Override
                public void onError(Exception e) {
                    // The comments are still shown without the item's name.
                }
            });
        }
    }

    private void showItem(BaseItem loaded) {
        // A result that arrives after the page began closing is dropped, so item stays null.
        if (isFinishing() || loaded == null) {
            return;
        }
        item = loaded;
        if (showItemInfo) {
            itemInfoView.setText(loaded.getName());
            itemInfoView.setVisibility(View.VISIBLE);
        }
    }

    private void loadComments() {
        NetEngine.request(isFolder ? CommentApi.getFolderComments(itemId, messageId) : CommentApi.getFileComments(itemId, messageId))
                .enqueue(new NetCallBack<DataTypes.CommentItemBundle>() {
                    @Override
                    public void onSuccess(DataTypes.CommentItemBundle response) {
                        // Clearing first means a reload replaces the list rather than appending to
                        // it.
                        comments.clear();
                        if (response != null && response.comments != null) {
                            comments.addAll(response.comments);
                        }
                        showComments();
                    }

                    @Override
                    public void onError(Exception e) {
                        // Calling showComments on failure as well puts the empty row in place of a
                        // blank list.
                        showComments();
                        handleException(e);
                    }
                });
    }

    private void showComments() {
        rows.clear();
        if (comments.isEmpty()) {
            rows.add(emptyElement);
        } else {
            rows.addAll(comments);
        }
        adapter.setItems(rows);
    }

    private void sendComment() {
        final String content = inputView.getText().toString().trim();
        // Reached only through the send button; this check and the one on sending guard against a
        // tap that gets past the disabled state.
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.please_enter_comment), ToastType.info);
            return;
        }
        if (sending) {
            return;
        }
        sending = true;
        // The watcher only reacts to text changes, so the button is disabled here directly.
        sendView.setEnabled(false);
        NetEngine.request(CommentApi.createComment(itemId, content, null, 0, isFolder))
                .enqueue(new NetCallBack<DataTypes.CreateCommentResponse>() {
                    @Override
                    public void onSuccess(DataTypes.CreateCommentResponse response) {
                        // sending is cleared before setText, so the watcher that setText triggers
                        // sees no request in flight. The empty text still leaves send disabled.
                        sending = false;
                        inputView.setText("");
                        SystemHelper.hideSoftInput(inputView);
                        // The response itself is stored as a Comment and appended at the end. A
                        // null response clears the box but leaves the list and commentsChanged
                        // untouched.
                        if (response != null) {
                            comments.add(response);
                            commentsChanged = true;
                            showComments();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        sending = false;
                        // The text did not change, so the watcher will not fire; the button is
                        // restored here from the current text.
                        sendView.setEnabled(!TextUtils.isEmpty(inputView.getText().toString().trim()));
                        handleException(e);
                    }
                });
    }

    private void showCommentMenu(final Comment comment) {
        final List<String> actions = new ArrayList<>();
        // Copy is offered for non-voice comments with text. Delete is offered when the delegate
        // allows it. With neither, no menu opens.
        if (!comment.is_voice && !TextUtils.isEmpty(comment.content)) {
            actions.add(getString(R.string.copy));
        }
        if (commentDelegate.isCommentOperable(comment)) {
            actions.add(getString(R.string.delete));
        }
        if (actions.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setItems(actions.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the actions list. Any label other than copy can only be
                        // delete, because those are the only two entries added.
                        String action = actions.get(which);
                        if (getString(R.string.copy).equals(action)) {
                            ThirdPartyRedirect.copyToClipboard(FileCommentListActivity.this, comment.content);
                            showToast(getString(R.string.review_been_copied), ToastType.info);
                        } else {
                            confirmDelete(comment);
                        }
                    }
                })
                .show();
    }

    private void confirmDelete(final Comment comment) {
        SimpleDialogBuilder.builder()
                .message(getString(R.string.sure_delete_the_review))
                .positiveText(getString(R.string.delete))
                .negativeText(getString(R.string.cancel))
                .clickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Either button closes the dialog; only the positive one deletes.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteComment(comment);
                        }
                    }
                })
                .build()
                .show(getSupportFragmentManager(), "comment_delete_dialog");
    }

    private void deleteComment(final Comment comment) {
        NetEngine.request(CommentApi.deleteComment(comment.id)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse response) {
                // The comment leaves the list only when the server reports success. A response
                // with success false changes nothing and shows no message.
                if (response != null && response.success) {
                    // Removes by equality with the object shown in the menu, which came from the
                    // comments list.
                    comments.remove(comment);
                    commentsChanged = true;
                    showComments();
                }
            }

            @Override
            public void onError(Exception e) {
                handleException(e);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the page leaves the foreground, not only when it closes.
        voicePlayPresenter.stopPlaying();
    }

    @Override
    public boolean initActionContent() {
        ActionLayoutManager manager = getActionLayoutManager();
        if (manager != null) {
            manager.setParams(ActionLayoutManager.Params.builder()
                    .title(getString(R.string.comment))
                    .showBack(true)
                    .leftClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    })
                    .build());
        }
        return true;
    }

    @Override
    public void finish() {
        // The count is the size of the local list after every change. Example: 3 loaded plus 1
        // sent gives 4. Folder pages never set a result.
        if (commentsChanged && item instanceof FileItem) {
            FileItem fileItem = (FileItem) item;
            fileItem.setComments_count(comments.size());
            Intent data = new Intent();
            data.putExtra("ItemInfo", fileItem);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
        // Runs after super.finish, so the exit animation replaces the default one.
        CybezoAnimationUtils.transitionBottomOut(this);
    }

    @Override
    public String getPageName() {
        return FileCommentListActivity.class.getSimpleName();
    }
}
