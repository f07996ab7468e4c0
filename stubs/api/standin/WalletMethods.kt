/*
 * The stand-in API's wallet methods: the banks and the upline's bank accounts, fund requests to
 * the upline, the downline and top-up transfers to it, and the lists and form that create a
 * retailer.
 */
package standin

import java.time.LocalDateTime

internal fun StandInApi.walletMethods() {
    method("getbanknames", array = true) { call ->
        call.member
        call.state.banks.map { ok("BankerMasterID" to it.BankerMasterID, "BankerMasterName" to it.BankerMasterName) }
    }

    // The accounts of the caller's upline, where its fund requests are paid in; none for the top.
    method("getparentbankdetails", array = true) { call ->
        upline(call).Banks.map {
            ok("Name" to it.Name, "Email" to it.Email, "BankName" to it.BankName, "BankBranch" to it.BankBranch,
                "AccountType" to it.AccountType, "AccountNumber" to it.AccountNumber, "IFSCCode" to it.IFSCCode,
                "BankDescription" to it.BankDescription)
        }
    }

    method("addfundrequest", array = true) { call ->
        val member = call.member
        val amount = call.amount("Amount")
        val mode = call.text("PaymentMode")
        if (mode !in PAYMENT_MODES) throw Refused("Please select the payment mode")
        val cash = mode == "Cash"
        if (!cash) {
            if (call.state.banks.none { it.BankerMasterName == call.text("FromBankName") }) throw Refused("Please select the bank you paid from")
            if (upline(call).Banks.none { it.BankName == call.text("ToBankName") }) throw Refused("Please select the bank you paid into")
            if (call.text("ChequeOrDDNumber").isEmpty()) throw Refused("Please enter the reference number")
        }
        call.state.fundRequests.add(FundRequest(member.MemberID, LocalDateTime.now(), amount, mode,
            if (cash) "" else call.text("FromBankName"), if (cash) "" else call.text("ToBankName"),
            if (cash) "" else call.text("ChequeOrDDNumber"), call.text("ChequeDate"), call.text("Remark")))
        ok("Description" to "Your fund request of Rs ${money(amount)} has been sent")
    }

    method("memberdownline", array = false) { call ->
        val downline = downline(call)
        if (downline.isEmpty()) fail("You have no retailers in your downline")
        else ok("Message" to "Downline", "data" to downline.map {
            mapOf("EwalletTBalance" to it.Balance, "Memberid" to it.MemberID, "Mobile" to it.Mobile, "Name" to it.Name,
                "ShopName" to it.ShopName)
        })
    }

    method("transferfunddownline", array = true) { call ->
        val member = call.member
        if (call.text("TransactionPassword") != member.Tpass) throw Refused("Invalid transaction password")
        val retailer = downline(call).firstOrNull { it.MemberID == call.text("MemberId") && it.Mobile == call.text("ToMobileNumber") }
            ?: throw Refused("This retailer is not in your downline")
        val amount = call.amount("Amount")
        val transId = call.state.nextId("TR")
        val time = LocalDateTime.now()
        val narration = call.text("Narration")
        call.state.move(member, amount, false, "Top-up to ${retailer.MemberID}: $narration", transId, time)
        call.state.move(retailer, amount, true, "Top-up from ${member.MemberID}: $narration", transId, time)
        ok("Description" to "Rs ${money(amount)} transferred to ${retailer.Name} (${retailer.MemberID})")
    }

    method("getmembertype", array = false) { call ->
        call.member
        ok("data" to call.state.memberTypes.map { mapOf("membertype" to it.Name, "membertypeid" to it.MemberTypeID) })
    }

    method("getmemberpackage", array = false) { call ->
        call.member
        ok("data" to call.state.packages.map { mapOf("PackageName" to it.PackageName, "PackageID" to it.PackageID) })
    }

    method("getmemberstate", array = false) { call ->
        call.member
        ok("Data" to call.state.states.map { mapOf("StateName" to it.StateName, "StateID" to it.StateID) })
    }

    method("getmembercity", array = false) { call ->
        call.member
        val cities = call.state.cities.filter { it.StateID == call.text("StateID") }
        if (cities.isEmpty()) throw Refused("No city is listed for this state")
        ok("Data" to cities.map { mapOf("CityName" to it.CityName, "CityID" to it.CityID) })
    }

    // The transaction password is the caller's, as in a transfer; the new retailer's login and
    // transaction passwords are made here and sent to its mobile (the log).
    method("createretailer", array = false) { call ->
        val member = call.member
        val state = call.state
        val mobile = call.text("Mobile")
        if (member.MemberID.startsWith("RT")) throw Refused("A retailer cannot create retailers")
        if (call.text("Tpass") != member.Tpass) throw Refused("Invalid transaction password")
        if (!Regex("[0-9]{10}").matches(mobile)) throw Refused("Please enter a valid 10 digit mobile number")
        if (state.members.any { it.Mobile == mobile }) throw Refused("This mobile number is already registered")
        if (state.memberTypes.none { it.MemberTypeID == call.text("MemberTypeID") }) throw Refused("Please select the member type")
        if (state.packages.none { it.PackageID == call.text("PackageID") }) throw Refused("Please select the package")
        if (state.cities.none { it.CityID == call.text("CityID") && it.StateID == call.text("StateID") }) throw Refused("Please select the state and city")
        val retailer = state.newMember(call.text("MemberTypeID"), member.MemberID, call.text("FirstName"),
            call.text("LastName"), call.text("EmailID"), mobile)
        retailer.Address = call.text("Address")
        retailer.ShopName = call.text("companyName")
        retailer.PackageID = call.text("PackageID")
        retailer.StateID = call.text("StateID")
        retailer.CityID = call.text("CityID")
        retailer.Password = state.nextId("pw")
        retailer.Tpass = (1000 + java.util.Random().nextInt(9000)).toString()
        println("stand-in API SMS to $mobile: your member id is ${retailer.MemberID}, password ${retailer.Password}, transaction password ${retailer.Tpass}")
        ok("Description" to "Retailer ${retailer.MemberID} created; the login details have been sent to $mobile")
    }
}

private val PAYMENT_MODES = listOf("Cash", "Cheque", "Demand Draft(DD)", "Net Banking", "Online")

/** The caller's upline; the top member has none, and so no bank accounts to pay into. */
private fun upline(call: Call): Member = call.state.findMember(call.member.Upline) ?: Member()

/** The members directly under the caller. */
private fun downline(call: Call): List<Member> = call.state.members.filter { it.Upline == call.member.MemberID }
