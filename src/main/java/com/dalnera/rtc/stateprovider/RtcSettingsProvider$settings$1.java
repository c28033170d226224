/*
 * Builds a settings snapshot for a call from five inputs: engine state, call settings, a
 * participant map keyed by user id, a user list and a shared-participant set. invoke makes a new
 * instance for each call, stores the five inputs in its fields and runs invokeSuspend at once with
 * Unit, so repeated calls never share input fields. invokeSuspend takes link, flag and video
 * values from the settings, falling back to the engine's call model where it can. Unless the call
 * type is inactive, it also builds four participant lists by filtering engine participants on
 * their state and on whether the participant map knows their user id; collectMatchingParticipants
 * performs that lookup step. The result is a SettingsState2, and an inactive call gets empty
 * lists.
 */
package com.dalnera.rtc.stateprovider;

import X.ArrayListFactory;
import X.CallSettings;
import X.CallType;
import X.CollectionUtils;
import X.Continuation;
import X.CoroutineScope;
import X.EmptyList;
import X.EngineState;
import X.IteratorUtil;
import X.LinkUrlParser;
import X.ListFactory;
import X.ParticipantMap;
import X.ParticipantMapper;
import X.ParticipantTransform;
import X.Preconditions;
import X.ResultThrower;
import X.SettingsState2;
import X.SharedParticipant;
import X.SharedParticipants;
import X.SixArgFunction;
import X.SuspendLambda;
import X.Unit;
import X.UserInfo;

import com.facebook.rsys.moderator.gen.ModeratorParticipantCapabilityInfo;
import com.facebook.rsys.moderator.gen.ModeratorSoftMuteModel;
import com.dalnera.rtc.rsys.models.EngineModel;
import com.dalnera.rtc.rsys.models.IgCallModel;
import com.dalnera.rtc.rsys.models.ParticipantModel;
import com.dalnera.rtc.statemodel.RtcSettingsParticipant;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A six-argument suspend function whose arguments are the five inputs plus the continuation, which
 * is why the constructor passes arity 6.
 */
public final class RtcSettingsProvider$settings$1 extends SuspendLambda implements SixArgFunction {
    /**
     * The five input fields are typed Object because invoke receives untyped arguments;
     * invokeSuspend casts each one back to its real type before reading it.
     */
    public Object engineState;
    public Object callSettings;
    public Object participantMap;
    public Object participantList;
    public Object sharedParticipants;
    public final ParticipantMapper participantMapper;
    public final CoroutineScope scope;

    public RtcSettingsProvider$settings$1(ParticipantMapper participantMapper, CoroutineScope scope, Continuation continuation) {
        super(6, continuation);
        this.participantMapper = participantMapper;
        this.scope = scope;
    }

    // Adds the iterator's next participant if its user id is known to the participant map.
    public static void collectMatchingParticipants(ParticipantMap map, AbstractCollection collection, Iterator iterator) {
        // Each call advances the iterator exactly once, so callers must check hasNext before
        // calling it.
        Object next = iterator.next();
        ParticipantModel participantModel = (ParticipantModel) next;
        // The participant's userId is used directly as the map key, so any participant the map
        // does not know is silently left out of the collection.
        if (map.participantsByUserId.containsKey(participantModel.userId)) {
            collection.add(next);
        }
    }

