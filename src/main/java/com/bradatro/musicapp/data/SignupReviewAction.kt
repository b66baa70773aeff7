/*
 * Lists two review decisions, each paired with its lowercase string in wireValue.
 */
package com.bradatro.musicapp.data

enum class SignupReviewAction(val wireValue: String) {
    Approve("approve"),
    Reject("reject"),
}
