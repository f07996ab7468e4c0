package com.ralvavia.pojo

/**
 * A member of the caller's downline. TopupTransferActivity keeps a list of these, but reads no
 * member of it.
 */
class DownlinePojo
