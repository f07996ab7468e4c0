package standin

internal fun StandInApi.walletMethods() {
}