    @Override
    public final Object invoke(Object engineState, Object callSettings, Object participantMap, Object participantList, Object sharedParticipants, Object continuation) {
        // A fresh instance is built here rather than writing into this one, so the captured mapper
        // and scope are reused while the per-call inputs stay separate.
        RtcSettingsProvider$settings$1 block = new RtcSettingsProvider$settings$1(this.participantMapper, this.scope, (Continuation) continuation);
        block.engineState = engineState;
        block.callSettings = callSettings;
        block.participantMap = participantMap;
        block.participantList = participantList;
        block.sharedParticipants = sharedParticipants;
        // invokeSuspend never suspends, so the finished SettingsState2 is returned straight to the
        // caller of invoke.
        return block.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if a failed result was passed in; the Unit that invoke supplies passes through
        // unchanged.
        ResultThrower.throwOnFailure(result);
        EngineState engineState = (EngineState) this.engineState;
        CallSettings callSettings = (CallSettings) this.callSettings;
        ParticipantMap participantMap = (ParticipantMap) this.participantMap;
        List participantList = (List) this.participantList;
        SharedParticipants sharedParticipants = (SharedParticipants) this.sharedParticipants;
        // The engine model may be null, and then every value drawn from the call model falls back
        // to null, false or an empty list.
        EngineModel engineModel = (EngineModel) engineState.engineModel;
        IgCallModel igCallModel;
        if (engineModel != null) {
            igCallModel = engineModel.callModel;
        } else {
            igCallModel = null;
        }
        boolean isHidden = callSettings.isHidden;
        // When this is true, the branch at the end returns empty participant lists but still
        // carries the link and flag values computed above.
        boolean isInactive = ArrayListFactory.areEqual(callSettings.callType, CallType.INACTIVE);
        String title = callSettings.title;
        String linkUrl = callSettings.linkUrl;
        // A link in the settings takes priority; the call model's link is used only when the
        // settings have none.
        if (linkUrl == null) {
            if (igCallModel != null) {
                linkUrl = igCallModel.linkUrl;
            } else {
                linkUrl = null;
            }
        }
        String shortLink = callSettings.shortLink;
        // The short link is derived from the resolved link only when the settings give none; for
        // example, a null settings short link plus a call-model link yields toShortLink of that
        // link.
        if (shortLink == null) {
            if (linkUrl != null) {
                shortLink = LinkUrlParser.toShortLink(linkUrl);
            } else {
                shortLink = null;
            }
        }
        boolean isScreenSharing = callSettings.isScreenSharing;
        boolean videoOn = true;
        boolean sharingOrLocal;
        // sharingOrLocal ends up true when screen sharing is on or the call is local, and false
        // only when both are off.
        if (!isScreenSharing) {
            boolean local = callSettings.isLocal;
            sharingOrLocal = false;
            if (local) {
                sharingOrLocal = true;
            }
        } else {
            sharingOrLocal = true;
        }
        boolean isLocal = callSettings.isLocal;
        boolean remoteVideo;
        // A local call always reports remote video as off, whatever the settings say.
        if (isLocal) {
            remoteVideo = false;
        } else {
            remoteVideo = callSettings.isRemoteVideo;
        }
        boolean isLocked = callSettings.isLocked();
        boolean e2eeRequired;
        // Encryption counts as required if either the settings demand it or the call model
        // mandates it; a missing call model counts as not mandated.
        if (!callSettings.isE2eeRequired && (igCallModel == null || !igCallModel.e2eeMandated)) {
            e2eeRequired = false;
        } else {
            e2eeRequired = true;
        }
        boolean settingsVideoOn = callSettings.videoOn;
        // For a local call, videoOn starts true and turns false when there is no call model or the
        // invite requested video; for example, a call model with inviteRequestedVideo false leaves
        // it true. Only a non-local call copies the settings value.
        if (isLocal) {
            if (igCallModel == null || igCallModel.inviteRequestedVideo) {
                videoOn = false;
            }
        } else {
            videoOn = settingsVideoOn;
        }
        if (!isInactive) {
            ArrayList participants;
            List sharedList;
            // The labeled block lets the unlocked or local path leave early with an empty shared
            // list and skip the shared-participant mapping.
            sharedBlock: {
                // A locked, non-local call draws its participants from the supplied user list
                // instead of the engine's participant list.
                if (isLocked && !isLocal) {
                    ArrayList matching = ListFactory.newArrayList();
                    for (Object next : participantList) {
                        UserInfo userInfo = (UserInfo) next;
                        // The map is looked up with the user id turned into a string, so a user is
                        // kept only when that string form is one of the map's keys.
                        if (participantMap.participantsByUserId.containsKey(String.valueOf(userInfo.userId))) {
                            matching.add(next);
                        }
                    }
                    participants = ArrayListFactory.withCapacityOf(matching);
                    for (UserInfo userInfo : (ArrayList<UserInfo>) matching) {
                        Long userId = (Long) userInfo.userId;
                        // Profile details come from the map entry, while the renderer id comes
                        // from the user in the list.
                        RtcSettingsParticipant mapped = ParticipantMapper.toSettingsParticipant((UserInfo) participantMap.participantsByUserId.get(String.valueOf(userId)), userInfo.rendererId);
                        // The user id is taken from the list entry rather than from the mapped
                        // result, and all three trailing flags are false.
                        participants.add(new RtcSettingsParticipant(mapped.imageUrl, userId, mapped.name, mapped.username, mapped.nickname, mapped.fullName, mapped.linkedParticipants, mapped.state, false, false, false));
                    }
                } else {
                    // Engine participants are read through a chain of nullable links; a break
                    // anywhere in the chain gives an empty list.
                    EngineModel engineModel2 = (EngineModel) engineState.engineModel;
                    IgCallModel igCallModel2;
                    List callParticipants;
                    if (engineModel2 == null || (igCallModel2 = engineModel2.callModel) == null
                            || (callParticipants = igCallModel2.participants) == null) {
                        callParticipants = EmptyList.INSTANCE;
                    }
                    // Drop participants in states 7 and 17 to 22.
                    ArrayList filtered = ListFactory.newArrayList();
                    for (Object next : callParticipants) {
                        int state = ((ParticipantModel) next).state;
                        // Participants in states 17 and 7 are collected into their own lists
                        // further down, so excluding them here keeps them out of this list.
                        if (state != 17 && state != 18 && state != 19 && state != 20 && state != 21 && state != 22
                                && state != 7) {
                            filtered.add(next);
                        }
                    }
                    ArrayList known = ListFactory.newArrayList();
                    Iterator it3 = filtered.iterator();
                    while (it3.hasNext()) {
                        // Each call consumes one element of it3, and the hasNext guard keeps the
                        // loop from running past the end.
                        collectMatchingParticipants(participantMap, known, it3);
                    }
                    participants = ListFactory.newArrayList();
                    Iterator it4 = known.iterator();
                    while (it4.hasNext()) {
                        ParticipantModel participantModel = IteratorUtil.nextParticipantModel(it4);
                        // known holds only participants whose user id the map contains, so this
                        // lookup uses a key that is present.
                        UserInfo userInfo = (UserInfo) participantMap.participantsByUserId.get(participantModel.userId);
                        String rendererId = participantModel.rendererId;
                        Preconditions.checkNotNull(rendererId);
                        RtcSettingsParticipant mapped = ParticipantMapper.toSettingsParticipant(userInfo, rendererId);
                        // When the map entry is null, the participant is still added, with a null
                        // user id.
                        Long userId = userInfo != null ? (Long) userInfo.userId : null;
                        participants.add(new RtcSettingsParticipant(mapped.imageUrl, userId, mapped.name, mapped.username, mapped.nickname, mapped.fullName, mapped.linkedParticipants, mapped.state, false, false, false));
                    }
                    // Inside this branch the condition always holds, so shared participants are
                    // mapped only on the locked, non-local path.
                    if (!isLocked || isLocal) {
                        sharedList = EmptyList.INSTANCE;
                        break sharedBlock;
                    }
                }
                // Each shared entry becomes one participant whose linked list holds every sharedId
                // with the same participantId. For example, entries (a,s1), (a,s2) and (b,s3) give
                // a with [s1,s2] twice and b with [s3]; the name check below then drops the second
                // a.
                List sharedEntries = sharedParticipants.participants;
                ArrayList mappedShared = ArrayListFactory.withCapacityOf(sharedEntries);
                for (SharedParticipant sharedParticipant : (List<SharedParticipant>) sharedEntries) {
                    String participantId = sharedParticipant.participantId;
                    // The participantId serves both as the map key and as the renderer id passed
                    // to the mapper.
                    RtcSettingsParticipant mapped = ParticipantMapper.toSettingsParticipant((UserInfo) participantMap.participantsByUserId.get(participantId), participantId);
                    ArrayList sameParticipant = ListFactory.newArrayList();
                    // The inner scan covers the whole list for every entry, so the work grows with
                    // the square of the number of shared entries.
                    for (Object other : sharedEntries) {
                        if (Preconditions.areEqual(participantId, ((SharedParticipant) other).participantId)) {
                            sameParticipant.add(other);
                        }
                    }
                    AbstractCollection sharedIds = ArrayListFactory.withCapacityOf(sameParticipant);
                    Iterator it7 = sameParticipant.iterator();
                    while (it7.hasNext()) {
                        sharedIds.add(((SharedParticipant) it7.next()).sharedId);
                    }
                    List sharedIdList = CollectionUtils.toList(sharedIds);
                    Preconditions.checkArgumentNotNull(sharedIdList, 7);
                    mappedShared.add(new RtcSettingsParticipant(mapped.imageUrl, mapped.userId, mapped.name, mapped.username, mapped.nickname, mapped.fullName, sharedIdList, mapped.state, false, false, false));
                }
                // Keep the first entry for each name.
                AbstractCollection seenNames = ListFactory.newHashSet();
                AbstractCollection distinct = ListFactory.newArrayList();
                Iterator it8 = mappedShared.iterator();
                while (it8.hasNext()) {
                    Object next = it8.next();
                    // HashSet.add returns false for a name already seen, so only the first
                    // participant carrying each name is kept, even when two different ids share
                    // that name.
                    if (seenNames.add(((RtcSettingsParticipant) next).name)) {
                        distinct.add(next);
                    }
                }
                // The order of the shared list is set by the comparator built from the coroutine
                // scope.
                sharedList = CollectionUtils.sortedWith(distinct, new ParticipantTransform(this.scope, 13));
            }
            Integer userType;
            // Without a call model the user type is reported as null.
            if (igCallModel != null) {
                userType = igCallModel.userType;
            } else {
                userType = null;
            }
            // The engine participants are read again with the same null fallbacks as before, this
            // time to build the state-17 list.
            EngineModel engineModel2 = (EngineModel) engineState.engineModel;
            IgCallModel igCallModel2;
            List callParticipants;
            if (engineModel2 == null || (igCallModel2 = engineModel2.callModel) == null
                    || (callParticipants = igCallModel2.participants) == null) {
                callParticipants = EmptyList.INSTANCE;
            }
            ArrayList inState17 = ListFactory.newArrayList();
            for (Object next : callParticipants) {
                if (((ParticipantModel) next).state == 17) {
                    inState17.add(next);
                }
            }
            ArrayList known17 = ListFactory.newArrayList();
            Iterator it10 = inState17.iterator();
            while (it10.hasNext()) {
                // As above, each call consumes one element, so only state-17 participants known to
                // the map remain.
                collectMatchingParticipants(participantMap, known17, it10);
            }
            ArrayList state17Participants = ListFactory.newArrayList();
            Iterator it11 = known17.iterator();
            while (it11.hasNext()) {
                ParticipantModel participantModel = IteratorUtil.nextParticipantModel(it11);
                UserInfo userInfo = (UserInfo) participantMap.participantsByUserId.get(participantModel.userId);
                String rendererId = participantModel.rendererId;
                Preconditions.checkNotNull(rendererId);
                // State-17 entries keep the mapper's output exactly as it is, with no audio,
                // capability or voice values added.
                state17Participants.add(ParticipantMapper.toSettingsParticipant(userInfo, rendererId));
            }
            EngineModel engineModel3 = (EngineModel) engineState.engineModel;
            IgCallModel igCallModel3;
            AbstractCollection callParticipants3;
            AbstractCollection inState7;
            // Only participants in state 7 are selected; a missing engine model, call model or
            // participant list gives an empty list.
            if (engineModel3 != null && (igCallModel3 = engineModel3.callModel) != null
                    && (callParticipants3 = igCallModel3.participants) != null) {
                AbstractCollection matching = ListFactory.newArrayList();
                for (Object next : callParticipants3) {
                    if (((ParticipantModel) next).state == 7) {
                        matching.add(next);
                    }
                }
                inState7 = CollectionUtils.copyOf(matching);
            } else {
                inState7 = ListFactory.newArrayList();
            }
            ArrayList known7 = ListFactory.newArrayList();
            Iterator it12 = inState7.iterator();
            while (it12.hasNext()) {
                collectMatchingParticipants(participantMap, known7, it12);
            }
            ArrayList state7Participants = ListFactory.newArrayList();
            Iterator it13 = known7.iterator();
            while (it13.hasNext()) {
                ParticipantModel participantModel = IteratorUtil.nextParticipantModel(it13);
                UserInfo userInfo = (UserInfo) participantMap.participantsByUserId.get(participantModel.userId);
                String rendererId = participantModel.rendererId;
                Preconditions.checkNotNull(rendererId);
                RtcSettingsParticipant mapped = ParticipantMapper.toSettingsParticipant(userInfo, rendererId);
                // Only the state-7 list fills the three trailing fields, with audio and voice
                // activity taken from the engine participant.
                boolean audioEnabled = participantModel.audioEnabled;
                ModeratorSoftMuteModel moderatorSoftMuteModel;
                Map map;
                ModeratorParticipantCapabilityInfo moderatorParticipantCapabilityInfo;
                boolean hasActionCapabilities;
                // The moderator capability is looked up under the string form of the participant's
                // user id; any missing link in the chain, including no map entry, yields false.
                if (engineModel3 != null && (moderatorSoftMuteModel = engineModel3.moderatorSoftMuteModel) != null
                        && (map = moderatorSoftMuteModel.conferenceParticipantCapabilities) != null
                        && (moderatorParticipantCapabilityInfo = (ModeratorParticipantCapabilityInfo) map.get(String.valueOf(userInfo
                        != null ? userInfo.userId : null))) != null) {
                    hasActionCapabilities = moderatorParticipantCapabilityInfo.actionCapabilitiesAsParticipant;
                } else {
                    hasActionCapabilities = false;
                }
                boolean hasVoiceActivity = participantModel.hasVoiceActivity;
                state7Participants.add(new RtcSettingsParticipant(mapped.imageUrl, mapped.userId, mapped.name, mapped.username, mapped.nickname, mapped.fullName, mapped.linkedParticipants, mapped.state, audioEnabled,
                        hasActionCapabilities, hasVoiceActivity));
            }
            // Argument order: user type, title, links, the state-17, state-7 and main participant
            // lists, the shared list, then the seven flags.
            return new SettingsState2(userType, title, shortLink, linkUrl, state17Participants, state7Participants, participants, sharedList, isHidden, sharingOrLocal, remoteVideo, e2eeRequired, videoOn, isLocal, isLocked);
        }
        // The inactive path still reports the call model's user type, when there is one, next to
        // the four empty lists.
        Integer userType;
        if (igCallModel != null) {
            userType = igCallModel.userType;
        } else {
            userType = null;
        }
        EmptyList emptyList = EmptyList.INSTANCE;
        return new SettingsState2(userType, title, shortLink, linkUrl, emptyList, emptyList, emptyList, emptyList, isHidden, sharingOrLocal, remoteVideo, e2eeRequired, videoOn, isLocal, isLocked);
    }
}
