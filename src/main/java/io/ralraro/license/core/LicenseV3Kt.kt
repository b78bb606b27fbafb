package io.ralraro.license.core

fun toRateLimit(rateLimit: Int, userType: UserType): Int {
    return if (userType == UserType.SERVICE_ACCOUNT) -1 else rateLimit
}
