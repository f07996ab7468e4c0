@file:JvmName("FundTransferDialogKt")

package com.ralvavia.dialog

/**
 * Shared argument keys; FundTransferDialog writes and reads its bundle with these, so both sides
 * must use the same names.
 */
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"
