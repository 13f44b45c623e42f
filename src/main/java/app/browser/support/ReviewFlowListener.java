package app.browser.support;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

/**
 * The argument is not used; the stored task is what is checked. When it did not succeed, the review
 * flow is never started.
 */
public final class ReviewFlowListener<ResultT> implements OnCompleteListener<ReviewInfo> {
    public final Task<ReviewInfo> task;
    public final ReviewManager manager;
    public final Activity activity;

    @Override
    public final void onComplete(Task<ReviewInfo> it) {
        Intrinsics.checkNotNullParameter(it, "it");
        if (task.isSuccessful()) {
            Object result = task.getResult();
            Intrinsics.checkNotNullExpressionValue(result, "request.result");
            ReviewInfo reviewInfo = (ReviewInfo) result;

            ReviewManager reviewManager = manager;
            Activity activityReference = activity;
            Objects.requireNonNull(reviewManager);
            // Launch the in-app review flow
            reviewManager.launchReviewFlow(activityReference, reviewInfo);
        }
    }

    public ReviewFlowListener(Task<ReviewInfo> task, ReviewManager manager, Activity activity) {
        this.task = task;
        this.manager = manager;
        this.activity = activity;
    }
}
