package com.dalnera.clips.viewer.controller;

import X.BinaryFunction;
import X.ClipsFlashMediaController;
import X.CoroutineState;
import X.Delays;
import X.FlashMediaItem;
import X.FlashMediaUtils;
import X.GhostInsertAction;
import X.GhostMediaRef;
import X.ResultThrower;
import X.SuspendBlock;
import X.SuspendContinuation;
import X.UnitResult;
import X.UnreachableErrorFactory;

/**
 * Waits delayMillis, then dispatches a GhostInsertAction for ghostItem and mediaItem, but only if
 * the item passed in is valid. Label 0 is the first run and label 1 the resumption after the wait.
 */
public final class ClipsViewerFlashMediaController$loadAndInsertItemBeforeGhost$1 extends SuspendBlock implements BinaryFunction {
    public int label;
    public Object pendingItem;
    public final long delayMillis;
    public final boolean insertBefore;
    public final ClipsFlashMediaController controller;
    public final GhostMediaRef ghostItem;
    public final GhostMediaRef mediaItem;

    public ClipsViewerFlashMediaController$loadAndInsertItemBeforeGhost$1(ClipsFlashMediaController clipsFlashMediaController, SuspendContinuation continuation, GhostMediaRef ghostMediaRef, GhostMediaRef ghostMediaRef2, long j, boolean z) {
        super(2, continuation);
        this.delayMillis = j;
        this.controller = clipsFlashMediaController;
        this.insertBefore = z;
        this.ghostItem = ghostMediaRef;
        this.mediaItem = ghostMediaRef2;
    }

    @Override
    public final SuspendContinuation create(Object obj, SuspendContinuation continuation) {
        // Copies the captured values into a fresh instance. The launch argument is kept in
        // pendingItem.
        ClipsViewerFlashMediaController$loadAndInsertItemBeforeGhost$1 clipsViewerFlashMediaController$loadAndInsertItemBeforeGhost$1 = new ClipsViewerFlashMediaController$loadAndInsertItemBeforeGhost$1(this.controller, continuation, this.ghostItem, this.mediaItem, this.delayMillis, this.insertBefore);
        clipsViewerFlashMediaController$loadAndInsertItemBeforeGhost$1.pendingItem = obj;
        return clipsViewerFlashMediaController$loadAndInsertItemBeforeGhost$1;
    }

    @Override
    public final Object invoke(Object continuation, Object obj) {
        return ((ClipsViewerFlashMediaController$loadAndInsertItemBeforeGhost$1) UnreachableErrorFactory.castTo(obj, continuation, this)).invokeSuspend(UnitResult.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineState obj2 = CoroutineState.COROUTINE_SUSPENDED;
        FlashMediaItem flashMediaItem;
        if (this.label != 0) {
            // On resumption, the item comes back from pendingItem, where it was saved before
            // suspending.
            flashMediaItem = (FlashMediaItem) this.pendingItem;
            ResultThrower.throwOnFailure(obj);
        } else {
            ResultThrower.throwOnFailure(obj);
            flashMediaItem = (FlashMediaItem) this.pendingItem;
            long j = this.delayMillis;
            // The item and label are stored before the delay so the resumption skips straight to
            // the insert.
            this.pendingItem = flashMediaItem;
            this.label = 1;
            if (Delays.delay(this, j) == obj2) {
                return obj2;
            }
        }
        // Checked after the wait, so an item that became invalid during it is not inserted.
        if (FlashMediaUtils.isValid(flashMediaItem)) {
            final ClipsFlashMediaController clipsFlashMediaController = this.controller;
            final boolean z2 = this.insertBefore;
            final GhostMediaRef ghostMediaRef = this.ghostItem;
            final GhostMediaRef ghostMediaRef2 = this.mediaItem;
            ClipsFlashMediaController.dispatch(clipsFlashMediaController, new GhostInsertAction(2, ghostMediaRef2, clipsFlashMediaController, ghostMediaRef, z2));
        }
        return UnitResult.INSTANCE;
    }
}
