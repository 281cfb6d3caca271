/*
 * Holds a collaborator list response, split into accepted and unaccepted entries plus a final_role
 * string, and searches those entries. findSelf looks for the current user among accepted entries
 * first and only then among unaccepted ones. findMatchCollaber compares a given user's id with the
 * id of whichever group, department or user an entry carries.
 */
package com.cybezo.model.user

import com.cybezo.model.DataTypes

open class CollaberListResponse : DataTypes.SimpleResponse() {
    open var accepted_collabs: List<Collaber>? = null
    open var unaccepted_collabs: List<Collaber>? = null
    open var final_role: String? = null
    /**
     * Returns null when neither list yields a match, including when both lists are null.
     */
    fun findSelf(): Collaber? {
        var collaber = findSelfInCollabers(accepted_collabs)
        return collaber ?: findSelfInCollabers(unaccepted_collabs)
    }

    /**
     * Prefers a direct user entry for the current user; falls back to the last
     * group or department entry that contains the current user.
     */
    private fun findSelfInCollabers(collaberList: List<Collaber>?): Collaber? {
        var self: Collaber? = null
        var groupSelf: Collaber? = null
        if (collaberList != null) {
            for (collaber in collaberList) {
                if (collaber.isGroup || collaber.isDepartment) {
                    if (collaber.current_user) {
                        groupSelf = collaber
                    }
                } else if (collaber.current_user) {
                    self = collaber
                    break
                }
            }
        }
        // A direct entry wins even when a group entry came earlier, e.g. [group(current),
        // user(current)] returns the user entry; with only group entries, the last one seen is
        // returned.
        return self ?: groupSelf
    }

    fun findMatchCollaber(collaberList: List<Collaber>?, user: User): Collaber? {
        var collaber: Collaber? = null
        if (collaberList != null) {
            for (collab in collaberList) {
                // The first entry whose id matches wins, and a null list gives null.
                val isMatch = if (collab.isGroup) {
                    collab.group.id == user.id
                } else if (collab.isDepartment) {
                    collab.department.id == user.id
                } else {
                    collab.user.id == user.id
                }
                if (isMatch) {
                    collaber = collab
                    break
                }
            }
        }
        return collaber
    }
}
