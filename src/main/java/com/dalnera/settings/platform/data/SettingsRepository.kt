/*
 * Keeps one user's settings in observable flows and loads or saves boolean and string settings
 * through a backend chosen by the key's type: remote calls, user-scoped preferences, or indexed
 * storage handlers. Each load or save first writes an optimistic entry into settingsState, then
 * does the backend work, then writes a final non-optimistic entry holding either the result or a
 * fallback. Saves also write the value to LocalSettingsRepository before and after the backend
 * call. Remote calls are timed with load or save markers on perfLogger. combinedSettingsFlow
 * merges settingsState with the local settings flow, and fetchSettingsList moves a separate list
 * state from Loading to Loaded or Failed.
 */
package com.dalnera.settings.platform.data

import X.BooleanSettingKey
import X.CombinedSettingsState
import X.DerivedBooleanSource
import X.DerivedStringSource
import X.ErrorFactory
import X.Failure
import X.IndexedSettingKey
import X.IntegerFormatter
import X.LocalSettingsRepository
import X.Outcome
import X.OutcomeUtil
import X.PerfIdUtil
import X.PrefsScope
import X.RemoteSettingId
import X.RemoteSettingKey
import X.SettingKey
import X.SettingsError
import X.SettingsListEvent
import X.SettingsPerformanceTracker
import X.SettingsState
import X.StorageHandlerRegistry
import X.StringSettingKey
import X.Success
import X.UnreachableErrorFactory
import X.UserPrefsProvider
import X.UserSession
import X.UserSettingKey

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

/**
 * Every backend call and preferences lookup in this class uses the userSession passed here, so one
 * instance serves exactly one session.
 */
