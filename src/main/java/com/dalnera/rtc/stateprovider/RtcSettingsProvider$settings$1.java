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
import com.dalnera.common.typedurl.ImageUrl;
import com.dalnera.rtc.rsys.models.EngineModel;
import com.dalnera.rtc.rsys.models.IgCallModel;
import com.dalnera.rtc.rsys.models.ParticipantModel;
import com.dalnera.rtc.statemodel.RtcSettingsParticipant;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class RtcSettingsProvider$settings$1 extends SuspendLambda implements SixArgFunction {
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
        Object next = iterator.next();
        ParticipantModel participantModel = (ParticipantModel) next;
        if (map.participantsByUserId.containsKey(participantModel.userId)) {
            collection.add(next);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6) {
        Continuation continuation = (Continuation) obj6;
        ParticipantMapper participantMapper = this.participantMapper;
        CoroutineScope coroutineScope = this.scope;
        // Each invocation gets a fresh instance holding its own five inputs, so repeated calls
        // never share state. The sixth argument is the continuation.
        RtcSettingsProvider$settings$1 rtcSettingsProvider$settings$1 = new RtcSettingsProvider$settings$1(participantMapper, coroutineScope, continuation);
        rtcSettingsProvider$settings$1.engineState = obj;
        rtcSettingsProvider$settings$1.callSettings = obj2;
        rtcSettingsProvider$settings$1.participantMap = obj3;
        rtcSettingsProvider$settings$1.participantList = obj4;
        rtcSettingsProvider$settings$1.sharedParticipants = obj5;
        return rtcSettingsProvider$settings$1.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if this was resumed with a failure, before any input is read.
        ResultThrower.throwOnFailure(obj);
        EngineState engineState = (EngineState) this.engineState;
        CallSettings callSettings = (CallSettings) this.callSettings;
        ParticipantMap participantMap = (ParticipantMap) this.participantMap;
        List participantList = (List) this.participantList;
        SharedParticipants sharedParticipants = (SharedParticipants) this.sharedParticipants;
        EngineModel engineModel = (EngineModel) engineState.engineModel;
        IgCallModel igCallModel;
        if (engineModel != null) {
            igCallModel = engineModel.callModel;
        } else {
            igCallModel = null;
        }
        boolean z = callSettings.isHidden;
        boolean isInactive = ArrayListFactory.areEqual(callSettings.callType, CallType.INACTIVE);
        String str = callSettings.title;
        String str2 = callSettings.linkUrl;
        // Settings take priority. The call model's link is used only when the settings have none.
        if (str2 == null) {
            if (igCallModel != null) {
                str2 = igCallModel.linkUrl;
            } else {
                str2 = null;
            }
        }
        String str3 = callSettings.shortLink;
        // Falls back to a short link derived from the resolved link, which may itself come from
        // the call model when the settings have none.
        if (str3 == null) {
            if (str2 != null) {
                str3 = LinkUrlParser.toShortLink(str2);
            } else {
                str3 = null;
            }
        }
        boolean isScreenSharing = callSettings.isScreenSharing;
        boolean videoOn = true;
        // True when screen sharing or when the call is local.
        boolean z2;
        if (!isScreenSharing) {
            boolean local = callSettings.isLocal;
            z2 = false;
            if (local) {
                z2 = true;
            }
        } else {
            z2 = true;
        }
        boolean z3 = callSettings.isLocal;
        boolean remoteVideo;
        // A local call never reports remote video.
        if (z3) {
            remoteVideo = false;
        } else {
            remoteVideo = callSettings.isRemoteVideo;
        }
        boolean isLocked = callSettings.isLocked();
        boolean e2eeRequired;
        // Either the settings or the call model can require end-to-end encryption, and neither can
        // turn it off on its own.
        if (!callSettings.isE2eeRequired && (igCallModel == null || !igCallModel.e2eeMandated)) {
            e2eeRequired = false;
        } else {
            e2eeRequired = true;
        }
        boolean settingsVideoOn = callSettings.videoOn;
        if (z3) {
            // For a local call, video starts off when there is no call model or the invite asked
            // for video, and stays on otherwise. Remote calls take the setting as given.
            if (igCallModel == null || igCallModel.inviteRequestedVideo) {
                videoOn = false;
            }
        } else {
            videoOn = settingsVideoOn;
        }
        if (!isInactive) {
            ArrayList participants;
            List sharedList;
            sharedBlock: {
                // Locked remote calls take people from the participant list, keyed by the string
                // form of their user id. Otherwise people come from the engine's call model, keyed
                // by its user id as it stands.
                if (isLocked && !z3) {
                    ArrayList matching = ListFactory.newArrayList();
                    for (Object next : participantList) {
                        UserInfo userInfo = (UserInfo) next;
                        if (participantMap.participantsByUserId.containsKey(String.valueOf(userInfo.userId))) {
                            matching.add(next);
                        }
                    }
                    participants = ArrayListFactory.withCapacityOf(matching);
                    for (UserInfo userInfo : (ArrayList<UserInfo>) matching) {
                        Map map = participantMap.participantsByUserId;
                        Long l = (Long) userInfo.userId;
                        // The renderer id comes from the listed user info, while the name and
                        // picture come from the map entry under the same id.
                        RtcSettingsParticipant mapped = ParticipantMapper.toSettingsParticipant((UserInfo) map.get(String.valueOf(l)), userInfo.rendererId);
                        String str4 = mapped.name;
                        String str5 = mapped.username;
                        int i = mapped.state;
                        String str6 = mapped.nickname;
                        String str7 = mapped.fullName;
                        ImageUrl imageUrl = mapped.imageUrl;
                        List list = mapped.linkedParticipants;
                        // Audio, moderator and voice activity flags stay false here. Only the
                        // state-7 list fills them.
                        participants.add(new RtcSettingsParticipant(imageUrl, l, str4, str5, str6, str7, list, i, false, false, false));
                    }
                } else {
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
                        // States 7 and 17 get their own lists below. States 18 to 22 appear in no
                        // list at all.
                        if (state != 17 && state != 18 && state != 19 && state != 20 && state != 21 && state != 22
                                && state != 7) {
                            filtered.add(next);
                        }
                    }
                    ArrayList known = ListFactory.newArrayList();
                    Iterator it3 = filtered.iterator();
                    while (it3.hasNext()) {
                        collectMatchingParticipants(participantMap, known, it3);
                    }
                    participants = ListFactory.newArrayList();
                    Iterator it4 = known.iterator();
                    while (it4.hasNext()) {
                        ParticipantModel participantModel = IteratorUtil.nextParticipantModel(it4);
                        UserInfo userInfo2 = (UserInfo) participantMap.participantsByUserId.get(participantModel.userId);
                        String str8 = participantModel.rendererId;
                        // A participant without a renderer id fails here rather than being
                        // skipped.
                        Preconditions.checkNotNull(str8);
                        RtcSettingsParticipant mapped = ParticipantMapper.toSettingsParticipant(userInfo2, str8);
                        Long l = userInfo2 != null ? (Long) userInfo2.userId : null;
                        String str9 = mapped.name;
                        String str10 = mapped.username;
                        int i2 = mapped.state;
                        String str11 = mapped.nickname;
                        String str12 = mapped.fullName;
                        ImageUrl imageUrl2 = mapped.imageUrl;
                        List list2 = mapped.linkedParticipants;
                        participants.add(new RtcSettingsParticipant(imageUrl2, l, str9, str10, str11, str12, list2, i2, false, false, false));
                    }
                    // This branch is entered only when the call is unlocked or local, so the
                    // shared list is always empty here and the sharing step below is skipped. That
                    // step runs only on the locked, remote path.
                    if (!isLocked || z3) {
                        sharedList = EmptyList.INSTANCE;
                        break sharedBlock;
                    }
                }
                List list3 = sharedParticipants.participants;
                ArrayList arrayList2 = ArrayListFactory.withCapacityOf(list3);
                for (SharedParticipant sharedParticipant : (List<SharedParticipant>) list3) {
                    Map map = participantMap.participantsByUserId;
                    String str13 = sharedParticipant.participantId;
                    RtcSettingsParticipant mapped = ParticipantMapper.toSettingsParticipant((UserInfo) map.get(str13), str13);
                    // Gathers every shared id under this participant id, so a participant shared
                    // twice gets the full list on each of its entries. For example, (a,x), (a,y),
                    // (b,z) gives a→[x,y] twice and b→[z], and the name step below drops the
                    // second a.
                    ArrayList arrayList3 = ListFactory.newArrayList();
                    for (Object next3 : list3) {
                        if (Preconditions.areEqual(str13, ((SharedParticipant) next3).participantId)) {
                            arrayList3.add(next3);
                        }
                    }
                    AbstractCollection sharedIds = ArrayListFactory.withCapacityOf(arrayList3);
                    Iterator it7 = arrayList3.iterator();
                    while (it7.hasNext()) {
                        sharedIds.add(((SharedParticipant) it7.next()).sharedId);
                    }
                    List arrayList4 = CollectionUtils.toList(sharedIds);
                    String str14 = mapped.name;
                    String str15 = mapped.username;
                    Long l2 = mapped.userId;
                    int i3 = mapped.state;
                    String str16 = mapped.nickname;
                    String str17 = mapped.fullName;
                    ImageUrl imageUrl3 = mapped.imageUrl;
                    Preconditions.checkArgumentNotNull(arrayList4, 7);
                    arrayList2.add(new RtcSettingsParticipant(imageUrl3, l2, str14, str15, str16, str17, arrayList4, i3, false, false, false));
                }
                // Keep the first entry for each name.
                AbstractCollection seenNames = ListFactory.newHashSet();
                AbstractCollection distinct = ListFactory.newArrayList();
                Iterator it8 = arrayList2.iterator();
                while (it8.hasNext()) {
                    Object next = it8.next();
                    if (seenNames.add(((RtcSettingsParticipant) next).name)) {
                        distinct.add(next);
                    }
                }
                CoroutineScope coroutineScope = this.scope;
                // Sorting happens after deduplication, so the comparator sees one entry per name.
                sharedList = CollectionUtils.sortedWith(distinct, new ParticipantTransform(coroutineScope, 13));
            }
            Integer num;
            if (igCallModel != null) {
                int i4 = igCallModel.userType;
                // Stays null when there is no call model.
                num = new Integer(i4);
            } else {
                num = null;
            }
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
                collectMatchingParticipants(participantMap, known17, it10);
            }
            ArrayList state17Participants = ListFactory.newArrayList();
            Iterator it11 = known17.iterator();
            while (it11.hasNext()) {
                ParticipantModel participantModel = IteratorUtil.nextParticipantModel(it11);
                UserInfo userInfo = (UserInfo) participantMap.participantsByUserId.get(participantModel.userId);
                String rendererId = participantModel.rendererId;
                Preconditions.checkNotNull(rendererId);
                state17Participants.add(ParticipantMapper.toSettingsParticipant(userInfo, rendererId));
            }
            EngineModel engineModel3 = (EngineModel) engineState.engineModel;
            IgCallModel igCallModel3;
            AbstractCollection callParticipants3;
            AbstractCollection inState7;
            // If the engine model, the call model or its participants are missing, the result is
            // an empty list, matching the earlier lookups.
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
            ArrayList arrayList8 = ListFactory.newArrayList();
            Iterator it13 = known7.iterator();
            while (it13.hasNext()) {
                ParticipantModel participantModel2 = IteratorUtil.nextParticipantModel(it13);
                UserInfo userInfo4 = (UserInfo) participantMap.participantsByUserId.get(participantModel2.userId);
                String rendererId = participantModel2.rendererId;
                Preconditions.checkNotNull(rendererId);
                RtcSettingsParticipant mapped = ParticipantMapper.toSettingsParticipant(userInfo4, rendererId);
                boolean z4 = participantModel2.audioEnabled;
                ModeratorSoftMuteModel moderatorSoftMuteModel;
                Map map;
                ModeratorParticipantCapabilityInfo moderatorParticipantCapabilityInfo;
                boolean z5;
                // If any link in the soft-mute chain is missing, or there is no entry for this
                // user, the capability stays false.
                if (engineModel3 != null && (moderatorSoftMuteModel = engineModel3.moderatorSoftMuteModel) != null
                        && (map = moderatorSoftMuteModel.conferenceParticipantCapabilities) != null
                        && (moderatorParticipantCapabilityInfo = (ModeratorParticipantCapabilityInfo) map.get(String.valueOf(userInfo4
                        != null ? userInfo4.userId : null))) != null) {
                    z5 = moderatorParticipantCapabilityInfo.actionCapabilitiesAsParticipant;
                } else {
                    z5 = false;
                }
                boolean hasVoiceActivity = participantModel2.hasVoiceActivity;
                String str18 = mapped.name;
                String str19 = mapped.username;
                Long l3 = mapped.userId;
                int i5 = mapped.state;
                String str20 = mapped.nickname;
                String str21 = mapped.fullName;
                ImageUrl imageUrl4 = mapped.imageUrl;
                List list4 = mapped.linkedParticipants;
                arrayList8.add(new RtcSettingsParticipant(imageUrl4, l3, str18, str19, str20, str21, list4, i5, z4,
                        z5, hasVoiceActivity));
            }
            // The short link comes before the full link. The state-17 list and the state-7 list
            // come before the main and shared lists, and only the state-7 list carries audio,
            // moderator and voice activity flags.
            return new SettingsState2(num, str, str3, str2, state17Participants, arrayList8, participants, sharedList, z, z2, remoteVideo, e2eeRequired, videoOn, z3, isLocked);
        }
        Integer num;
        if (igCallModel != null) {
            int i4 = igCallModel.userType;
            num = new Integer(i4);
        } else {
            num = null;
        }
        // An inactive call keeps its scalar fields but shows no participants in any list.
        EmptyList emptyList = EmptyList.INSTANCE;
        return new SettingsState2(num, str, str3, str2, emptyList, emptyList, emptyList, emptyList, z, z2, remoteVideo, e2eeRequired, videoOn, z3, isLocked);
    }
}
