/*
 * The stand-in API's money transfer and cashout methods: the remitter check, the banks, the total
 * to pay, beneficiaries (add, and delete with an OTP), the transfer itself, the outlet registration
 * with an OTP, and the summary of transfers. A transfer debits the member's wallet by the amount and
 * the charge, and consumes the remitter's limit.
 */
package standin

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

private val summaryDate = DateTimeFormatter.ofPattern("d/M/yyyy")
private val shownTime = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")

internal fun StandInApi.moneyTransferMethods() {
    method("dmrremmitermobileverify", array = false) { call ->
        call.member
        val remitter = call.remitter("RemitterMobile")
        ok("statuscode" to "TXN", "data" to mapOf(
            "remitter" to mapOf(
                "id" to remitter.id, "name" to remitter.name, "mobile" to remitter.mobile, "address" to remitter.address,
                "pincode" to remitter.pincode, "city" to remitter.city, "state" to remitter.state,
                "kycstatus" to remitter.kycstatus, "consumedlimit" to money(remitter.consumed),
                "remaininglimit" to money(remitter.remaining), "kycdocs" to "", "is_verified" to "1",
                "perm_txn_limit" to money(remitter.remaining)
            ),
            "remitter_limit" to listOf(mapOf("limit" to mapOf(
                "total" to money(remitter.limit), "consumed" to money(remitter.consumed), "remaining" to money(remitter.remaining)
            ))),
            "beneficiary" to remitter.beneficiaries.map {
                // Every beneficiary is listed with status and imps fixed at "1", whatever its
                // account or bank.
                mapOf("id" to it.id, "name" to it.name, "mobile" to it.mobile, "account" to it.account, "bank" to it.bank,
                    "status" to "1", "last_success_date" to it.last_success_date, "last_success_name" to it.last_success_name,
                    "last_success_imps" to it.last_success_imps, "ifsc" to it.ifsc, "imps" to "1")
            }
        ))
    }

    // Sent with no UserID or Password.
    method("gettbankdetails", array = false) { call ->
        ok("data" to call.state.dmrBanks.map { mapOf("id" to it.id, "bank_name" to it.bank_name) })
    }

    method("totalpayamount", array = false) { call ->
        call.member
        call.amount("Amount").let { ok("Description" to money(it + call.state.charge(it))) }
    }

    method("addbenificisary", array = false) { call ->
        call.member
        val remitter = call.remitter("RMoboile")
        val account = call.text("BAccountNO")
        listOf("BAccountNO", "BBank", "BIFSC", "BName", "BMobile").forEach {
            if (call.text(it).isEmpty()) throw Refused("Please enter $it")
        }
        if (call.state.dmrBanks.none { it.bank_name == call.text("BBank") }) throw Refused("Please select a valid bank")
        if (remitter.beneficiaries.any { it.account == account }) throw Refused("This account is already a beneficiary")
        remitter.beneficiaries.add(Beneficiary(id = call.state.nextId("B"), name = call.text("BName"), mobile = call.text("BMobile"),
            account = account, bank = call.text("BBank"), ifsc = call.text("BIFSC")))
        ok()
    }

    method("fundtransfer", array = false) { call ->
        val member = call.member
        val remitter = call.remitter("RMoboile")
        val beneficiary = remitter.beneficiary(call.text("BAccountNO"))
        val amount = call.amount("Amount")
        if (call.text("ConfirmAmount").toDoubleOrNull() != amount) throw Refused("The amount and the confirm amount differ")
        if (amount > remitter.remaining) throw Refused("The amount is more than the remitter's remaining limit of ${money(remitter.remaining)}")
        val charge = call.state.charge(amount)
        // Any Mode text is taken as sent, and an empty one becomes IMPS; the charge is the same
        // for every mode.
        val mode = call.text("Mode").ifEmpty { "IMPS" }
        val id = call.state.nextId("DMR")
        val time = LocalDateTime.now()
        val previousBalance = member.Balance
        call.state.move(member, amount + charge, false, "Money transfer to ${beneficiary.name} A/c ${beneficiary.account}", id, time)
        remitter.consumed += amount
        beneficiary.last_success_date = time.format(shownTime)
        beneficiary.last_success_name = beneficiary.name
        beneficiary.last_success_imps = id
        call.state.transfers.add(Transfer(id, member.MemberID, time, remitter.mobile, beneficiary, mode, amount, charge, previousBalance, member.Balance))
        ok("Description" to "Rs ${money(amount)} sent to ${beneficiary.name} (A/c ${beneficiary.account}) by $mode, " +
            "charge Rs ${money(charge)}. Transaction id $id.")
    }

    method("deletedmrotp", array = false) { call ->
        call.member
        val remitter = call.remitter("RMobile")
        val beneficiary = remitter.beneficiary(call.text("BAccountNo"))
        call.state.sendOtp("delete:${remitter.mobile}:${beneficiary.account}", remitter.mobile)
        ok("Description" to "An OTP has been sent to the remitter's mobile ${remitter.mobile}", "BAccount" to beneficiary.account)
    }

    method("verifyotpfordeletebeneficiary", array = false) { call ->
        call.member
        val remitter = call.remitter("RMobile")
        val beneficiary = remitter.beneficiary(call.text("BAccountNo"))
        call.state.checkOtp("delete:${remitter.mobile}:${beneficiary.account}", call.text("OTP"))
        remitter.beneficiaries.remove(beneficiary)
        ok("Description" to "${beneficiary.name} has been deleted")
    }

    method("outletregistrationotp", array = false) { call ->
        call.member
        val mobile = call.text("Mobile")
        if (mobile.length < 10) throw Refused("Please enter a valid mobile number")
        if (call.state.outlets.any { it.mobile == mobile }) throw Refused("An outlet is already registered with this mobile")
        call.state.sendOtp("outlet:$mobile", mobile)
        ok("Description" to "An OTP has been sent to $mobile")
    }

    method("outletregistration", array = false) { call ->
        val member = call.member
        val mobile = call.text("Mobile")
        listOf("Email", "Company", "Name", "PanNumber", "PinCode", "Address").forEach {
            if (call.text(it).isEmpty()) throw Refused("Please enter $it")
        }
        call.state.checkOtp("outlet:$mobile", call.text("Otp"))
        call.state.outlets.add(Outlet(member.MemberID, mobile, call.text("Email"), call.text("Company"), call.text("Name"),
            call.text("PanNumber"), call.text("PinCode"), call.text("Address")))
        ok("Description" to "The outlet ${call.text("Company")} has been registered")
    }

    method("cashoutsummary", array = false) { call ->
        val member = call.member
        val (from, to) = try {
            LocalDate.parse(call.text("Fromdate"), summaryDate) to LocalDate.parse(call.text("ToDate"), summaryDate)
        } catch (e: java.time.format.DateTimeParseException) {
            throw Refused("Please enter the dates as day/month/year")
        }
        val account = call.text("AccountNo")
        ok("Data" to call.state.transfers.filter {
            it.member == member.MemberID && it.time.toLocalDate() in from..to && (account.isEmpty() || it.beneficiary.account == account)
        }.map {
            // Status, StatusCode and txnStatus are fixed, so every transfer in the summary reads
            // as a success.
            mapOf("ID" to it.id, "MsrNo" to it.member, "AddDate" to it.time.format(shownTime), "Status" to "0",
                "StatusCode" to "TXN", "txnStatus" to "Success", "RemitterMobile" to it.remitter,
                "RequestAmount" to money(it.amount), "Amount" to money(it.amount), "Name" to it.beneficiary.name,
                "AccountNo" to it.beneficiary.account, "ModeofPayment" to it.mode, "IFSCCode" to it.beneficiary.ifsc,
                "BankName" to it.beneficiary.bank, "IPAYID" to it.id, "MemberCharge_amt" to money(it.charge),
                "Total_amt" to money(it.amount + it.charge), "PreviousBalance" to money(it.previousBalance),
                "Balance" to money(it.balance))
        })
    }
}

/** The remitter whose mobile the request sends under the given key. */
private fun Call.remitter(key: String): Remitter =
    state.remitters.firstOrNull { it.mobile == text(key) } ?: throw Refused("This remitter mobile number is not registered")

private fun Remitter.beneficiary(account: String): Beneficiary =
    beneficiaries.firstOrNull { it.account == account } ?: throw Refused("This account is not a beneficiary of the remitter")

private val Remitter.remaining: Double get() = limit - consumed

/** The charge on a transfer: a percent of the amount, and never less than the minimum. */
private fun State.charge(amount: Double): Double = maxOf(amount * transferCharge.Percent / 100, transferCharge.Minimum)

/** Takes the OTP sent for the purpose when the given one matches it; refuses otherwise. */
private fun State.checkOtp(key: String, otp: String) {
    // An OTP works only once: a match removes it, so sending the same OTP again is refused, while
    // a wrong one leaves it in place for another try.
    if (otp.isEmpty() || otps[key] != otp) throw Refused("The OTP is not correct")
    otps.remove(key)
}
