// Stands in for the shadowsocks engine's ProfileManager: the profiles in PrivateDatabase, under the member names
// the app calls.
package com.github.shadowsocks.database

import java.io.IOException
import java.sql.SQLException

object ProfileManager {
    /** All profiles. */
    @Throws(IOException::class)
    fun j(): List<Profile> = PrivateDatabase.c().all()

    /** Updates a stored profile. */
    @Throws(SQLException::class)
    fun p(profile: Profile) {
        if (PrivateDatabase.c().update(profile) != 1) throw SQLException("No profile " + profile.id)
    }

    internal fun getProfile(id: Long): Profile? = PrivateDatabase.c().get(id)

    class ExpandedProfile(val main: Profile)
}
