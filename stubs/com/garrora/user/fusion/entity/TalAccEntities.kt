// Stand-in for the account SDK's entities (com.garrora.user.fusion, not served here): only the fields the app reads.
package com.garrora.user.fusion.entity

class TalAccResp {
    data class CheckPhoneNumberLogin(val phoneNumber: String?, val protocolName: String?, val protocolUrl: String?)
    data class TokenResp(val code: String?)
}

data class TalAccErrorMsg(val code: Int, val msg: String?)
