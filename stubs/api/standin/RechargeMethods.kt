package standin

internal fun StandInApi.rechargeMethods() {
}
