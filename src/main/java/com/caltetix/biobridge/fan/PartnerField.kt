/*
 * Process-wide holder of the viewed partner, cleared by the main tabs through
 * PartnerFieldKt.clearPartner and by resetFollow.
 */
package com.caltetix.biobridge.fan

import com.caltetix.biobridge.fan.datas.PartnerEntity

/**
 * The partner whose data is being viewed or measured; [partnerId] 0 means the user themself.
 * Read and set through PartnerFieldKt.
 */
object PartnerField {
    var partnerId: Int = 0

    var currentPartnerInfo: PartnerEntity? = null
}
