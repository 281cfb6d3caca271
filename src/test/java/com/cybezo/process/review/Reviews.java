package com.cybezo.process.review;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cybezo.TestUi;
import com.cybezo.api.ReviewApi;
import com.cybezo.model.AppDataCache;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.model.process.review.ReviewNodeDefinition;
import com.cybezo.model.process.review.ReviewSubmitRequest;
import com.cybezo.model.user.User;
import com.cybezo.msg.MessageListFragmentV2Test;
import com.cybezo.net.scene.NetEngine;
import com.google.gson.JsonObject;

import cybezo.server.Store;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reviews made as their users make them, and the review page opened as a review message opens it. */
final class Reviews {
    private Reviews() {
    }

    /** The signed-in user starts a review of readme.txt through the app's API, one step per reviewer list. */
    static long startOnReadme(String name, List<User> visitors, User... reviewers) throws Exception {
        BaseItem readme = ReviewInitActivityTest.readme();
        List<ReviewNodeDefinition> nodes = new ArrayList<>();
        nodes.add(new ReviewNodeDefinition(1, Collections.singletonList(AppDataCache.getUserInfo())));
        for (User reviewer : reviewers) {
            nodes.add(new ReviewNodeDefinition(2, Collections.singletonList(reviewer)));
        }
        ReviewFileItem file = ReviewFileItem.from(Collections.singletonList((FileItem) readme)).get(0);
        file.version = 1;
        ReviewSubmitRequest request = new ReviewSubmitRequest.Builder().name(name).description("")
                .itemVersions(Collections.singletonList(file)).tasks(nodes).visitors(visitors).build();
        NetEngine.request(ReviewApi.startReview(request)).fetchSync();
        return ReviewInitActivityTest.reviews(readme).get(0).id;
    }

    /** The colleague (signed in elsewhere) starts a review of a file of his; reviewers and visitors are user ids. */
    static long colleagueStarts(Store st, String name, long[] reviewers, long... visitors) throws Exception {
        Store.User colleague = st.userByLogin("colleague@example.com");
        Store.Item plans = st.createFolder(colleague.id, 0, 0, "Plans " + name);
        Store.Item plan = st.putFile(colleague.id, plans.id, 0, "plan.txt", "plan".getBytes(StandardCharsets.UTF_8));
        StringBuilder tasks = new StringBuilder("[");
        for (long reviewer : reviewers) {
            tasks.append(tasks.length() > 1 ? "," : "").append("{\"type\":2,\"user_ids\":[").append(reviewer).append("]}");
        }
        StringBuilder ids = new StringBuilder();
        for (long visitor : visitors) {
            ids.append(ids.length() > 0 ? "," : "").append(visitor);
        }
        JsonObject started = MessageListFragmentV2Test.as(colleagueToken(st), "review/start", "name=" + name.replace(' ', '+')
                + "&item_versions=%5B" + plan.id + "%5D&tasks=" + java.net.URLEncoder.encode(tasks + "]", "UTF-8")
                + (visitors.length > 0 ? "&visitor_ids=" + ids : ""));
        return started.get("review_id").getAsLong();
    }

    static String colleagueToken(Store st) {
        return st.signIn(st.userByLogin("colleague@example.com").id).token;
    }

    /** Opens the review's page as a review message does; waits for the page of the user's role. */
    static ReviewInfoActivity open(Activity from, long reviewId) throws Exception {
        ReviewInfoActivity page = launch(from, reviewId);
        TestUi.waitFor(() -> role(page) != null);
        return page;
    }

    /** The review's page as the app's route starts it, before it has loaded. */
    static ReviewInfoActivity launch(Activity from, long reviewId) {
        ARouter.getInstance().build("/review/activity/ReviewInfoActivity").withLong("review_id", reviewId).navigation(from);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ReviewInfoActivity.class, next).setup().get();
    }

    /** The page's role fragment, once shown. */
    static Fragment role(ReviewInfoActivity page) {
        return page.getSupportFragmentManager().findFragmentById(com.cybezo.R.id.root);
    }

    static String screen(Activity page) {
        return TestUi.texts(page.getWindow().getDecorView());
    }

    /** Taps the entry of the latest list dialog. */
    static void choose(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the review page's list down, a row at a time, until the condition holds. */
    static void reveal(ReviewInfoActivity page, java.util.function.BooleanSupplier shown) throws InterruptedException {
        RecyclerView list = page.findViewById(com.cybezo.R.id.recycler_view);
        TestUi.waitFor(() -> shown.getAsBoolean() || list.getAdapter() != null && list.getAdapter().getItemCount() > 4);
        for (int i = 0; i < list.getAdapter().getItemCount() && !shown.getAsBoolean(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lays a list out on a phone-sized screen so its rows exist. */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The page started last, built and shown. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
