/*
 * Room entity keyed by mobile, so each user has one row; lf is nullable and starts null.
 */
package com.caltetix.biobridge.newsdk

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * The last mood value (lf) of one user (table user_mood_statue).
 */
@Entity(tableName = "user_mood_statue")
class UserMoodStatueModel {
    var lf: Float? = null
    @PrimaryKey
    var mobile: String = ""
}
