/*
 * Static helpers around the shared PartnerField singleton, which holds a partner id and the
 * current partner info that are set and cleared together. A partner id of 0 means no partner is
 * selected.
 */
package com.caltetix.biobridge.fan;

import com.caltetix.biobridge.fan.datas.BleInfoData;
import com.caltetix.biobridge.fan.datas.PartnerEntity;
import com.caltetix.biobridge.fan.shared.SharedPrefsKt;

public final class PartnerFieldKt {
    public static final void clearPartner() {
        PartnerField.INSTANCE.setPartnerId(0);
        PartnerField.INSTANCE.setCurrentPartnerInfo(null);
    }

    public static final PartnerEntity getCurrentPartner() {
        return PartnerField.INSTANCE.getCurrentPartnerInfo();
    }

    public static final boolean getPartnerRegistered() {
        PartnerEntity currentPartnerInfo = PartnerField.INSTANCE.getCurrentPartnerInfo();
        // True only when partner info exists and its FiDate is not null; a partner without FiDate
        // counts as unregistered.
        return (currentPartnerInfo != null ? currentPartnerInfo.getFiDate() : null) != null;
    }

    public static final boolean isAlpha() {
        BleInfoData bleInfoData = SharedPrefsKt.getBLEInfoData();
        if (bleInfoData != null) {
            return bleInfoData.isAlpha();
        }
        // With no stored BLE info the answer is always false.
        return false;
    }

    public static final boolean isPartner() {
        return PartnerField.INSTANCE.getPartnerId() != 0;
    }

    public static final void resetPartner(PartnerEntity partnerEntity) {
        // partnerEntity must not be null, since its id is read before anything is stored.
        PartnerField.INSTANCE.setPartnerId(partnerEntity.getId());
        PartnerField.INSTANCE.setCurrentPartnerInfo(partnerEntity);
    }
}
