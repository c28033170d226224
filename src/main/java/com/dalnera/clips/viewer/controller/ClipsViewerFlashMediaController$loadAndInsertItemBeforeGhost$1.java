/*
 * Suspend block that waits delayMillis and then, if the item it was started with passes
 * FlashMediaUtils.isValid, dispatches to the controller a GhostInsertAction carrying mediaItem,
 * ghostItem and insertBefore. create builds a fresh copy for each run and stores the block's
 * argument in pendingItem. invokeSuspend is a two-state machine whose label records whether the
 * delay has already been started.
 */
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

public final class ClipsViewerFlashMediaController$loadAndInsertItemBeforeGhost$1 extends SuspendBlock implements BinaryFunction {
    public int label;
    /**
     * Holds the block's argument across the suspension, because locals do not survive a suspended
     * delay.
     */
    public Object pendingItem;
    public final long delayMillis;
    public final boolean insertBefore;
    public final ClipsFlashMediaController controller;
    public final GhostMediaRef ghostItem;
    public final GhostMediaRef mediaItem;

    public ClipsViewerFlashMediaController$loadAndInsertItemBeforeGhost$1(ClipsFlashMediaController controller, SuspendContinuation continuation, GhostMediaRef ghostItem, GhostMediaRef mediaItem, long delayMillis, boolean insertBefore) {
        super(2, continuation);
        this.delayMillis = delayMillis;
        this.controller = controller;
        this.insertBefore = insertBefore;
        this.ghostItem = ghostItem;
        this.mediaItem = mediaItem;
    }

    @Override
    public final SuspendContinuation create(Object item, SuspendContinuation continuation) {
        // The copy shares the captured controller, refs, delay and flag; only the continuation and
        // the item differ.
        ClipsViewerFlashMediaController$loadAndInsertItemBeforeGhost$1 copy = new ClipsViewerFlashMediaController$loadAndInsertItemBeforeGhost$1(this.controller, continuation, this.ghostItem, this.mediaItem, this.delayMillis, this.insertBefore);
        copy.pendingItem = item;
        return copy;
    }

    @Override
    public final Object invoke(Object continuation, Object obj) {
        // Gets an instance via castTo from the argument and continuation, then starts it with a
        // unit result.
        return ((ClipsViewerFlashMediaController$loadAndInsertItemBeforeGhost$1) UnreachableErrorFactory.castTo(obj, continuation, this)).invokeSuspend(UnitResult.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineState suspended = CoroutineState.COROUTINE_SUSPENDED;
        FlashMediaItem flashMediaItem;
        if (this.label != 0) {
            flashMediaItem = (FlashMediaItem) this.pendingItem;
            ResultThrower.throwOnFailure(result);
        } else {
            ResultThrower.throwOnFailure(result);
            flashMediaItem = (FlashMediaItem) this.pendingItem;
            this.pendingItem = flashMediaItem;
            // The label is set before delaying, so re-entry after suspension reads the item back
            // instead of delaying again.
            this.label = 1;
            if (Delays.delay(this, this.delayMillis) == suspended) {
                return suspended;
            }
        }
        // An item that fails the validity check dispatches nothing, and the block still completes
        // with unit.
        if (FlashMediaUtils.isValid(flashMediaItem)) {
            ClipsFlashMediaController.dispatch(this.controller, new GhostInsertAction(2, this.mediaItem, this.controller, this.ghostItem, this.insertBefore));
        }
        return UnitResult.INSTANCE;
    }
}
