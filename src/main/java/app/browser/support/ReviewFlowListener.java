package app.browser.support;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import m.n.c.h_2;

import java.util.Objects;

/**
 * The argument is not used; the stored task is what is checked. When task.e() is false, the review
 * flow is never started.
 */
public final class ReviewFlowListener<ResultT> implements a.i.a.e.a.h.a_2<ReviewInfo> {
    public final a.i.a.e.a.h.r task;
    public final a.i.a.e.a.f.c manager;
    public final Activity activity;

    @Override
    public final void a(a.i.a.e.a.h.r<ReviewInfo> it) {
        h_2.e(it, "it");
        if (task.e()) {
            Object result = task.d();
            h_2.d(result, "request.result");
            ReviewInfo reviewInfo = (ReviewInfo) result;

            a.i.a.e.a.f.c reviewManager = manager;
            Activity activityReference = activity;
            Objects.requireNonNull(reviewManager);
            // Launch the in-app review flow
            Intent intent = new Intent(activityReference, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewInfo.a());
            // The wrapper activity gets the caller's current system UI visibility flags.
            intent.putExtra("window_flags", activityReference.getWindow().getDecorView().getWindowSystemUiVisibility());
            a.i.a.e.a.h.n_2 completionSource = new a.i.a.e.a.h.n_2<>();
            intent.putExtra("result_receiver", new a.i.a.e.a.f.b(reviewManager.b, completionSource));
            activityReference.startActivity(intent);
        }
    }

    public ReviewFlowListener(a.i.a.e.a.h.r task, a.i.a.e.a.f.c manager, Activity activity) {
        this.task = task;
        this.manager = manager;
        this.activity = activity;
    }
}
