package standin

internal fun StandInApi.moneyTransferMethods() {
}
