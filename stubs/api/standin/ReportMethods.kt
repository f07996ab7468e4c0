/*
 * The stand-in API's report methods: the wallet history by dates and pages, the day's payments of
 * one service with their complaint status, complaints, earnings per calendar month and per day,
 * the member's commission rates, and the fund requests per calendar month.
 */
package standin

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale

/** Rows per page of GetRechargeHistory. */
private const val HISTORY_PAGE_SIZE = 10

internal fun StandInApi.reportMethods() {
    // NoOfRecord is the page, from 0; newest first.
    method("GetRechargeHistory", array = false) { call ->
        val member = call.member
        val from = call.date("DateFrom", "MM-dd-yyyy")
        val to = call.date("DateTo", "MM-dd-yyyy")
        val page = call.number("NoOfRecord")
        val rows = call.state.entries
            .filter { it.member == member.MemberID && it.time.toLocalDate() in from..to }
            .sortedByDescending { it.time }
            .drop(page * HISTORY_PAGE_SIZE).take(HISTORY_PAGE_SIZE)
        if (rows.isEmpty() && page == 0) throw Refused("No record found")
        ok("data" to rows.map {
            mapOf("Amount" to it.amount, "Balance" to it.balance, "Date" to it.time.format(pattern("MM-dd-yyyy HH:mm")),
                  "Narration" to it.narration, "TransID" to it.transId, "TransactionStatus" to if (it.credit) "Cr" else "Dr",
                  "Userid" to it.member)
        })
    }

    method("gettransactionhistory", array = false) { call ->
        val member = call.member
        val day = call.date("Date", "MM/dd/yyyy")
        val rows = call.state.payments.filter {
            it.member == member.MemberID && it.operator.ServiceTypeID == call.text("ServiceTypeId") && it.time.toLocalDate() == day
        }
        val reply = if (rows.isEmpty()) fail("No transactions on this day") else ok("data" to rows.map {
            mapOf("id" to it.transId, "MobileNo" to it.number, "TransID" to it.transId, "Date" to it.time.format(pattern("hh:mm a")),
                  "RechargeAmount" to money(it.amount), "Status" to it.status, "DisputeStatus" to it.dispute,
                  "Operator" to State.logoOf(it.operator))
        })
        linkedMapOf<String, Any?>("Date" to call.text("Date")) + reply
    }

    method("RaiseDispute", array = true) { call ->
        val member = call.member
        val payment = call.state.payments.firstOrNull { it.transId == call.text("TransactionID") && it.member == member.MemberID }
            ?: throw Refused("No such transaction")
        if (payment.dispute != "NoComplaints") throw Refused("A complaint on ${payment.transId} is already registered")
        call.state.complaints.add(Complaint(payment.transId, member.MemberID, LocalDateTime.now(), call.text("Comment")))
        payment.dispute = "Requested"
        ok("Description" to "Your complaint on ${payment.transId} has been registered")
    }

    // Count is the number of calendar months back from the current one.
    method("gettotalearning", array = false) { call ->
        val member = call.member
        val month = YearMonth.now().minusMonths(call.number("Count").toLong())
        val days = earnings(call.state, member).filter { YearMonth.from(it.time) == month }
            .groupBy { it.time.toLocalDate() }.toSortedMap()
        val label = linkedMapOf<String, Any?>("Date" to month.format(pattern("MMMM yyyy")))
        if (days.isEmpty()) label + fail("No earnings in ${label["Date"]}")
        else label + ok(
            "Total_Sales" to money(days.values.flatten().sumOf { it.amount }),
            "Total_Charges" to money(days.values.flatten().sumOf { it.commission }),
            "data" to days.map { (day, payments) ->
                mapOf("Date" to day.toString(), "Sales" to money(payments.sumOf { it.amount }),
                      "Charges" to money(payments.sumOf { it.commission }))
            })
    }

    method("earningofday", array = false) { call ->
        val member = call.member
        val day = call.date("Date", "dd/MM/yyyy")
        val rows = earnings(call.state, member).filter { it.time.toLocalDate() == day }
        if (rows.isEmpty()) throw Refused("No earnings on this day")
        ok("data" to rows.map {
            mapOf("MobileNo" to it.number, "RechargeAmount" to money(it.amount), "totalcom" to money(it.commission))
        })
    }

    method("getmycommission", array = false) { call ->
        val rates = call.state.packageOf(call.member).Commission
        val rows = call.state.operators.filter { it.OperatorID in rates }
        if (rows.isEmpty()) throw Refused("No commission is set for your package")
        ok("data" to rows.map {
            mapOf("ServiceTypeName" to call.state.serviceTypes[it.ServiceTypeID], "OperatorName" to it.OperatorName,
                  "MyCommission" to money(rates.getValue(it.OperatorID)) + "%")
        })
    }

    // Count is the number of calendar months back from the current one.
    method("fundrequesthistory", array = false) { call ->
        val member = call.member
        val month = YearMonth.now().minusMonths(call.number("Count").toLong())
        val rows = call.state.fundRequests.filter { it.member == member.MemberID && YearMonth.from(it.time) == month }
            .sortedBy { it.time }
        val label = linkedMapOf<String, Any?>("Date" to month.format(pattern("MMMM yyyy")))
        if (rows.isEmpty()) label + fail("No top-up requests in ${label["Date"]}")
        else label + ok("data" to rows.map { mapOf("Date" to it.time.format(pattern("dd-MM-yyyy")), "Topup" to money(it.amount)) })
    }
}

/** The member's payments that earn: all but the failed ones. */
private fun earnings(state: State, member: Member) =
    state.payments.filter { it.member == member.MemberID && it.status != "Failed" }.sortedBy { it.time }

private fun pattern(text: String) = DateTimeFormatter.ofPattern(text, Locale.US)

/** A date field in the given pattern. */
private fun Call.date(key: String, format: String): LocalDate = try {
    LocalDate.parse(text(key), pattern(format))
} catch (e: DateTimeParseException) {
    throw Refused("$key must be a date as $format")
}
