/*
 * The stand-in API's state: what standin-data.json holds (members, services, operators, circles,
 * news, contacts, banks, member types, packages, states, cities, rates, remitters), and every
 * record that the methods add to it. Property names are the data file's keys.
 */
package standin

import com.google.gson.Gson
import java.io.File
import java.time.LocalDateTime

class BankAccount(var Name: String = "", var Email: String = "", var BankName: String = "", var BankBranch: String = "",
                  var AccountType: String = "", var AccountNumber: String = "", var IFSCCode: String = "", var BankDescription: String = "")

class Member(var MemberID: String = "", var Mobile: String = "", var Password: String = "", var Tpass: String = "",
             var Name: String = "", var FirstName: String = "", var LastName: String = "", var Email: String = "",
             var Address: String = "", var ShopName: String = "", var Balance: Double = 0.0, var PackageID: String = "",
             var MemberTypeID: String = "", var Upline: String = "", var StateID: String = "", var CityID: String = "",
             var Banks: MutableList<BankAccount> = mutableListOf())

class MemberType(var MemberTypeID: String = "", var Name: String = "", var Prefix: String = "")

class Registration(var MemberTypeID: String = "", var PackageID: String = "", var Upline: String = "")

class Package(var PackageID: String = "", var PackageName: String = "", var Services: List<String> = listOf(),
              var Commission: Map<String, Double> = mapOf())

class Operator(var OperatorID: String = "", var OperatorCode: String = "", var OperatorName: String = "", var ServiceTypeID: String = "")

class Circle(var CircleID: String = "", var CircleName: String = "", var CircleCode: String = "")

class Company(var CompanyLogo: String = "", var Email: String = "", var Mobile: String = "")

class Bank(var BankerMasterID: String = "", var BankerMasterName: String = "")

class StateRow(var StateID: String = "", var StateName: String = "")

class City(var CityID: String = "", var CityName: String = "", var StateID: String = "")

class DmrBank(var id: String = "", var bank_name: String = "")

class TransferCharge(var Percent: Double = 0.0, var Minimum: Double = 0.0)

class Beneficiary(var id: String = "", var name: String = "", var mobile: String = "", var account: String = "",
                  var bank: String = "", var ifsc: String = "", var last_success_date: String = "",
                  var last_success_name: String = "", var last_success_imps: String = "")

class Remitter(var id: String = "", var name: String = "", var mobile: String = "", var address: String = "",
               var pincode: String = "", var city: String = "", var state: String = "", var kycstatus: String = "",
               var limit: Double = 0.0, var consumed: Double = 0.0, var beneficiaries: MutableList<Beneficiary> = mutableListOf())

/** A payment through RechargeRequest, with the fields the screen sent. */
class Payment(val transId: String, val member: String, val time: LocalDateTime, val operator: Operator,
              val number: String, val amount: Double, val commission: Double, val fields: Map<String, String>,
              var status: String = "Success", var dispute: String = "NoComplaints")

/** A wallet movement: what GetRechargeHistory lists. */
class Entry(val transId: String, val member: String, val time: LocalDateTime, val amount: Double,
            val balance: Double, val narration: String, val credit: Boolean)

class Complaint(val transId: String, val member: String, val time: LocalDateTime, val comment: String)

class FundRequest(val member: String, val time: LocalDateTime, val amount: Double, val mode: String, val fromBank: String,
                  val toBank: String, val reference: String, val chequeDate: String, val remark: String)

/** A money transfer to a beneficiary: what cashoutsummary lists. */
class Transfer(val id: String, val member: String, val time: LocalDateTime, val remitter: String, val beneficiary: Beneficiary,
               val mode: String, val amount: Double, val charge: Double, val previousBalance: Double, val balance: Double)

class Outlet(val member: String, val mobile: String, val email: String, val company: String, val name: String,
             val pan: String, val pincode: String, val address: String)

class State {
    var company = Company()
    var members: MutableList<Member> = mutableListOf()
    var memberTypes: List<MemberType> = listOf()
    var registration = Registration()
    var serviceTypes: Map<String, String> = mapOf()
    var packages: List<Package> = listOf()
    var operators: List<Operator> = listOf()
    var circles: List<Circle> = listOf()
    var news: List<String> = listOf()
    var banks: List<Bank> = listOf()
    var states: List<StateRow> = listOf()
    var cities: List<City> = listOf()
    var dmrBanks: List<DmrBank> = listOf()
    var transferCharge = TransferCharge()
    var remitters: MutableList<Remitter> = mutableListOf()

    @Transient val payments = mutableListOf<Payment>()
    @Transient val entries = mutableListOf<Entry>()
    @Transient val complaints = mutableListOf<Complaint>()
    @Transient val fundRequests = mutableListOf<FundRequest>()
    @Transient val transfers = mutableListOf<Transfer>()
    @Transient val outlets = mutableListOf<Outlet>()
    /** OTPs sent, by what they were sent for: "delete:<remitter>:<account>" or "outlet:<mobile>". */
    @Transient val otps = HashMap<String, String>()
    @Transient private var sequence = 100000

    /** A new id with the given prefix, never given before. */
    fun nextId(prefix: String): String = prefix + (++sequence)

    fun findMember(userId: String): Member? = members.firstOrNull { userId != "" && (it.Mobile == userId || it.MemberID == userId) }

    fun packageOf(member: Member): Package = packages.first { it.PackageID == member.PackageID }

    fun isLogo(path: String): Boolean = path == company.CompanyLogo || operators.any { logoOf(it) == path }

    /** Debits or credits a member's wallet and records the movement. */
    fun move(member: Member, amount: Double, credit: Boolean, narration: String, transId: String, time: LocalDateTime) {
        if (!credit && amount > member.Balance) throw Refused("Insufficient balance")
        member.Balance += if (credit) amount else -amount
        entries.add(Entry(transId, member.MemberID, time, amount, member.Balance, narration, credit))
    }

    /** Debits the member for a payment to the operator, and records it with the member's commission on it. */
    fun pay(member: Member, operator: Operator, number: String, amount: Double, fields: Map<String, String>,
            time: LocalDateTime = LocalDateTime.now()): Payment {
        val transId = nextId("TX")
        move(member, amount, false, "${operator.OperatorName} payment for $number", transId, time)
        val rate = packageOf(member).Commission[operator.OperatorID] ?: 0.0
        return Payment(transId, member.MemberID, time, operator, number, amount, amount * rate / 100, fields).also { payments.add(it) }
    }

    /** Sends a new six-digit OTP for the given purpose to the given mobile, through the log. */
    fun sendOtp(key: String, mobile: String): String {
        val otp = (100000 + java.util.Random().nextInt(900000)).toString()
        otps[key] = otp
        println("stand-in API SMS to $mobile: your OTP is $otp")
        return otp
    }

    companion object {
        fun logoOf(operator: Operator) = "images/op/${operator.OperatorID}.png"

        fun load(file: File): State = Gson().fromJson(file.readText(), State::class.java)
    }
}