class SettingsRepository(
    val userSession: UserSession
) {

    /**
     * Methods never mutate the held state; they build a new SettingsState and assign it, so each
     * step is emitted to collectors as its own value.
     */
    val settingsState = MutableStateFlow(SettingsState.INITIAL)

    /**
     * Starts as Empty, and only fetchSettingsList changes it.
     */
    val settingsListState = MutableStateFlow<SettingsListEvent>(SettingsListEvent.Empty)

    /**
     * The save methods write through to this same repository for the same session, so changes they
     * make reach this flow.
     */
    val localSettingsState = LocalSettingsRepository.get(userSession).flow

    /**
     * combine emits only after both sources have emitted once, then again whenever either changes;
     * from settingsState it keeps only settings and keys.
     */
    val combinedSettingsFlow: Flow<CombinedSettingsState> = combine(
        settingsState,
        localSettingsState
    )  { state, localSettings ->
        CombinedSettingsState(
            settings = state.settings,
            keys = state.keys,
            localSettings = localSettings
        )
    }

    /**
     * The registry is built only when .value is first read; both string methods read .value on the
     * indexed path before throwing, which also forces creation.
     */
    val storageHandlers = lazy {
        StorageHandlerRegistry(userSession)
    }

    /**
     * Loads open their marker through startLoad and report failures through recordLoadFailure;
     * saves open theirs with markerStart on logger and report failures through recordSaveFailure.
     */
    val perfLogger = SettingsPerformanceTracker()

    /**
     * On success stores the resolved value under source and returns it; on failure stores null for
     * source and passes the cause through unchanged.
     */
    suspend fun fetchDerivedBoolean(source: DerivedBooleanSource): Outcome<Boolean, SettingsError> =
        when (val result = resolveDerivedBoolean(
            userSession = userSession,
            source = source
        )) {
            is Success -> {
                val value = result.value
                // Only settings is rebuilt; keys is carried over as it was.
                val state = settingsState.value
                settingsState.value = SettingsState(
                    state.settings.withDerivedBoolean(source, value),
                    state.keys
                )
                OutcomeUtil.success(value)
            }

            is Failure -> {
                val state = settingsState.value
                settingsState.value = SettingsState(
                    state.settings.withDerivedBoolean(source, null),
                    state.keys
                )
                Failure(result.cause)
            }
        }

    /**
     * Same flow as fetchDerivedBoolean, but for string sources and withDerivedString.
     */
    suspend fun fetchDerivedString(source: DerivedStringSource): Outcome<String, SettingsError> =
        when (val result = resolveDerivedString(
            userSession = userSession,
            source = source
        )) {
            is Success -> {
                val value = result.value
                val state = settingsState.value
                settingsState.value = SettingsState(
                    state.settings.withDerivedString(source, value),
                    state.keys
                )
                OutcomeUtil.success(value)
            }

            is Failure -> {
                val state = settingsState.value
                settingsState.value = SettingsState(
                    state.settings.withDerivedString(source, null),
                    state.keys
                )
                Failure(result.cause)
            }
        }

    // Marker 827064322 traces setting loads, 827064323 traces setting saves.
    suspend fun loadBooleanSetting(
        bookkeeping: BooleanSettingKey,
        key: SettingKey
    ): Outcome<Boolean, SettingsError> {

        // optimistic = true marks the entry as in progress, and false marks it as settled; the
        // last write of each call always uses false.
        fun updateOptimisticBoolean(value: Boolean?, optimistic: Boolean) {
            settingsState.value = settingsState.value.updateBoolean(
                source = bookkeeping,
                value = value,
                optimistic = optimistic
            )

        }

        // Before any backend work the entry is cleared to null and flagged optimistic, so
        // observers see a pending load with no value.
        updateOptimisticBoolean(null, optimistic = true)

        val outcome = when (key) {
            is RemoteSettingKey -> {
                val remoteId = key.settingId
                // A remote key whose id is not the Boolean variant throws here rather than
                // returning a Failure, so the caller gets an exception and the entry stays
                // optimistic.
                if (remoteId !is RemoteSettingId.Boolean) {
                    throw UnreachableErrorFactory.create()
                }
                // The load marker opened here is closed on success with a value_load_end point
                // followed by markerEnd; on failure it is handed to recordLoadFailure.
                perfLogger.startLoad(bookkeeping)

                val result = loadRemoteBoolean(
                    remoteSettingId = remoteId.id,
                    userSession = userSession
                )

                when (result) {
                    is Success -> {
                        val value = result.value
                        val perfLoggerInstance = perfLogger.logger
                        // The instance key is computed from bookkeeping alone, the same input
                        // passed to startLoad.
                        val id = PerfIdUtil.markerInstanceKey(bookkeeping)

                        with(perfLoggerInstance) {
                            markerPoint(
                                827064322,
                                id,
                                "value_load_end"
                            )

                            markerEnd(
                                827064322,
                                id,
                                2
                            )
                        }
                        OutcomeUtil.success(value)
                    }

                    is Failure -> {
                        val cause = result.cause
                        perfLogger.recordLoadFailure(
                            error = cause,
                            bookkeeping = bookkeeping
                        )
                        Failure(cause)
                    }
                }
            }

            is UserSettingKey -> {
                // Every UserSettingKey reads the single fixed key save_original_photos, whatever
                // bookkeeping is, and gets false when the preference is absent; this branch never
                // fails.
                OutcomeUtil.success(
                    UserPrefsProvider
                        .get(userSession)
                        .prefs(PrefsScope.USER, this::class.java)
                        .getBoolean("save_original_photos", false)
                )
            }

            is IndexedSettingKey -> storageHandlers
                .value
                .handlerFor(key.index)
                .load()

        }

        // Settles the entry: a success stores the loaded value, and a failure stores null, so a
        // failed load ends with no value but is no longer marked pending.
        return when (outcome) {
            is Success -> {
                val success = outcome.value
                updateOptimisticBoolean(success, optimistic = false)
                OutcomeUtil.success(success)
            }

            is Failure -> {
                updateOptimisticBoolean(null, optimistic = false)
                Failure(outcome.cause)
            }
        }
    }

    suspend fun saveBooleanSetting(
        bookkeeping: BooleanSettingKey,
        key: SettingKey,
        value: Boolean
    ): Outcome<Boolean, SettingsError> {

        // Unlike the load helper, value is non-null here, because a save always has a concrete
        // value to show.
        fun updateOptimisticBoolean(value: Boolean, optimistic: Boolean) {
            settingsState.value = settingsState.value.updateBoolean(
                source = bookkeeping,
                value = value,
                optimistic = optimistic
            )
        }

        // Writing to LocalSettingsRepository is what updates localSettingsState and, through it,
        // combinedSettingsFlow.
        fun updateLocalSettings(value: Boolean) {
            LocalSettingsRepository.get(userSession)
                .saveBooleanSetting(
                    source = bookkeeping,
                    value = value
                )
        }

        // Both stores show the requested value before the backend is called. For example, saving
        // true shows true immediately while the remote save is still pending.
        updateLocalSettings(value = value)
        updateOptimisticBoolean(value = value, optimistic = true)

        val outcome = when (key) {
            is RemoteSettingKey -> {
                val remoteId = key.settingId
                if (remoteId !is RemoteSettingId.Boolean) {
                    throw UnreachableErrorFactory.create()
                }
                // The save marker is opened and annotated with bookkeeping.id. A success closes
                // it, and a failure goes to recordSaveFailure instead.
                val id = PerfIdUtil.markerInstanceKey(bookkeeping)
                val perfLoggerInstance = perfLogger.logger
                perfLoggerInstance.markerStart(827064323, id)
                perfLoggerInstance.markerAnnotate(827064323, id, "id", bookkeeping.id)

                val result = saveRemoteBoolean(
                    settingId = remoteId.id,
                    userSession = userSession,
                    value = value
                )

                when (result) {
                    is Success -> {
                        val endId = PerfIdUtil.markerInstanceKey(bookkeeping)
                        perfLogger.logger.markerEnd(827064323, endId, 2)
                        OutcomeUtil.success(result.value)
                    }

                    is Failure -> {
                        val error = result.cause
                        perfLogger.recordSaveFailure(
                            error = error,
                            bookkeeping = bookkeeping
                        )
                        Failure(error)
                    }
                }
            }

            is UserSettingKey -> {
                // Writes the same fixed preference key that loadBooleanSetting reads. The result
                // of apply is not checked, so this branch always reports success with the
                // requested value.
                val editor = UserPrefsProvider.get(userSession)
                    .prefs(PrefsScope.USER, this::class.java)
                    .edit()
                editor.putBoolean("save_original_photos", value)
                editor.apply()
                OutcomeUtil.success(value)
            }

            is IndexedSettingKey -> storageHandlers
                .value
                .handlerFor(key.index)
                .save(value)

        }

        // On success both stores take the value the backend returned, which need not equal the
        // requested one.
        return when (outcome) {
            is Success -> {
                val success = outcome.value
                updateLocalSettings(success)
                updateOptimisticBoolean(success, optimistic = false)
                OutcomeUtil.success(success)
            }

            is Failure -> {
                // Roll back to the value held before this save.
                updateLocalSettings(!value)
                // For example, a failed save of true leaves both the local store and the state
                // entry at false, with the entry marked settled.
                updateOptimisticBoolean(!value, optimistic = false)
                Failure(outcome.cause)
            }
        }
    }

    /**
     * A string cannot be inverted the way a boolean can, so the caller passes oldValue, and both
     * stores revert to it if the save fails.
     */
    suspend fun saveStringSetting(
        bookkeeping: StringSettingKey,
        key: SettingKey,
        oldValue: String,
        value: String
    ): Outcome<String, SettingsError> {

        // Writes into the same local repository used by saveBooleanSetting, using its string
        // variant.
        fun updateLocalSettings(value: String) {
            LocalSettingsRepository.get(userSession)
                .saveStringSetting(
                    source = bookkeeping,
                    value = value
                )
        }

        // As with booleans, the new value goes to both stores first, and the entry is flagged
        // optimistic until the backend answers.
        updateLocalSettings(value = value)
        settingsState.value = settingsState.value.updateString(
            source = bookkeeping,
            value = value,
            optimistic = true
        )

        val outcome = when (key) {
            is RemoteSettingKey -> {
                val remoteId = key.settingId
                // A remote id that is not the String variant throws instead of returning a
                // Failure, leaving the optimistic value in place.
                if (remoteId !is RemoteSettingId.String) {
                    throw UnreachableErrorFactory.create()
                }
                // Uses the same save marker and annotation sequence as the boolean save.
                val id = PerfIdUtil.markerInstanceKey(bookkeeping)
                val perfLoggerInstance = perfLogger.logger
                perfLoggerInstance.markerStart(827064323, id)
                perfLoggerInstance.markerAnnotate(827064323, id, "id", bookkeeping.id)

                val result = saveRemoteString(
                    settingId = remoteId.id,
                    userSession = userSession,
                    value = value,
                )

                when (result) {
                    is Success -> {
                        val endId = PerfIdUtil.markerInstanceKey(bookkeeping)
                        perfLogger.logger.markerEnd(827064323, endId, 2)
                        OutcomeUtil.success(result.value)
                    }
                    is Failure -> {
                        val error = result.cause
                        perfLogger.recordSaveFailure(
                            error = error,
                            bookkeeping = bookkeeping
                        )
                        Failure(error)
                    }
                }
            }

            is UserSettingKey -> {
                TODO()
            }

            is IndexedSettingKey -> {
                storageHandlers.value
                throw ErrorFactory.create(
                    "No custom storage handler of type long found for ID ",
                    IntegerFormatter.format(key.index)
                )
            }

        }

        // For example, with oldValue "a" and value "b", a success leaves "b" settled in both
        // stores, and a failure puts "a" back in both.
        return when (outcome) {
            is Success -> {
                val success = outcome.value
                updateLocalSettings(success)
                settingsState.value = settingsState.value.updateString(
                    source = bookkeeping,
                    value = success,
                    optimistic = false
                )
                OutcomeUtil.success(success)
            }

            is Failure -> {
                updateLocalSettings(oldValue)
                settingsState.value = settingsState.value.updateString(
                    source = bookkeeping,
                    value = oldValue,
                    optimistic = false
                )
                Failure(outcome.cause)
            }
        }
    }

    suspend fun loadStringSetting(
        bookkeeping: StringSettingKey,
        key: SettingKey
    ): Outcome<String, SettingsError> {

        // value is nullable here so the entry can be cleared while loading and after a failure.
        fun updateOptimisticString(value: String?, optimistic: Boolean) {
            settingsState.value = settingsState.value.updateString(
                source = bookkeeping,
                value = value,
                optimistic = optimistic
            )
        }

        // The entry is cleared and flagged pending before the backend is consulted, matching
        // loadBooleanSetting.
        updateOptimisticString(value = null, optimistic = true)

        val outcome = when (key) {
            is RemoteSettingKey -> {
                val remoteId = key.settingId
                if (remoteId !is RemoteSettingId.String) {
                    throw UnreachableErrorFactory.create()
                }
                // The load marker is closed on success and reported through recordLoadFailure on
                // failure, as in the boolean load.
                perfLogger.startLoad(bookkeeping)

                val result = loadRemoteString(
                    settingId = remoteId.id,
                    userSession = userSession,
                )
                when (result) {
                    is Success -> {
                        val perfLoggerIns = perfLogger.logger
                        val id = PerfIdUtil.markerInstanceKey(bookkeeping)

                        perfLoggerIns.markerPoint(
                            827064322,
                            id,
                            "value_load_end"
                        )

                        perfLoggerIns.markerEnd(
                            827064322,
                            id,
                            2
                        )
                        OutcomeUtil.success(result.value)
                    }

                    is Failure -> {
                        perfLogger.recordLoadFailure(
                            error = result.cause,
                            bookkeeping = bookkeeping
                        )
                        Failure(result.cause)
                    }
                }
            }

            is UserSettingKey -> {
                TODO()
            }

            is IndexedSettingKey -> {
                storageHandlers.value
                throw ErrorFactory.create(
                    "No custom storage handler of type long found for ID ",
                    IntegerFormatter.format(key.index)
                )
            }

        }

        // A success settles the entry with the loaded string, and a failure settles it as null.
        return when (outcome) {
            is Success -> {
                val success = outcome.value
                updateOptimisticString(success, optimistic = false)
                OutcomeUtil.success(success)
            }

            is Failure -> {
                updateOptimisticString(null, optimistic = false)
                Failure(outcome.cause)
            }
        }
    }

    /**
     * The result goes only to settingsListState; nothing is returned to the caller.
     */
    suspend fun fetchSettingsList() {
        // Loading is set before the suspending call, so observers see it for the whole wait.
        settingsListState.value = SettingsListEvent.Loading
        val outcome = loadSettingsList(
            userSession = userSession
        )
        when (outcome) {
            is Success -> {
                settingsListState.value = SettingsListEvent.Loaded(outcome.value)
                OutcomeUtil.success(Unit)
            }

            is Failure -> {
                // Failed carries no cause, so the error from loadSettingsList is not passed on.
                settingsListState.value = SettingsListEvent.Failed
            }
        }
    }
}
