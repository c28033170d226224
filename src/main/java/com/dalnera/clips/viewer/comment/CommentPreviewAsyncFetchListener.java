/*
 * Decides when to fetch comment previews for a media item as its visible range changes, and shows
 * the fetched comments for a while before taking them down. onVisibleRangeChanged runs visibility,
 * eligibility, throttling and range checks, then records the media id in fetchingMediaIds and
 * launches a CommentPreviewFetchJob in the lifecycle owner's coroutine scope. loadPreviews is a
 * resumable suspend routine: it turns a response's comments into preview items, publishes them
 * through CommentPreviewUpdater, waits a delay that grows with the text length, then publishes
 * null in place of a list. pendingPreview is set by the selection callbacks; it names the media
 * whose previews may be shown and carries the position used by the range check. lastFetchTime
 * throttles how often new fetches start.
 */
package com.dalnera.clips.viewer.comment;

import X.ArrayListFactory;
import X.CollectionUtils;
import X.CommentModel;
import X.CommentPreviewCallbacks;
import X.CommentPreviewDependencies;
import X.CommentPreviewEligibility;
import X.CommentPreviewFetchCallbacks;
import X.CommentPreviewFetchJob;
import X.CommentPreviewItem;
import X.CommentPreviewItemFactory;
import X.CommentPreviewLifecycle;
import X.CommentPreviewList;
import X.CommentPreviewListItem;
import X.CommentPreviewLoadState;
import X.CommentPreviewMedia;
import X.CommentPreviewResponse;
import X.CommentPreviewScopeHolder;
import X.CommentPreviewSource;
import X.CommentPreviewState;
import X.CommentPreviewUpdater;
import X.CoroutineLauncher;
import X.CoroutineState;
import X.DelayCalculator;
import X.Delays;
import X.ExperimentSource;
import X.ExperimentValues;
import X.FetchCommentsContinuation;
import X.LaunchContext;
import X.LaunchOption;
import X.LifecycleScopes;
import X.MediaEligibility;
import X.MediaModel;
import X.PendingCommentPreview;
import X.Preconditions;
import X.ResponseSource;
import X.ResultThrower;
import X.SuspendContinuation;
import X.UnitResult;
import X.UnreachableErrorFactory;
import X.ViewerContext;

import android.os.SystemClock;

