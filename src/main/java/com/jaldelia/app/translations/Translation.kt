package com.jaldelia.app.translations

const val SP_TRANSLATION_LAST_UPDATED = "translation_last_updated"
