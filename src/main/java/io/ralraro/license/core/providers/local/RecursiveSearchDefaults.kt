package io.ralraro.license.core.providers.local

const val DEFAULT_SEARCH_DEPTH: Int = 1_000