import androidx.lifecycle.LifecycleCoroutineScopeImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CommentPreviewAsyncFetchListener implements CommentPreviewFetchCallbacks {
    public PendingCommentPreview pendingPreview;
    /**
     * Elapsed-realtime milliseconds of the last fetch whose media matched pendingPreview. It stays
     * null until then, and while null onVisibleRangeChanged skips its throttle check.
     */
    public Long lastFetchTime;
    public final ViewerContext scope;
    public final CommentPreviewLifecycle lifecycleOwner;
    public final CommentPreviewState state;
    public final CommentPreviewScopeHolder scopeHolder;
    /**
     * Ids of media whose fetch has been started; an id in this set blocks another launch for it.
     * The set is synchronized because onVisibleRangeChanged reads and adds to it while
     * loadPreviews removes from it.
     */
    public final Set fetchingMediaIds;

    public CommentPreviewAsyncFetchListener(final CommentPreviewLifecycle lifecycleOwner, final CommentPreviewState state, final ViewerContext scope) {
        this.scope = scope;
        this.lifecycleOwner = lifecycleOwner;
        this.state = state;
        // The experiment lookups read the viewerContext held by this holder, which wraps the same
        // scope.
        this.scopeHolder = new CommentPreviewScopeHolder(scope);
        final Set synchronizedSet = Collections.synchronizedSet(ArrayListFactory.newSet());
        Preconditions.checkNotNull(synchronizedSet);
        this.fetchingMediaIds = synchronizedSet;
    }

    /**
     * Suspend routine written as a state machine over continuationclass.label: 0 is the first
     * entry and 1 is the resumption after the display delay, and any other label throws. It
     * returns COROUTINE_SUSPENDED when the delay suspends, otherwise UnitResult.INSTANCE.
     */
    public static final Object loadPreviews(final ResponseSource responseSource, final CommentPreviewMedia commentPreviewMedia, final CommentPreviewAsyncFetchListener commentPreviewAsyncFetchListener, final String mediaId, final SuspendContinuation continuation) {
        CommentPreviewMedia currentMedia = commentPreviewMedia;
        CommentPreviewAsyncFetchListener currentListener = commentPreviewAsyncFetchListener;
        FetchCommentsContinuation continuationclass;
        // Reuse the caller's continuation when this call is a resumption
        resume: {
            if (FetchCommentsContinuation.isInstance(27, continuation)) {
                continuationclass = (FetchCommentsContinuation) continuation;
                int label = continuationclass.label;
                // The sign bit marks a resumed call; clearing it leaves the state number, so
                // 0x80000001 becomes 1.
                if ((label & Integer.MIN_VALUE) != 0) {
                    continuationclass.label = label - Integer.MIN_VALUE;
                    break resume;
                }
            }
            continuationclass = new FetchCommentsContinuation(commentPreviewAsyncFetchListener, continuation, 27);
        }
        final Object result = continuationclass.result;
        final CoroutineState suspended = CoroutineState.COROUTINE_SUSPENDED;
        int label = continuationclass.label;
        CommentPreviewState previewState;
        if (label != 0) {
            if (label != 1) {
                throw UnreachableErrorFactory.create();
            }
            // On resumption the media and listener come from what saveState stored before the
            // delay.
            currentMedia = (CommentPreviewMedia) continuationclass.media;
            currentListener = (CommentPreviewAsyncFetchListener) continuationclass.listener;
            // Rethrows if the resumed result carries a failure, so a failed delay never reaches
            // the update below.
            ResultThrower.throwOnFailure(result);
            previewState = currentListener.state;
            Preconditions.checkNotNullParameter(currentMedia, 0);
            // Publishing null instead of a list takes down the previews shown before the delay.
            CommentPreviewUpdater.update(currentMedia, previewState, null, CommentPreviewCallbacks.INSTANCE, 19);
        } else {
            ResultThrower.throwOnFailure(result);
            final PendingCommentPreview pendingPreview = commentPreviewAsyncFetchListener.pendingPreview;
            // Previews are shown only for the media that is still pendingPreview. For any other
            // media the id is dropped from fetchingMediaIds, so a later range change can fetch it
            // again.
            if (!Preconditions.areEqual(pendingPreview != null ? pendingPreview.mediaId : null, commentPreviewMedia.getId())) {
                commentPreviewAsyncFetchListener.fetchingMediaIds.remove(mediaId);
            } else {
                // This stamp feeds the throttle in onVisibleRangeChanged.
                commentPreviewAsyncFetchListener.lastFetchTime = SystemClock.elapsedRealtime();
                final ViewerContext viewerContext = commentPreviewAsyncFetchListener.scopeHolder.viewerContext;
                final ExperimentSource experimentSource = ExperimentSource.COMMENT_PREVIEW_TIMING;
                // Previews are built and shown only while the first timing value does not exceed
                // the second; otherwise the routine returns with nothing published.
                if (ExperimentValues.getLong(experimentSource, viewerContext, 36600762108940483L) <= ExperimentValues.getLong(experimentSource, viewerContext, 36600762109530315L)) {
                    final List comments = ((CommentPreviewResponse) responseSource.getResponse()).comments;
                    final ArrayList current = ArrayListFactory.withCapacityOf(comments);
                    for (final CommentModel commentModel : (List<CommentModel>) comments) {
                        current.add(CommentPreviewItemFactory.create(CommentPreviewDependencies.get(commentPreviewAsyncFetchListener.scope), commentModel));
                    }
                    final Iterator iterator = current.iterator();
                    while (iterator.hasNext()) {
                        ((CommentPreviewItem) iterator.next()).bindMedia(commentPreviewMedia.mediaModel);
                    }
                    // An empty comment list still publishes an empty CommentPreviewList, and the
                    // delay then comes from a text delay of 0.
                    CommentPreviewUpdater.update(commentPreviewMedia, commentPreviewAsyncFetchListener.state, new CommentPreviewList(current, 36, mediaId), CommentPreviewCallbacks.INSTANCE, 19);
                    // lastOrNull gives null for an empty list, which selects the zero text delay
                    // below.
                    final CommentPreviewItem lastItem = (CommentPreviewItem) CollectionUtils.lastOrNull(current);
                    String text;
                    long textDelay;
                    // The display time grows with the length of the shown comment
                    if (lastItem != null && (text = lastItem.text) != null) {
                        // codePointCount counts a surrogate pair as one character. For example,
                        // "hello" is 5 code points, so with a per-character value of k the text
                        // delay is 5k.
                        textDelay = Character.codePointCount(text, 0, text.length()) * ExperimentValues.getLong(experimentSource, viewerContext, 36600762109464778L);
                    } else {
                        textDelay = 0L;
                    }
                    final long delay = DelayCalculator.calculate(textDelay, ExperimentValues.getLong(experimentSource, viewerContext, 36600762108940483L), ExperimentValues.getLong(experimentSource, viewerContext, 36600762109530315L));
                    // Stores listener and media and sets label 1 before delaying, so a resumed
                    // call takes the label-1 branch and can read them back.
                    FetchCommentsContinuation.saveState(commentPreviewAsyncFetchListener, commentPreviewMedia, continuationclass, 1);
                    // A suspended delay returns the marker at once; the clearing update then
                    // happens when the routine is re-entered with label 1.
                    if (Delays.delay(continuationclass, delay) == suspended) {
                        return suspended;
                    }
                    // The delay finished without suspending, so the previews are cleared here, the
                    // same way the label-1 branch clears them.
                    previewState = currentListener.state;
                    Preconditions.checkNotNullParameter(currentMedia, 0);
                    CommentPreviewUpdater.update(currentMedia, previewState, null, CommentPreviewCallbacks.INSTANCE, 19);
                }
            }
        }
        return UnitResult.INSTANCE;
    }

    @Override
    public final void onPreviewsChanged(final CommentPreviewMedia commentPreviewMedia, final List list) {
    }

    @Override
    public final void onItemChanged(final CommentPreviewListItem commentPreviewListItem, final boolean b) {
    }

    @Override
    public final void onVisibleRangeChanged(final CommentPreviewMedia commentPreviewMedia, final int firstVisible, final int lastVisible, final boolean b) {
        // Throws if commentPreviewMedia is null.
        Preconditions.checkNotNullParameter(commentPreviewMedia, 0);
        final MediaModel mediaModel = commentPreviewMedia.mediaModel;
        if (mediaModel != null) {
            final String mediaId = mediaModel.getMediaId();
            if (mediaId != null && !commentPreviewMedia.isHidden()) {
                final Set fetchingMediaIds = this.fetchingMediaIds;
                if (!fetchingMediaIds.contains(mediaId)) {
                    final MediaModel mediaModel2 = commentPreviewMedia.mediaModel;
                    if (mediaModel2 != null) {
                        // Width of the visible range; for example, firstVisible=3 and lastVisible=7
                        // give 4.
                        final long rangeWidth = lastVisible - firstVisible;
                        final ViewerContext viewerContext = this.scope;
                        // Eligibility is computed before the gate check but is only consumed by
                        // CommentPreviewEligibility.check below.
                        final boolean eligible = MediaEligibility.isEligible(mediaModel2, viewerContext, null, false);
                        final PendingCommentPreview pendingPreview = this.pendingPreview;
                        // Without a pending preview, the position counts as 0 for the
                        // minimum-position check.
                        final int position = pendingPreview != null ? pendingPreview.position : 0;
                        final ViewerContext experimentContext = this.scopeHolder.viewerContext;
                        // When this boolean experiment is on, every check up to the launch is
                        // skipped and the fetch starts at once.
                        if (!ExperimentValues.getBoolean(ExperimentSource.COMMENT_PREVIEW_GATE, experimentContext, 36319287134263907L)) {
                            if (!CommentPreviewEligibility.check(mediaModel2, viewerContext, eligible)) {
                                return;
                            }
                            final Number lastFetch = this.lastFetchTime;
                            if (lastFetch != null) {
                                final long lastFetchMillis = lastFetch.longValue();
                                // For example, with a last fetch at 10000, now at 12000 and a
                                // threshold of 5000, the gap of 2000 is below the threshold, so no
                                // fetch starts.
                                if (SystemClock.elapsedRealtime() - lastFetchMillis
                                        < ExperimentValues.getLong(ExperimentSource.COMMENT_PREVIEW_TIMING, experimentContext, 36600762109202630L)) {
                                    return;
                                }
                            }
                            final ExperimentSource experimentSource = ExperimentSource.COMMENT_PREVIEW_TIMING;
                            // A visible range wider than the allowed maximum or a position below
                            // the minimum skips the fetch. For example, a maximum of 2 rejects the
                            // range 3..7, whose width is 4.
                            if (rangeWidth > ExperimentValues.getLong(experimentSource, experimentContext, 36600762109071556L)
                                    || position < (int) ExperimentValues.getLong(experimentSource, experimentContext, 36600762110251219L)) {
                                return;
                            }
                        }
                        // The id is added before the launch so that further range events for this
                        // media are ignored while its job is outstanding.
                        fetchingMediaIds.add(mediaId);
                        // The job runs in the lifecycle scope of lifecycleOwner, so it is
                        // cancelled when that lifecycle is destroyed.
                        final LifecycleCoroutineScopeImpl lifecycleScope = LifecycleScopes.get(this.lifecycleOwner);
                        final CommentPreviewFetchJob fetchJob = new CommentPreviewFetchJob(this, commentPreviewMedia, mediaId, null, 25);
                        CoroutineLauncher.launch(LaunchOption.DEFAULT, LaunchContext.DEFAULT, fetchJob, lifecycleScope);
                    }
                }
            }
        }
    }

    @Override
    public final void onMediaSelected(final CommentPreviewMedia commentPreviewMedia, final int n, final int position) {
        Preconditions.checkNotNullParameter(commentPreviewMedia, 0);
        final PendingCommentPreview pendingPreview = this.pendingPreview;
        // When this media is already pending, its id is kept and its new position is recorded for
        // the minimum-position check in onVisibleRangeChanged.
        if (Preconditions.areEqual(pendingPreview != null ? pendingPreview.mediaId : null, commentPreviewMedia.getId())) {
            this.pendingPreview = new PendingCommentPreview(commentPreviewMedia.getId(), position);
        }
    }

    @Override
    public final void onMediaScrolled(final CommentPreviewMedia commentPreviewMedia, final int n) {
    }

    @Override
    public final void onLoadStateChanged(final CommentPreviewMedia commentPreviewMedia, final CommentPreviewSource commentPreviewSource, final CommentPreviewListItem commentPreviewListItem, final CommentPreviewLoadState commentPreviewLoadState, final boolean b) {
    }

    @Override
    public final void onMediaDeselected(final CommentPreviewMedia commentPreviewMedia, final int n) {
        Preconditions.checkNotNullParameter(commentPreviewMedia, 0);
        final PendingCommentPreview pendingPreview = this.pendingPreview;
        // When a different media, or none, was pending, this one becomes pending at position 0.
        // That position fails the minimum-position check unless the minimum is 0 or less.
        if (!Preconditions.areEqual(pendingPreview != null ? pendingPreview.mediaId : null, commentPreviewMedia.getId())) {
            this.pendingPreview = new PendingCommentPreview(commentPreviewMedia.getId(), 0);
        }
    }

    @Override
    public final void onStateChanged(final CommentPreviewMedia commentPreviewMedia, final CommentPreviewState commentPreviewState, final boolean b) {
    }

    @Override
    public final void onDestroy() {
    }
}
