/*
 * The stand-in API's recharge methods: the operators of a service type, and a recharge or bill
 * payment to one of them, paid from the member's wallet.
 */
package standin

/** The bill services, whose screens read a Description instead of the status dialog's fields. */
private val billServices = setOf("7", "8", "9")

/** The customer fields a payment screen sends beside the number; three screens spell caNumber in lower case. */
private val customerFields = listOf("Circle", "CANumber", "caNumber", "Cycle", "DueDate", "Account", "CustomerName", "CustomerMobile")

internal fun StandInApi.rechargeMethods() {
    method("GetOperators", array = true) { call ->
        call.member
        call.state.operators.filter { it.ServiceTypeID == call.text("ServiceTypeID") }.map {
            ok("OperatorID" to it.OperatorID, "OperatorCode" to it.OperatorCode, "OperatorName" to it.OperatorName,
               "Operatorlogo" to State.logoOf(it), "Description" to "")
        }
    }

    // Operator ids are unique across services, so the operator tells the service type.
    method("RechargeRequest", array = true) { call ->
        val member = call.member
        val operator = call.state.operators.firstOrNull { it.OperatorID == call.text("Operator") }
            ?: throw Refused("Unknown operator")
        val amount = call.amount("Amount")
        val fields = customerFields.filter { call.fields.has(it) }
            .associate { (if (it == "caNumber") "CANumber" else it) to call.text(it) }
        val payment = call.state.pay(member, operator, call.text("Number"), amount, fields)
        if (operator.ServiceTypeID in billServices) {
            ok("Description" to "${operator.OperatorName} bill of Rs ${money(amount)} for ${payment.number} paid: " +
                    "${payment.status}, transaction id ${payment.transId}")
        } else {
            ok("Number" to payment.number, "Amount" to call.text("Amount"), "RechargeStatus" to payment.status,
               "TransactionID" to payment.transId)
        }
    }
}
