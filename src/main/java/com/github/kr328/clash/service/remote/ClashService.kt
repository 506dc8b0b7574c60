package com.github.kr328.clash.service.remote

import com.github.kr328.clash.service.model.ProfileItem
import com.github.kr328.clash.service.model.ProfileItem.ProfileType
import java.util.UUID

/**
 * The clash profile manager. A profile is created or edited as pending, committed into the
 * imported ones, and one imported profile is the running one.
 */
interface ClashService {
    suspend fun getProfile(uuid: UUID): ProfileItem?

    /** Edits a profile; an imported one gets a pending copy that the next commit replaces it with. */
    suspend fun updateProfile(uuid: UUID, name: String, source: String, interval: Long)

    /** Commits the pending profile: fetches a Url one, checks its configuration, imports it. */
    suspend fun commitProfile(uuid: UUID, observer: FetchObserver?)
    suspend fun cloneProfile(uuid: UUID): UUID
    suspend fun createProfile(type: ProfileType, name: String, source: String): UUID

    /** Makes an imported profile the running one. */
    suspend fun activateProfile(uuid: UUID)
    suspend fun getRunningProfile(): ProfileItem?
    suspend fun getProfiles(): List<ProfileItem>
    suspend fun deleteProfile(uuid: UUID)

    /** Commits the profile again, so a Url one is fetched again. */
    suspend fun refreshProfile(uuid: UUID)

    /** Stores the item's name, source and interval and makes it the running profile. */
    suspend fun saveProfile(item: ProfileItem)
}

/** The profile manager's binder descriptor and transaction codes, shared by both ends. */
object ClashTransactions {
    /**
     * Both ends check this descriptor; a mismatched peer fails every call with a
     * SecurityException.
     */
    fun interfaceDescriptor() = "com.github.kr328.clash.service.remote.ClashService"
    /**
     * Codes are consecutive from FIRST_CALL_TRANSACTION and the stub accepts only getProfile
     * through saveProfile, so a new call goes after saveProfile and both ends must agree.
     */
    fun getProfile() = android.os.IBinder.FIRST_CALL_TRANSACTION
    fun updateProfile() = getProfile() + 1
    fun commitProfile() = getProfile() + 2
    fun cloneProfile() = getProfile() + 3
    fun createProfile() = getProfile() + 4
    fun activateProfile() = getProfile() + 5
    fun getRunningProfile() = getProfile() + 6
    fun getProfiles() = getProfile() + 7
    fun deleteProfile() = getProfile() + 8
    fun refreshProfile() = getProfile() + 9
    fun saveProfile() = getProfile() + 10
}
