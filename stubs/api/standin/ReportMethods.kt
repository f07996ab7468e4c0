package standin

internal fun StandInApi.reportMethods() {
}
