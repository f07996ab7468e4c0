/*
 * The stand-in API's account methods: logo, login, balance, services, circles, news, password
 * change and reminder, company contacts, and the register form.
 */
package standin

internal fun StandInApi.accountMethods() {
    method("GetCompanyLogo", array = true) { call ->
        ok("CompanyLogo" to rootUrl + call.state.company.CompanyLogo)
    }

    method("Login", array = true) { call -> memberDetails(call.member) }

    method("GetBalance", array = true) { call -> ok("Balance" to money(call.member.Balance)) }

    method("GetActiveServices", array = false) { call ->
        val services = call.state.packageOf(call.member).Services
        if (services.isEmpty()) listOf(fail("No service is active for your package"))
        else services.map { ok("ServiceTypeID" to it, "ServiceTypeName" to call.state.serviceTypes[it]) }
    }

    method("GetCircles", array = false) { call ->
        call.member
        call.state.circles.map { ok("CircleID" to it.CircleID, "CircleName" to it.CircleName, "CircleCode" to it.CircleCode) }
    }

    method("Getnews", array = false) { call ->
        call.member
        ok("Message" to "News", "data" to call.state.news.map { mapOf("newsdesc" to it) })
    }

    method("ChangeMyPassword", array = true) { call ->
        val member = call.member
        val newPassword = call.text("NewPassword")
        if (call.text("OldPassword") != member.Password) throw Refused("The old password is not correct")
        if (newPassword.isEmpty()) throw Refused("Please enter the new password")
        member.Password = newPassword
        ok("Description" to "Your password has been changed. Please log in again.")
    }

    method("GetForgotPassword", array = true) { call ->
        val member = call.state.members.firstOrNull { it.Mobile == call.text("UserID") }
            ?: throw Refused("This mobile number is not registered")
        // No message goes out here: the password is only printed to standard output, though the
        // reply tells the app it was sent to the registered mobile.
        println("stand-in API SMS to ${member.Mobile}: your password is ${member.Password}")
        ok("Message" to "Your password has been sent to your registered mobile number")
    }

    method("GetCompanyDetails", array = true) { call ->
        call.member
        ok("Email" to call.state.company.Email, "Mobile" to call.state.company.Mobile)
    }

    // RequestInterface.register's form: Method, First_name, Surname, Email, Mobile, Password.
    method("Register", array = false) { call ->
        val mobile = call.text("Mobile")
        // Surname and Email are not checked, so either may be empty; newMember then trims the
        // joined Name down to the first name alone.
        listOf("First_name", "Mobile", "Password").forEach {
            if (call.text(it).isEmpty()) throw Refused("Please enter $it")
        }
        if (call.state.members.any { it.Mobile == mobile }) throw Refused("This mobile number is already registered")
        val registration = call.state.registration
        val member = call.state.newMember(registration.MemberTypeID, registration.Upline,
            call.text("First_name"), call.text("Surname"), call.text("Email"), mobile)
        member.Password = call.text("Password")
        member.PackageID = registration.PackageID
        memberDetails(member)
    }
}

/** The member as LoginResponse reads it. */
private fun memberDetails(member: Member) = ok(
    "MemberID" to member.MemberID, "Name" to member.Name, "FirstName" to member.FirstName,
    "LastName" to member.LastName, "Email" to member.Email, "Mobile" to member.Mobile,
    "Balance" to money(member.Balance), "Address" to member.Address, "Picture" to "", "DateOfBirth" to "",
    "PackageID" to member.PackageID, "MemberTypeID" to member.MemberTypeID
)

/** Adds a member of the given type under the given upline, with the type's id prefix. */
internal fun State.newMember(memberTypeId: String, upline: String, firstName: String, lastName: String,
                             email: String, mobile: String): Member {
    val prefix = memberTypes.first { it.MemberTypeID == memberTypeId }.Prefix
    val number = members.mapNotNull { it.MemberID.removePrefix(prefix).toIntOrNull().takeIf { _ -> it.MemberID.startsWith(prefix) } }.maxOrNull() ?: 1000
    val member = Member(MemberID = prefix + (number + 1), MemberTypeID = memberTypeId, Upline = upline, FirstName = firstName,
                        LastName = lastName, Name = "$firstName $lastName".trim(), Email = email, Mobile = mobile)
    members.add(member)
    return member
}
