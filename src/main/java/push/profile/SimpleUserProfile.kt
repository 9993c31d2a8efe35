package push.profile

/**
 * The signed-in user as the push part shows it (MainService.getSimpleUserProfile).
 */
data class SimpleUserProfile(val nickName: String?, val avatarPath: String?, val avatarUrl: String?)
