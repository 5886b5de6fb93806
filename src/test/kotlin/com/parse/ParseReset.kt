package com.parse

/** Parse keeps its set-up in statics; each test's Application initializes it again. */
fun resetParse() {
    Parse.eventuallyQueue = null
    ParseCorePlugins.getInstance().reset()
    ParsePlugins.reset()
}
