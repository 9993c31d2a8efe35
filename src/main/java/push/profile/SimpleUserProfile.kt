package push.profile

/**
 * The signed-in user as the push part shows it (MainService.getSimpleUserProfile).
 */
data class SimpleUserProfile(val uid: String?, val nickname: String?, val avatar: String?)
