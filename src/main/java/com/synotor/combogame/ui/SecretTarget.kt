package com.synotor.combogame.ui

/** What was touched, classified by the caller. */
enum class SecretTarget { TITLE_TAP, TITLE_HOLD, SUBTITLE_HOLD, COINS_TAP, LAST_LEVEL_TAP }
